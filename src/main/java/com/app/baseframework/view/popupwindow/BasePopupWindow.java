/*
 * Wraps one PopupWindow bound to an activity and gives subclasses the steps to set it up in
 * onShow: attributes, size, content layout, back-key handling and finally showing it. The stored
 * width and height are shared by setWindowLength and setContentView, so the size holds whichever
 * of the two runs last. The PopupWindow is created once in the constructor and reused for every
 * show, and isShowing and dismiss both read it.
 */
package com.app.baseframework.view.popupwindow;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup window over an activity. Subclasses build and show it in {@link #onShow()} with the
 * helpers below: setAttr, setWindowLength, setContentView, setbackKeyListener, showAtLocation.
 */
public abstract class BasePopupWindow {

    protected Activity mActivity;
    protected PopupWindow mWindow;
    protected View mRoot;
    /**
     * Defaults to WRAP_CONTENT, so a window shown without setWindowLength sizes itself to its
     * content.
     */
    private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

    public BasePopupWindow(Activity activity) {
        mActivity = activity;
        mWindow = new PopupWindow(activity);
    }

    public abstract void onShow();

    /**
     * Focusable, dismissed by an outside touch, translucent background.
     */
    public void setAttr() {
        mWindow.setFocusable(true);
        mWindow.setOutsideTouchable(true);
        // The transparent drawable gives the PopupWindow a background, which it uses to handle
        // outside touches, without adding anything visible.
        mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Window size in pixels or a LayoutParams constant; 0 means wrap content.
     */
    public void setWindowLength(int width, int height) {
        // 0 maps to WRAP_CONTENT, so setWindowLength(0, 300) gives wrap width and a 300 px height;
        // MATCH_PARENT passes through unchanged.
        mWidth = width == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : width;
        mHeight = height == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : height;
        mWindow.setWidth(mWidth);
        mWindow.setHeight(mHeight);
    }

    public void setContentView(int layoutRes) {
        // Inflated with no parent, so layout size attributes on the layout's root are dropped and
        // the stored width and height decide the size.
        mRoot = LayoutInflater.from(mActivity).inflate(layoutRes, null);
        mWindow.setContentView(mRoot);
        // The size is reapplied after the content changes, so an earlier setWindowLength still
        // holds.
        mWindow.setWidth(mWidth);
        mWindow.setHeight(mHeight);
    }

    /**
     * The back key closes the window.
     */
    public void setbackKeyListener() {
        // Needs setContentView first, since mRoot is null before it; being focusable in touch mode
        // lets the root receive key events.
        mRoot.setFocusableInTouchMode(true);
        mRoot.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up closes the window and is consumed; the down event returns false
                // and is left unhandled.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Shows the window over the activity; a view not yet attached (such as the window's own root)
     * is replaced by the activity's decor view as the anchor.
     */
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Nothing is shown over a finishing activity, since adding a window to it can fail.
        if (mActivity.isFinishing()) {
            return;
        }
        // getWindowToken is null until a view is attached; LoadingWindow passes null and gets the
        // decor view as anchor.
        View anchor = parent != null && parent.getWindowToken() != null ? parent : mActivity.getWindow().getDecorView();
        mWindow.showAtLocation(anchor, gravity, x, y);
    }

    public boolean isShowing() {
        return mWindow.isShowing();
    }

    public void dismiss() {
        // The check makes repeated dismiss calls harmless, for example when the back key and a
        // caller both close the window.
        if (mWindow.isShowing()) {
            mWindow.dismiss();
        }
    }
}
