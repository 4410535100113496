/*
 * Sends JSON POSTs through the shared OkHttp client and returns each reply on the main thread. The
 * reply arrives both parsed into the caller's class and as raw text, together with its status
 * code. Network errors, non-2xx statuses and unparsable bodies all reach callback.onFailure
 * instead. submitResponse builds the final data submission and picks the endpoint and reply class
 * from the runtime type of the application reply.
 */
package cn.obdavio.sdk.wiiauth.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import cn.obdavio.http.okhttp.OkHttpUtils;
import cn.obdavio.sdk.wiiauth.net.bean.SdkVerifyInfoBean;
import cn.obdavio.sdk.wiiauth.net.bean.resp.IDAuthApplResp;
import cn.obdavio.sdk.wiiauth.net.bean.resp.IDAuthDataResp;
import cn.obdavio.sdk.wiiauth.net.bean.resp.NiaAuthApplResp;
import cn.obdavio.sdk.wiiauth.net.bean.resp.NiaAuthDataResp;
import cn.obdavio.sdk.wiiauth.net.callback.ResponseCallback;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The SDK's API calls: the body goes out as JSON, the reply is parsed into the given type and handed
 * on the main thread with its code ("retCode", or "code" in the v3 API).
 */
public final class ApiClient {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Both callback paths post through this handler, so callbacks may safely touch views.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * One shared Gson instance; Gson is thread-safe, so the OkHttp worker threads can share it.
     */
    private static final Gson GSON = new Gson();

    private ApiClient() {
    }

    public static <T> void post(Context context, String url, Object body, final Class<T> type, final ResponseCallback callback) {
        Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, GSON.toJson(body))).build();
        // enqueue runs the call on OkHttp's threads, and this method returns at once.
        OkHttpUtils.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx status is turned into an IOException so it goes to onFailure with
                    // the status in its message.
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    final String text = response.body().string();
                    JsonObject json = GSON.fromJson(text, JsonObject.class);
                    // For example, {"retCode":0} gives 0, {"code":200} gives 200, and a body with
                    // neither key gives -1. retCode wins when both are present.
                    final int code = json.has("retCode") ? json.get("retCode").getAsInt()
                            : json.has("code") ? json.get("code").getAsInt() : -1;
                    // The body is parsed a second time into the target class; the raw text is
                    // passed along as well.
                    final T data = GSON.fromJson(text, type);
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(data, text, code);
                        }
                    });
                } catch (final IOException | RuntimeException e) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(e);
                        }
                    });
                } finally {
                    // Closing here releases the connection on every path, including failures.
                    response.close();
                }
            }
        });
    }

    /**
     * A typed entry point that simply delegates to post.
     */
    public static <T> void request(Context context, String url, Object body, Class<T> type, ResponseCallback<T> callback) {
        post(context, url, body, type, callback);
    }

    /**
     * Submits the approved application with the captured portrait and liveness data (both null
     * when the mode takes none): ID applications to idauthdata, NIA ones to niaidauthdata.
     */
    public static void submitResponse(Context context, Object applResp, String portrait, String liveInfo, ResponseCallback callback) {
        // LinkedHashMap keeps the keys in this order in the JSON. Gson leaves out null values by
        // default, so a null portrait or liveInfo does not appear at all.
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("appl", applResp);
        body.put("portrait", portrait);
        body.put("liveInfo", liveInfo);
        body.put("sdkVerifInfo", new SdkVerifyInfoBean());
        // The endpoint and the reply class are chosen by the runtime type of applResp.
        if (applResp instanceof NiaAuthApplResp) {
            post(context, "https://api.example/enc/apiauth/niaidauthdata", body, NiaAuthDataResp.class, callback);
        } else if (applResp instanceof IDAuthApplResp) {
            post(context, "https://api.example/enc/apiauth/idauthdata", body, IDAuthDataResp.class, callback);
        }
    }
}
