/*
 * Hands a page's entered value to its caller.
 */
package cn.obdavio.sdk.wiiauth.callback;

/**
 * A value the user entered on a page.
 */
public interface InputCallback<T> {
    void onValue(T value);
}
