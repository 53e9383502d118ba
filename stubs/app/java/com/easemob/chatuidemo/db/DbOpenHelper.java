/*
 * Stand-in for the chat helper classes' database (the chat SDK and its helpers can't be had
 * here): the app's SQLite file holding invitation records and chat contacts.
 */
package com.easemob.chatuidemo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DbOpenHelper extends SQLiteOpenHelper {
	static final String INVITE_TABLE = "invite_message";
	static final String USER_TABLE = "chat_user";

	private static DbOpenHelper instance;
	private final Context appContext;

	private DbOpenHelper(Context appContext) {
		super(appContext, "chat.db", null, 1);
		this.appContext = appContext;
	}

	/** One helper, so one connection, per application. */
	static synchronized DbOpenHelper getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		if (instance == null || instance.appContext != appContext) {
			instance = new DbOpenHelper(appContext);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + INVITE_TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "username TEXT, groupid TEXT, reason TEXT, time INTEGER, status INTEGER)");
		db.execSQL("CREATE TABLE " + USER_TABLE + " (username TEXT PRIMARY KEY)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + INVITE_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + USER_TABLE);
		onCreate(db);
	}
}
