package com.telvador.umi;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.lantebex.app.helper.ScreenManager;
import com.lantebex.app.wcf.AccountService;
import com.lantebex.app.wcf.AsyncHttpServiceHelper;
import com.lantebex.app.wcf.CheckMsgService;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;
import com.lantebex.server.BackendServer;
import com.loopj.android.http.AsyncHttpClient;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/** Test support: the backend stand-in on a free port with umi.server pointing the app at it, waits on the main looper, login. */
public final class TestBackend {

	public static final String MOBILE = "13800000000";
	public static final String PASSWORD = "123456";

	private TestBackend() {
	}

	/**
	 * Starts a fresh backend. The app's screen stack and support-v4's LocalBroadcastManager are static: each test
	 * also starts with an empty stack and a new broadcast manager, so earlier tests' screens neither show nor receive.
	 */
	public static BackendServer start() throws Exception {
		ScreenManager.getScreenManager().popAllActivityExceptOne(null);
		Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
		broadcasts.setAccessible(true);
		broadcasts.set(null, null);
		BackendServer server = new BackendServer();
		System.setProperty("umi.server", "http://127.0.0.1:" + server.start(0));
		return server;
	}

	/**
	 * Lets the app's requests still in flight answer on the main looper while this test's screens live,
	 * so that no answer reaches the next test, then stops the backend.
	 */
	public static void stop(BackendServer server) {
		ThreadPoolExecutor pool;
		try {
			Field client = AsyncHttpServiceHelper.class.getDeclaredField("client");
			client.setAccessible(true);
			pool = (ThreadPoolExecutor) ((AsyncHttpClient) client.get(null)).getThreadPool();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		do {
			await(() -> pool.getCompletedTaskCount() == pool.getTaskCount());
			shadowOf(Looper.getMainLooper()).idle();
		} while (pool.getCompletedTaskCount() != pool.getTaskCount());
		server.stop();
	}

	/** Runs the main looper until done is true (loopj answers there), failing after ten seconds. */
	public static void await(BooleanSupplier done) {
		long deadline = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting for the backend");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Logs a member in through the app's own AccountService; null when it worked, else the reason. */
	public static String login(Context context, String mobile, String password) {
		final String[] answer = new String[1];
		new AccountService(context).Login(mobile, password, new PostRecordResponseListener() {
			@Override
			public void onFinish(String reason) {
				answer[0] = "";
			}

			@Override
			public void onFailed(String reason) {
				answer[0] = reason;
			}
		});
		await(() -> answer[0] != null);
		return answer[0].isEmpty() ? null : answer[0];
	}

	/** Loads the member's badges through the app's CheckMsgService, as MainActivity does; its reason. */
	public static String checkMsg(Context context) {
		final String[] answer = new String[1];
		new CheckMsgService(context).checkMsg(new PostRecordResponseListener() {
			@Override
			public void onFinish(String reason) {
				answer[0] = reason;
			}

			@Override
			public void onFailed(String reason) {
				answer[0] = reason;
			}
		});
		await(() -> answer[0] != null);
		return answer[0];
	}

	/** Logs the seeded member in. */
	public static void login(Context context) {
		String failed = login(context, MOBILE, PASSWORD);
		if (failed != null) {
			throw new AssertionError(failed);
		}
	}
}
