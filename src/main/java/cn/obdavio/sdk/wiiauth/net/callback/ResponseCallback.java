/*
 * Two-way callback for an API call: onResponse carries the parsed and raw reply with its code, and
 * onFailure carries the exception when no reply arrived.
 */
package cn.obdavio.sdk.wiiauth.net.callback;

/**
 * Result of an SDK API call, on the main thread: the parsed reply, the raw reply text and the
 * reply's code; or the failure when no reply came.
 */
public interface ResponseCallback<T> {
    void onResponse(T data, String response, int code);

    void onFailure(Exception exception);
}
