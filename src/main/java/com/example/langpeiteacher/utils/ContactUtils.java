package com.example.langpeiteacher.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.easemob.chatuidemo.domain.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** The app-wide chat partners and groups by chat id, and the phone book's numbers. */
public class ContactUtils {
	/** Chat partners by chat id (avatar, nick, unread count). */
	public static Map<String, User> messagerList = new HashMap<String, User>();
	/** Class groups by chat group name (avatar and name). */
	public static Map<String, User> grouplist = new HashMap<String, User>();

	/** Every phone number in the phone book, once each, without spaces or dashes. */
	public static ArrayList<String> getPhoneNumbers(Context context) {
		ArrayList<String> numbers = new ArrayList<String>();
		Cursor cursor = context.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
		if (cursor == null) {
			return numbers;
		}
		try {
			while (cursor.moveToNext()) {
				String number = cursor.getString(0);
				if (number == null) {
					continue;
				}
				number = number.replaceAll("[\\s-]", "");
				if (number.length() > 0 && !numbers.contains(number)) {
					numbers.add(number);
				}
			}
		} finally {
			cursor.close();
		}
		return numbers;
	}
}
