package com.telvador.umi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.PullToRefreshListView;
import com.lantebex.app.adapter.HomeCardListAdapter;
import com.lantebex.app.entity.CardStoreResp;
import com.lantebex.app.entity.CommunityAllResp;
import com.lantebex.app.entity.MessageCenterResp;
import com.lantebex.app.helper.BadgeHelper;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.wcf.MessageCenterService;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;
import com.lantebex.server.BackendServer;
import com.lantebex.weitown.fragment.HomeSurroundingGaodeMapFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The tabs of MainActivity: home cards and entries, communities, messages, surroundings. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	private final Context ctx = RuntimeEnvironment.getApplication();
	private BackendServer server;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		server = TestBackend.start();
	}

	@After
	public void tearDown() {
		TestBackend.stop(server);
	}

	/** Opens MainActivity for the member logged in. */
	private void openMain() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Taps a tab of MainActivity and lets its fragment transaction run. */
	private void clickTab(int id) {
		main.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private View tab(int fragmentId) {
		return main.getSupportFragmentManager().findFragmentById(fragmentId).getView();
	}

	private Intent next() {
		return shadowOf(main).getNextStartedActivity();
	}

	private ListView cardList() {
		return (ListView) tab(R.id.home_fragment).findViewById(R.id.lv_card);
	}

	private CardStoreResp card(int i) {
		return (CardStoreResp) cardList().getAdapter().getItem(i);
	}

	private String cardName(int i) {
		return card(i).getBizcard().getCardname();
	}

	/** Clicks a view of the i-th card row, as bound by the list's adapter. */
	private void clickInRow(int i, int id) {
		cardList().getAdapter().getView(i, null, cardList()).findViewById(id).performClick();
	}

	@Test
	public void homeShowsCardsFavouriteAndDelete() {
		TestBackend.login(ctx);
		openMain();
		ListView list = cardList();
		TestBackend.await(() -> list.getAdapter().getCount() == 2);
		assertTrue(tab(R.id.home_fragment).isShown());
		// favourites first
		assertEquals("饭堂会员卡", cardName(0));
		assertEquals("1", card(0).getIsfav());
		assertEquals("校园巴士卡", cardName(1));

		// a held card opens its details
		list.performItemClick(null, 1, 1);
		Intent details = next();
		assertEquals(CardNewDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("90001", details.getStringExtra("cardid"));

		// favourite the bus card, then un-favourite the canteen card: the backend sorts the bus card first
		clickInRow(1, R.id.relativeLayout_fav);
		TestBackend.await(() -> "1".equals(card(1).getIsfav()));
		clickInRow(0, R.id.relativeLayout_fav);
		TestBackend.await(() -> "校园巴士卡".equals(cardName(0)));
		assertEquals("0", card(1).getIsfav());

		// delete both; the empty list turns into the recommended cards
		clickInRow(0, R.id.relativeLayout_del);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
		TestBackend.await(() -> list.getAdapter().getCount() == 1);
		assertEquals("饭堂会员卡", cardName(0));
		clickInRow(0, R.id.relativeLayout_del);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
		HomeCardListAdapter adapter = (HomeCardListAdapter) list.getAdapter();
		TestBackend.await(adapter::isIsnullCard);
		assertEquals(5, adapter.getCount());
		assertEquals("推荐会员卡", ((TextView) tab(R.id.home_fragment).findViewById(R.id.tv_card_list_title)).getText().toString());

		// a recommended card can't be a favourite: nothing is sent, the list stays
		clickInRow(0, R.id.relativeLayout_fav);
		assertTrue(adapter.isIsnullCard());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// a recommended card opens the claim screen
		list.performItemClick(null, 0, 0);
		Intent next = next();
		assertEquals(NotCardDetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("RecommendCard", next.getStringExtra("CardType"));
		assertEquals(card(0).getBid(), ((CardStoreResp) next.getSerializableExtra("CardStoreResp")).getBid());
	}

	@Test
	public void choosingCommunityMakesItCurrent() {
		TestBackend.login(ctx);
		openMain();
		String cid = SharePreferenceHelper.GetAccount(ctx).getCid();
		TextView title = (TextView) tab(R.id.home_fragment).findViewById(R.id.tv_community);
		assertNull(SharePreferenceHelper.getCurrentCommunityResp(ctx, cid));
		assertEquals("选择社区", title.getText().toString());
		MainActivity.isHomeCurrentCommunityChange = false;

		// the pop-up opens once the member's communities are in
		TestBackend.await(() -> {
			title.performClick();
			PopupWindow shown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			return shown != null && shown.isShowing();
		});
		ListView pop = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_community);
		assertEquals(1, pop.getAdapter().getCount());
		pop.performItemClick(null, 0, 0);

		assertEquals("20001", SharePreferenceHelper.getCurrentCommunityResp(ctx, cid).getBid());
		assertEquals("东湖大学本部", title.getText().toString());
		assertTrue(MainActivity.isHomeCurrentCommunityChange);
	}

	@Test
	public void homeEntriesOpenTheirScreens() {
		TestBackend.login(ctx);
		String cid = SharePreferenceHelper.GetAccount(ctx).getCid();
		SharePreferenceHelper.saveCurrentCommunityResp(ctx, cid, new Gson().fromJson("{'bid':'20001','name':'东湖大学本部'}", CommunityAllResp.class));
		openMain();
		View home = tab(R.id.home_fragment);
		int[] ids = { R.id.btn_home_express, R.id.btn_home_canteen, R.id.btn_home_car, R.id.btn_home_reward, R.id.btn_home_repair };
		Class<?>[] screens = { ExpressDeliveryActivity.class, CanteenActivity.class, CarActivity.class, AssignmentRewardActivity.class, RepairActivity.class };
		for (int i = 0; i < ids.length; i++) {
			home.findViewById(ids[i]).performClick();
			assertEquals(screens[i].getName(), next().getComponent().getClassName());
		}

		home.findViewById(R.id.btn_home_search).performClick();
		Intent search = next();
		assertEquals(SearchCardActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("20001", search.getStringExtra("ownerid"));

		// the notice screen lists the current community's notices only
		home.findViewById(R.id.btn_home_notice).performClick();
		Intent notice = next();
		assertEquals(NoticeListActivity.class.getName(), notice.getComponent().getClassName());
		assertEquals("20001", ((CommunityAllResp) notice.getSerializableExtra("currentCommunity")).getBid());
		Activity notices = Robolectric.buildActivity(NoticeListActivity.class, notice).setup().get();
		ListView list = ((PullToRefreshListView) notices.findViewById(R.id.pullToRefershListView1)).getRefreshableView();
		TestBackend.await(() -> list.getAdapter().getCount() == 5);

		// without a current community the search is not limited to one
		SharePreferenceHelper.saveCurrentCommunityResp(ctx, cid, null);
		home.findViewById(R.id.btn_home_search).performClick();
		assertEquals("", next().getStringExtra("ownerid"));
	}

	@Test
	public void webCardRowOpensTheShopPageWhichClearsItsBadge() {
		assertNull(TestBackend.login(ctx, "13900000002", "654321"));
		openMain();
		ListView cards = (ListView) tab(R.id.home_fragment).findViewById(R.id.lv_card);
		TestBackend.await(() -> cards.getAdapter() != null && cards.getAdapter().getCount() == 1
				&& BadgeHelper.getBadgeHelper().getBadge("90005") != null);
		assertEquals(2, BadgeHelper.getBadgeHelper().getBadge("90005").getC3());
		cards.performItemClick(null, 0, 0);
		Intent web = next();
		assertEquals(SettingPolicyActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("90005", web.getStringExtra("cardid"));
		assertEquals("http://127.0.0.1/webcard?bid=10113204&cid=10002", web.getStringExtra("addr"));

		// opening the shop's page loads it from the backend and clears the card's c3 badge, here and on the backend
		Activity page = Robolectric.buildActivity(SettingPolicyActivity.class, web).setup().get();
		assertEquals(System.getProperty("umi.server") + "/webcard?bid=10113204&cid=10002",
				shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
		TestBackend.await(() -> BadgeHelper.getBadgeHelper().getBadge("90005") == null);
		TestBackend.checkMsg(ctx);
		assertEquals(0, BadgeHelper.getBadgeHelper().getBadge("90005").getC3());
	}

	private ListView messages() {
		return ((PullToRefreshListView) tab(R.id.msg_center_fragment).findViewById(R.id.lv_msg)).getRefreshableView();
	}

	/** The list position (header included) of the message tid. */
	private int row(String tid) {
		for (int i = 1; i < messages().getAdapter().getCount(); i++) {
			if (tid.equals(((MessageCenterResp) messages().getAdapter().getItem(i)).getTid())) {
				return i;
			}
		}
		throw new AssertionError("no message " + tid);
	}

	private boolean dotShown(String tid) {
		int i = row(tid);
		return messages().getAdapter().getView(i, null, messages()).findViewById(R.id.img_unread).getVisibility() == View.VISIBLE;
	}

	/** The backend's unread count, through the app's service. */
	private String unread() {
		final String[] count = new String[1];
		new MessageCenterService(ctx).countUnRead(new PostRecordResponseListener() {
			public void onFinish(String s) {
				count[0] = s;
			}

			public void onFailed(String s) {
				count[0] = "failed: " + s;
			}
		});
		TestBackend.await(() -> count[0] != null);
		return count[0];
	}

	/** Taps the row, checks the screen and tid it starts, and returns that intent. */
	private Intent open(String tid, Class<?> screen) {
		messages().performItemClick(null, row(tid), 0);
		Intent started = next();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		assertEquals(tid, started.getStringExtra("tid"));
		return started;
	}

	/** Runs the detail screen until it shows text in view id, presses its back button and hands its result to MainActivity. */
	@SuppressWarnings("unchecked")
	private void answer(Intent started, int id, String text, int code) throws Exception {
		Activity detail = Robolectric.buildActivity((Class<Activity>) Class.forName(started.getComponent().getClassName()), started).setup().get();
		TestBackend.await(() -> text.equals(((TextView) detail.findViewById(id)).getText().toString()));
		detail.findViewById(R.id.btnBack).performClick();
		assertEquals(code, shadowOf(detail).getResultCode());
		shadowOf(main).receiveResult(started, code, shadowOf(detail).getResultIntent());
	}

	@Test
	public void messageRowsOpenTheirScreensAndTheResultMarksThemRead() throws Exception {
		TestBackend.login(ctx);
		openMain();
		View countread = main.findViewById(R.id.img_countread);
		clickTab(R.id.msg_center_layout);
		assertTrue(tab(R.id.msg_center_fragment).isShown());
		// one header row plus the four seeded messages, newest first
		TestBackend.await(() -> messages().getAdapter().getCount() == 5 && countread.getVisibility() == View.VISIBLE);
		assertEquals("您获得了优惠券", ((TextView) messages().getAdapter().getView(1, null, messages()).findViewById(R.id.txt_msg)).getText().toString());
		assertEquals("3", unread());

		// a detail screen that sends no result (its load failed) marks nothing
		Intent booking = open("50002", BookingDetailsActivity.class);
		shadowOf(main).receiveResult(booking, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dotShown("50002"));
		assertEquals("3", unread());

		answer(booking, R.id.txt_content, "周五下午3点，4人座", 6);
		TestBackend.await(() -> !dotShown("50002"));
		assertEquals("2", unread());

		answer(open("50001", EventActivity.class), R.id.txt_event, "周六晚7点大礼堂迎新晚会，欢迎参加。", 9);
		TestBackend.await(() -> !dotShown("50001"));
		assertEquals("1", unread());

		answer(open("50003", FeedBackDetailsActivity.class), R.id.txt_content, "希望增加素食窗口", 7);

		// the coupon screen answers no result: coming back marks it read; the tab's unread dot goes
		Intent coupon = open("50004", DiscountCouponNewDetailActivity.class);
		shadowOf(main).receiveResult(coupon, Activity.RESULT_CANCELED, null);
		TestBackend.await(() -> countread.getVisibility() == View.GONE);
		assertFalse(dotShown("50004"));
		assertEquals("0", unread());

		// a reload shows the backend's read state
		main.findViewById(R.id.msg_center_layout).performClick();
		TestBackend.await(() -> messages().getAdapter().getCount() == 5);
		for (String tid : new String[] { "50001", "50002", "50003", "50004" }) {
			assertFalse(dotShown(tid));
		}
	}

	private ListView communities(HomeSurroundingGaodeMapFragment surrounding) {
		return (ListView) surrounding.getView().findViewById(R.id.lv_select_community);
	}

	private boolean marked(ListView list, int i) {
		return list.getAdapter().getView(i, null, list).findViewById(R.id.textview).isSelected();
	}

	private void locate() {
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLongitude(113.3031);
		here.setLatitude(23.1031);
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
	}

	@Test
	public void surroundingsListShopsOpenTheirCardsAndSwitchTheCommunity() {
		// the friend lives in both communities and holds the supermarket's web card
		assertNull(TestBackend.login(ctx, "13900000002", "654321"));
		openMain();
		clickTab(R.id.setting_layout);
		HomeSurroundingGaodeMapFragment surrounding = (HomeSurroundingGaodeMapFragment) main.getSupportFragmentManager()
				.findFragmentById(R.id.surrounding_Fragment);
		assertTrue(surrounding.getView().isShown());

		// the phone is beside the bookshop
		locate();
		ListView shops = (ListView) surrounding.getView().findViewById(R.id.lv_shop);
		TestBackend.await(() -> shops.getAdapter().getCount() == 5);
		CardStoreResp nearest = (CardStoreResp) shops.getAdapter().getItem(0);
		assertEquals("书香书店", nearest.getName());

		shops.performItemClick(null, 0, 0);
		assertEquals(1, surrounding.getPopupViewType());
		assertEquals("书香书店", ((TextView) surrounding.getView().findViewById(R.id.tv_shop_name)).getText().toString());

		// a tab tapped while the pop-up is open only closes the pop-up
		clickTab(R.id.home_layout);
		assertEquals(0, surrounding.getPopupViewType());
		assertTrue(surrounding.getView().isShown());

		// the pop-up opens the shop's card: not held, so the claim screen
		shops.performItemClick(null, 0, 0);
		surrounding.getView().findViewById(R.id.btn_shop_card).performClick();
		Intent next = next();
		assertEquals(NotCardDetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("10113203", ((CardStoreResp) next.getSerializableExtra("CardStoreResp")).getBid());

		// the supermarket's web card opens its page with the card, whose badge the page clears
		assertEquals("10113204", ((CardStoreResp) shops.getAdapter().getItem(4)).getBid());
		shops.performItemClick(null, 4, 4);
		surrounding.getView().findViewById(R.id.btn_shop_card).performClick();
		next = next();
		assertEquals(SettingPolicyActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("90005", next.getStringExtra("cardid"));

		TextView title = (TextView) surrounding.getView().findViewById(R.id.tv_surrounding_community);
		assertEquals("选择社区", title.getText().toString());

		// no current community: none is marked; closing the pop-up chooses none
		title.performClick();
		TestBackend.await(() -> surrounding.getPopupViewType() == HomeSurroundingGaodeMapFragment.POPUP_COMMUNITY);
		ListView list = communities(surrounding);
		assertEquals(2, list.getAdapter().getCount());
		assertFalse(marked(list, 0) || marked(list, 1));
		surrounding.getView().findViewById(R.id.rl_community_popup).performClick();
		assertEquals(0, surrounding.getPopupViewType());
		assertNull(SharePreferenceHelper.getCurrentCommunityResp(ctx, "10002"));

		// choosing the south campus makes it current and reloads its shops (it has none)
		title.performClick();
		TestBackend.await(() -> surrounding.getPopupViewType() == HomeSurroundingGaodeMapFragment.POPUP_COMMUNITY);
		assertEquals("东湖大学南校区", ((CommunityAllResp) list.getAdapter().getItem(1)).getName());
		list.performItemClick(null, 1, 1);
		assertEquals(0, surrounding.getPopupViewType());
		assertEquals("20002", SharePreferenceHelper.getCurrentCommunityResp(ctx, "10002").getBid());
		assertEquals("东湖大学南校区", title.getText().toString());
		locate();
		TestBackend.await(() -> shops.getAdapter().getCount() == 0);
		assertEquals(View.VISIBLE, surrounding.getView().findViewById(R.id.tv_no_shop).getVisibility());

		// opened again, the current one is marked; the home tab shows it too
		title.performClick();
		TestBackend.await(() -> surrounding.getPopupViewType() == HomeSurroundingGaodeMapFragment.POPUP_COMMUNITY);
		assertTrue(marked(list, 1));
		assertFalse(marked(list, 0));
		surrounding.getView().findViewById(R.id.rl_community_popup).performClick();
		clickTab(R.id.home_layout);
		assertEquals("东湖大学南校区", ((TextView) tab(R.id.home_fragment).findViewById(R.id.tv_community)).getText().toString());
	}
}
