/*
 * Opens the dialer with a number filled in; ACTION_DIAL leaves placing the call to the user.
 */
package com.lantebex.app.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class PhoneCallHelper {

	/** 打开拨号界面, 填好号码 */
	public static void makePhoneCall(String tel, Context context) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
		context.startActivity(intent);
	}
}
