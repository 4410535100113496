/*
 * Holds one result value; NetManager fills it with the response body as a String.
 */
package com.app.baseframework.net;

/**
 * A successful reply; {@link #getResult()} holds the response body text.
 */
public class NetResponse<T> {

    private final T result;

    public NetResponse(T result) {
        this.result = result;
    }

    public T getResult() {
        return result;
    }
}
