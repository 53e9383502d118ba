/*
 * Stand-in for the chat SDK's checked exception (the chat SDK can't be had here). The codes the
 * app handles: -1015 user exists, -1021 no permission, -1025 illegal user name.
 */
package com.easemob.exceptions;

public class EaseMobException extends Exception {
	private final int errorCode;

	public EaseMobException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
