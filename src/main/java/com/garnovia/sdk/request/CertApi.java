/*
 * Turns each SDK operation into work for the native layer. initSdk calls the native setup directly
 * and synchronously. Every other method packs its arguments into a string-keyed map, wraps the map
 * in a CertRequestTask named after the operation, attaches a ResponseListener and hands the task
 * to RequestExecutor. When the task finishes, its ApiResponse arrives on the main thread, and
 * notifyResult or notifyByteResult adapts it to the caller's listener. The map keys and action
 * strings are the contract with CertRequestTask.run and must match it exactly.
 */
package com.garnovia.sdk.request;

import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.LogUtils;
import com.garnovia.cinlib.CIN_CM_SIGN_Native;
import com.garnovia.sdk.GarnoviaSdkByteResultListener;
import com.garnovia.sdk.GarnoviaSdkResultListener;
import com.garnovia.sdk.api.ApiResponse;
import com.garnovia.sdk.executor.RequestExecutor;
import com.garnovia.sdk.executor.ResponseListener;

import java.util.HashMap;
import java.util.Map;

public class CertApi {

    /**
     * Held in a volatile field for the same double-checked locking as
     * CFComSignSdkManager.getInstance.
     */
    private static volatile CertApi instance;

    public static CertApi getInstance() {
        if (null == instance) {
            synchronized (CertApi.class) {
                if (null == instance) {
                    instance = new CertApi();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the native status unchanged, and sets the data save directory only when that status
     * is 0.
     */
    public int initSdk(String appId, String appSecret, String otherA, String otherB) {
        // The lengths are byte counts from getBytes in the platform default charset, not
        // String.length(); two multi-byte characters, for example, give a length above 2. A null
        // argument throws NullPointerException before the native call.
        int resp = CIN_CM_SIGN_Native.CF_COMSING_InitSDK(
                appId.getBytes(), appId.getBytes().length,
                appSecret.getBytes(), appSecret.getBytes().length,
                otherA.getBytes(), otherA.getBytes().length,
                otherB.getBytes(), otherB.getBytes().length
        );

        LogUtils.e(resp);

        if(resp == 0){
            // getExternalCacheDir can return null when external storage is unavailable, which
            // makes this line throw; CFComSignSdkManager.init catches the exception.
            String dataSaveDir = Utils.getApp().getExternalCacheDir().getAbsolutePath();
            LogUtils.e(dataSaveDir);
            CIN_CM_SIGN_Native.initDataSaveDir(
                    dataSaveDir.getBytes(),
                    dataSaveDir.getBytes().length
            );
        }

        return resp;
    }

    public void initKey(String credentialNum,
                        String idNum,
                        String signPin,
                        final GarnoviaSdkResultListener listener) {
        // These keys are the names that CertRequestTask.run reads back; a mistyped key would be
        // read there as null.
        Map<String, String> params = new HashMap();
        params.put("organizationId", credentialNum);
        params.put("individualId", idNum);
        params.put("digestOfPin", signPin);

        // The action string selects the case in CertRequestTask.run; an unmatched action falls to
        // the default branch, and the empty ApiResponse is posted.
        CertRequestTask certRequestTask = new CertRequestTask("CF_COMSIGN_IntiKey", params);
        certRequestTask.setListener(new ResponseListener() {
            @Override
            public void onResponse(ApiResponse resp) {
                notifyResult(resp, listener);
            }
        });
        // The listener is set before execute so that it is in place when the task posts its
        // result.
        RequestExecutor.getInstance().execute(certRequestTask);

    }

    public void applyOrgCert(String credentialNum,
                             String idNum,
                             String signPin,
                             String company,
                             String creditCode,
                             String legal,
                             String idCard,
                             final GarnoviaSdkResultListener listener) {
        // Arguments map by position, not by name. CFComSignSdkManager passes legalName as company,
        // legalIDNum as creditCode, chargeName as legal and chargeIDNum as idCard. So legalName is
        // stored under organizationName and chargeIDNum under individualIdNum.
        Map<String, String> params = new HashMap();
        params.put("organizationId", credentialNum);
        params.put("individualId", idNum);
        params.put("digestOfPin", signPin);
        params.put("organizationName", company);
        params.put("organizationIdNum", creditCode);
        params.put("individualName", legal);
        params.put("individualIdNum", idCard);

        CertRequestTask certRequestTask = new CertRequestTask("CF_COMSIGN_ApplyOrgCert", params);
        certRequestTask.setListener(new ResponseListener() {
            @Override
            public void onResponse(ApiResponse resp) {
                notifyResult(resp, listener);
            }
        });
        RequestExecutor.getInstance().execute(certRequestTask);

    }

    public void sign(String credentialNum,
                     String idNum,
                     String signPin,
                     String srcData,
                     final GarnoviaSdkByteResultListener listener) {
        Map<String, String> params = new HashMap();
        params.put("organizationId", credentialNum);
        params.put("individualId", idNum);
        params.put("digestOfPin", signPin);
        params.put("toSignData", srcData);

        CertRequestTask certRequestTask = new CertRequestTask("CF_COMSIGN_Sign", params);
        certRequestTask.setListener(new ResponseListener() {
            @Override
            public void onResponse(ApiResponse resp) {
                // notifyByteResult passes resp.getBody() and the message; the content string does
                // not reach this caller.
                notifyByteResult(resp, listener);
            }
        });
        RequestExecutor.getInstance().execute(certRequestTask);
    }

    public void hasKey(String credentialNum,
                       String idNum,
                       final GarnoviaSdkResultListener listener) {
        Map<String, String> params = new HashMap();
        params.put("organizationId", credentialNum);
        params.put("individualId", idNum);

        CertRequestTask certRequestTask = new CertRequestTask("CF_COMSIGN_HasKey", params);
        certRequestTask.setListener(new ResponseListener() {
            @Override
            public void onResponse(ApiResponse resp) {
                notifyResult(resp, listener);
            }
        });
        RequestExecutor.getInstance().execute(certRequestTask);
    }

    public void checkCertStatus(String credentialNum,
                                String idNum,
                                final GarnoviaSdkResultListener listener) {
        Map<String, String> params = new HashMap();
        params.put("organizationId", credentialNum);
        params.put("individualId", idNum);

        CertRequestTask certRequestTask = new CertRequestTask("CF_COMSIGN_CheckCertStatus", params);
        certRequestTask.setListener(new ResponseListener() {
            @Override
            public void onResponse(ApiResponse resp) {
                notifyResult(resp, listener);
            }
        });
        RequestExecutor.getInstance().execute(certRequestTask);
    }

    public void getKeyId(String credentialNum,
                         String idNum,
                         final GarnoviaSdkResultListener listener) {
        Map<String, String> params = new HashMap();
        params.put("organizationId", credentialNum);
        params.put("individualId", idNum);

        CertRequestTask certRequestTask = new CertRequestTask("CF_COMSIGN_GetKeyID", params);
        certRequestTask.setListener(new ResponseListener() {
            @Override
            public void onResponse(ApiResponse resp) {
                notifyResult(resp, listener);
            }
        });
        RequestExecutor.getInstance().execute(certRequestTask);
    }

    public void getCertSerialNum(String credentialNum,
                                 String idNum,
                                 final GarnoviaSdkResultListener listener) {
        Map<String, String> params = new HashMap();
        params.put("organizationId", credentialNum);
        params.put("individualId", idNum);

        CertRequestTask certRequestTask = new CertRequestTask("CF_COMSIGN_certSerialNum", params);
        certRequestTask.setListener(new ResponseListener() {
            @Override
            public void onResponse(ApiResponse resp) {
                notifyResult(resp, listener);
            }
        });
        RequestExecutor.getInstance().execute(certRequestTask);
    }

    public void sm3Digest(String srcDataString, final GarnoviaSdkResultListener listener) {
        Map<String, String> params = new HashMap();
        // The only request without organizationId or individualId; CertRequestTask reads this
        // value under toDigestData.
        params.put("toDigestData", srcDataString);

        CertRequestTask certRequestTask = new CertRequestTask("CF_COMSIGN_SM3Digest", params);
        certRequestTask.setListener(new ResponseListener() {
            @Override
            public void onResponse(ApiResponse resp) {
                notifyResult(resp, listener);
            }
        });
        RequestExecutor.getInstance().execute(certRequestTask);
    }

    // prefers the content, falls back to the message when the content is empty
    private static void notifyResult(ApiResponse resp, final GarnoviaSdkResultListener listener) {
        // TextUtils.isEmpty treats null and "" alike: empty content with message "done" delivers
        // "done", while any non-empty content hides the message. A null listener drops the result.
        if (listener != null) {
            listener.onResult(resp.getCode(),
                    TextUtils.isEmpty(resp.getContent()) ? resp.getMessage() : resp.getContent());
        }
    }

    private static void notifyByteResult(ApiResponse resp, final GarnoviaSdkByteResultListener listener) {
        // Unlike notifyResult, there is no fallback: the body and message are passed through as
        // they are.
        if (listener != null) {
            listener.onResult(resp.getCode(),
                    resp.getBody(),
                    resp.getMessage());
        }
    }
}
