/*
 * Whenever the observed SMS content changes, onChange reads the newest inbox message and copies
 * its first run of 4 to 8 digits into the given EditText.
 */
package com.lantebex.app.helper;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 监听短信库(content://sms/), 收到新短信时把其中的验证码填入给定的输入框.
 */
public class SmsContent extends ContentObserver {

	private static final Uri SMS_INBOX = Uri.parse("content://sms/inbox");
	// 验证码: 4到8位连续数字
	private static final Pattern CODE_PATTERN = Pattern.compile("(?<!\\d)\\d{4,8}(?!\\d)");

	private Activity activity;
	private EditText editText;

	/**
	 * onChange is delivered through the given handler, and because it calls setText that handler
	 * must run on the main looper.
	 */
	public SmsContent(Activity activity, Handler handler, EditText editText) {
		super(handler);
		this.activity = activity;
		this.editText = editText;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		Cursor cursor = activity.getContentResolver().query(SMS_INBOX,
				new String[] { "body" }, null, null, "date desc");
		if (cursor == null) {
			return;
		}
		try {
			if (cursor.moveToFirst()) {
				String body = cursor.getString(0);
				if (body != null) {
					Matcher matcher = CODE_PATTERN.matcher(body);
					// find() takes the first run not bordered by other digits: in "order
					// 123456789012, code 5307" the 12-digit run is skipped and 5307 is filled.
					if (matcher.find()) {
						editText.setText(matcher.group());
					}
				}
			}
		} finally {
			cursor.close();
		}
	}
}
