/*
 * Robolectric walk through the app's start: SplashActivity, then MainActivity, then the login
 * screen it opens for a result, then the home tab after login. startToLogin fills the fields main
 * and toLogin, which later tests use to hand the login result back or to act on the main screen.
 * tree, texts and print flatten the visible views into labelled strings, print them to standard
 * output and return them for assertions. Other tests cover SocketService's local HTTP state page
 * on port 8711, the About screen and double-tap zoom.
 */
package com.telvador.umi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lantebex.app.adapter.HomeCardListAdapter;
import com.lantebex.server.BackendServer;
import com.lantebex.weitown.fragment.BaseFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** The program's start as its users see it: Splash -> MainActivity -> login, then the home tab. Prints each screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private BackendServer server;
	/**
	 * Set by startToLogin; null in a test until it is called.
	 */
	private ActivityController<MainActivity> main;
	/**
	 * The login request captured from MainActivity; its intent is reused to deliver the login
	 * result.
	 */
	private IntentForResult toLogin;

	@Before
	public void setUp() throws Exception {
		server = TestBackend.start();
	}

	@After
	public void tearDown() {
		TestBackend.stop(server);
	}

	/** Runs the start as a new install does it and returns the login screen it ends on. */
	private ActivityController<AccountLoginActivity> startToLogin() {
		System.out.println("== 后台替身 umi.server=" + System.getProperty("umi.server"));
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		print("启动页 SplashActivity", splash);
		// Idling the main looper for SPLASH_DELAY runs the splash screen's delayed step, which
		// must finish it and start MainActivity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.SPLASH_DELAY));
		assertTrue(splash.isFinishing());
		Intent toMain = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());

		main = Robolectric.buildActivity(MainActivity.class, toMain).setup();
		// MainActivity must register itself as the application's mainActivity.
		assertEquals(main.get(), WeiTownApplication.getInstance().mainActivity);
		// No one is logged in, so MainActivity must ask for login with a for-result start.
		toLogin = shadowOf(main.get()).getNextStartedActivityForResult();
		assertNotNull("MainActivity opens no login screen", toLogin);
		System.out.println("== MainActivity: 未登录, 打开登录界面");
		assertEquals(AccountLoginActivity.class.getName(), toLogin.intent.getComponent().getClassName());
		return Robolectric.buildActivity(AccountLoginActivity.class, toLogin.intent).setup();
	}

	@Test
	public void startShowsLoginScreen() {
		AccountLoginActivity login = startToLogin().get();
		List<String> shown = print("登录界面 AccountLoginActivity", login);
		assertFalse(login.isFinishing());
		assertTrue(shown.contains("[按钮] 登录"));
		assertTrue(shown.contains("[输入框] 手机号"));
		assertTrue(shown.contains("[输入框] 密码"));
	}

	@Test
	public void loginLandsOnHomeTabWithCards() {
		AccountLoginActivity login = startToLogin().get();
		((EditText) login.findViewById(R.id.edit_mobile)).setText(TestBackend.MOBILE);
		((EditText) login.findViewById(R.id.edit_pwd)).setText(TestBackend.PASSWORD);
		login.findViewById(R.id.btn_login).performClick();
		TestBackend.await(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

		// Feeding the login's result back to MainActivity does what the system would do on return.
		shadowOf(main.get()).receiveResult(toLogin.intent, Activity.RESULT_OK, shadowOf(login).getResultIntent());
		View home = main.get().getSupportFragmentManager().findFragmentById(R.id.home_fragment).getView();
		assertTrue(home.isShown());
		ListView cards = (ListView) home.findViewById(R.id.lv_card);
		HomeCardListAdapter adapter = (HomeCardListAdapter) cards.getAdapter();
		// Waits until the adapter is past its empty-card state and holds at least two cards.
		TestBackend.await(() -> !adapter.isIsnullCard() && adapter.getCount() >= 2);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add(String.join(" ", texts(adapter.getView(i, null, cards))));
		}
		System.out.println("== 首页 (登录 " + TestBackend.MOBILE + " 后) 会员卡: " + rows);
		assertTrue(String.join(" ", rows).contains("饭堂会员卡"));
		assertTrue(String.join(" ", rows).contains("校园巴士卡"));
		assertTrue(main.get().findViewById(R.id.img_tab_home).isSelected());
	}

	@Test
	public void wrongPasswordStaysOnLogin() {
		AccountLoginActivity login = startToLogin().get();
		((EditText) login.findViewById(R.id.edit_mobile)).setText(TestBackend.MOBILE);
		((EditText) login.findViewById(R.id.edit_pwd)).setText("654321");
		login.findViewById(R.id.btn_login).performClick();
		// Waits for any toast, then requires the wrong-credentials message while the screen stays
		// open.
		TestBackend.await(() -> ShadowToast.getTextOfLatestToast() != null);
		System.out.println("== 密码错误: " + ShadowToast.getTextOfLatestToast());
		assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
	}

	@Test
	public void backHidesTabLoadingFirst() {
		startToLogin();
		// Switches to the personal tab and taps the check row, which shows a loading indicator in
		// that fragment.
		main.get().findViewById(R.id.personal_layout).performClick();
		Fragment me = main.get().getSupportFragmentManager().findFragmentById(R.id.my_fragment);
		me.getView().findViewById(R.id.rl_check).performClick();
		assertTrue(((BaseFragment) me).isShowingLoading());
		// Back must first hide the fragment's loading without finishing MainActivity.
		main.get().onBackPressed();
		assertFalse(((BaseFragment) me).isShowingLoading());
		assertFalse(main.get().isFinishing());
	}

	@Test
	public void localHttpServerAnswersAppState() throws Exception {
		SocketService service = Robolectric.buildService(SocketService.class).create().get();
		// The second onStartCommand below, with startId 2, must leave the first server answering.
		service.onStartCommand(new Intent(), 0, 1);
		String before = get();
		// Before login the state reports a null cid along with the version.
		assertTrue(before, before.contains("\"cid\":null") && before.contains("\"version\":\"1.0\""));
		TestBackend.login(service);
		assertTrue(get().contains("\"cid\":\"10001\""));
		// 端口已被占用: 不再启动第二个, 原来的继续应答
		service.onStartCommand(new Intent(), 0, 2);
		assertTrue(get().contains("\"cid\":\"10001\""));
	}

	private static String get() throws Exception {
		try (InputStream in = new URL("http://127.0.0.1:8711/state").openStream()) {
			// The "\\A" delimiter makes next return the whole response body as one token.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}

	@Test
	public void aboutShowsNameAndVersion() {
		AboutWeiTownActivity about = Robolectric.buildActivity(AboutWeiTownActivity.class).setup().get();
		List<String> shown = print("关于 AboutWeiTownActivity", about);
		assertTrue(shown.contains("校里Uni"));
		assertTrue(shown.contains("版本 1.0"));
		about.findViewById(R.id.btnBack).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void imageZoomsOnDoubleTap() throws Exception {
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "start-zoom.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Intent intent = new Intent().putExtra("imageurl", "file://" + png.getAbsolutePath());
		ImageViewZoomActivity zoom = Robolectric.buildActivity(ImageViewZoomActivity.class, intent).setup().get();
		ImageView iv = (ImageView) zoom.findViewById(R.id.iv_zoom);
		// Waits until the bitmap is loaded, shown by its intrinsic width of 40.
		TestBackend.await(() -> iv.getDrawable() != null && iv.getDrawable().getIntrinsicWidth() == 40);
		float before = scale(iv.getImageMatrix());
		long t = SystemClock.uptimeMillis();
		// Two taps at the same point 100 ms apart, each lifted 10 ms after its press, form a
		// double tap; all events share the down time t.
		for (int i = 0; i < 2; i++) {
			iv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_DOWN, 50, 50, 0));
			iv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100 + 10, MotionEvent.ACTION_UP, 50, 50, 0));
		}
		assertEquals(ImageView.ScaleType.MATRIX, iv.getScaleType());
		// The horizontal scale must exactly double, within 0.001.
		assertEquals(2 * before, scale(iv.getImageMatrix()), 0.001f);
	}

	private static float scale(Matrix m) {
		float[] v = new float[9];
		m.getValues(v);
		// MSCALE_X is the horizontal scale entry of the 3 by 3 matrix.
		return v[Matrix.MSCALE_X];
	}

	private static List<View> tree(View v) {
		List<View> all = new ArrayList<View>();
		// A view that is not VISIBLE is skipped along with all its children.
		if (v.getVisibility() != View.VISIBLE) {
			return all;
		}
		all.add(v);
		// Children of AdapterViews are not walked, so list rows are left out of the screen's text.
		if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				all.addAll(tree(((ViewGroup) v).getChildAt(i)));
			}
		}
		return all;
	}

	/** Visible texts: buttons, input fields (hint, or text when filled) and labels. */
	private static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		for (View v : tree(root)) {
			// EditText and Button are both TextViews, so these checks must come before the plain
			// TextView case; an empty field falls back to its hint.
			if (v instanceof EditText) {
				EditText e = (EditText) v;
				out.add("[输入框] " + (e.getText().length() > 0 ? e.getText() : e.getHint()));
			} else if (v instanceof android.widget.Button) {
				out.add("[按钮] " + ((TextView) v).getText());
			} else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
				out.add(((TextView) v).getText().toString());
			}
		}
		return out;
	}

	private static List<String> print(String title, Activity activity) {
		// android.R.id.content is the root holding the activity's own layout.
		List<String> shown = texts(activity.findViewById(android.R.id.content));
		System.out.println("== " + title);
		for (String s : shown) {
			System.out.println("   " + s);
		}
		return shown;
	}
}
