/*
 * Reads screen width and height in pixels from the display metrics.
 */
package com.app.baseframework.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Screen size in pixels.
 */
public class DevicesResolutionUtil {

    public static int getWidthPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The full screen height, system bars included.
     */
    public static int getRealHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // The width comes from the Resources metrics, while the height comes from getRealMetrics
        // on the default display, so the two may not be measured the same way.
        wm.getDefaultDisplay().getRealMetrics(metrics);
        return metrics.heightPixels;
    }
}
