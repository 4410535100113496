/*
 * Binds one activity so that later colour changes need only the colour resource.
 */
package cn.com.talvonia.servyouzhuhai.comon.base.title.manager;

import android.app.Activity;

import cn.com.talvonia.servyouzhuhai.comon.statusbar.StatusBarUtil;

/**
 * Changes a screen's status-bar colour after it is created.
 */
public class StatusBarColorManager {

    private final Activity activity;

    public StatusBarColorManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Each call passes colorRes straight to StatusBarUtil's setBaseStatusBar for the bound
     * activity.
     */
    public void setColor(int colorRes) {
        StatusBarUtil.getInstance().setBaseStatusBar(activity, colorRes);
    }
}
