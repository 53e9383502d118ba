/*
 * Stand-in for the chat SDK's group (the chat SDK can't be had here). As a contact its user name
 * is the group id, which also keys its conversation, and its nick is the group name, which
 * toString() returns too.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EMGroup extends EMContact {
	final String owner;
	final boolean allowInvites;
	final int maxUsers;
	/** The owner first, then the others in the order they joined. */
	final List<String> members = new ArrayList<String>();
	/** Users who applied to join, until accepted. */
	final Set<String> applicants = new HashSet<String>();

	EMGroup(String groupId, String groupName, String owner, boolean allowInvites, int maxUsers) {
		super(groupId);
		this.nick = groupName;
		this.owner = owner;
		this.allowInvites = allowInvites;
		this.maxUsers = maxUsers;
		members.add(owner);
	}

	public String getGroupId() {
		return username;
	}

	@Override
	public String toString() {
		return nick;
	}
}
