/*
 * Shows a toast, long or short, and skips null or empty messages.
 */
package com.lantebex.app.helper;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastHelper {

	/** isLong为true时长时间显示; 空消息(服务器可能返回null)不显示 */
	public static void showMsg(Context context, String msg, boolean isLong) {
		if (TextUtils.isEmpty(msg)) {
			return;
		}
		Toast.makeText(context, msg, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}
}
