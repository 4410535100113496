/*
 * On each touch-down it hides the keyboard if it is showing, and it returns false so the touched
 * view still handles the event itself.
 */
package cn.obdavio.sdk.wiiauth.util;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch outside the inputs hides the SDK keyboard.
 */
public class KeyboardTouchListener implements View.OnTouchListener {
    private final KeyboardHelper keyboardHelper;

    public KeyboardTouchListener(KeyboardHelper keyboardHelper) {
        this.keyboardHelper = keyboardHelper;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && keyboardHelper.showing) keyboardHelper.hide();
        return false;
    }
}
