/*
 * Checks the card screens against a local BackendServer started for each test: a held card's
 * details, badges, QR and share; a card not held, which shows no data; joining a card found by
 * search; and the member's QR business card. Each test logs in by itself, except the one that
 * checks the business card without a login. QR images are decoded with ZXing from the ImageView's
 * bitmap. Cards not held are first found through CardService.searchStore and then handed to
 * NotCardDetailsActivity as an extra.
 */
package com.telvador.umi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lantebex.app.entity.CardStoreResp;
import com.lantebex.app.helper.BadgeHelper;
import com.lantebex.app.wcf.CardService;
import com.lantebex.app.wcf.listener.GetListListener;
import com.lantebex.server.BackendServer;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Card pages: a held card's details and QR, a card not held and joining it, the member's QR business card. */
@RunWith(RobolectricTestRunner.class)
public class CardPagesTest {

	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = TestBackend.start();
	}

	@After
	public void tearDown() {
		TestBackend.stop(server);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Decodes the QR code an ImageView shows. */
	private static String qr(Activity a, int id) throws Exception {
		// The cast expects the ImageView to hold a BitmapDrawable; any other drawable fails the
		// test here.
		Bitmap b = ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		// getPixels fills px row by row with a stride equal to the width, the packed ARGB layout
		// that RGBLuminanceSource reads.
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		// HybridBinarizer turns luminance into black and white before QRCodeReader decodes it;
		// decode throws when it finds no code, which fails the test.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
	}

	private static CardStoreResp search(String keys) {
		// A one-slot array lets the anonymous listener hand its list back to this method.
		final List<?>[] found = new List<?>[1];
		new CardService(RuntimeEnvironment.getApplication()).searchStore("0", "20", keys, new GetListListener<CardStoreResp>() {
			@Override
			public void onFinish(List<CardStoreResp> data, String lastTime, String lastID) {
				found[0] = data;
			}

			@Override
			public void onFailed(String message) {
				throw new AssertionError(message);
			}
		});
		TestBackend.await(() -> found[0] != null);
		// Only the first match is returned, so each search keyword must put the intended shop
		// first.
		return (CardStoreResp) found[0].get(0);
	}

	private static Activity openNotCard(CardStoreResp card) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotCardDetailsActivity.class);
		intent.putExtra("CardStoreResp", card);
		intent.putExtra("CardType", "CardStore");
		Activity a = Robolectric.buildActivity(NotCardDetailsActivity.class, intent).setup().get();
		// Idling the main looper runs the tasks posted during setup, so the views are filled
		// before the test reads them.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	@Test
	public void heldCardShowsItsDetailsAndMarksItsShopMessagesRead() throws Exception {
		TestBackend.login(RuntimeEnvironment.getApplication());
		// checkMsg fills the badges first, so the test can see c3 drop from 2 to 0 once the page
		// opens.
		TestBackend.checkMsg(RuntimeEnvironment.getApplication());
		assertEquals(2, BadgeHelper.getBadgeHelper().getBadge("90002").getC3());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardNewDetailsActivity.class).putExtra("cardid", "90002");
		CardNewDetailsActivity a = Robolectric.buildActivity(CardNewDetailsActivity.class, intent).setup().get();
		TestBackend.await(() -> a.findViewById(R.id.tv_points) != null);
		assertEquals("饭堂会员卡", text(a, R.id.tv_card_title));
		assertTrue(text(a, R.id.tv_points).endsWith("300"));
		assertTrue(text(a, R.id.tv_amounts).endsWith("120.50"));
		assertEquals("折扣\n9.5 折", text(a, R.id.tv_discounts));
		assertEquals(2, ((LinearLayout) a.findViewById(R.id.ll_branches)).getChildCount());
		// The QR is expected to encode a member URI with cid 10001 and the card id 90002.
		assertEquals("umi://member?cid=10001&cardid=90002", qr(a, R.id.iv_qrcode));

		// the shop messages shown first are read: their count (c3) goes, here and on the backend; the coupon count stays
		TestBackend.await(() -> BadgeHelper.getBadgeHelper().getBadge("90002").getC3() == 0);
		// A second checkMsg reads the badges back from the backend, showing that the read mark
		// reached it and was not only set locally.
		TestBackend.checkMsg(RuntimeEnvironment.getApplication());
		assertEquals(0, BadgeHelper.getBadgeHelper().getBadge("90002").getC3());
		assertEquals(1, BadgeHelper.getBadgeHelper().getBadge("90002").getC13());

		// sharing leaves the app through the system share sheet
		a.findViewById(R.id.btn_share).performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());
	}

	@Test
	public void cardNotHeldShowsNoData() {
		TestBackend.login(RuntimeEnvironment.getApplication());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardNewDetailsActivity.class).putExtra("cardid", "90003");
		CardNewDetailsActivity a = Robolectric.buildActivity(CardNewDetailsActivity.class, intent).setup().get();
		// For card 90003, which is not held, the test expects a toast, the no-card text visible,
		// and no tv_points view at all.
		TestBackend.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("您还不是该商户的会员", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_no_online_card_info).getVisibility());
		assertEquals(null, a.findViewById(R.id.tv_points));
	}

	@Test
	public void notHeldCardShowsShopAndJoins() {
		TestBackend.login(RuntimeEnvironment.getApplication());
		Activity a = openNotCard(search("咖啡"));
		assertEquals("湖畔咖啡", text(a, R.id.tv_shop_name));
		assertEquals("折扣：8.5 折", text(a, R.id.tv_discounts));
		assertEquals("咖啡会员享8.5折", text(a, R.id.tv_intro));
		assertTrue(text(a, R.id.tv_shop_address).endsWith("东湖大学图书馆一楼"));
		assertEquals("湖畔咖啡卡", text(a, R.id.tv_card_name));

		// Joining goes through a confirmation dialog; on success the activity is expected to set
		// RESULT_OK and finish.
		a.findViewById(R.id.btn_right).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestBackend.await(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// the card is held now: search counts it
		assertEquals("1", search("咖啡").getCardnum());
	}

	@Test
	public void joiningAHeldCardFailsAndStays() {
		TestBackend.login(RuntimeEnvironment.getApplication());
		// This keyword finds a card that is already held, so joining is expected to show a toast
		// and leave the activity open.
		Activity a = openNotCard(search("饭堂"));
		a.findViewById(R.id.btn_right).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestBackend.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("您已是该商户的会员", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	@Test
	public void businessCardShowsMemberAndQr() throws Exception {
		TestBackend.login(RuntimeEnvironment.getApplication());
		Activity a = Robolectric.buildActivity(QrBusinessCardActivity.class).setup().get();
		assertEquals("李明", text(a, R.id.tv_name));
		assertEquals("13800000000", text(a, R.id.tv_phone));
		// The QR is expected to hold a MECARD with the member's name and phone number.
		assertEquals("MECARD:N:李明;TEL:13800000000;;", qr(a, R.id.iv_qrcode));
	}

	@Test
	public void businessCardWithoutLoginCloses() {
		// No login is done in this test, so the activity is expected to finish during setup and
		// toast the no-account message.
		Activity a = Robolectric.buildActivity(QrBusinessCardActivity.class).setup().get();
		assertTrue(a.isFinishing());
		assertEquals(a.getString(R.string.qr_business_card_no_account), ShadowToast.getTextOfLatestToast());
	}
}
