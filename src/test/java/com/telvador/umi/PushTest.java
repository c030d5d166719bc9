/*
 * Robolectric tests that feed JPushReciever pushes built as JPush extras, read back the
 * notification it posts, and replay that notification's saved intent to see which screen it
 * starts, given the task set on top. setUp starts a TestBackend server and logs in before each
 * test, and tearDown stops it. Screens then load their lists from that server, and tests poll with
 * TestBackend.await until the rows arrive. The helpers rows and row skip the pull-to-refresh
 * header, so indexes count data rows only. Other tests cover paging of the parcel list, dialling
 * from the notice list and coming back, coupon dialogs, and loading nearby points around a pause.
 */
package com.telvador.umi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.handmark.pulltorefresh.PullToRefreshListView;
import com.lantebex.server.BackendServer;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Pushes as JPushReciever shows and opens them, and the notice and parcel screens they lead to. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * Handle returned by TestBackend.start, kept so tearDown can stop the same server.
	 */
	private BackendServer server;
	private Application ctx;

	@Before
	public void setUp() throws Exception {
		// The Robolectric application is the context for the receiver, the system-service shadows
		// and the started-activity queries below.
		ctx = RuntimeEnvironment.getApplication();
		server = TestBackend.start();
		TestBackend.login(ctx);
	}

	@After
	public void tearDown() {
		TestBackend.stop(server);
	}

	/** Data rows of a pull-to-refresh list (its first row is the pull header). */
	private static int rows(ListView lv) {
		// getCount includes header views, so subtracting getHeaderViewsCount leaves data rows; for
		// example, a count of 4 with one header gives 3.
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount();
	}

	private static View row(ListView lv, int i) {
		// Offsetting by the header count makes row(lv, 0) the first data row; a null convertView
		// makes the adapter build a new view each call.
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
	}

	/** A push as JPush hands it on; returns the notification that JPushReciever shows for it. */
	private Notification push(String message, String type) {
		Bundle push = new Bundle();
		push.putString(JPushInterface.EXTRA_MESSAGE, message);
		push.putString(JPushInterface.EXTRA_CONTENT_TYPE, type);
		// An ACTION_MESSAGE_RECEIVED intent carrying the bundle stands in for JPush's delivery; a
		// new receiver per call means no receiver instance carries over between pushes.
		new JPushReciever().onReceive(ctx, new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtras(push));
		// The notification is looked up by tag equal to the message text and id 1, so the result
		// is null if the receiver posted it under any other tag or id.
		return shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(message, 1);
	}

	/** Taps a notification with that screen on top of the app's task (null: no task listed); returns the screen it starts, or null. */
	private Intent tap(Notification notification, Class<?> onTop) {
		// One running task is built with onTop as its top activity; when onTop is null an empty
		// list is set instead, and this task (with Activity.class) goes unused.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(ctx, onTop == null ? Activity.class : onTop);
		shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(
				onTop == null ? Collections.<ActivityManager.RunningTaskInfo>emptyList() : Collections.singletonList(task));
		// Clearing first makes getNextStartedActivity return only what this tap starts, or null if
		// it starts nothing.
		shadowOf(ctx).clearNextStartedActivities();
		// getSavedIntent unwraps the PendingIntent, and handing it back to the receiver plays the
		// part of the user's tap.
		new JPushReciever().onReceive(ctx, shadowOf(notification.contentIntent).getSavedIntent());
		return shadowOf(ctx).getNextStartedActivity();
	}

	/** Drags the list's frame by dy (down when positive), as a finger does. */
	private static void drag(View frame, int dy) {
		// DOWN at y = 300 - dy/2 and UP at 300 + dy/2 move the pointer by dy around y = 300: dy =
		// 590 goes from 5 to 595 (pull down), and dy = -590 goes from 595 to 5 (pull up); no MOVE
		// events are sent.
		frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 300 - dy / 2, 0));
		frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 300 + dy / 2, 0));
	}

	@Test
	public void noticeNotificationOpensTheNoticesAndKeepsItsOwnerForReloads() {
		Notification notice = push("南校区门禁升级", "c18|20002");
		// A second push of another type arrives before the first is tapped, so the first
		// notification must still carry its own extras when it is opened.
		push("您有一条新消息", "c1|90002");
		Intent open = tap(notice, MainActivity.class);
		assertEquals(NoticeListActivity.class.getName(), open.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(NoticeListActivity.class, open).setup().get();
		View frame = a.findViewById(R.id.pullToRefershListView1);
		ListView lv = ((PullToRefreshListView) frame).getRefreshableView();
		// Adapter position 0 is the pull header; it is kept to watch its label change during the
		// refresh.
		TextView pullHeader = (TextView) lv.getAdapter().getView(0, null, lv);
		TestBackend.await(() -> rows(lv) == 1);
		// The header must show the refreshing label as soon as the drag ends, then return to the
		// idle label once the reload is done.
		drag(frame, 590);
		assertEquals("正在刷新...", pullHeader.getText().toString());
		TestBackend.await(() -> "下拉刷新".equals(pullHeader.getText().toString()));
		// After the reload there is still exactly the one notice the push pointed to, so the
		// reload reused what the notification opened with.
		assertEquals(1, rows(lv));
		assertEquals("南校区门禁升级", ((TextView) row(lv, 0).findViewById(R.id.tv_title)).getText().toString());
	}

	@Test
	public void newParcelPushShowsTheParcel() {
		Activity a = Robolectric.buildActivity(ExpressDeliveryActivity.class).setup().get();
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.list_delivery)).getRefreshableView();
		// Three parcels are seeded; deliver adds a fourth on the server, and the "c20|" push must
		// make the open list reload to 4 rows, with the new one at row 0.
		TestBackend.await(() -> rows(lv) == 3);
		server.deliver("10001", "圆通速递", "您的快递已到东门快递点，取件码 B-0007");
		push("快递到了", "c20|");
		TestBackend.await(() -> rows(lv) == 4);
		assertEquals("您的快递已到东门快递点，取件码 B-0007", ((TextView) row(lv, 0).findViewById(R.id.tv_content)).getText().toString());
	}

	@Test
	public void parcelsOfOneSecondShowOnceEachAcrossPages() {
		// Twelve deliveries plus the three seeded parcels make 15, more than the first page of 10
		// shown below.
		for (int i = 0; i < 12; i++) {
			server.deliver("10001", "圆通速递", "取件码 C-" + i);
		}
		Activity a = Robolectric.buildActivity(ExpressDeliveryActivity.class).setup().get();
		View frame = a.findViewById(R.id.list_delivery);
		ListView lv = ((PullToRefreshListView) frame).getRefreshableView();
		TestBackend.await(() -> rows(lv) == 10);
		// The list is scrolled to its last row and the main looper is idled, so the upward drag
		// that follows loads the next page rather than refreshing.
		lv.setSelection(lv.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		drag(frame, -590);
		TestBackend.await(() -> rows(lv) > 10);
		Set<String> shown = new HashSet<String>();
		for (int i = 0; i < rows(lv); i++) {
			shown.add(((TextView) row(lv, i).findViewById(R.id.tv_content)).getText().toString());
		}
		// 15 rows and 15 distinct texts mean the second page added exactly the 5 remaining parcels
		// and repeated none from the first page.
		assertEquals(15, rows(lv));
		assertEquals(15, shown.size());
	}

	/** The app in front or behind another app (the phone app), as isAppOnForeground reads it. */
	private void appInFront(boolean front) {
		// A single process under the app's package name; IMPORTANCE_FOREGROUND or
		// IMPORTANCE_CACHED is what marks the app as in front or behind.
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo();
		p.processName = ctx.getPackageName();
		p.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
	}

	@Test
	public void backFromDiallingANoticeDoesNotReloadTheApp() {
		// MainActivity is built first so the notice list sits above the app's main screen.
		Robolectric.buildActivity(MainActivity.class).setup();
		ActivityController<NoticeListActivity> c = Robolectric.buildActivity(NoticeListActivity.class).setup();
		ListView lv = ((PullToRefreshListView) c.get().findViewById(R.id.pullToRefershListView1)).getRefreshableView();
		TestBackend.await(() -> rows(lv) == 5);
		shadowOf(ctx).clearNextStartedActivities();
		row(lv, 0).findViewById(R.id.btn_call).performClick();
		// The call button on the first row starts an ACTION_DIAL intent.
		assertEquals(Intent.ACTION_DIAL, shadowOf(ctx).getNextStartedActivity().getAction());
		// The app goes behind while the notice list pauses and stops, as when the dialler is in
		// front, and comes back in front before the list restarts.
		appInFront(false);
		c.pause().stop();
		appInFront(true);
		// Clearing first leaves only services started by the restart and resume, and the assertion
		// below requires there are none.
		shadowOf(ctx).clearStartedServices();
		c.restart().resume();
		assertNull(shadowOf(ctx).getNextStartedService());
	}

	@Test
	public void parcelNotificationOnTheParcelScreenStartsNothing() {
		Robolectric.buildActivity(ExpressDeliveryActivity.class).setup();
		// With the parcel screen on top, tapping a parcel notification starts no activity.
		assertNull(tap(push("快递到了", "c20|"), ExpressDeliveryActivity.class));
	}

	@Test
	public void messageWithoutATypeOpensTheAppWhenNoTaskIsListed() {
		// A push with no content type, tapped with no task listed, must start SplashActivity.
		Intent open = tap(push("欢迎使用校里Uni", null), null);
		assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
	}

	@Test
	public void couponPushWithoutACountShowsOneCoupon() {
		Robolectric.buildActivity(MainActivity.class).setup();
		// A "c19" type with no second field; the dialog must still show the coupon title and a
		// count of "1".
		push("【饭堂】送您\"满减券\"一份", "c19");
		// Idling the main looper lets work posted to the main thread run, so the dialog exists
		// before getLatestDialog is read.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog surprise = ShadowDialog.getLatestDialog();
		assertEquals("满减券", ((TextView) surprise.findViewById(R.id.tv_coupon_title)).getText().toString());
		assertEquals("1", ((TextView) surprise.findViewById(R.id.tv_count)).getText().toString());
	}

	@Test
	public void nearbyPointsLoadAfterAPauseBeforeTheFixAndTheLoadingGoesWithItsScreen() {
		// Setup shows a loading dialog; destroying that screen must dismiss it.
		ActivityController<NearbyExpressDeliveryPlaceActivity> left = Robolectric.buildActivity(NearbyExpressDeliveryPlaceActivity.class).setup();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		left.pause().stop().destroy();
		assertFalse(loading.isShowing());

		ActivityController<NearbyExpressDeliveryPlaceActivity> c = Robolectric.buildActivity(NearbyExpressDeliveryPlaceActivity.class).setup();
		// A pause and resume happen before any location fix; the location is simulated only
		// afterwards, and the list must still load its 3 points.
		c.pause().resume();
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLongitude(113.3);
		here.setLatitude(23.1);
		shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		ListView lv = ((PullToRefreshListView) c.get().findViewById(R.id.list_nearby_delivery)).getRefreshableView();
		TestBackend.await(() -> rows(lv) == 3);
	}
}
