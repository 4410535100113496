/*
 * Logs each OkHttp call at a chosen detail. BASIC gives the request line and the status, HEADERS
 * adds both header sets, and BODY adds both bodies too. At NONE the request passes through
 * untouched. Messages go to a java.util.logging Logger named by the tag, at the Level set by
 * setLogLevel, which is INFO by default.
 */
package com.garnovia.sdk.net;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

/**
 * Debug logging of each request and reply through java.util.logging, as much as the level asks.
 */
public class HttpLoggingInterceptor implements Interceptor {
    public enum LogLevel {
        NONE, BASIC, HEADERS, BODY
    }

    private final Logger logger;
    /**
     * Volatile, so a level set from another thread applies to the next call.
     */
    private volatile LogLevel level = LogLevel.NONE;
    private Level logLevel = Level.INFO;

    public HttpLoggingInterceptor(String tag) {
        logger = Logger.getLogger(tag);
    }

    public void setLevel(LogLevel level) {
        this.level = level;
    }

    public void setLogLevel(Level logLevel) {
        this.logLevel = logLevel;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (level == LogLevel.NONE) {
            return chain.proceed(request);
        }
        logger.log(logLevel, "--> " + request.method() + " " + request.url());
        if (level != LogLevel.BASIC) {
            logger.log(logLevel, request.headers().toString());
        }
        if (level == LogLevel.BODY && request.body() != null) {
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            logger.log(logLevel, buffer.readUtf8());
        }
        Response response = chain.proceed(request);
        logger.log(logLevel, "<-- " + response.code() + " " + response.request().url());
        if (level != LogLevel.BASIC) {
            logger.log(logLevel, response.headers().toString());
        }
        if (level == LogLevel.BODY && response.body() != null) {
            // peekBody copies the body, here with no size limit, and leaves the original unread
            // for the caller; reading response.body() itself would consume it.
            logger.log(logLevel, response.peekBody(Long.MAX_VALUE).string());
        }
        return response;
    }
}
