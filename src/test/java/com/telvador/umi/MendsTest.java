package com.telvador.umi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.handmark.pulltorefresh.PullToRefreshListView;
import com.lantebex.app.entity.TransactionBizCardResp;
import com.lantebex.server.BackendServer;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Issue 7: the hand-offs that now meet and the slips mended, each through the screens as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class MendsTest {

	private BackendServer server;
	private Application ctx;

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		server = TestBackend.start();
		TestBackend.login(ctx);
	}

	@After
	public void tearDown() {
		TestBackend.stop(server);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Data rows of a pull-to-refresh list (its first row is the pull header). */
	private static int rows(ListView lv) {
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount();
	}

	private static View row(ListView lv, int i) {
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
	}

	/** Taps a notification that JPushReciever built, with that screen on top of the app's task. */
	private Intent tapNotification(Class<?> onTop, String command, String param) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(ctx, onTop);
		shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		shadowOf(ctx).clearNextStartedActivities();
		new JPushReciever().onReceive(ctx, new Intent(ctx, JPushReciever.class).setAction(JPushInterface.ACTION_NOTIFICATION_OPENED)
				.putExtra("command", command).putExtra("otherParam", param));
		return shadowOf(ctx).getNextStartedActivity();
	}

	@Test
	public void payAtAShopNotYetJoinedJoinsThenShowsThePayment() {
		// QR-code mode hands the shop on too
		Activity pay = Robolectric.buildActivity(ScanResultTransactionActivity.class,
				new Intent(ctx, ScanResultTransactionActivity.class).putExtra("Code", "QR0004").putExtra("isTransaction", true)).setup().get();
		TestBackend.await(() -> shadowOf(pay).peekNextStartedActivityForResult() != null);
		assertEquals("90003", ((TransactionBizCardResp) shadowOf(pay).getNextStartedActivityForResult().intent.getSerializableExtra("bizCard")).getCardid());

		Activity trs = Robolectric.buildActivity(ScanResultTransactionActivity.class,
				new Intent(ctx, ScanResultTransactionActivity.class).putExtra("tnum", "TN0004").putExtra("isTransaction", true)).setup().get();
		ShadowActivity st = shadowOf(trs);
		TestBackend.await(() -> st.peekNextStartedActivityForResult() != null);
		Intent join = st.getNextStartedActivityForResult().intent;
		assertEquals(ScanResultMemberActivity.class.getName(), join.getComponent().getClassName());
		Activity member = Robolectric.buildActivity(ScanResultMemberActivity.class, join).setup().get();
		assertEquals("湖畔咖啡", text(member, R.id.lbl_name));
		member.findViewById(R.id.btn_join).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestBackend.await(member::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(member).getResultCode());

		st.receiveResult(join, Activity.RESULT_OK, null);
		TestBackend.await(() -> "12.00".equals(text(trs, R.id.lbl_money)));
		assertEquals("湖畔咖啡", text(trs, R.id.lbl_name));
	}

	@Test
	public void eachCouponCodeShowsItsOwnQr() throws Exception {
		Activity a = Robolectric.buildActivity(DiscountCouponNewDetailActivity.class,
				new Intent(ctx, DiscountCouponNewDetailActivity.class).putExtra("tid", "50004")).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.listview);
		TestBackend.await(() -> rows(lv) == 3);
		for (int i : new int[] { 0, 2 }) {
			String sn = i == 0 ? "SN1001" : "SN1003";
			row(lv, i).findViewById(R.id.btn_use).performClick();
			TextView shown = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_coupon_sn);
			assertEquals(sn, shown.getText().toString());
			ImageView qr = (ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.qrimg);
			Bitmap b = ((BitmapDrawable) qr.getDrawable()).getBitmap();
			int[] px = new int[b.getWidth() * b.getHeight()];
			b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
			String code = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
			assertEquals("http://www.coupon-host.example/?B=10113202&C=10001&SN=" + sn, code);
			qr.performClick();
		}
	}

	@Test
	public void codeAnotherWayStaysOnTheFilledForm() {
		Activity a = Robolectric.buildActivity(AccountRegActivity.class).setup().get();
		((EditText) a.findViewById(R.id.edit_mobile)).setText("13800000009");
		a.findViewById(R.id.txt_code_hint).performClick();
		TestBackend.await(() -> a.findViewById(R.id.rl_code_hint).getVisibility() == View.GONE);
		assertEquals(4, server.smsCode("13800000009").length());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals("13800000009", text(a, R.id.edit_mobile));
	}

	@Test
	public void newParcelPushShowsTheParcel() {
		Activity a = Robolectric.buildActivity(ExpressDeliveryActivity.class).setup().get();
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.list_delivery)).getRefreshableView();
		TestBackend.await(() -> rows(lv) == 3);
		server.deliver("10001", "圆通速递", "您的快递已到东门快递点，取件码 B-0007");
		Bundle push = new Bundle();
		push.putString(JPushInterface.EXTRA_MESSAGE, "快递到了");
		push.putString(JPushInterface.EXTRA_CONTENT_TYPE, "c20|");
		new JPushReciever().onReceive(ctx, new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtras(push));
		TestBackend.await(() -> rows(lv) == 4);
		assertEquals("您的快递已到东门快递点，取件码 B-0007", ((TextView) row(lv, 0).findViewById(R.id.tv_content)).getText().toString());
	}

	@Test
	public void noticePushKeepsItsOwnerForReloads() {
		Intent open = tapNotification(MainActivity.class, "c18", "20002");
		assertEquals(NoticeListActivity.class.getName(), open.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(NoticeListActivity.class, open).setup().get();
		View frame = a.findViewById(R.id.pullToRefershListView1);
		ListView lv = ((PullToRefreshListView) frame).getRefreshableView();
		TextView pullHeader = (TextView) lv.getAdapter().getView(0, null, lv);
		TestBackend.await(() -> rows(lv) == 1);
		frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 600, 0));
		assertEquals("正在刷新...", pullHeader.getText().toString());
		TestBackend.await(() -> "下拉刷新".equals(pullHeader.getText().toString()));
		assertEquals(1, rows(lv));
		assertEquals("南校区门禁升级", ((TextView) row(lv, 0).findViewById(R.id.tv_title)).getText().toString());
	}

	/** The app in front or behind another app (the phone app), as isAppOnForeground reads it. */
	private void appInFront(boolean front) {
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo();
		p.processName = ctx.getPackageName();
		p.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
	}

	@Test
	public void backFromDiallingANoticeDoesNotReloadTheApp() {
		Robolectric.buildActivity(MainActivity.class).setup();
		ActivityController<NoticeListActivity> c = Robolectric.buildActivity(NoticeListActivity.class).setup();
		ListView lv = ((PullToRefreshListView) c.get().findViewById(R.id.pullToRefershListView1)).getRefreshableView();
		TestBackend.await(() -> rows(lv) == 5);
		shadowOf(ctx).clearNextStartedActivities();
		row(lv, 0).findViewById(R.id.btn_call).performClick();
		assertEquals(Intent.ACTION_DIAL, shadowOf(ctx).getNextStartedActivity().getAction());
		appInFront(false);
		c.pause().stop();
		appInFront(true);
		shadowOf(ctx).clearStartedServices();
		c.restart().resume();
		assertNull(shadowOf(ctx).getNextStartedService());
	}

	@Test
	public void parcelNotificationOnTheParcelScreenStartsNothing() {
		Robolectric.buildActivity(ExpressDeliveryActivity.class).setup();
		assertNull(tapNotification(ExpressDeliveryActivity.class, "c20", ""));
	}
}
