/*
 * Stand-in for Umeng analytics (MobclickAgent): page and event statistics go to Umeng's servers,
 * which are not here, so every call records nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void onEvent(Context context, String eventId, String label) {
	}
}
