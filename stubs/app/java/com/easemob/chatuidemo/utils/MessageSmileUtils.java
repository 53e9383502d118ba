/*
 * Stand-in for the chat helper classes' smiley helper (the chat SDK and its helpers can't be had
 * here). There are no smiley images, so the text comes back as it is.
 */
package com.easemob.chatuidemo.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

public class MessageSmileUtils {

	public static Spannable getSmiledText(Context context, CharSequence text) {
		return new SpannableString(text);
	}
}
