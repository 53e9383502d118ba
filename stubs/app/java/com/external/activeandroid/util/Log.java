/*
 * Stand-in for ActiveAndroid's util.Log, which is not served by any package registry:
 * it forwards to android.util.Log.
 */
package com.external.activeandroid.util;

public final class Log {
	private Log() {
	}

	public static int d(String tag, String msg) {
		return android.util.Log.d(tag, msg);
	}

	public static int i(String tag, String msg) {
		return android.util.Log.i(tag, msg);
	}
}
