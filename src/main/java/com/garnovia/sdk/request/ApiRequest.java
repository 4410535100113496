/*
 * Turns an action name into the matching DelegateApi call, sends the parameters as a JSON body and
 * fills an ApiResponse from the reply. run() blocks on the network call. Only the delivery to the
 * listener is posted to the main thread. Every outcome, failures included, reaches the listener as
 * a code and a message.
 */
package com.garnovia.sdk.request;

import android.os.Handler;
import android.os.Looper;

import com.garnovia.sdk.api.ApiResponse;
import com.garnovia.sdk.api.DelegateApi;
import com.garnovia.sdk.api.RetrofitClient;
import com.garnovia.sdk.executor.ResponseListener;
import com.garnovia.sdk.util.ApiUtils;

import java.io.IOException;
import java.util.Map;

import okhttp3.RequestBody;
import retrofit2.Call;

/**
 * One cert-server request named by its action: run() posts the parameters to the delegate endpoint
 * of that action, and the parsed reply goes to the listener on the main thread.
 */
public class ApiRequest implements Runnable {
    private final String action;
    private final Map<String, String> params;
    private ResponseListener listener;
    /**
     * Bound to the main looper when the request is built, so the listener runs on the main thread
     * whichever thread calls run().
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ApiRequest(String action, Map<String, String> params) {
        this.action = action;
        this.params = params;
    }

    public void setListener(ResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        final ApiResponse response = new ApiResponse();
        try {
            // Retrofit's body() is null for a non-2xx reply, and parseResponse treats that as a
            // server error.
            ApiUtils.parseResponse(response, call(RetrofitClient.getInstance().getApi(), ApiUtils.toRequestBody(params)).execute().body());
        } catch (IOException e) {
            // Any IOException, such as no network, is reported with TIMEOUT_CODE, not only a real
            // timeout.
            response.setCode(ApiResponse.TIMEOUT_CODE);
            response.setMessage("请求超时");
        } catch (Exception e) {
            response.setCode(-1);
            response.setMessage(e.getLocalizedMessage());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the posted task runs, and with none set the response
                // is dropped.
                if (listener != null) {
                    listener.onResponse(response);
                }
            }
        });
    }

    private Call<String> call(DelegateApi api, RequestBody body) {
        // Action names must match exactly, and several differ from the method they pick:
        // "updateIndividualCert" calls updateCert, and "grantCert" calls grantOrganizationCert.
        switch (action) {
            case "queryCert":
                return api.queryCert(body);
            case "applyIndividualCert":
                return api.applyIndividualCert(body);
            case "updateIndividualCert":
                return api.updateCert(body);
            case "updateIndividualCertPin":
                return api.updatePin(body);
            case "resetIndividualCertPin":
                return api.resetPin(body);
            case "applyOrganizationCert":
                return api.applyOrganizationCert(body);
            case "updateOrganizationCert":
                return api.updateOrganizationCertValidPeriod(body);
            case "updateOrganizationCertPin":
                return api.updateOrganizationPin(body);
            case "resetOrganizationCertPin":
                return api.resetOrganizationPin(body);
            case "individualSign":
                return api.sign(body);
            case "organizationSign":
                return api.organizationSign(body);
            case "grantCert":
                return api.grantOrganizationCert(body);
            case "acceptCert":
                return api.acceptOrganizationCert(body);
            default:
                throw new IllegalArgumentException(action);
        }
    }
}
