/*
 * Stand-in for the chat helper classes' date helper (the chat SDK and its helpers can't be had
 * here): the same short time as the SDK's own DateUtils.
 */
package com.easemob.chatuidemo.utils;

import java.util.Date;

public class DateUtils {

	public static String getTimestampString(Date date) {
		return com.easemob.util.DateUtils.getTimestampString(date);
	}
}
