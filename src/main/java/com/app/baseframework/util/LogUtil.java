/*
 * Writes debug logs, turning a null message into the text null.
 */
package com.app.baseframework.util;

import android.util.Log;

/**
 * Debug log.
 */
public class LogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, msg == null ? "null" : msg);
    }
}
