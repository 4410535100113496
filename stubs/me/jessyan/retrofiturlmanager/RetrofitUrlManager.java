// Stand-in for me.jessyan:retrofit-url-manager's RetrofitUrlManager (not served by any registry).
// with() hands the builder back; no base-URL switch is set anywhere, so requests keep their own URLs.
package me.jessyan.retrofiturlmanager;

import okhttp3.OkHttpClient;

public class RetrofitUrlManager {
    private static final RetrofitUrlManager INSTANCE = new RetrofitUrlManager();

    public static RetrofitUrlManager getInstance() {
        return INSTANCE;
    }

    /**
     * Adds nothing; the library adds its URL-rewriting interceptor.
     */
    public OkHttpClient.Builder with(OkHttpClient.Builder builder) {
        return builder;
    }
}
