/*
 * Shows a full-screen, non-focusable popup holding the loading layout, centred over the activity's
 * decor view.
 */
package com.app.baseframework.view.popupwindow;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;

import com.app.baseframework.R;

/**
 * The waiting indicator shown while a request runs: a spinner in the middle of the screen that
 * blocks touches until dismissed.
 */
public class LoadingWindow extends BasePopupWindow {

    public LoadingWindow(Activity activity) {
        super(activity);
    }

    @Override
    public void onShow() {
        // Calls made while the window is visible do nothing, so a second request neither
        // re-inflates nor shows it twice.
        if (isShowing()) {
            return;
        }
        // Not focusable, so the back key goes to the activity; covering the whole screen is what
        // blocks touches underneath.
        mWindow.setFocusable(false);
        mWindow.setOutsideTouchable(false);
        setWindowLength(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(R.layout.base_layout_loading);
        showAtLocation(null, Gravity.CENTER, 0, 0);
    }
}
