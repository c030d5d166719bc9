/*
 * Returns 0 when the active connected network is Wi-Fi and -1 otherwise, including when offline.
 */
package com.lantebex.app.helper;

import android.content.Context;
import android.net.ConnectivityManager;

public class WIFIHelper {

	/** 当前通过Wi-Fi联网时返回0, 否则返回-1 */
	public static int checkWIFI(Context context) {
		if (NetworkUtil.isNetworkEnabled(context) == ConnectivityManager.TYPE_WIFI) {
			return 0;
		}
		return -1;
	}
}
