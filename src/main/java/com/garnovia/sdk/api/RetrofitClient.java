/*
 * Builds, lazily through getInstance, the HTTP stack behind DelegateApi. It is an OkHttpClient
 * with fixed timeouts and the TLS settings from SslConfigs. It adds an appid header and a JSON
 * content type to every request, plus a timeout interceptor. RetrofitUrlManager wraps the builder,
 * and debug mode adds a body logger. BASE_URL and the app id are read only in the constructor, so
 * they must be set before the first getInstance; later changes do not reach an existing client.
 */
package com.garnovia.sdk.api;

import com.garnovia.sdk.CFComSignSdkManager;
import com.garnovia.sdk.net.HttpLoggingInterceptor;
import com.garnovia.sdk.net.Interceptors;
import com.garnovia.sdk.net.TimeoutInterceptor;
import com.garnovia.sdk.util.SslConfigs;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSOkHttp3Instrumentation;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import me.jessyan.retrofiturlmanager.RetrofitUrlManager;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

@NBSInstrumented
public class RetrofitClient {
    public static String BASE_URL = "https://api.sign-sdk.example:1443";

    /**
     * The cert server's SM2 public key, x and y as 64 hex digits each, given with BASE_URL: what
     * the SDK sends the server encrypted (PINs, nonces) is encrypted for it (CryptoUtils).
     */
    public static String SERVER_PUBLIC_KEY;

    private static volatile RetrofitClient instance;
    private DelegateApi delegateApi;

    RetrofitClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        //设置超时时间
        builder.readTimeout(20000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(20000, TimeUnit.MILLISECONDS);
        // Reads and writes get 20 s each, and opening a connection gets 10 s. A call that times
        // out ends in Retrofit's onFailure, which CertService reports as TIMEOUT_CODE.
        builder.connectTimeout(10000, TimeUnit.MILLISECONDS);
        SslConfigs.SslConfig sslConfig = SslConfigs.getConfig();
        HostnameVerifier hostnameVerifier = new HostnameVerifier() {
            @Override
            public boolean verify(String s, SSLSession sslSession) {
                // Defers to the platform's default verifier, so the host name must still match the
                // server certificate.
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
            }
        };
        builder.sslSocketFactory(sslConfig.socketFactory, sslConfig.trustManager);
        builder.hostnameVerifier(hostnameVerifier);
        Map<String, String> headers = new HashMap<>();
        headers.put("appid", CFComSignSdkManager.getInstance().getAppId());
        headers.put("Content-Type", "application/json");
        builder.addInterceptor(new Interceptors.HeaderInterceptor(headers));
        // Application interceptors run in the order added: the headers first, then
        // TimeoutInterceptor.
        builder.addInterceptor(new TimeoutInterceptor());

        OkHttpClient.Builder okbuilder = RetrofitUrlManager.getInstance().with(builder);

        if (CFComSignSdkManager.getInstance().isDebug()) {
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor("cin");
            interceptor.setLevel(HttpLoggingInterceptor.LogLevel.BODY);
            interceptor.setLogLevel(Level.INFO);
            // The logger is added after RetrofitUrlManager wraps the builder, so it sits behind
            // the earlier interceptors and logs requests with their headers already set. BODY
            // level prints full bodies.
            okbuilder.addInterceptor(interceptor);
        }

        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(ScalarsConverterFactory.create())
                .baseUrl(BASE_URL)
                .client(!(okbuilder instanceof OkHttpClient.Builder) ?
                        okbuilder.build() : NBSOkHttp3Instrumentation.builderInit(okbuilder))
                .build();
        delegateApi = retrofit.create(DelegateApi.class);
    }

    public static RetrofitClient getInstance() {
        if (instance == null) {
            synchronized (RetrofitClient.class) {
                if (instance == null) {
                    instance = new RetrofitClient();
                }
            }
        }
        return instance;
    }

    public DelegateApi getApi() {
        return delegateApi;
    }
}
