/*
 * Reports the state of the active network: -1 when none is connected, otherwise its
 * ConnectivityManager type.
 */
package com.lantebex.app.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

	/** 无网络连接时返回-1, 否则返回当前连接的类型(ConnectivityManager.TYPE_*) */
	public static int isNetworkEnabled(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A network that exists but is not yet connected also yields -1.
		if (info == null || !info.isConnected()) {
			return -1;
		}
		return info.getType();
	}
}
