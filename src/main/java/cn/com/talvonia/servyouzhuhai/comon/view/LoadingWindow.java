/*
 * Gives screens the base framework's loading window through a class in the app's own view package;
 * the constructor only passes the activity on.
 */
package cn.com.talvonia.servyouzhuhai.comon.view;

import android.app.Activity;

/**
 * The app's waiting indicator: the base framework's loading window.
 */
public class LoadingWindow extends com.app.baseframework.view.popupwindow.LoadingWindow {

    public LoadingWindow(Activity activity) {
        super(activity);
    }
}
