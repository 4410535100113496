/*
 * Reads the status bar height from the system dimen resource; when that resource is missing the id
 * is 0 and the height is 0.
 */
package com.app.baseframework.util;

import android.app.Activity;

/**
 * Screen measures.
 */
public class ScreenUtil {

    public static int getStatusBarHeight(Activity activity) {
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
    }
}
