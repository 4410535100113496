/*
 * Sends certificate requests straight to the server through the DelegateApi held by
 * RetrofitClient. Each method checks userId with ApiUtils.checkParam, fills a string map, turns it
 * into a RequestBody with ApiUtils.toRequestBody, picks an endpoint and enqueues the call. On a
 * reply, ApiUtils.parseResponse fills a fresh ApiResponse that goes to the ResponseListener. On a
 * transport failure, the listener instead gets a built ApiResponse carrying TIMEOUT_CODE. Methods
 * return as soon as the call is enqueued, and only grantCert edits the reply before passing it on.
 */
package com.garnovia.sdk.api;

import com.blankj.utilcode.util.StringUtils;
import com.garnovia.sdk.executor.ResponseListener;
import com.garnovia.sdk.util.ApiUtils;
import com.garnovia.sdk.util.GsonHolder;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CertService {
    /**
     * volatile makes the double-checked lock in getInstance publish a fully built object to other
     * threads.
     */
    private static volatile CertService instance;

    /**
     * The constructor is public, so getInstance shares one lazily created object only among
     * callers that go through it.
     */
    public CertService() {
    }

    public static CertService getInstance() {
        if (instance == null) {
            synchronized (CertService.class) {
                if (instance == null) {
                    instance = new CertService();
                }
            }
        }
        return instance;
    }

    public void queryCert(String userId, String idNum, final ResponseListener listener) throws Exception {
        // Only userId is passed to ApiUtils.checkParam. idNum and the other values are sent as
        // given, null included.
        ApiUtils.checkParam("userId", userId);
        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("idNum", idNum);
        final RequestBody body = ApiUtils.toRequestBody(map);

        Call<String> queryCert = RetrofitClient.getInstance().getApi().queryCert(body);
        // enqueue runs the request in the background and calls back once, with either onResponse
        // or onFailure.
        queryCert.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                ApiResponse content = new ApiResponse();
                try {
                    // Retrofit's response.body() is null when the HTTP status is not 2xx, so
                    // parseResponse receives null in that case. The status code itself is not
                    // consulted here.
                    ApiUtils.parseResponse(content, response.body());
                    if (listener != null) {
                        listener.onResponse(content);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // onFailure covers any transport error Retrofit reports, not only timeouts. Each
                // one is delivered as TIMEOUT_CODE (-2) with the same fixed message, and the
                // Throwable itself is not passed on.
                if (listener != null) {
                    ApiResponse response = new ApiResponse();
                    response.setCode(ApiResponse.TIMEOUT_CODE);
                    response.setMessage("请求超时");
                    listener.onResponse(response);
                }
            }
        });
    }

    public void applySign(String userId, String idNum, int accountType, String certType, ResponseListener listener) throws Exception {
        ApiUtils.checkParam("userId", userId);

        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("certType", certType);

        Call<String> applySign;
        // With accountType 0, the request posts to applySign without idNum. Any other value adds
        // idNum as orgNum and posts to applyOrganizationSign.
        if (accountType == 0) {
            RequestBody body = ApiUtils.toRequestBody(map);
            applySign = RetrofitClient.getInstance().getApi().applySign(body);
        } else {
            map.put("orgNum", idNum);
            RequestBody body = ApiUtils.toRequestBody(map);
            applySign = RetrofitClient.getInstance().getApi().applyOrganizationSign(body);
        }
        applySign.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                ApiResponse content = new ApiResponse();
                try {
                    ApiUtils.parseResponse(content, response.body());
                    if (listener != null) {
                        listener.onResponse(content);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (listener != null) {
                    ApiResponse response = new ApiResponse();
                    response.setCode(ApiResponse.TIMEOUT_CODE);
                    response.setMessage("请求超时");
                    listener.onResponse(response);
                }
            }
        });
    }

    /**
     * sceneType is sent only when it is not empty.
     */
    public void sign(String userId, String idNum, int accountType, String bizCode, String p, String d, String unSignString, String algorithm, String certType, String sceneType, ResponseListener listener) throws Exception {
        ApiUtils.checkParam("userId", userId);

        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);

        map.put("bizNo", bizCode);
        map.put("p", p);
        map.put("d", d);
        map.put("toSign", unSignString);
        map.put("toSignType", algorithm);
        map.put("certType", certType);
        if (!StringUtils.isEmpty(sceneType)) {
            map.put("sceneType", sceneType);
        }
        Call<String> sign;
        // This is the same split as applySign: 0 uses the individual sign endpoint, and any other
        // value adds orgNum and uses organizationSign.
        if (accountType == 0) {
            RequestBody body = ApiUtils.toRequestBody(map);
            sign = RetrofitClient.getInstance().getApi().sign(body);
        } else {
            map.put("orgNum", idNum);
            RequestBody body = ApiUtils.toRequestBody(map);
            sign = RetrofitClient.getInstance().getApi().organizationSign(body);
        }
        sign.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                ApiResponse responseContent = new ApiResponse();
                try {
                    ApiUtils.parseResponse(responseContent, response.body());
                    if (listener != null) {
                        listener.onResponse(responseContent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (listener != null) {
                    ApiResponse response = new ApiResponse();
                    response.setCode(ApiResponse.TIMEOUT_CODE);
                    response.setMessage("请求超时");
                    listener.onResponse(response);
                }
            }
        });
    }

    public void applyGrantCert(String grantUserNo, String certType, final ResponseListener listener) throws Exception {
        ApiUtils.checkParam("userId", grantUserNo);

        Map<String, String> map = new HashMap<>();
        map.put("userId", grantUserNo);
        map.put("certType", certType);
        RequestBody body = ApiUtils.toRequestBody(map);
        // Posts to the applyGrantOrganizationCert endpoint, with grantUserNo as userId.
        Call<String> applyGrantOrganizationCert = RetrofitClient.getInstance().getApi().applyGrantOrganizationCert(body);
        applyGrantOrganizationCert.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                ApiResponse content = new ApiResponse();
                try {
                    ApiUtils.parseResponse(content, response.body());
                    if (listener != null) {
                        listener.onResponse(content);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (listener != null) {
                    ApiResponse response = new ApiResponse();
                    response.setCode(ApiResponse.TIMEOUT_CODE);
                    response.setMessage("请求超时");
                    listener.onResponse(response);
                }
            }
        });
    }

    public void grantCert(String grantUserNo, String grantForUserId, String p, String d, final String r, String certType, ResponseListener listener) throws Exception {
        ApiUtils.checkParam("userId", grantUserNo);

        Map<String, String> map = new HashMap<>();
        map.put("userId", grantUserNo);
        map.put("certType", certType);
        map.put("grantForUserId", grantForUserId);
        map.put("d", d);
        // r is not sent to the server. The callback captures it and merges it into a successful
        // reply below.
        map.put("p", p);

        RequestBody body = ApiUtils.toRequestBody(map);
        Call<String> grantOrganizationCert = RetrofitClient.getInstance().getApi().grantOrganizationCert(body);
        grantOrganizationCert.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                ApiResponse content = new ApiResponse();
                try {
                    ApiUtils.parseResponse(content, response.body());
                    // Only a SUCCESS_CODE reply is rewritten, and failures pass through untouched.
                    // For example, content {"grantCode":"g1"} with r "abc" becomes one JSON object
                    // holding both grantCode and r, with key order not kept because a HashMap is
                    // used.
                    if (content.getCode() == ApiResponse.SUCCESS_CODE) {
                        // 在返回内容中附加 r 后再回调
                        Gson gson = GsonHolder.getInstance().getGson();
                        String json = content.getContent();
                        // For any non-null Gson the instanceof test holds, so both parsing and the
                        // later toJson go through NBSGsonInstrumentation. Gson reads numbers into
                        // this raw map as doubles, so a numeric field 5 is written back as 5.0.
                        Map map = !(gson instanceof Gson) ? gson.fromJson(json, HashMap.class)
                                : NBSGsonInstrumentation.fromJson(gson, json, HashMap.class);
                        // An existing "r" key in the reply is overwritten by the caller's value.
                        map.put("r", r);
                        Gson outputGson = GsonHolder.getInstance().getGson();
                        content.setContent(!(outputGson instanceof Gson) ? outputGson.toJson(map)
                                : NBSGsonInstrumentation.toJson(outputGson, map));
                    }
                    if (listener != null) {
                        listener.onResponse(content);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (listener != null) {
                    ApiResponse response = new ApiResponse();
                    response.setCode(ApiResponse.TIMEOUT_CODE);
                    response.setMessage("请求超时");
                    listener.onResponse(response);
                }
            }
        });
    }

    public void acceptCert(String userNo, final String userName, String grantCode, String p, String d, final String certType, final ResponseListener listener) throws Exception {
        ApiUtils.checkParam("userId", userNo);
        Map<String, String> map = new HashMap<>();
        map.put("userId", userNo);
        map.put("certType", certType);
        map.put("acceptorName", userName);
        map.put("grantCode", grantCode);
        map.put("d", d);
        map.put("p", p);
        RequestBody body = ApiUtils.toRequestBody(map);
        // Posts to the v2 acceptOrganizationCert endpoint. Unlike grantCert, the reply is passed
        // on unmodified.
        Call<String> acceptOrganizationCert = RetrofitClient.getInstance().getApi().acceptOrganizationCert(body);
        acceptOrganizationCert.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                ApiResponse content = new ApiResponse();
                try {
                    ApiUtils.parseResponse(content, response.body());
                    if (listener != null) {
                        listener.onResponse(content);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (listener != null) {
                    ApiResponse response = new ApiResponse();
                    response.setCode(ApiResponse.TIMEOUT_CODE);
                    response.setMessage("请求超时");
                    listener.onResponse(response);
                }
            }
        });
    }
}
