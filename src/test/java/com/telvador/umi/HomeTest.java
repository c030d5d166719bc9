package com.telvador.umi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lantebex.app.adapter.HomeCardListAdapter;
import com.lantebex.app.entity.CardStoreResp;
import com.lantebex.app.helper.SharePreferenceHelper;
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

/** The tabs of MainActivity for a logged-in member: home cards, communities, surroundings (messages: Home6Test). */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	private BackendServer server;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		server = TestBackend.start();
		TestBackend.login(RuntimeEnvironment.getApplication());
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		TestBackend.stop(server);
	}

	/** Taps a tab of MainActivity and lets its fragment transaction run. */
	private void clickTab(int id) {
		main.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private View tab(int fragmentId) {
		return main.getSupportFragmentManager().findFragmentById(fragmentId).getView();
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
		ListView list = cardList();
		TestBackend.await(() -> list.getAdapter().getCount() == 2);
		assertTrue(tab(R.id.home_fragment).isShown());
		// favourites first
		assertEquals("饭堂会员卡", cardName(0));
		assertEquals("1", card(0).getIsfav());
		assertEquals("校园巴士卡", cardName(1));

		// a held card opens its details
		list.performItemClick(null, 1, 1);
		Intent details = shadowOf(main).getNextStartedActivity();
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
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(NotCardDetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("RecommendCard", next.getStringExtra("CardType"));
		assertEquals(card(0).getBid(), ((CardStoreResp) next.getSerializableExtra("CardStoreResp")).getBid());
	}

	@Test
	public void choosingCommunityMakesItCurrent() {
		Context ctx = RuntimeEnvironment.getApplication();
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
	public void surroundingsListsShopsAndPopupHoldsTheTab() {
		clickTab(R.id.setting_layout);
		HomeSurroundingGaodeMapFragment surrounding = (HomeSurroundingGaodeMapFragment) main.getSupportFragmentManager()
				.findFragmentById(R.id.surrounding_Fragment);
		assertTrue(surrounding.getView().isShown());
		assertFalse(MainActivity.isHomeCurrentCommunityChange);

		// the phone is beside the bookshop
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLongitude(113.3031);
		here.setLatitude(23.1031);
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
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
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(NotCardDetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("10113203", ((CardStoreResp) next.getSerializableExtra("CardStoreResp")).getBid());
	}
}
