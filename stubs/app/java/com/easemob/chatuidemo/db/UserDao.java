/*
 * Stand-in for the chat helper classes' contact store (the chat SDK and its helpers can't be had
 * here), on the app's SQLite.
 */
package com.easemob.chatuidemo.db;

import android.content.Context;

public class UserDao {
	private final DbOpenHelper helper;

	public UserDao(Context context) {
		helper = DbOpenHelper.getInstance(context);
	}

	public void deleteContact(String username) {
		helper.getWritableDatabase().delete(DbOpenHelper.USER_TABLE, "username = ?", new String[] { username });
	}
}
