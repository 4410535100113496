/*
 * Sends recognition and liveness requests to a server on a background AsyncTask and reports the
 * parsed JSON reply through DataCallBack. The plain endpoints put app_id, app_secret and the
 * payload into a URL-encoded form body and send it through postAsync. The public-cloud variants
 * work differently: they add appKey and a random nonce, sign the sorted parameters plus the
 * request path with HmacSHA1 keyed by the secret, and post the whole map as JSON text through
 * postAsyncWithPlblicCloud. Each poster picks the HTTPS or HTTP helper by the URL prefix, and each
 * judges success by its own reply fields, so an endpoint must use the poster that matches its
 * server's reply format.
 */
package cn.lansatec.util.net;

import android.os.AsyncTask;
import android.util.Base64;

import cn.lansatec.util.Base64Util;
import cn.lansatec.util.LoggerUtil;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

@NBSInstrumented
public class HttpManager {
    private static final String logTag = HttpManager.class.getSimpleName();

    /**
     * Shared by every call of newNonceStr.
     */
    private static final SecureRandom nonceRandom = new SecureRandom();

    /**
     * 8-digit random nonce for signed requests
     */
    private static String newNonceStr() {
        StringBuilder sb = new StringBuilder(8);
        for (int i = 0; i < 8; i++) {
            // Each digit is drawn independently from 0 to 9, so leading zeros are kept and the
            // nonce is always exactly 8 characters, one of 100,000,000 values.
            sb.append(nonceRandom.nextInt(10));
        }
        return sb.toString();
    }

    /**
     * HmacSHA1 signature over the uri and the sorted parameters, "sign" and "key" excluded
     */
    private static String buildSignature(String key, String uri, Map params)
            throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException {
        // TreeMap orders keys by natural String order, so every key must be a String; "uri" goes
        // in first, so a "uri" key in params replaces it. Example: appKey=a, nonceStr=12345678,
        // param=p and uri=/x are signed as "appKey=a&nonceStr=12345678&param=p&uri=/x".
        SortedMap<Object, Object> sortedParams = new TreeMap<Object, Object>();
        sortedParams.put("uri", uri);
        sortedParams.putAll(params);
        StringBuilder temp = new StringBuilder();

        Iterator iterator = sortedParams.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry paramEntry = (Map.Entry) iterator.next();
            // The cast assumes String keys; the TreeMap's natural ordering already needs mutually
            // comparable keys to accept the map at all.
            String paramName = (String) paramEntry.getKey();

            Object paramValue = paramEntry.getValue();
            // Null or empty values and the sign and key entries are dropped whole, so they add
            // neither a name nor a separator.
            if ((null != paramValue) && (!"".equals(paramValue)) && (!"sign".equals(paramName)) && (!"key".equals(paramName))) {
                // The separator depends only on whether another map entry follows; "uri" sorts
                // after appKey, getFace, img, nonceStr and param, so with the callers here the
                // string ends with the uri value.
                if (!iterator.hasNext()) {
                    temp.append(paramName).append("=").append(paramValue);
                } else {
                    temp.append(paramName).append("=").append(paramValue).append("&");
                }
            }
        }

        Mac mac = Mac.getInstance("HmacSHA1");

        // The secret's UTF-8 bytes form the HMAC key, and mac.getAlgorithm() keeps the key spec's
        // algorithm name matched to the Mac instance.
        SecretKeySpec secret = new SecretKeySpec(key.getBytes("UTF-8"), mac.getAlgorithm());
        mac.init(secret);
        byte[] digest = mac.doFinal(temp.toString().getBytes("UTF-8"));
        // The 20-byte HmacSHA1 digest is passed with Android's NO_WRAP flag, which asks for Base64
        // output without line breaks so it fits in one JSON field.
        return Base64Util.encode(digest, Base64.NO_WRAP);
    }

    /**
     * Joins entries as name=value pairs separated by '&' and URL-encodes only the values, as
     * UTF-8; a null map yields an empty string. Order follows the map's iteration, which is
     * unspecified for the HashMaps passed here. Example: img="a b+c" becomes img=a+b%2Bc.
     */
    private static String buildQueryString(Map<String, String> params) {
        StringBuilder sb = new StringBuilder("");
        if (params != null) {
            for (Iterator iter = params.entrySet().iterator(); iter.hasNext(); ) {
                Map.Entry entry = (Map.Entry) iter.next();
                String paramName = (String) entry.getKey();
                String paramValue = (String) entry.getValue();
                try {
                    sb.append(paramName).append('=').append(URLEncoder.encode(paramValue, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    // Java guarantees UTF-8 support, so this unencoded fallback is not expected to
                    // run.
                    sb.append(paramName).append('=').append(paramValue);
                    e.printStackTrace();
                }
                if (iter.hasNext()) {
                    sb.append('&');
                }
            }
        }
        return sb.toString();
    }

    /**
     * ocr 识别银行卡
     */
    public static void cwBankOcr(String prefixurl, String app_id, String app_secret, String data, DataCallBack dataCall) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("app_id", app_id);
        paramMap.put("app_secret", app_secret);
        paramMap.put("img", data);

        String strParam = buildQueryString(paramMap);
        // The secret travels in the form body itself; no signature is computed for the plain
        // endpoints.
        postAsync(prefixurl + "/ocr/bankcard", strParam, dataCall);
    }

    /**
     * 公有云-识别银行卡
     */
    public static void cwBankOcrWithPublicCloud(String prefixurl, String app_id, String app_secret, String data, DataCallBack dataCall) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("app_id", app_id);
        paramMap.put("app_secret", app_secret);
        paramMap.put("img", data);

        String strParam = buildQueryString(paramMap);
        // Sends the same form fields to the same path as cwBankOcr; only the caller's prefixurl
        // tells the two apart.
        postAsync(prefixurl + "/ocr/bankcard", strParam, dataCall);
    }

    /**
     * 水印防伪引擎服务
     */
    public static void cwCheckWatermark(String prefixurl, String app_id, String app_secret,
                                        String imgSrc, String strMask, DataCallBack dataCall) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("app_id", app_id);
        paramMap.put("app_secret", app_secret);
        paramMap.put("imgSrc", imgSrc);
        paramMap.put("strMask", strMask);

        String strParam = buildQueryString(paramMap);
        postAsync(prefixurl + "/tool/digitalwater/detectString", strParam, dataCall);
    }

    /**
     * 活体检测 服务端
     */
    public static void cwFaceSerLivess(String prefixurl, String app_id, String app_secret, String data, DataCallBack dataCall) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("app_id", app_id);
        paramMap.put("app_secret", app_secret);
        // Liveness data goes under the "param" field rather than "img".
        paramMap.put("param", data);

        String strParam = buildQueryString(paramMap);
        postAsync(prefixurl + "/faceliveness", strParam, dataCall);
    }

    /**
     * FaceGo 活体检测
     *
     * @param dataCall   回调
     */
    public static void cwFaceSerLivessWithFaceGo(String prefixurl, String app_id, String app_secret, String param, DataCallBack dataCall) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("app_id", app_id);
        paramMap.put("app_secret", app_secret);
        paramMap.put("param", param);

        String strParam = buildQueryString(paramMap);
        postAsync(prefixurl + "/liveness/action", strParam, dataCall);
    }

    /**
     * 公有云-FaceGo 活体检测
     *
     * @param dataCall   回调
     */
    public static void cwFaceSerLivessWithPlblicCloud(String prefixurl, String app_id, String app_secret, String param, DataCallBack dataCall) {
        // The map is Object-typed so the same map can be handed to buildSignature and then to
        // JSONObject.
        Map<String, Object> paramMap = new HashMap<>();
        String nonceStr = newNonceStr();
        paramMap.put("nonceStr", nonceStr);
        paramMap.put("appKey", app_id); //app_id
        paramMap.put("param", param);

        String sign = "";
        try {
            String path = "/ai-cloud-face/liveness/action";
            // The signed path must equal the path appended to prefixurl below, because the
            // signature covers the uri; if signing throws, sign stays empty and the request is
            // still sent.
            sign = buildSignature(app_secret, path, paramMap);    //app_secret
        } catch (Exception e) {
            e.printStackTrace();
        }
        // sign is added only after signing, so it never enters its own input, and buildSignature
        // would skip it anyway.
        paramMap.put("sign", sign);

        JSONObject jsonParam = new JSONObject(paramMap);

        // The body is the JSON text of nonceStr, appKey, param and sign; the secret is used only
        // as the HMAC key and is not sent.
        postAsyncWithPlblicCloud(prefixurl + "/ai-cloud-face/liveness/action", NBSJSONObjectInstrumentation.toString(jsonParam), dataCall);
    }

    /**
     * 证件 ocr 识别
     */
    public static void cwIDOcr(String prefixurl, String app_id, String app_secret, String data, int faceData, DataCallBack dataCall) {
        try {
            Map<String, String> paramMap = new HashMap<>();
            paramMap.put("app_id", app_id);
            paramMap.put("app_secret", app_secret);
            paramMap.put("img", data);
            // faceData is sent as its decimal text, so 1 becomes "1".
            paramMap.put("getFace", faceData + "");

            String strParam = buildQueryString(paramMap);

            postAsync(prefixurl + "/ocr", strParam, dataCall);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 公有云-证件 ocr 识别
     */
    public static void cwIDOcrWithPlblicCloud(String prefixurl, String app_id, String app_secret, String data, int faceData, DataCallBack dataCall) {
        Map<String, Object> paramMap = new HashMap<>();
        String nonceStr = newNonceStr();
        paramMap.put("appKey", app_id); //app_id
        paramMap.put("nonceStr", nonceStr);
        paramMap.put("img", data);
        paramMap.put("getFace", faceData + "");

        try {
            String path = "/ai-cloud-face/ocr";
            // The keys sort so that the signed text reads
            // appKey=…&getFace=…&img=…&nonceStr=…&uri=/ai-cloud-face/ocr.
            String sign = buildSignature(app_secret, path, paramMap);    //app_secret;
            // Unlike the liveness variant, the sign field is left out entirely when signing
            // throws.
            paramMap.put("sign", sign);
        } catch (Exception e) {
            e.printStackTrace();
        }

        JSONObject jsonParam = new JSONObject(paramMap);

        postAsyncWithPlblicCloud(prefixurl + "/ai-cloud-face/ocr", NBSJSONObjectInstrumentation.toString(jsonParam), dataCall);
    }

    /**
     * Runs the POST on a background thread and delivers the outcome on the main thread via
     * onPostExecute; AsyncTask expects execute to be called from the main thread.
     */
    public static void postAsync(final String url, String strParam, final DataCallBack callBack) {
        final String body = strParam;

        AsyncTask<String, String, String> asyncTask = new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... strings) {
                String result = null;
                try {
                    if (url.startsWith("https")) {
                        result = HttpsUrlConnectionUtil.post(url, body);
                    } else {
                        result = HttpUrlConnectionUtil.post(url, body);
                    }
                } catch (Exception e) {
                }
                // A failed post leaves result null, which makes the JSONObject constructor throw
                // in handleResponse and ends in requestFailure.
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                handleResponse(result);
            }

            protected void handleResponse(String result) {

                try {
                    JSONObject json = new JSONObject(result);
                    // optInt gives 0 when "result" is missing or not numeric, so such a reply also
                    // counts as success. Any nonzero value becomes a failure message with that
                    // code and the "info" text.
                    if (json.optInt("result") == 0) {
                        //正确结果
                        callBack.requestSucess(json);
                    } else {
                        String error = json.optString("info");
                        callBack.requestFailure("错误码:" + json.optInt("result") + " 错误信息:" + error);
                    }

                } catch (Exception e) {
                    // Reached on an unparsable or empty reply, and also if requestSucess itself
                    // throws.
                    callBack.requestFailure("网络异常,请检查网络!");
                }
            }

        };
        // doInBackground ignores this argument.
        asyncTask.execute("");
    }

    public static void postAsyncWithPlblicCloud(final String url, String strParam, final DataCallBack callBack) {
        final String body = strParam;

        // Logs the full body at debug level, including the signature and image data.
        LoggerUtil.d(logTag, "--url&params:" + url + ", " + body);
        AsyncTask<String, String, String> asyncTask = new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... strings) {
                String result = null;
                try {
                    if (url.startsWith("https")) {
                        result = HttpsUrlConnectionUtil.post(url, body);
                    } else {
                        result = HttpUrlConnectionUtil.post(url, body);
                    }
                    LoggerUtil.e(logTag, "doInBackground: " + result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                handleResponse(result);
            }

            protected void handleResponse(String result) {
                LoggerUtil.d(logTag, "--result:" + result);
                try {
                    // HttpUrlConnectionUtil returns an empty string on failure, so both null and
                    // empty mean there is no usable reply.
                    if (result == null || result.isEmpty()) {
                        callBack.requestFailure("网络异常,请检查网络!");
                        return;
                    }
                    JSONObject json = new JSONObject(result);

                    // 外层状态为 0
                    int resultCode = json.optInt("code");

                    // 内层值为 1 (0 when an error reply has no data object)
                    JSONObject data = json.optJSONObject("data");
                    int dataCode = data == null ? 0 : data.optInt("code");

                    // Example: {"code":0,"data":{"code":1}} succeeds.
                    // {"code":0,"data":{"code":2}}, or a reply without data, fails with code 0 and
                    // the outer "message".
                    if (resultCode == 0 && dataCode == 1) {
                        //正确结果
                        callBack.requestSucess(json);
                    } else {
                        String error = json.optString("message");
                        callBack.requestFailure("错误码: " + json.optInt("code") + ", 错误信息: " + error);
                    }
                } catch (Exception e) {
                    callBack.requestFailure("网络异常,请检查网络!");
                }
            }

        };
        asyncTask.execute("");
    }

    /**
     * Both methods are called on the main thread from onPostExecute, and requestSucess receives
     * the whole reply object rather than only its data part.
     */
    public interface DataCallBack {
        void requestSucess(JSONObject userjson);

        void requestFailure(String message);
    }
}
