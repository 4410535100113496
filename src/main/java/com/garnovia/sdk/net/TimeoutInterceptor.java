/*
 * Lets a single request override the client's connect, read and write timeouts. It starts from the
 * chain's current values and replaces each one for which the request carries a non-empty header,
 * read as milliseconds. It then strips the three headers so they are not sent on, and proceeds on
 * a chain that uses the adjusted timeouts.
 */
package com.garnovia.sdk.net;

import android.text.TextUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class TimeoutInterceptor implements Interceptor {
    private static final String READ_TIMEOUT_HEADER = "READ_TIMEOUT";
    private static final String WRITE_TIMEOUT_HEADER = "WRITE_TIMEOUT";
    private static final String CONNECT_TIMEOUT_HEADER = "CONNECT_TIMEOUT";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The chain values are the defaults, kept whenever the matching header is missing or
        // empty.
        int connectTimeout = chain.connectTimeoutMillis();
        int readTimeout = chain.readTimeoutMillis();
        int writeTimeout = chain.writeTimeoutMillis();

        // Per-request timeouts in milliseconds may be given through these headers
        String connectTimeoutString = request.header(CONNECT_TIMEOUT_HEADER);
        String readTimeoutString = request.header(READ_TIMEOUT_HEADER);
        String writeTimeoutString = request.header(WRITE_TIMEOUT_HEADER);

        if (!TextUtils.isEmpty(connectTimeoutString)) {
            // Integer.valueOf throws NumberFormatException for a value such as "30s", which fails
            // the call; "30000" gives 30 seconds.
            connectTimeout = Integer.valueOf(connectTimeoutString);
        }
        if (!TextUtils.isEmpty(readTimeoutString)) {
            readTimeout = Integer.valueOf(readTimeoutString);
        }
        if (!TextUtils.isEmpty(writeTimeoutString)) {
            writeTimeout = Integer.valueOf(writeTimeoutString);
        }

        Request.Builder rBuilder = request.newBuilder();
        rBuilder.removeHeader(CONNECT_TIMEOUT_HEADER);
        rBuilder.removeHeader(READ_TIMEOUT_HEADER);
        rBuilder.removeHeader(WRITE_TIMEOUT_HEADER);

        // Each with* call returns a chain carrying the new value, so the adjusted timeouts apply
        // to this proceed call rather than to the client's settings.
        return chain.withConnectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .withReadTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .withWriteTimeout(writeTimeout, TimeUnit.MILLISECONDS)
                .proceed(rBuilder.build());
    }
}
