/*
 * Stand-in for the ShareSDK framework: there is nothing to start or stop, since OnekeyShare hands
 * the share to Android's own share sheet.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}
}
