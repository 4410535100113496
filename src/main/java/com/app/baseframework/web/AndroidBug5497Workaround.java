/*
 * Keeps the activity's content sized to the area above the soft keyboard. assistActivity attaches
 * a global layout listener to the first child of android.R.id.content. On each layout pass,
 * possiblyResizeChildOfContent compares the visible frame with the root view height and sets the
 * child's height. The object is kept alive only by the listener it registers.
 */
package com.app.baseframework.web;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 全屏（沉浸式）界面弹出软键盘时，adjustResize 不起作用（Android bug 5497）：把内容高度调整为可见区域高度，避免输入框被键盘挡住
 */
public class AndroidBug5497Workaround {
    private final View mChildOfContent;
    private final FrameLayout.LayoutParams frameLayoutParams;
    /**
     * Starts at 0, so the first layout pass always sets a height; later passes skip work while the
     * visible bottom is unchanged.
     */
    private int usableHeightPrevious;

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        // setContentView must already have run, or there is no child at index 0.
        mChildOfContent = content.getChildAt(0);
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        // The bottom edge of the visible window area moves up when the keyboard opens.
        int usableHeightNow = r.bottom;
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // A loss of more than a quarter of the root height counts as a keyboard: with a root
            // of 1920, a bottom of 1000 loses 920, more than 480, so the height becomes 1000; a
            // bottom of 1800 loses 120, so the height returns to 1920.
            if (heightDifference > usableHeightSansKeyboard / 4) {
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                frameLayoutParams.height = usableHeightSansKeyboard;
            }
            // The new params height only takes effect after a layout request.
            mChildOfContent.requestLayout();
            // Stored after resizing, so the check above catches the next change of the visible
            // bottom.
            usableHeightPrevious = usableHeightNow;
        }
    }
}
