/*
 * Stand-in for the chat SDK's message (the chat SDK can't be had here). Every message is a text
 * message; a system notice also carries its kind.
 */
package com.easemob.chat;

public class EMMessage {

	public enum Direct {
		SEND, RECEIVE
	}

	public enum Status {
		CREATE, SUCCESS, FAIL
	}

	public Direct direct = Direct.SEND;
	public Status status = Status.CREATE;
	String from;
	final String to;
	final String text;
	final boolean toGroup;
	long msgTime = System.currentTimeMillis();
	String noticeKind;

	EMMessage(String from, String to, String text, boolean toGroup) {
		this.from = from;
		this.to = to;
		this.text = text;
		this.toGroup = toGroup;
	}

	/** A text message to a user name, or to a group id when toGroup; send it with EMChatManager.sendMessage. */
	public static EMMessage createTextMessage(String to, String text, boolean toGroup) {
		return new EMMessage(null, to, text, toGroup);
	}

	EMMessage receivedCopy() {
		EMMessage copy = new EMMessage(from, to, text, toGroup);
		copy.direct = Direct.RECEIVE;
		copy.status = Status.SUCCESS;
		copy.msgTime = msgTime;
		return copy;
	}

	public String getFrom() {
		return from;
	}

	public String getText() {
		return text;
	}

	public long getMsgTime() {
		return msgTime;
	}

	/** The kind given to EMChatManager.deliverSystemNotice, or null for a chat message. */
	public String getNoticeKind() {
		return noticeKind;
	}
}
