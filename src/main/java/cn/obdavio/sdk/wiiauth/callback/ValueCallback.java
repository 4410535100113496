/*
 * Single-method callback that hands one value of type T to its receiver.
 */
package cn.obdavio.sdk.wiiauth.callback;

/**
 * 返回一个值的回调
 */
public interface ValueCallback<T> {
    void onValue(T value);
}
