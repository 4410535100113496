package com.garnovia.sdk.api;

/**
 * One call carries both the exception and the response built so far.
 */
public interface ErrorCallback {
    /**
     * 请求错误回调
     *
     * @param e               异常
     * @param responseContent 请求结果
     */
    void onError(Exception e, ApiResponse responseContent);
}
