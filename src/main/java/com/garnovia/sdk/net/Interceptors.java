/*
 * Provides two OkHttp interceptors that each rewrite or repeat the call passed down the chain.
 * HeaderInterceptor copies a fixed set of header pairs onto every outgoing request.
 * RetryInterceptor re-sends a request while its response is unsuccessful, up to a set number of
 * extra attempts.
 */
package com.garnovia.sdk.net;

import android.support.annotation.NonNull;

import com.blankj.utilcode.util.LogUtils;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class Interceptors {
    public static class HeaderInterceptor implements Interceptor {
        /**
         * Kept by reference, not copied, so entries put into the caller's map later show up on
         * later requests.
         */
        private Map<String, String> headers;
        public HeaderInterceptor(Map<String, String> headers) {
            this.headers = headers;
        }

        @Override
        public Response intercept(@NonNull Chain chain) throws IOException {
            Request original = chain.request();
            Request.Builder requestBuilder = original.newBuilder();
            Set<String> keys = headers.keySet();
            for (String key : keys) {
                // addHeader appends rather than replaces, so a name already on the request ends up
                // carrying both values.
                requestBuilder.addHeader(key, headers.get(key));
            }
            Request request = requestBuilder.build();
            return chain.proceed(request);
        }
    }

    public static class RetryInterceptor implements Interceptor {
        /**
         * Public and mutable, and read again on every pass through the loop, so a change also
         * affects calls already retrying.
         */
        public int maxRetries;

        public RetryInterceptor(int maxRetries) {
            this.maxRetries = maxRetries;
        }

        @Override
        public Response intercept(@NonNull Chain chain) throws IOException {
            Request request = chain.request();
            Response response = chain.proceed(request);
            int retryCount = 0;
            LogUtils.i("Retry", "num:" + retryCount);
            // Each extra attempt of this request increments retryCount, and no more are made once it
            // reaches maxRetries.
            while (!response.isSuccessful() && retryCount < maxRetries) {
                retryCount++;
                LogUtils.i("Retry", "num:" + retryCount);
                // retry the request, once the failed response is closed
                response.close();
                response = chain.proceed(request);
            }
            // The returned response is either the first successful one or the last failure; with
            // maxRetries 2 and a server answering 500 every time, the request goes out three times
            // and the third 500 is returned.
            return response;
        }
    }
}
