/*
 * Marks a message center entry as read by saving true under the key type_id, for example "7_35"
 * for feedback 35, in a private preferences file.
 */
package com.lantebex.app.helper;

import android.content.Context;

/**
 * 在本地记录消息中心条目已读, 键为 类型_id (类型: "6"预约, "7"反馈, "10"活动).
 */
public class MessageCenterReadHelper {

	private static final String PREFS_NAME = "message_center_read";

	public static void setisRead(Context context, String id, String type) {
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putBoolean(type + "_" + id, true).commit();
	}
}
