/*
 * Forwards debug and error messages to Android's Log under the caller's tag.
 */
package com.ixrevia.util;

import android.util.Log;

public class Logger {
	public static void debug(String tag, String message) {
		Log.d(tag, message);
	}
	public static void error(String tag, String message) {
		Log.e(tag, message);
	}
}
