/*
 * Runnable that calls hide on its helper when run, so hiding the keyboard can be posted for later.
 */
package cn.obdavio.sdk.wiiauth.util;

/**
 * Hides the SDK keyboard once the screen has settled.
 */
public class KeyboardHideTask implements Runnable {
    private final KeyboardHelper keyboardHelper;

    public KeyboardHideTask(KeyboardHelper keyboardHelper) {
        this.keyboardHelper = keyboardHelper;
    }

    @Override
    public void run() {
        keyboardHelper.hide();
    }
}
