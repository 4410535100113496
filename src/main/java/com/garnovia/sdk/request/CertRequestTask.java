/*
 * Carries one SDK operation to CinSignManager and back. The action string picks which
 * CinSignManager method run calls, and the params map supplies its arguments under fixed keys. The
 * resulting ApiResponse is posted to the main thread for the listener. onError turns an exception
 * from that call into a code and message on the same response, so a failed call still ends in a
 * posted result.
 */
package com.garnovia.sdk.request;

import android.os.Handler;
import android.os.Looper;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.garnovia.sdk.SdkError;
import com.garnovia.sdk.api.ApiResponse;
import com.garnovia.sdk.api.ErrorCallback;
import com.garnovia.sdk.executor.ResponseListener;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Map;

public class CertRequestTask implements ErrorCallback, Runnable {
    private String action;

    private Map<String, String> params;

    private ResponseListener listener;

    Handler handler;

    public CertRequestTask(String action, Map<String, String> params) {
        this.action = action;
        this.params = params;
        // Binding the Handler to the main Looper here makes results arrive on the main thread,
        // whichever thread runs the task.
        handler = new Handler(Looper.getMainLooper());
    }

    public void setListener(ResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Created up front so that onError has an object to fill: when a call throws, the
        // assignment never happens, and this fresh response receives the error code.
        ApiResponse resp = new ApiResponse();
        try {

            switch (action) {
                case "CF_COMSIGN_IntiKey":
                    resp = CinSignManager.getInstance().initKey(params.get("organizationId"),
                            params.get("individualId"),
                            params.get("digestOfPin")
                    );
                    break;
                case "CF_COMSIGN_ApplyOrgCert":
                    resp = CinSignManager.getInstance().applyOrgCert(params.get("organizationId"),
                            params.get("individualId"),
                            params.get("digestOfPin"),
                            params.get("organizationName"),
                            params.get("organizationIdNum"),
                            params.get("individualName"),
                            params.get("individualIdNum")
                    );
                    break;
                case "CF_COMSIGN_Sign":
                    resp = CinSignManager.getInstance().sign(params.get("organizationId"),
                            params.get("individualId"),
                            params.get("digestOfPin"),
                            params.get("toSignData")
                    );
                    break;
                case "CF_COMSIGN_HasKey":
                    resp = CinSignManager.getInstance().hasKey(params.get("organizationId"),
                            params.get("individualId")
                    );
                    break;
                case "CF_COMSIGN_CheckCertStatus":
                    resp = CinSignManager.getInstance().checkCertStatus(params.get("organizationId"),
                            params.get("individualId")
                    );
                    break;
                case "CF_COMSIGN_SM3Digest":
                    resp = CinSignManager.getInstance().sm3Digest(params.get("toDigestData")
                    );
                    break;
                case "CF_COMSIGN_GetKeyID":
                    resp = CinSignManager.getInstance().getKeyId(params.get("organizationId"),
                            params.get("individualId")
                    );
                    break;
                case "CF_COMSIGN_certSerialNum":
                    resp = CinSignManager.getInstance().getCertSerialNum(params.get("organizationId"),
                            params.get("individualId")
                    );
                    break;
                
                // An unknown action leaves resp as the empty ApiResponse created above, and that
                // response is still posted.
                default:
                    break;
            }
        } catch (Exception e) {
            onError(e, resp);
        }
        // Reached after both the normal path and the exception path, so the listener hears back
        // either way.
        postResult(resp);
    }

    // delivers the result on the main thread
    private void postResult(final ApiResponse resp) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onResponse(resp);
                }
            }
        });
    }

    @Override
    public void onError(Exception e, ApiResponse resp) {
        // When NetworkUtils.isConnected() is false, every exception maps to NETWORK_FAIL_ERROR, whatever its type.
        if (!NetworkUtils.isConnected()) {
            resp.setCode(SdkError.NETWORK_FAIL_ERROR.getErrorCode());
            resp.setMessage(SdkError.NETWORK_FAIL_ERROR.getMsg());
        } else {

            // The test looks at e.getCause(), not at e itself, so a SocketException thrown
            // directly without a cause falls to the -1 branch. SocketTimeoutException is not a
            // SocketException subclass, so the order of these two checks doesn't change the
            // outcome.
            if (e.getCause() instanceof SocketException) {
                resp.setCode(SdkError.SEVER_ERROR.getErrorCode());
                resp.setMessage(SdkError.SEVER_ERROR.getMsg());
            } else if (e.getCause() instanceof SocketTimeoutException) {
                resp.setCode(SdkError.NETWORK_TIMEOUT_ERROR.getErrorCode());
                resp.setMessage(SdkError.NETWORK_TIMEOUT_ERROR.getMsg());
            } else {
                // -1 matches no SdkError code; the message is the exception's own localized text,
                // which can be null.
                resp.setCode(-1);
                LogUtils.e(e);
                resp.setMessage(e.getLocalizedMessage());
            }

        }
    }
}
