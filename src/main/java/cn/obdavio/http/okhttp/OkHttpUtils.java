/*
 * initClient can replace the shared client at any time; getClient builds a default OkHttpClient
 * only when none was set, then keeps returning it.
 */
package cn.obdavio.http.okhttp;

import okhttp3.OkHttpClient;

/**
 * Holds the SDK's shared OkHttp client.
 */
public final class OkHttpUtils {
    private static OkHttpClient client;

    private OkHttpUtils() {
    }

    public static void initClient(OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    public static OkHttpClient getClient() {
        if (client == null) client = new OkHttpClient();
        return client;
    }
}
