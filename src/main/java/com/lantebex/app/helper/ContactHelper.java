/*
 * Reads every phone number from the device contacts provider into ContactPerson entries, one per
 * number, so a contact with two numbers appears twice.
 */
package com.lantebex.app.helper;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.lantebex.app.entity.ContactPerson;

import java.util.ArrayList;
import java.util.List;

public class ContactHelper {

	/** 读取手机通讯录中的电话号码, 每个号码一条; 姓名为空时为"" */
	public static List<ContactPerson> GetPhoneContact(Context context) {
		List<ContactPerson> list = new ArrayList<ContactPerson>();
		Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, null);
		// A null cursor from the resolver yields an empty list.
		if (cursor == null) {
			return list;
		}
		try {
			while (cursor.moveToNext()) {
				String name = cursor.getString(0);
				String number = cursor.getString(1);
				if (number == null) {
					continue;
				}
				ContactPerson person = new ContactPerson();
				person.setMembername(name == null ? "" : name);
				// 去掉号码中的空格和横线
				person.setMobile(number.replaceAll("[\\s-]", ""));
				list.add(person);
			}
		} finally {
			// Closed in finally so the cursor is released even if reading a row throws.
			cursor.close();
		}
		return list;
	}
}
