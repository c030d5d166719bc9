/*
 * Robolectric tests drive the account, profile and coupon activities against a local backend that
 * setUp starts and tearDown stops for each test. Each test logs in through TestBackend (or stays
 * logged out), builds an activity, fills views with type, reads them with text and clicks. It then
 * polls with TestBackend.await until the backend's asynchronous reply shows in the UI. Results
 * between activities are handed over by hand with receiveResult, because Robolectric never runs
 * the started activity. myCoupons and the login helper read the backend directly, so the tests
 * check what the server stored and not only what the screens show.
 */
package com.telvador.umi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.lantebex.app.entity.Account;
import com.lantebex.app.entity.DiscountCouponNewListResp;
import com.lantebex.app.entity.DiscountCouponNewSnInfoResp;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.wcf.DiscountCouponService;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.lantebex.server.BackendServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Account and profile screens: register, the agreement, change and reset the password, edit the profile, coupons and their QR codes. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/**
	 * Backend for the current test; the tests also ask it, through smsCode, which verification
	 * code it issued to a mobile.
	 */
	private BackendServer server;
	private Context ctx;

	@Before
	public void setUp() throws Exception {
		server = TestBackend.start();
		ctx = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		TestBackend.stop(server);
	}

	/**
	 * Sets the text straight on the view instead of simulating key presses, so it works for
	 * EditText and plain TextView fields alike.
	 */
	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Data rows of a list with header rows. */
	private static int rows(ListView lv) {
		// With header views, the list's adapter counts the header rows as well; for example, 4
		// items with 1 header gives 3 data rows.
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount();
	}

	private static View row(ListView lv, int i) {
		// Offsets the index past the headers, so i = 0 is the first data row; a null convertView
		// makes the adapter build a fresh view bound to that item.
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
	}

	/** The logged-in member's coupons of one shop, through the app's service. */
	private List<DiscountCouponNewListResp> myCoupons(String bid) {
		// A one-slot array lets the anonymous listener hand back its data; it stays null until
		// onFinish runs, and await polls for that.
		final List<?>[] found = new List<?>[1];
		new DiscountCouponService(ctx).getMyList(bid, "", new GetOneRecordListener<ArrayList<DiscountCouponNewListResp>>() {
			public void onFinish(ArrayList<DiscountCouponNewListResp> data) {
				found[0] = data;
			}

			public void onFailed(String message) {
				throw new AssertionError(message);
			}
		});
		TestBackend.await(() -> found[0] != null);
		// The cast is unchecked; onFinish only ever stores an ArrayList of
		// DiscountCouponNewListResp, so it holds.
		return (List<DiscountCouponNewListResp>) found[0];
	}

	@Test
	public void changePasswordChecksThenChanges() {
		TestBackend.login(ctx);
		Activity a = Robolectric.buildActivity(AccountChangePswActivity.class).setup().get();
		type(a, R.id.edit_old_psw, TestBackend.PASSWORD);
		// A 3-character new password must be refused on the device with a toast, and the screen
		// must stay open.
		type(a, R.id.edit_new_psw, "abc");
		type(a, R.id.edit_re_psw, "abc");
		a.findViewById(R.id.btn_submit).performClick();
		assertEquals("密码不能少于6位字符", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());

		// the old password still holds, so the short one was never posted
		type(a, R.id.edit_new_psw, "abcdef1");
		type(a, R.id.edit_re_psw, "abcdef1");
		a.findViewById(R.id.btn_submit).performClick();
		TestBackend.await(a::isFinishing);
		// The helper returns the backend's error message when a login fails and null when it
		// succeeds, so the old password must now fail and the new one pass.
		assertEquals("手机号或密码错误", TestBackend.login(ctx, TestBackend.MOBILE, TestBackend.PASSWORD));
		assertEquals(null, TestBackend.login(ctx, TestBackend.MOBILE, "abcdef1"));
	}

	@Test
	public void codeAnotherWayStaysOnTheFilledForm() {
		// Keeps the controller so the test can later drive the screen through pause, stop and
		// destroy.
		ActivityController<AccountRegActivity> c = Robolectric.buildActivity(AccountRegActivity.class).setup();
		Activity a = c.get();
		((EditText) a.findViewById(R.id.edit_mobile)).setText("13800000009");
		a.findViewById(R.id.txt_code_hint).performClick();
		TestBackend.await(() -> a.findViewById(R.id.rl_code_hint).getVisibility() == View.GONE);
		// The backend issued a 4-character code for this mobile; no new screen started and the
		// typed mobile is kept.
		assertEquals(4, server.smsCode("13800000009").length());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals("13800000009", text(a, R.id.edit_mobile));

		// leaving the screen stops watching the SMS inbox
		Uri sms = Uri.parse("content://sms/");
		// While the screen lives, exactly one content observer watches the SMS URI; after destroy
		// the list must be empty, so the screen unregisters it in its lifecycle.
		assertEquals(1, shadowOf(ctx.getContentResolver()).getContentObservers(sms).size());
		c.pause().stop().destroy();
		assertTrue(shadowOf(ctx.getContentResolver()).getContentObservers(sms).isEmpty());
	}

	@Test
	public void agreementComesFromTheBackendAndAFailedPageShowsTheErrorPage() throws Exception {
		Activity reg = Robolectric.buildActivity(AccountRegActivity.class).setup().get();
		reg.findViewById(R.id.tv_user_agreement).performClick();
		// Tapping the agreement starts SettingPolicyActivity; the test builds that activity from
		// the intent it was started with.
		Activity page = Robolectric.buildActivity(SettingPolicyActivity.class, shadowOf(reg).getNextStartedActivity()).setup().get();
		WebView web = (WebView) page.findViewById(R.id.webview);
		assertEquals(System.getProperty("umi.server") + "/web/user_protocol.php", shadowOf(web).getLastLoadedUrl());

		// Calls the page's WebViewClient error callback directly with a connection error, as if
		// the load had failed; the client must then load the bundled error page from assets.
		shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", shadowOf(web).getLastLoadedUrl());
		assertEquals("file:///android_asset/web_error.html", shadowOf(web).getLastLoadedUrl());
		// Reads the asset itself to check its text; try-with-resources closes the stream even if
		// the assert fails.
		try (InputStream in = page.getAssets().open("web_error.html")) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("网页加载失败"));
		}

		// a page gets the location only when the user allows it
		final Boolean[] allowed = new Boolean[1];
		// The callback lambda records the allow flag; it is still null right after the prompt, so
		// the answer waits for the user's choice in the dialog.
		shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://map.example", (origin, allow, retain) -> allowed[0] = allow);
		assertNull(allowed[0]);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Runs the tasks queued on the main looper so the dialog's click handler reaches the
		// callback before the assert.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(allowed[0]);
	}

	@Test
	public void forgetPasswordFillsTheLoginScreen() {
		AccountLoginActivity login = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
		login.findViewById(R.id.txt_forget_pwd).performClick();
		// Keeps the intent so the reset screen's result can be passed back to the login screen
		// later.
		Intent started = shadowOf(login).getNextStartedActivity();
		Activity a = Robolectric.buildActivity(AccountForgetPswActivity.class, started).setup().get();
		type(a, R.id.edit_mobile, TestBackend.MOBILE);
		a.findViewById(R.id.btn_code).performClick();
		TestBackend.await(() -> server.smsCode(TestBackend.MOBILE) != null);

		// A 2-digit code is refused on the device before any request is sent.
		type(a, R.id.edit_code, "12");
		type(a, R.id.edit_psw, "newpass1");
		a.findViewById(R.id.btn_submit).performClick();
		assertEquals("请输入4位数字", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());

		// Uses the code the backend actually sent, so the reset goes through and the screen
		// finishes with RESULT_OK.
		type(a, R.id.edit_code, server.smsCode(TestBackend.MOBILE));
		a.findViewById(R.id.btn_submit).performClick();
		TestBackend.await(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

		// Passes the result by hand; the login screen fills in the mobile and the new password
		// from it, and a login with them then succeeds.
		shadowOf(login).receiveResult(started, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		assertEquals(TestBackend.MOBILE, text(login, R.id.edit_mobile));
		assertEquals("newpass1", text(login, R.id.edit_pwd));
		login.findViewById(R.id.btn_login).performClick();
		TestBackend.await(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
	}

	@Test
	public void couponListShowsTheMembersCoupons() {
		TestBackend.login(ctx);
		Activity all = Robolectric.buildActivity(DiscountCouponNewActivity.class).setup().get();
		ListView list = (ListView) all.findViewById(R.id.listview);
		// Without extras the screen lists the member's coupons of every shop, two here.
		TestBackend.await(() -> list.getAdapter().getCount() == 2);

		// The bid and cardid extras narrow the list to a single shop's coupons.
		Intent intent = new Intent(ctx, DiscountCouponNewActivity.class).putExtra("bid", "10113202").putExtra("cardid", "90003");
		DiscountCouponNewActivity shop = Robolectric.buildActivity(DiscountCouponNewActivity.class, intent).setup().get();
		ListView one = (ListView) shop.findViewById(R.id.listview);
		TestBackend.await(() -> one.getAdapter().getCount() == 1);
		one.performItemClick(null, 0, 0);
		Intent detail = shadowOf(shop).getNextStartedActivity();
		assertEquals(DiscountCouponNewDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("咖啡满30减5", ((DiscountCouponNewListResp) detail.getSerializableExtra("discountCouponNewListResp")).getTitle());

		// a detail that changed something makes the list reload and report RESULT_OK
		shadowOf(shop).receiveResult(detail, Activity.RESULT_OK, null);
		// Waits for the reload that the RESULT_OK triggers; pressing back afterwards must report
		// RESULT_OK to the caller.
		TestBackend.await(() -> !shop.isShowingLoading());
		shop.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(shop).getResultCode());

		// a shop of which the member holds no coupon: the empty text
		intent = new Intent(ctx, DiscountCouponNewActivity.class).putExtra("bid", "10113203");
		// A shop where the member holds no coupon: the empty text shows and the list has no rows.
		Activity none = Robolectric.buildActivity(DiscountCouponNewActivity.class, intent).setup().get();
		TestBackend.await(() -> none.findViewById(R.id.tv_no_data).getVisibility() == View.VISIBLE);
		assertEquals(0, ((ListView) none.findViewById(R.id.listview)).getAdapter().getCount());
	}

	@Test
	public void eachCouponCodeShowsItsOwnQr() throws Exception {
		TestBackend.login(ctx);
		// Only the tid extra is given, so the screen must load the coupon from the backend.
		Activity a = Robolectric.buildActivity(DiscountCouponNewDetailActivity.class,
				new Intent(ctx, DiscountCouponNewDetailActivity.class).putExtra("tid", "50004")).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.listview);
		TestBackend.await(() -> rows(lv) == 3);
		// Rows 0 and 2 map to SN1001 and SN1003; each tap opens a dialog that shows that code and
		// its QR image.
		for (int i : new int[] { 0, 2 }) {
			String sn = i == 0 ? "SN1001" : "SN1003";
			row(lv, i).findViewById(R.id.btn_use).performClick();
			TextView shown = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_coupon_sn);
			assertEquals(sn, shown.getText().toString());
			ImageView qr = (ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.qrimg);
			Bitmap b = ((BitmapDrawable) qr.getDrawable()).getBitmap();
			// Reads the bitmap's ARGB pixels row by row into one array, width times height long,
			// which RGBLuminanceSource expects.
			int[] px = new int[b.getWidth() * b.getHeight()];
			b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
			// ZXing decodes the image back to its text, so the check covers the encoded content
			// and not just the presence of an image.
			String code = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
			assertEquals("http://www.coupon-host.example/?B=10113202&C=10001&SN=" + sn, code);
			qr.performClick();
		}
	}

	@Test
	public void giveToMovesTheCodeToTheFriend() {
		TestBackend.login(ctx);
		Intent intent = new Intent(ctx, DiscountCouponNewDetailActivity.class)
				.putExtra("discountCouponNewListResp", myCoupons("10113187").get(0));
		Activity detail = Robolectric.buildActivity(DiscountCouponNewDetailActivity.class, intent).setup().get();
		detail.findViewById(R.id.btn_giveto).performClick();
		Intent started = shadowOf(detail).getNextStartedActivity();
		Activity a = Robolectric.buildActivity(DiscountCouponNewGiveToActivity.class, started).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listview);
		assertEquals(2, list.getAdapter().getCount());
		// Checks the first of the two codes listed, the one to give away.
		list.setItemChecked(0, true);

		// A 7-digit mobile is refused with a toast and the screen stays open.
		type(a, R.id.edit_mobile, "1390000");
		a.findViewById(R.id.btn_give).performClick();
		assertEquals("请输入11位有效手机号码", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());

		// the friend's mobile comes back from the contacts screen as "tel"; a name without a pinyin reading is listed under "?"
		a.findViewById(R.id.btn_contacts).performClick();
		Intent contacts = shadowOf(a).getNextStartedActivity();
		assertEquals(SelectFriendFromContactsActivity.class.getName(), contacts.getComponent().getClassName());
		// Fake contacts cursor: the row counter starts at -1, so moveToNext is true exactly once
		// and yields one contact; column 0 is the name, any other column the spaced phone number;
		// close does nothing.
		shadowOf(ctx.getContentResolver()).setCursor(Phone.CONTENT_URI, new BaseCursor() {
			private int row = -1;

			@Override
			public boolean moveToNext() {
				return ++row < 1;
			}

			@Override
			public String getString(int column) {
				return column == 0 ? "乄子" : "139 0000 0002";
			}

			@Override
			public void close() {
			}
		});
		Activity picker = Robolectric.buildActivity(SelectFriendFromContactsActivity.class, contacts).setup().get();
		ListView people = (ListView) picker.findViewById(R.id.import_new_member_contacts_lists);
		TestBackend.await(() -> people.getAdapter().getCount() == 1);
		assertEquals("?", ((TextView) people.getAdapter().getView(0, null, people).findViewById(R.id.name)).getText().toString());
		people.performItemClick(null, 0, 0);
		// Hands the picker's result to the give screen; the spaces in the number are gone when it
		// reaches edit_mobile.
		shadowOf(a).receiveResult(contacts, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		assertEquals("13900000002", text(a, R.id.edit_mobile));
		a.findViewById(R.id.btn_give).performClick();
		TestBackend.await(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// The result carries the codes still held: one, the code that was not given away.
		List<DiscountCouponNewSnInfoResp> rest = (List<DiscountCouponNewSnInfoResp>) shadowOf(a).getResultIntent().getSerializableExtra("datas");
		assertEquals(1, rest.size());
		assertEquals("SN0002", rest.get(0).getSn());
		shadowOf(detail).receiveResult(started, Activity.RESULT_OK, shadowOf(a).getResultIntent());
		// After the detail screen takes that result, its header row at position 0 counts one
		// available code.
		View header = ((ListView) detail.findViewById(R.id.listview)).getAdapter().getView(0, null, null);
		assertEquals("可用(1)", ((TextView) header.findViewById(R.id.tv_available)).getText().toString());

		// Logs in as the friend to check on the backend that the given code now belongs to them.
		assertEquals(null, TestBackend.login(ctx, "13900000002", "654321"));
		List<DiscountCouponNewSnInfoResp> friends = myCoupons("10113187").get(0).getSns();
		assertEquals(1, friends.size());
		assertEquals("SN0001", friends.get(0).getSn());
	}

	@Test
	public void profileSavesNameAndGender() {
		TestBackend.login(ctx);
		Activity a = Robolectric.buildActivity(PersonalMessageActivity.class).setup().get();
		assertEquals("李明", text(a, R.id.edit_name));
		assertEquals("男", text(a, R.id.tv_sex));
		assertEquals("2000-05-12", text(a, R.id.tv_birth));

		// A name made only of spaces counts as empty and is refused.
		type(a, R.id.edit_name, "  ");
		a.findViewById(R.id.btn_save).performClick();
		assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());

		type(a, R.id.edit_name, "李小明");
		// The gender dialog's woman row sets the label at once; after saving, the stored account
		// holds gender "2".
		a.findViewById(R.id.layout_sex).performClick();
		Dialog gender = ShadowDialog.getLatestDialog();
		gender.findViewById(R.id.rl_woman).performClick();
		assertEquals("女", text(a, R.id.tv_sex));
		a.findViewById(R.id.btn_save).performClick();
		TestBackend.await(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Account saved = SharePreferenceHelper.GetAccount(ctx);
		assertEquals("李小明", saved.getRealname());
		assertEquals("2", saved.getGender());
	}

	@Test
	public void avatarTapOffersCameraAndGallery() throws Exception {
		TestBackend.login(ctx);
		String before = SharePreferenceHelper.GetAccount(ctx).getIconurl();
		Activity a = Robolectric.buildActivity(PersonalMessageActivity.class).setup().get();
		a.findViewById(R.id.layout_icon).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog's content root holds the list of choices as its first child: take a photo,
		// pick from the gallery, cancel.
		ListView choices = (ListView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(3, choices.getAdapter().getCount());
		assertEquals("拍照", choices.getAdapter().getItem(0));
		assertEquals("从相册选择", choices.getAdapter().getItem(1));
		assertEquals("取消", choices.getAdapter().getItem(2));
		// Cancel closes the dialog and starts nothing.
		choices.performItemClick(null, 2, 2);
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(a).getNextStartedActivity());

		a.findViewById(R.id.layout_icon).performClick();
		choices = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		choices.performItemClick(null, 1, 1);
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		assertEquals("image/*", pick.getType());

		// the gallery hands back a small PNG, which goes up at once
		File png = new File(ctx.getCacheDir(), "picked.png");
		FileOutputStream out = new FileOutputStream(png);
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		// Waits until the stored iconurl changes, which shows that the upload finished and the
		// account was updated.
		TestBackend.await(() -> !SharePreferenceHelper.GetAccount(ctx).getIconurl().equals(before));
		// the new picture shows, loaded from its iconurl
		ImageView icon = (ImageView) a.findViewById(R.id.iv_icon);
		// A bitmap 4 pixels wide shows that the image view was loaded from the uploaded picture
		// and not from the old one.
		TestBackend.await(() -> icon.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 4);
		a.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}
}
