/*
 * Each method forwards tag and message unchanged to android.util.Log at the info, debug or error
 * level.
 */
package cn.lansatec.util;

import android.util.Log;

/**
 * Logging of the liveness library.
 */
public class LoggerUtil {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
