/*
 * A stateless singleton whose one method chooses the status-bar treatment by API level; below API
 * 19 nothing changes.
 */
package cn.com.talvonia.servyouzhuhai.comon.statusbar;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours the status bar of a screen.
 */
public class StatusBarUtil {

    private static final StatusBarUtil instance = new StatusBarUtil();

    public static StatusBarUtil getInstance() {
        return instance;
    }

    /**
     * Paints the status bar with the colour resource (API 21+), or makes it translucent on API 19-20.
     */
    public void setBaseStatusBar(Activity activity, int colorRes) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The translucent flag must be cleared, or the colour set below is not shown.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // setStatusBarColor takes effect only while this flag is set.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(colorRes));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // API 19 and 20 cannot colour the bar, so the content draws under a translucent bar
            // instead.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
