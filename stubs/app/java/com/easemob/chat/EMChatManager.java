/*
 * Stand-in for the chat SDK's chat manager (the chat SDK can't be had here). It is the whole chat
 * service, kept in this process's memory: the accounts, the one signed-in account, each account's
 * invitations and conversations, and the events waiting for an account (invitations,
 * agreements, group applications, messages), handed to the listeners once that account is signed
 * in and the listener is set. Listeners run on the thread that causes the event (the login worker
 * thread for what waited); UI work has to go through runOnUiThread.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;

public class EMChatManager {

	/** Told of each message that reaches the signed-in account, system notices included. */
	public interface MessageListener {
		void onMessage(EMMessage message);
	}

	static final int NOT_FOUND = -1;
	static final int WRONG_LOGIN = -1005;
	static final int USER_EXISTS = -1015;
	static final int NO_PERMISSION = -1021;
	static final int ILLEGAL_NAME = -1025;
	/** Sender of system notices; the app lists that user as "系统通知". */
	static final String SYSTEM_USER = "10000";

	static final Object LOCK = new Object();
	static final Map<String, Account> accounts = new HashMap<String, Account>();
	private static Account current;
	private static EMChatOptions chatOptions = new EMChatOptions();
	static volatile MessageListener messageListener;
	private static final EMChatManager instance = new EMChatManager();

	private EMChatManager() {
	}

	public static EMChatManager getInstance() {
		return instance;
	}

	public void createAccountOnServer(String username, String password) throws EaseMobException {
		if (username == null || !username.matches("[A-Za-z0-9_.-]{1,64}")) {
			throw new EaseMobException(ILLEGAL_NAME, "illegal user name: " + username);
		}
		synchronized (LOCK) {
			if (accounts.containsKey(username)) {
				throw new EaseMobException(USER_EXISTS, "user already exists: " + username);
			}
			accounts.put(username, new Account(username, password));
		}
	}

	/** Signs in on a worker thread, then reports there through callback. */
	public void login(final String username, final String password, final EMCallBack callback) {
		new Thread(new Runnable() {
			public void run() {
				boolean ok;
				synchronized (LOCK) {
					Account account = accounts.get(username);
					ok = account != null && account.password != null && account.password.equals(password);
					if (ok) {
						current = account;
						EMGroupManager.forgetLoadedGroups();
					}
				}
				if (!ok) {
					callback.onError(WRONG_LOGIN, "wrong user name or password");
					return;
				}
				callback.onSuccess();
				deliverEvents();
			}
		}).start();
	}

	public void logout() {
		synchronized (LOCK) {
			current = null;
			EMGroupManager.forgetLoadedGroups();
		}
	}

	/** Loads the signed-in account's conversations that hold messages, dropping empty ones. */
	public void loadAllConversations() {
		synchronized (LOCK) {
			if (current == null) {
				return;
			}
			synchronized (current.conversations) {
				Iterator<EMConversation> it = current.conversations.values().iterator();
				while (it.hasNext()) {
					if (it.next().getMsgCount() == 0) {
						it.remove();
					}
				}
			}
		}
	}

	/** The signed-in account's conversation with a user or group, made empty if there is none. */
	public EMConversation getConversation(String username) {
		synchronized (LOCK) {
			if (current == null) {
				return new EMConversation(username);
			}
			return conversationOf(current, username);
		}
	}

	public Hashtable<String, EMConversation> getAllConversations() {
		synchronized (LOCK) {
			return current == null ? new Hashtable<String, EMConversation>() : current.conversations;
		}
	}

	/** Conversations are keyed by user name or group id alone, so isGroup changes nothing. */
	public boolean deleteConversation(String username, boolean isGroup) {
		synchronized (LOCK) {
			return current != null && current.conversations.remove(username) != null;
		}
	}

	/** Accepts the invitation from username and tells the inviter. */
	public void acceptInvitation(String username) throws EaseMobException {
		synchronized (LOCK) {
			Account me = signedIn();
			if (!me.inviters.remove(username)) {
				throw new EaseMobException(NOT_FOUND, "no invitation from " + username);
			}
			Account inviter = account(username);
			post(inviter, new Event(Event.AGREED, me.name, null, null, null));
		}
		deliverEvents();
	}

	/**
	 * Sends from the signed-in account: the message goes into the sender's conversation (direct
	 * SEND) and a copy into the receiver's, or each other group member's, as unread (direct
	 * RECEIVE). status ends SUCCESS, or FAIL when nobody is signed in (then it is kept nowhere),
	 * the receiver is unknown, or the sender is not in the group.
	 */
	public void sendMessage(EMMessage message) {
		synchronized (LOCK) {
			message.direct = EMMessage.Direct.SEND;
			message.status = EMMessage.Status.FAIL;
			if (current == null) {
				return;
			}
			message.from = current.name;
			message.msgTime = System.currentTimeMillis();
			List<Account> receivers = new ArrayList<Account>();
			if (message.toGroup) {
				EMGroup group = EMGroupManager.groups.get(message.to);
				if (group != null && group.members.contains(current.name)) {
					for (String member : group.members) {
						if (!member.equals(current.name) && accounts.containsKey(member)) {
							receivers.add(accounts.get(member));
						}
					}
					message.status = EMMessage.Status.SUCCESS;
				}
			} else if (accounts.containsKey(message.to)) {
				receivers.add(accounts.get(message.to));
				message.status = EMMessage.Status.SUCCESS;
			}
			conversationOf(current, message.to).addMessage(message, false);
			for (Account receiver : receivers) {
				EMMessage copy = message.receivedCopy();
				conversationOf(receiver, message.toGroup ? message.to : current.name).addMessage(copy, true);
				post(receiver, new Event(Event.MESSAGE, null, null, null, copy));
			}
		}
		deliverEvents();
	}

	/**
	 * Stands for the push service: hands the signed-in account a notice of the given kind
	 * ("systemPush", "schoolPush", "classPush") as a message from the system, whose getNoticeKind()
	 * is kind. It goes to the message listener only, and waits until one is set.
	 */
	public void deliverSystemNotice(String kind, String content) {
		synchronized (LOCK) {
			if (current == null) {
				throw new IllegalStateException("no account is signed in");
			}
			EMMessage notice = new EMMessage(SYSTEM_USER, current.name, content, false);
			notice.direct = EMMessage.Direct.RECEIVE;
			notice.status = EMMessage.Status.SUCCESS;
			notice.noticeKind = kind;
			post(current, new Event(Event.MESSAGE, null, null, null, notice));
		}
		deliverEvents();
	}

	public void setMessageListener(MessageListener listener) {
		messageListener = listener;
		deliverEvents();
	}

	public EMChatOptions getChatOptions() {
		return chatOptions;
	}

	public void setChatOptions(EMChatOptions options) {
		chatOptions = options;
	}

	// ---- service state shared with the other managers (callers hold LOCK) ----

	static Account signedIn() throws EaseMobException {
		if (current == null) {
			throw new EaseMobException(NO_PERMISSION, "not logged in");
		}
		return current;
	}

	static Account account(String username) throws EaseMobException {
		Account account = accounts.get(username);
		if (account == null) {
			throw new EaseMobException(NOT_FOUND, "no such user: " + username);
		}
		return account;
	}

	static String signedInName() {
		return current == null ? null : current.name;
	}

	private static EMConversation conversationOf(Account account, String username) {
		EMConversation conversation = account.conversations.get(username);
		if (conversation == null) {
			conversation = new EMConversation(username);
			account.conversations.put(username, conversation);
		}
		return conversation;
	}

	static void post(Account to, Event event) {
		to.events.add(event);
	}

	/** Hands the signed-in account's waiting events to the listeners that are set. */
	static void deliverEvents() {
		List<Event> ready = new ArrayList<Event>();
		List<Object> listeners = new ArrayList<Object>();
		synchronized (LOCK) {
			if (current == null) {
				return;
			}
			Iterator<Event> it = current.events.iterator();
			while (it.hasNext()) {
				Event event = it.next();
				Object listener = event.listener();
				if (listener != null) {
					ready.add(event);
					listeners.add(listener);
					it.remove();
				}
			}
		}
		for (int i = 0; i < ready.size(); i++) {
			ready.get(i).deliverTo(listeners.get(i));
		}
	}

	static final class Account {
		final String name;
		final String password;
		final List<String> blackList = new ArrayList<String>();
		/** Users who invited this account, until accepted. */
		final Set<String> inviters = new HashSet<String>();
		final Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();
		final List<Event> events = new ArrayList<Event>();

		Account(String name, String password) {
			this.name = name;
			this.password = password;
		}
	}

	static final class Event {
		static final int INVITED = 0, AGREED = 1, APPLIED = 2, MESSAGE = 3;
		final int kind;
		final String user;
		final String groupId;
		final String reason;
		final EMMessage message;

		Event(int kind, String user, String groupId, String reason, EMMessage message) {
			this.kind = kind;
			this.user = user;
			this.groupId = groupId;
			this.reason = reason;
			this.message = message;
		}

		Object listener() {
			switch (kind) {
			case INVITED:
			case AGREED:
				return EMContactManager.contactListener;
			case APPLIED:
				return EMGroupManager.groupListener;
			default:
				return messageListener;
			}
		}

		void deliverTo(Object listener) {
			switch (kind) {
			case INVITED:
				((EMContactManager.ContactListener) listener).onContactInvited(user, reason);
				break;
			case AGREED:
				((EMContactManager.ContactListener) listener).onContactAgreed(user);
				break;
			case APPLIED:
				((EMGroupManager.GroupListener) listener).onApplicationReceived(groupId, user, reason);
				break;
			default:
				((MessageListener) listener).onMessage(message);
			}
		}
	}
}
