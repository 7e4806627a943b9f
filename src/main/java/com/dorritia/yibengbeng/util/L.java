package com.dorritia.yibengbeng.util;

import android.util.Log;

/**
 * Log helper; logs only while {@link #isDebug} is on (BaseApplication switches it on).
 */
public class L {

	private static final String TAG = "yibengbeng";

	public static boolean isDebug = false;

	private L() {
	}

	public static void i(String msg) {
		if (isDebug) {
			// String.valueOf logs a null message as the text "null" instead of passing null on.
			Log.i(TAG, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (isDebug) {
			Log.i(tag, String.valueOf(msg));
		}
	}
}
