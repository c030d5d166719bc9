/*
 * Robolectric tests for the scanner and the screens it leads to. showCamera encodes text as a QR
 * code with ZXing, writes it as a PNG and sets umi.camera to that path before CaptureActivity is
 * built; tearDown clears the property. Each code form is checked by the for-result intent the
 * scanner starts and that intent's extras. Tests that need a backend start TestBackend and log in
 * themselves, and tearDown stops the server only when it is set. The remaining tests drive the
 * payment, join and door screens directly with hand-built intents.
 */
package com.telvador.umi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lantebex.app.entity.TransactionBizCardResp;
import com.lantebex.app.entity.TransactionBizInfoResp;
import com.lantebex.server.BackendServer;
import com.zxing.activity.CaptureActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The scanner: each code form opens its result screen with its extras, an unknown code opens nothing; paying at a shop not joined. */
@RunWith(RobolectricTestRunner.class)
public class ScannerTest {

	/**
	 * Null in tests that need no backend; a test that stops the server itself sets this to null so
	 * tearDown does not stop it again.
	 */
	private BackendServer server;

	@After
	public void tearDown() {
		// Clearing the property keeps one test's image path out of the next test.
		System.clearProperty("umi.camera");
		if (server != null) {
			TestBackend.stop(server);
		}
	}

	/** Points the camera at a PNG of text as a QR code. */
	private static void showCamera(String text) throws Exception {
		BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
		// The matrix is encoded at the image's own 300 by 300 size, so each pixel maps to one
		// matrix cell, drawn black or white.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		for (int y = 0; y < 300; y++) {
			for (int x = 0; x < 300; x++) {
				image.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
			}
		}
		// The temp file is removed when the JVM exits.
		File f = File.createTempFile("scan", ".png");
		f.deleteOnExit();
		ImageIO.write(image, "png", f);
		System.setProperty("umi.camera", f.getPath());
	}

	private static Activity scan(String text) throws Exception {
		// The image path must be set before the activity is built.
		showCamera(text);
		return Robolectric.buildActivity(CaptureActivity.class).setup().get();
	}

	private static String state(Activity a) {
		return text(a, R.id.txt_state);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void shopCodeOpensJoinWithShopInfoAndPassesItsResultOn() throws Exception {
		server = TestBackend.start();
		TestBackend.login(RuntimeEnvironment.getApplication());
		Activity a = scan("umi://shop?bid=10113202&cid=10009");
		ShadowActivity sa = shadowOf(a);
		// The shop form needs a backend answer before the join screen starts, so the test waits
		// for it.
		TestBackend.await(() -> sa.peekNextStartedActivityForResult() != null);
		Intent i = sa.getNextStartedActivityForResult().intent;
		assertEquals(ScanResultMemberActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("10009", i.getStringExtra("cid"));
		assertEquals("湖畔咖啡", ((TransactionBizInfoResp) i.getSerializableExtra("biz")).getName());
		assertEquals("90003", ((TransactionBizCardResp) i.getSerializableExtra("bizCard")).getCardid());
		// Returning RESULT_OK from the join screen must finish the scanner with RESULT_OK as well.
		sa.receiveResult(i, Activity.RESULT_OK, null);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, sa.getResultCode());
	}

	@Test
	public void shopCodeOfAHeldCardOnlyShowsWhy() throws Exception {
		server = TestBackend.start();
		TestBackend.login(RuntimeEnvironment.getApplication());
		Activity a = scan("umi://shop?bid=10113201");
		// Waits until the state text leaves the processing label, then expects the reason it
		// shows.
		TestBackend.await(() -> !state(a).equals(a.getString(R.string.txt_being_processed)));
		assertEquals("您已是该商户的会员", state(a));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void eachOtherFormOpensItsScreen() throws Exception {
		// No server is started in this test, so these forms open their screens without any backend
		// call.
		Intent i = shadowOf(scan("umi://tempcard?bid=10113202&tcid=T1001")).getNextStartedActivityForResult().intent;
		assertEquals(ScanResultTempActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("10113202", i.getStringExtra("bid"));
		assertEquals("T1001", i.getStringExtra("tcid"));

		i = shadowOf(scan("umi://door?qrcode=DOOR0001")).getNextStartedActivityForResult().intent;
		assertEquals(ScanResultDoorOpenActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("DOOR0001", i.getStringExtra("qrcode"));

		i = shadowOf(scan("umi://trs?tnum=TN0001")).getNextStartedActivityForResult().intent;
		assertEquals(ScanResultTransactionActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("TN0001", i.getStringExtra("tnum"));
		assertTrue(i.getBooleanExtra("isTransaction", false));

		i = shadowOf(scan("umi://points?tnum=PT0001")).getNextStartedActivityForResult().intent;
		assertEquals(ScanResultTransactionActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("PT0001", i.getStringExtra("tnum"));
		// The points form opens the same screen as trs, but with isTransaction false.
		assertFalse(i.getBooleanExtra("isTransaction", true));

		i = shadowOf(scan("umi://pay?code=QR0001")).getNextStartedActivityForResult().intent;
		assertEquals(ScanResultTransactionActivity.class.getName(), i.getComponent().getClassName());
		// The pay form passes its value under "Code" and sets no tnum.
		assertEquals("QR0001", i.getStringExtra("Code"));
		assertNull(i.getStringExtra("tnum"));
	}

	@Test
	public void unknownCodeOpensNothing() throws Exception {
		// A door code without a qrcode parameter counts as unknown; the state then shows
		// scan_unknown filled with the raw text.
		Activity other = scan("umi://door");
		assertNull(shadowOf(other).getNextStartedActivity());
		assertEquals(other.getString(R.string.scan_unknown, "umi://door"), state(other));
	}

	@Test
	public void payAtAShopNotYetJoinedJoinsThenShowsThePayment() throws Exception {
		server = TestBackend.start();
		Application ctx = RuntimeEnvironment.getApplication();
		TestBackend.login(ctx);
		// QR-code mode hands the shop on too
		Activity pay = Robolectric.buildActivity(ScanResultTransactionActivity.class,
				new Intent(ctx, ScanResultTransactionActivity.class).putExtra("Code", "QR0004").putExtra("isTransaction", true)).setup().get();
		TestBackend.await(() -> shadowOf(pay).peekNextStartedActivityForResult() != null);
		assertEquals("90003", ((TransactionBizCardResp) shadowOf(pay).getNextStartedActivityForResult().intent.getSerializableExtra("bizCard")).getCardid());

		Activity trs = Robolectric.buildActivity(ScanResultTransactionActivity.class,
				new Intent(ctx, ScanResultTransactionActivity.class).putExtra("tnum", "TN0004").putExtra("isTransaction", true)).setup().get();
		ShadowActivity st = shadowOf(trs);
		TestBackend.await(() -> st.peekNextStartedActivityForResult() != null);
		// A transaction at a shop the member has not joined opens the join screen first.
		Intent join = st.getNextStartedActivityForResult().intent;
		assertEquals(ScanResultMemberActivity.class.getName(), join.getComponent().getClassName());
		Activity member = Robolectric.buildActivity(ScanResultMemberActivity.class, join).setup().get();
		assertEquals("湖畔咖啡", text(member, R.id.lbl_name));
		member.findViewById(R.id.btn_join).performClick();
		// Joining asks for confirmation, and the positive button accepts it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestBackend.await(member::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(member).getResultCode());

		// Passing the join result back lets the payment screen load and show its amount and shop
		// name.
		st.receiveResult(join, Activity.RESULT_OK, null);
		TestBackend.await(() -> "12.00".equals(text(trs, R.id.lbl_money)));
		assertEquals("湖畔咖啡", text(trs, R.id.lbl_name));
	}

	@Test
	public void doorRefusalShowsWhyUnlessTheScreenWasLeft() throws Exception {
		server = TestBackend.start();
		Application app = RuntimeEnvironment.getApplication();
		TestBackend.login(app);
		Intent door = new Intent(app, ScanResultDoorOpenActivity.class).putExtra("qrcode", "DOOR9999");
		Activity stays = Robolectric.buildActivity(ScanResultDoorOpenActivity.class, door).setup().get();
		// A refused door shows a dialog with the reason, and the screen stays open.
		TestBackend.await(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals("门禁不存在", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)).getText().toString());
		assertFalse(stays.isFinishing());

		// back before the answer comes
		ActivityController<ScanResultDoorOpenActivity> left = Robolectric.buildActivity(ScanResultDoorOpenActivity.class, door).create();
		// This second screen is left by its back button and destroyed before any answer comes, so
		// it must not show a dialog.
		left.get().findViewById(R.id.btnBack).performClick();
		left.destroy();
		// The server is stopped here and the field set to null so tearDown skips it; the
		// shown-dialog count then still holds only the first refusal.
		TestBackend.stop(server);
		server = null;
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}
}
