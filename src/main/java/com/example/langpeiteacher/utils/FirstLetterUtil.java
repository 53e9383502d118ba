package com.example.langpeiteacher.utils;

import java.io.UnsupportedEncodingException;

/**
 * The index letter of a name: the pinyin initial of a leading Chinese character, found from its
 * GB2312 area-position code (the first-level characters are sorted by pinyin, so each initial
 * starts at a known code); a leading Latin letter or digit as it is.
 */
public class FirstLetterUtil {
	/** The code of the first character of each initial (no pinyin starts with i, u or v). */
	private static final int[] START = { 1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787,
			3106, 3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590 };
	private static final char[] LETTER = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l',
			'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z' };

	/** The initial of the first character, or "" when there is none (empty text, other signs). */
	public static String getFirstLetter(String text) {
		if (text == null || text.length() == 0) {
			return "";
		}
		char first = text.charAt(0);
		if ((first >= 'a' && first <= 'z') || (first >= 'A' && first <= 'Z') || (first >= '0' && first <= '9')) {
			return String.valueOf(first);
		}
		byte[] bytes;
		try {
			bytes = String.valueOf(first).getBytes("GB2312");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
		if (bytes.length != 2) {
			return "";
		}
		int code = ((bytes[0] & 0xff) - 160) * 100 + ((bytes[1] & 0xff) - 160);
		for (int i = 0; i < LETTER.length; i++) {
			if (code >= START[i] && code < START[i + 1]) {
				return String.valueOf(LETTER[i]);
			}
		}
		return "";
	}
}
