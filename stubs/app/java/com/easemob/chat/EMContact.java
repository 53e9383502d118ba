/*
 * Stand-in for the chat SDK's contact (the chat SDK can't be had here): a user name and a nick
 * name to show. Base class of groups and of the app's User.
 */
package com.easemob.chat;

public class EMContact {
	protected String username;
	protected String nick;

	public EMContact() {
	}

	public EMContact(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

	public String getNick() {
		return nick;
	}
}
