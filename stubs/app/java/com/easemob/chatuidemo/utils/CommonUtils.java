/*
 * Stand-in for the chat helper classes' message helpers (the chat SDK and its helpers can't be had
 * here). Every message is a text message, so its digest is its text.
 */
package com.easemob.chatuidemo.utils;

import android.content.Context;

import com.easemob.chat.EMMessage;

public class CommonUtils {

	public static String getMessageDigest(EMMessage message, Context context) {
		return message.getText();
	}
}
