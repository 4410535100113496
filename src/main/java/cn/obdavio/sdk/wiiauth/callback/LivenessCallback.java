/*
 * Receives the end code of a liveness check.
 */
package cn.obdavio.sdk.wiiauth.callback;

/**
 * The silent liveness screen's end code.
 */
public interface LivenessCallback {
    void onFailed(int code);
}
