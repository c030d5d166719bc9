/*
 * Runs three services against a local BackendServer that each test starts with a logged-in
 * session, and checks what their listeners receive. Listener callbacks arrive asynchronously.
 * Answers go into a shared one-slot array, which await polls and then clears, so one test can call
 * several services in sequence. Badge counts are read back from BadgeHelper after each message
 * check.
 */
package com.lantebex.app.wcf;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.lantebex.app.entity.DeliveryResp;
import com.lantebex.app.entity.NearbyExpressDeliveryResp;
import com.lantebex.app.helper.BadgeHelper;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.wcf.listener.GetListListener;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;
import com.lantebex.server.BackendServer;
import com.telvador.umi.R;
import com.telvador.umi.TestBackend;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The three services against the backend stand-in, through the HTTP helper and umi.server. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	private final Application context = RuntimeEnvironment.getApplication();
	private BackendServer server;

	/** What a listener got: "finish:…" or "failed:…". */
	private final String[] answer = new String[1];
	/**
	 * Every service call in a test shares this listener; each callback overwrites the slot, so a
	 * test must await one answer before it starts the next call.
	 */
	private final PostRecordResponseListener post = new PostRecordResponseListener() {
		@Override
		public void onFinish(String text) {
			answer[0] = "finish:" + text;
		}

		@Override
		public void onFailed(String text) {
			answer[0] = "failed:" + text;
		}
	};

	@Before
	public void setUp() throws Exception {
		server = TestBackend.start();
		TestBackend.login(context);
	}

	@After
	public void tearDown() {
		// anUnreachableServerIsReportedAsAFailure stops the server and nulls the field itself, so
		// tearDown has nothing to stop then.
		if (server != null) {
			TestBackend.stop(server);
		}
	}

	/**
	 * Waits until a callback fills the slot, then resets it to null so that the next await cannot
	 * return a stale answer.
	 */
	private String await() {
		TestBackend.await(() -> answer[0] != null);
		String got = answer[0];
		answer[0] = null;
		return got;
	}

	@Test
	public void checkMsgRebuildsTheBadgesAndUpdateClearsOne() {
		CheckMsgService service = new CheckMsgService(context);
		service.checkMsg(post);
		// checkMsg succeeds and rebuilds BadgeHelper: card 90002 is expected at 2 for c3 and 1 for
		// c13.
		assertEquals("finish:", await().substring(0, 7));
		assertEquals(2, BadgeHelper.getBadgeHelper().getBadge("90002").getC3());
		assertEquals(1, BadgeHelper.getBadgeHelper().getBadge("90002").getC13());

		// Sending c3 2 for card 90002 clears that count on the backend; the next checkMsg expects
		// c3 at 0 while c13 stays at 1.
		service.checkMsgUpdate("{\"90002\":{\"c3\":2}}", post);
		assertEquals("finish:", await().substring(0, 7));
		service.checkMsg(post);
		await();
		assertEquals(0, BadgeHelper.getBadgeHelper().getBadge("90002").getC3());
		assertEquals(1, BadgeHelper.getBadgeHelper().getBadge("90002").getC13());

		// With a token the backend does not accept, checkMsg is expected to fail with the login
		// prompt text.
		SharePreferenceHelper.updateToken("expired", context);
		service.checkMsg(post);
		assertEquals("failed:请先登录", await());
	}

	@Test
	public void deviceCheckReportsALoginFromAnotherDevice() {
		DeviceService service = new DeviceService(context);
		SharePreferenceHelper.setStringValue(context, "mDeviceID", "device-a");
		service.registerDeviceToken(post);
		assertEquals("finish:注册设备成功", await());
		// Checking right after registering the same device id is expected to fail, and switching
		// to a different id then reports the login from another device through onFinish.
		service.checkDevice(post);
		assertEquals("failed:", await().substring(0, 7));

		SharePreferenceHelper.setStringValue(context, "mDeviceID", "device-b");
		service.checkDevice(post);
		assertEquals("finish:设备重复登陆", await());
	}

	@Test
	public void nearbyDeliveryPointsAreRead() {
		final List<?>[] points = new List<?>[1];
		new ExpressDeliveryService(context).getNearbyDeliveryList(113.3, 23.1, "", 0, "10", new GetListListener<NearbyExpressDeliveryResp>() {
			@Override
			public void onFinish(List<NearbyExpressDeliveryResp> list, String lastTime, String lastID) {
				points[0] = list;
			}

			@Override
			public void onFailed(String reason) {
				throw new AssertionError(reason);
			}
		});
		TestBackend.await(() -> points[0] != null);
		// The names are compared as a set, so the order in which the points come back does not
		// matter.
		Set<String> names = new HashSet<String>();
		for (Object point : points[0]) {
			names.add(((NearbyExpressDeliveryResp) point).getShopname());
		}
		assertEquals(new HashSet<String>(Arrays.asList("生活区驿站", "东门快递点", "南校区快递中心")), names);
	}

	@Test
	public void anUnreachableServerIsReportedAsAFailure() {
		// Stopping the server first makes the request fail, and onFailed is expected to get the
		// network timeout string rather than onFinish being called.
		server.stop();
		server = null;
		final String[] failed = new String[1];
		new ExpressDeliveryService(context).getDeliveryList("0", "2", new GetListListener<DeliveryResp>() {
			@Override
			public void onFinish(List<DeliveryResp> list, String lastTime, String lastID) {
				failed[0] = "finished";
			}

			@Override
			public void onFailed(String reason) {
				failed[0] = reason;
			}
		});
		TestBackend.await(() -> failed[0] != null);
		assertEquals(context.getString(R.string.network_connections_timeout), failed[0]);
	}
}
