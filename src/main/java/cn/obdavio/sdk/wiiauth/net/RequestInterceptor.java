/*
 * Sets JSON content headers on every request, and also the app id header when the app context is
 * available.
 */
package cn.obdavio.sdk.wiiauth.net;

import java.io.IOException;

import cn.obdavio.sdk.wiiauth.AppContext;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Marks every SDK request as JSON from this app.
 */
public class RequestInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        // header replaces any value already set under that name rather than adding a second one.
        Request.Builder builder = chain.request().newBuilder()
                .header("Content-Type", "application/json;charset=UTF-8")
                .header("Accept", "application/json");
        // If the app context has not been set, the request goes out without the app id header.
        if (AppContext.appContext != null) builder.header("X-App-Id", AppContext.appContext.getPackageName());
        return chain.proceed(builder.build());
    }
}
