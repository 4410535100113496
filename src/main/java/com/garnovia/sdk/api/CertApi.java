/*
 * Exposes the certificate operations as static calls. Each one builds a map of string parameters,
 * wraps it in an ApiRequest named after the server action, attaches a ResponseListener and hands
 * it to the shared RequestExecutor, returning before any result arrives. Every user id is first
 * suffixed by buildUserId with an install-wide identity that getIdentity caches on disk, so the
 * server sees ids of the form userId-identity. Replies arrive as ApiResponse, and notifyResult
 * turns each one into a single GarnoviaSdkResultListener.onResult call carrying the code and one
 * string.
 */
package com.garnovia.sdk.api;

import android.content.Context;
import android.text.TextUtils;

import com.garnovia.sdk.GarnoviaSdkResultListener;
import com.garnovia.sdk.request.ApiRequest;
import com.garnovia.sdk.executor.RequestExecutor;
import com.garnovia.sdk.executor.ResponseListener;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CertApi {

    public static void queryCert(Context context, String userId, String idNum, GarnoviaSdkResultListener listener) {
        // Rewrites the caller's id before it enters the map. For example, "u1" becomes "u1-"
        // followed by the 32 hex digits of the cached identity. Every method here does this first.
        userId = buildUserId(userId);
        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("idNum", idNum);
        // The first argument is the server action name. The map keys are the wire parameter names,
        // so renaming a key changes what the server receives.
        ApiRequest request = new ApiRequest("queryCert", map);
        // The anonymous listener captures the caller's listener. notifyResult checks it for null,
        // so a null listener means the result is dropped.
        request.setListener(new ResponseListener() {
            @Override
            public void onResponse(ApiResponse content) {
                notifyResult(content, listener);
            }
        });
        // The hand-off is asynchronous: the caller learns the outcome only through the listener.
        RequestExecutor.getInstance().execute(request);
    }

    /**
     * certType is the certificate type, sent under the certType key in every method of this class.
     */
    public static void applyIndividualCert(Context context, String userId, String cardName, String cardNo, String cardType, String pin, String certType, GarnoviaSdkResultListener listener) {
        userId = buildUserId(userId);
        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("name", cardName);
        // Card details travel under the same name and idNum keys that applyOrganizationCert uses
        // for the organisation name and number.
        map.put("idNum", cardNo);
        map.put("idType", cardType);
        map.put("certType", certType);
        map.put("pin", pin);
        ApiRequest request = new ApiRequest("applyIndividualCert", map);
        request.setListener(new ResponseListener() {
            @Override
            public void onResponse(ApiResponse content) {
                notifyResult(content, listener);
            }
        });
        RequestExecutor.getInstance().execute(request);
    }

    public static void updateIndividualCert(Context context, String userId, String pin, String certType, GarnoviaSdkResultListener listener) {
        userId = buildUserId(userId);
        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("pin", pin);
        map.put("certType", certType);
        ApiRequest request = new ApiRequest("updateIndividualCert", map);
        request.setListener(new ResponseListener() {
            @Override
            public void onResponse(ApiResponse content) {
                notifyResult(content, listener);
            }
        });
        RequestExecutor.getInstance().execute(request);
    }

    public static void updateIndividualCertPin(Context context, String userId, String oldPin, String newPin, String certType, GarnoviaSdkResultListener listener) {
        userId = buildUserId(userId);
        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("oldPin", oldPin);
        // The old and new PIN are sent together in one request, under oldPin and newPin.
        map.put("newPin", newPin);
        map.put("certType", certType);
        ApiRequest request = new ApiRequest("updateIndividualCertPin", map);
        request.setListener(new ResponseListener() {
            @Override
            public void onResponse(ApiResponse content) {
                notifyResult(content, listener);
            }
        });
        RequestExecutor.getInstance().execute(request);
    }

    public static void resetIndividualCertPin(Context context, String userId, String pin, String certType, GarnoviaSdkResultListener listener) {
        userId = buildUserId(userId);
        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("pin", pin);
        map.put("certType", certType);
        ApiRequest request = new ApiRequest("resetIndividualCertPin", map);
        request.setListener(new ResponseListener() {
            @Override
            public void onResponse(ApiResponse content) {
                notifyResult(content, listener);
            }
        });
        RequestExecutor.getInstance().execute(request);
    }

    public static void applyOrganizationCert(Context context, String userId, String orgName, String orgNo, String legalName, String pin, String certType, GarnoviaSdkResultListener listener) {
        userId = buildUserId(userId);
        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("name", orgName);
        // orgNo goes under idNum, the same key individuals use for their ID number. legalName is
        // the only field not found in the individual application.
        map.put("idNum", orgNo);
        map.put("legalName", legalName);
        map.put("certType", certType);
        map.put("pin", pin);
        ApiRequest request = new ApiRequest("applyOrganizationCert", map);
        request.setListener(new ResponseListener() {
            @Override
            public void onResponse(ApiResponse content) {
                notifyResult(content, listener);
            }
        });
        RequestExecutor.getInstance().execute(request);
    }

    public static void updateOrganizationCert(Context context, String userId, String orgNum, String pin, String certType, GarnoviaSdkResultListener listener) {
        userId = buildUserId(userId);
        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        // Unlike updateIndividualCert, the organisation variants also send the organisation number
        // as idNum.
        map.put("idNum", orgNum);
        map.put("pin", pin);
        map.put("certType", certType);
        ApiRequest request = new ApiRequest("updateOrganizationCert", map);
        request.setListener(new ResponseListener() {
            @Override
            public void onResponse(ApiResponse content) {
                notifyResult(content, listener);
            }
        });
        RequestExecutor.getInstance().execute(request);
    }

    public static void updateOrganizationCertPin(Context context, String userId, String orgNum, String oldPin, String newPin, String certType, GarnoviaSdkResultListener listener) {
        userId = buildUserId(userId);
        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("idNum", orgNum);
        map.put("oldPin", oldPin);
        map.put("newPin", newPin);
        map.put("certType", certType);
        ApiRequest request = new ApiRequest("updateOrganizationCertPin", map);
        request.setListener(new ResponseListener() {
            @Override
            public void onResponse(ApiResponse content) {
                notifyResult(content, listener);
            }
        });
        RequestExecutor.getInstance().execute(request);
    }

    public static void resetOrganizationCertPin(Context context, String userId, String orgNum, String pin, String certType, GarnoviaSdkResultListener listener) {
        userId = buildUserId(userId);
        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("idNum", orgNum);
        map.put("pin", pin);
        map.put("certType", certType);
        ApiRequest request = new ApiRequest("resetOrganizationCertPin", map);
        request.setListener(new ResponseListener() {
            @Override
            public void onResponse(ApiResponse content) {
                notifyResult(content, listener);
            }
        });
        RequestExecutor.getInstance().execute(request);
    }

    public static void sign(Context context, String userId, String orgNum, int accountType, String bizCode, String pin, String unSignString, String algo, String certType, String useType, GarnoviaSdkResultListener listener) throws Exception {
        userId = buildUserId(userId);
        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);

        // orgNum is put under idNum whatever accountType is. An individual caller may pass null,
        // and the key is still present, because HashMap accepts null values.
        map.put("idNum", orgNum);
        map.put("bizNo", bizCode);
        map.put("toSign", unSignString);
        map.put("toSignType", algo);
        map.put("certType", certType);
        map.put("pin", pin);

        // useType goes out under the key type.
        map.put("type", useType);


        ApiRequest request;
        // accountType 0 selects the individualSign action. Any other value, for example 1 or -1,
        // selects organizationSign.
        if (accountType == 0) {
            request = new ApiRequest("individualSign", map);
        } else {
            request = new ApiRequest("organizationSign", map);
        }
        request.setListener(new ResponseListener() {
            @Override
            public void onResponse(ApiResponse content) {
                notifyResult(content, listener);
            }
        });
        RequestExecutor.getInstance().execute(request);
    }

    public static void grantCert(Context context, String grantUserNo, String orgUserNo, String pin, String certType, GarnoviaSdkResultListener listener) throws Exception {
        // Only the granting user's id gets the identity suffix. orgUserNo is sent as
        // grantForUserId exactly as passed.
        grantUserNo = buildUserId(grantUserNo);

        Map<String, String> map = new HashMap<>();
        map.put("userId", grantUserNo);
        map.put("grantForUserId", orgUserNo);

        map.put("certType", certType);
        map.put("pin", pin);
        ApiRequest request = new ApiRequest("grantCert", map);
        request.setListener(new ResponseListener() {
            @Override
            public void onResponse(ApiResponse content) {
                notifyResult(content, listener);
            }
        });
        RequestExecutor.getInstance().execute(request);
    }

    public static void acceptCert(Context context, String acceptUserNo, String acceptCardName, String acceptCardNo, String grantCode, String c1Value, String pin, String r, String certType, GarnoviaSdkResultListener listener) throws Exception {
        acceptUserNo = buildUserId(acceptUserNo);
        Map<String, String> map = new HashMap<>();
        map.put("userId", acceptUserNo);
        map.put("acceptorName", acceptCardName);
        map.put("certType", certType);
        map.put("acceptorIdNum", acceptCardNo);
        map.put("grantCode", grantCode);
        // r and c1Value pass through unchanged under r and c1. acceptCardName and acceptCardNo go
        // out as acceptorName and acceptorIdNum.
        map.put("r", r);
        map.put("c1", c1Value);
        map.put("pin", pin);
        ApiRequest request = new ApiRequest("acceptCert", map);
        request.setListener(new ResponseListener() {
            @Override
            public void onResponse(ApiResponse content) {
                notifyResult(content, listener);
            }
        });
        RequestExecutor.getInstance().execute(request);
    }

    private static void notifyResult(ApiResponse response, GarnoviaSdkResultListener listener) {
        if (listener != null) {
            // The listener receives content when it is non-empty, otherwise message, and
            // TextUtils.isEmpty treats null and "" alike. For example, a reply with code -2, null
            // content and a message yields onResult(-2, message).
            listener.onResult(response.getCode(), TextUtils.isEmpty(response.getContent()) ? response.getMessage() : response.getContent());
        }
    }

    private static String buildUserId(String userId) {
        // This is plain concatenation. A null userId yields "null-" plus the identity, and an id
        // that already contains "-" gets no special treatment.
        return userId + "-" + getIdentity();
    }

    /**
     * Every call in the process reuses one identity under the "garnovia-identity" key, so all
     * suffixed ids from one install share the same tail.
     */
    private static String getIdentity() {
        String identity = com.blankj.utilcode.util.CacheDiskUtils.getInstance().getString("garnovia-identity");
        // Nothing is cached under the key yet, either on the first call on this install or after
        // the cache was cleared, so a fresh identity is created.
        if (identity == null) {
            // Removing the four hyphens from a random UUID leaves 32 hex characters. The identity
            // therefore contains no "-", and the last hyphen of a built id marks where the
            // identity begins.
            identity = UUID.randomUUID().toString().replaceAll("-", "");
            // The value is stored on disk, so later calls, including those after an app restart,
            // read it back instead of generating another.
            com.blankj.utilcode.util.CacheDiskUtils.getInstance().put("garnovia-identity", identity);
        }
        return identity;
    }
}
