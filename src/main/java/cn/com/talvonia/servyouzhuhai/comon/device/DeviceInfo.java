/*
 * One shared instance reports the screen size in pixels, using whichever WindowManager the caller
 * passes in.
 */
package cn.com.talvonia.servyouzhuhai.comon.device;

import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Facts about this device's screen.
 */
public class DeviceInfo {

    private static final DeviceInfo instance = new DeviceInfo();

    public static DeviceInfo getInstance() {
        return instance;
    }

    /**
     * {width, height} of the screen in pixels.
     */
    public int[] getResolution(WindowManager windowManager) {
        // A new metrics object is filled on every call, so the result follows rotation: width and
        // height swap when the screen turns.
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
