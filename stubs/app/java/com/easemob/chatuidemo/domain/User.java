/*
 * Stand-in for the chat helper classes' user (the chat SDK and its helpers can't be had here): a
 * chat contact with an avatar URL and an unread count, as the app fills it from its server.
 */
package com.easemob.chatuidemo.domain;

import com.easemob.chat.EMContact;

public class User extends EMContact {
	private String avatar;
	private int unreadMsgCount;

	public User() {
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setUnreadMsgCount(int unreadMsgCount) {
		this.unreadMsgCount = unreadMsgCount;
	}
}
