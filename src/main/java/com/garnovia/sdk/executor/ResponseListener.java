/*
 * ApiRequest calls onResponse on the main thread after each run.
 */
package com.garnovia.sdk.executor;

import com.garnovia.sdk.api.ApiResponse;

/**
 * Receives the result of one SDK request.
 */
public interface ResponseListener {
    void onResponse(ApiResponse resp);
}
