/*
 * Sends GET, JSON POST and form POST requests through one shared OkHttpClient with 30-second
 * connect, read and write timeouts. Each request goes through enqueue, which calls iResultStart on
 * the main thread and lets OkHttp run the call on its own threads. The body is read there, and
 * then success or failure is handed back to the main thread. Every call gives the listener one
 * start and then one success or failure, each with the caller's tag.
 */
package com.app.baseframework.net;

import android.os.Handler;
import android.os.Looper;

import com.app.baseframework.net.bean.NetException;
import com.app.baseframework.net.define.INetResultListener;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The HTTP transport: asynchronous requests whose results reach an {@link INetResultListener} on the
 * main thread. A 2xx reply gives {@code iResultSuccess} with the body text as the result; any other
 * status gives {@code iResultFailure} with the status as the code; no reply gives
 * {@link NetException#CODE_NETWORK}.
 */
public class NetManager {

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static volatile NetManager instance;

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static NetManager getInstance() {
        if (instance == null) {
            synchronized (NetManager.class) {
                if (instance == null) {
                    instance = new NetManager();
                }
            }
        }
        return instance;
    }

    /**
     * For all three request methods the listener must not be null, because it is called without a
     * check; a null headers map adds no headers.
     */
    public void get(String tag, String url, Map<String, String> headers, INetResultListener listener) {
        enqueue(tag, builder(url, headers).get().build(), listener);
    }

    /**
     * POSTs {@code json} as an application/json body.
     */
    public void post(String tag, String url, Map<String, String> headers, String json, INetResultListener listener) {
        // A null json sends an empty body rather than failing.
        enqueue(tag, builder(url, headers).post(RequestBody.create(JSON, json == null ? "" : json)).build(), listener);
    }

    /**
     * POSTs {@code params} as a form (application/x-www-form-urlencoded).
     */
    public void postForm(String tag, String url, Map<String, String> headers, Map<String, String> params,
                         INetResultListener listener) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // A null value is sent as an empty field, so the key still appears.
                form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        enqueue(tag, builder(url, headers).post(form.build()).build(), listener);
    }

    private static Request.Builder builder(String url, Map<String, String> headers) {
        Request.Builder builder = new Request.Builder().url(url);
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // header() replaces any earlier value of the same name, so each map key gives one
                // header.
                builder.header(entry.getKey(), entry.getValue());
            }
        }
        return builder;
    }

    private void enqueue(final String tag, Request request, final INetResultListener listener) {
        // Called from the main thread this runs inline, so iResultStart has returned before the
        // call is queued.
        onMain(new Runnable() {
            @Override
            public void run() {
                listener.iResultStart(tag);
            }
        });
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverFailure(tag, new NetException(String.valueOf(e.getMessage()), NetException.CODE_NETWORK), listener);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body is read on the OkHttp thread, so the main thread does no network
                    // reading; a missing body becomes empty text.
                    final String body = response.body() == null ? "" : response.body().string();
                    if (response.isSuccessful()) {
                        onMain(new Runnable() {
                            @Override
                            public void run() {
                                listener.iResultSuccess(new NetResponse<>(body), tag);
                            }
                        });
                    } else {
                        // The code is the status as text, e.g. 404 gives "404", with the reason
                        // phrase as the message.
                        deliverFailure(tag, new NetException(response.message(), String.valueOf(response.code())), listener);
                    }
                } catch (IOException e) {
                    // Reading the body can fail after the status arrived; that is reported as
                    // CODE_NETWORK, like a lost connection.
                    deliverFailure(tag, new NetException(String.valueOf(e.getMessage()), NetException.CODE_NETWORK), listener);
                } finally {
                    // Closed on every path so the connection is released.
                    response.close();
                }
            }
        });
    }

    private void deliverFailure(final String tag, final NetException ex, final INetResultListener listener) {
        onMain(new Runnable() {
            @Override
            public void run() {
                listener.iResultFailure(ex, tag);
            }
        });
    }

    private void onMain(Runnable runnable) {
        // Runs inline when already on the main thread and otherwise posts, so callbacks from
        // OkHttp threads cross over to the UI thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            main.post(runnable);
        }
    }
}
