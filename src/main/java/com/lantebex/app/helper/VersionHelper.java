/*
 * Reads this app's versionCode and versionName from the package manager.
 */
package com.lantebex.app.helper;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

public class VersionHelper {

	/** 本应用的versionCode */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			// Returning 0 on lookup failure makes any positive server versioncode count as newer
			// in UpdateVersionHelper.
			return 0;
		}
	}

	/** 本应用的versionName */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			return "";
		}
	}
}
