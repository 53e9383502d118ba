/*
 * Stand-in for the chat helper classes' invitation store (the chat SDK and its helpers can't be
 * had here), on the app's SQLite. Columns: id, username (the sender), groupid, reason, time and
 * status (the InviteMesageStatus ordinal, the name SystemNoticeAdapter updates it under).
 */
package com.easemob.chatuidemo.db;

import java.util.ArrayList;
import java.util.List;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.easemob.chatuidemo.domain.InviteMessage;

public class InviteMessgeDao {
	private final DbOpenHelper helper;

	public InviteMessgeDao(Context context) {
		helper = DbOpenHelper.getInstance(context);
	}

	/** Stores message, sets its id and returns it. */
	public int saveMessage(InviteMessage message) {
		ContentValues values = new ContentValues();
		values.put("username", message.getFrom());
		values.put("groupid", message.getGroupId());
		values.put("reason", message.getReason());
		values.put("time", message.getTime());
		values.put("status", message.getStatus().ordinal());
		int id = (int) helper.getWritableDatabase().insert(DbOpenHelper.INVITE_TABLE, null, values);
		message.setId(id);
		return id;
	}

	/** All records, oldest first. */
	public List<InviteMessage> getMessagesList() {
		List<InviteMessage> messages = new ArrayList<InviteMessage>();
		Cursor cursor = helper.getReadableDatabase().query(DbOpenHelper.INVITE_TABLE,
				new String[] { "id", "username", "groupid", "reason", "time", "status" }, null, null, null, null, "id");
		try {
			while (cursor.moveToNext()) {
				InviteMessage message = new InviteMessage();
				message.setId(cursor.getInt(0));
				message.setFrom(cursor.getString(1));
				message.setGroupId(cursor.getString(2));
				message.setReason(cursor.getString(3));
				message.setTime(cursor.getLong(4));
				message.setStatus(InviteMessage.InviteMesageStatus.values()[cursor.getInt(5)]);
				messages.add(message);
			}
		} finally {
			cursor.close();
		}
		return messages;
	}

	public void updateMessage(int id, ContentValues values) {
		helper.getWritableDatabase().update(DbOpenHelper.INVITE_TABLE, values, "id = ?",
				new String[] { String.valueOf(id) });
	}

	/** Deletes the records from a user, or about a group when given a group id. */
	public void deleteMessage(String from) {
		helper.getWritableDatabase().delete(DbOpenHelper.INVITE_TABLE, "username = ? OR groupid = ?",
				new String[] { from, from });
	}
}
