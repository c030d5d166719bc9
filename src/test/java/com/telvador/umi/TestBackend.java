package com.telvador.umi;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.lantebex.app.wcf.AccountService;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;
import com.lantebex.server.BackendServer;

import java.util.function.BooleanSupplier;

/** Test support: the backend stand-in on a free port with umi.server pointing the app at it, and waits on the main looper. */
public final class TestBackend {

	public static final String MOBILE = "13800000000";
	public static final String PASSWORD = "123456";

	private TestBackend() {
	}

	public static BackendServer start() throws Exception {
		BackendServer server = new BackendServer();
		System.setProperty("umi.server", "http://127.0.0.1:" + server.start(0));
		return server;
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

	/** Logs the seeded member in through the app's own AccountService. */
	public static void login(Context context) {
		final String[] answer = new String[1];
		new AccountService(context).Login(MOBILE, PASSWORD, new PostRecordResponseListener() {
			@Override
			public void onFinish(String reason) {
				answer[0] = "ok";
			}

			@Override
			public void onFailed(String reason) {
				answer[0] = "failed: " + reason;
			}
		});
		await(() -> answer[0] != null);
		if (!"ok".equals(answer[0])) {
			throw new AssertionError(answer[0]);
		}
	}
}
