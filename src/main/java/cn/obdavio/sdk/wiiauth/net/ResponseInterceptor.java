/*
 * Logs each response's path and status code, then passes the response on unchanged.
 */
package cn.obdavio.sdk.wiiauth.net;

import java.io.IOException;

import cn.obdavio.sdk.wiiauth.util.Logger;
import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Logs every SDK response's status.
 */
public class ResponseInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        // encodedPath excludes the query string, so query values are not logged; the body is not
        // read.
        Logger.debug(chain.request().url().encodedPath() + " -> " + response.code());
        return response;
    }
}
