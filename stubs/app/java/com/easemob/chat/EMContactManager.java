/*
 * Stand-in for the chat SDK's contact manager (the chat SDK can't be had here). Invitations are kept
 * by the in-process service in EMChatManager; what happens to the signed-in account reaches the
 * one contact listener (see EMChatManager for when and on which thread).
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

import com.easemob.chat.EMChatManager.Account;
import com.easemob.chat.EMChatManager.Event;
import com.easemob.exceptions.EaseMobException;

public class EMContactManager {

	public interface ContactListener {
		/** username asks to become a contact of the signed-in account. */
		void onContactInvited(String username, String reason);

		/** username accepted the signed-in account's invitation; they are contacts now. */
		void onContactAgreed(String username);
	}

	static volatile ContactListener contactListener;
	private static final EMContactManager instance = new EMContactManager();

	private EMContactManager() {
	}

	public static EMContactManager getInstance() {
		return instance;
	}

	public void setContactListener(ContactListener listener) {
		contactListener = listener;
		EMChatManager.deliverEvents();
	}

	/** Invites username to become a contact of the signed-in account. */
	public void addContact(String username, String reason) throws EaseMobException {
		synchronized (EMChatManager.LOCK) {
			Account me = EMChatManager.signedIn();
			if (me.name.equals(username)) {
				throw new EaseMobException(EMChatManager.NO_PERMISSION, "cannot add oneself");
			}
			Account other = EMChatManager.account(username);
			other.inviters.add(me.name);
			EMChatManager.post(other, new Event(Event.INVITED, me.name, null, reason, null));
		}
		EMChatManager.deliverEvents();
	}

	/** The service keeps no contact lists (the app's server does): only a signed-in account may delete. */
	public void deleteContact(String username) throws EaseMobException {
		synchronized (EMChatManager.LOCK) {
			EMChatManager.signedIn();
		}
	}

	public List<String> getBlackListUsernames() {
		synchronized (EMChatManager.LOCK) {
			Account me = EMChatManager.accounts.get(EMChatManager.signedInName());
			return me == null ? new ArrayList<String>() : new ArrayList<String>(me.blackList);
		}
	}
}
