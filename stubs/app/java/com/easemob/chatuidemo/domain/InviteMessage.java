/*
 * Stand-in for the chat helper classes' invitation record (the chat SDK and its helpers can't be
 * had here): a contact invitation (no group id) or an application to join a group, kept by
 * InviteMessgeDao with its status stored as the enum's ordinal.
 */
package com.easemob.chatuidemo.domain;

public class InviteMessage {

	public enum InviteMesageStatus {
		/** someone invited me */
		BEINVITEED,
		/** someone accepted my invitation */
		BEAGREED,
		/** someone applied to join my group */
		BEAPPLYED,
		/** I accepted */
		AGREED,
		/** I refused */
		REFUSED
	}

	private int id;
	private String from;
	private long time;
	private String reason;
	private String groupId;
	private InviteMesageStatus status;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public InviteMesageStatus getStatus() {
		return status;
	}

	public void setStatus(InviteMesageStatus status) {
		this.status = status;
	}
}
