/*
 * Stand-in for the chat SDK's group manager (the chat SDK can't be had here). All groups live in
 * this process; getAllGroups() gives the signed-in account's groups as loadAllGroups() last
 * loaded them, plus those it created since. Applications to join reach the owner's group
 * listener (see EMChatManager for when and on which thread).
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.easemob.chat.EMChatManager.Event;
import com.easemob.exceptions.EaseMobException;

public class EMGroupManager {

	public interface GroupListener {
		/** applicant asks to join groupId, which the signed-in account owns. */
		void onApplicationReceived(String groupId, String applicant, String reason);
	}

	static volatile GroupListener groupListener;
	/** Every group, by id. */
	static final Map<String, EMGroup> groups = new LinkedHashMap<String, EMGroup>();
	private static final List<EMGroup> loadedGroups = new ArrayList<EMGroup>();
	private static long lastGroupId;
	private static final EMGroupManager instance = new EMGroupManager();

	private EMGroupManager() {
	}

	public static EMGroupManager getInstance() {
		return instance;
	}

	public void setGroupListener(GroupListener listener) {
		groupListener = listener;
		EMChatManager.deliverEvents();
	}

	public void loadAllGroups() {
		synchronized (EMChatManager.LOCK) {
			loadedGroups.clear();
			String me = EMChatManager.signedInName();
			for (EMGroup group : groups.values()) {
				if (group.members.contains(me)) {
					loadedGroups.add(group);
				}
			}
		}
	}

	static void forgetLoadedGroups() {
		loadedGroups.clear();
	}

	public List<EMGroup> getAllGroups() {
		synchronized (EMChatManager.LOCK) {
			return new ArrayList<EMGroup>(loadedGroups);
		}
	}

	/** A public group owned by the signed-in account, with members; maxUsers counts the owner. */
	public EMGroup createPublicGroup(String groupName, String desc, String[] members, boolean allowInvites,
			int maxUsers) throws EaseMobException {
		synchronized (EMChatManager.LOCK) {
			String me = EMChatManager.signedIn().name;
			lastGroupId = Math.max(lastGroupId + 1, System.currentTimeMillis());
			EMGroup group = new EMGroup(String.valueOf(lastGroupId), groupName, me, allowInvites, maxUsers);
			addMembers(group, members);
			groups.put(group.getGroupId(), group);
			loadedGroups.add(group);
			return group;
		}
	}

	/** The owner may add users; so may members when the group allows invites. */
	public void addUsersToGroup(String groupId, String[] newMembers) throws EaseMobException {
		synchronized (EMChatManager.LOCK) {
			String me = EMChatManager.signedIn().name;
			EMGroup group = group(groupId);
			if (!group.owner.equals(me) && !(group.allowInvites && group.members.contains(me))) {
				throw new EaseMobException(EMChatManager.NO_PERMISSION, "not allowed to add members");
			}
			addMembers(group, newMembers);
		}
	}

	/** Only the owner removes, and not himself. */
	public void removeUserFromGroup(String groupId, String username) throws EaseMobException {
		synchronized (EMChatManager.LOCK) {
			EMGroup group = ownGroup(groupId);
			if (group.owner.equals(username)) {
				throw new EaseMobException(EMChatManager.NO_PERMISSION, "the owner can't be removed");
			}
			if (!group.members.remove(username)) {
				throw new EaseMobException(EMChatManager.NOT_FOUND, username + " is not a member");
			}
		}
	}

	/** The signed-in account asks the owner of groupId to let it join. */
	public void applyJoinToGroup(String groupId, String reason) throws EaseMobException {
		synchronized (EMChatManager.LOCK) {
			String me = EMChatManager.signedIn().name;
			EMGroup group = group(groupId);
			group.applicants.add(me);
			EMChatManager.post(EMChatManager.account(group.owner),
					new Event(Event.APPLIED, me, groupId, reason, null));
		}
		EMChatManager.deliverEvents();
	}

	/** The owner lets username, who applied, join groupId. */
	public void acceptApplication(String username, String groupId) throws EaseMobException {
		synchronized (EMChatManager.LOCK) {
			EMGroup group = ownGroup(groupId);
			if (!group.applicants.remove(username)) {
				throw new EaseMobException(EMChatManager.NOT_FOUND, "no application from " + username);
			}
			addMembers(group, new String[] { username });
		}
	}

	private static EMGroup group(String groupId) throws EaseMobException {
		EMGroup group = groups.get(groupId);
		if (group == null) {
			throw new EaseMobException(EMChatManager.NOT_FOUND, "no such group: " + groupId);
		}
		return group;
	}

	private static EMGroup ownGroup(String groupId) throws EaseMobException {
		String me = EMChatManager.signedIn().name;
		EMGroup group = group(groupId);
		if (!group.owner.equals(me)) {
			throw new EaseMobException(EMChatManager.NO_PERMISSION, "not the owner of " + groupId);
		}
		return group;
	}

	private static void addMembers(EMGroup group, String[] users) throws EaseMobException {
		List<String> joining = new ArrayList<String>();
		for (String user : users) {
			if (!group.members.contains(user) && !joining.contains(user)) {
				joining.add(user);
			}
		}
		if (group.members.size() + joining.size() > group.maxUsers) {
			throw new EaseMobException(EMChatManager.NO_PERMISSION, "the group is full");
		}
		group.members.addAll(joining);
	}
}
