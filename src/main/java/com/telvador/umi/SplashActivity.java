/*
 * Shows the splash layout, then after SPLASH_DELAY (1500 ms) a Runnable posted on a Handler in
 * onCreate starts MainActivity and finishes this activity.
 */
package com.telvador.umi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

/**
 * 启动页: 显示片刻后打开 MainActivity 并关闭自己
 */
public class SplashActivity extends Activity {

	// 启动页停留时间(毫秒)
	public static final long SPLASH_DELAY = 1500;

	private Handler handler = new Handler();
	private Runnable openMain = new Runnable() {
		@Override
		public void run() {
			Intent intent = new Intent(SplashActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_activity);
		handler.postDelayed(openMain, SPLASH_DELAY);
	}

	@Override
	protected void onDestroy() {
		// Removing the pending Runnable stops a splash that is destroyed early from still opening
		// MainActivity later.
		handler.removeCallbacks(openMain);
		super.onDestroy();
	}
}
