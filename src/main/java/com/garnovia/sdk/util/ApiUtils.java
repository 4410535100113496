/*
 * Shapes requests and replies for ApiRequest: parameters become one JSON object body, and a reply
 * body is read into an ApiResponse's code, message and content. A JSON parse error is thrown to
 * the caller, which ApiRequest reports as code -1.
 */
package com.garnovia.sdk.util;

import android.text.TextUtils;

import com.garnovia.sdk.SdkError;
import com.garnovia.sdk.api.ApiResponse;

import org.json.JSONObject;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Request checks, JSON request bodies and parsing of the cert server's replies.
 */
public class ApiUtils {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Rejects a missing or empty parameter before anything is sent.
     */
    public static void checkParam(String name, String value) {
        if (TextUtils.isEmpty(value)) {
            // The message starts with the parameter's name; for example, "pin" is followed
            // directly by the SDK's null-parameter text.
            throw new IllegalArgumentException(name + SdkError.PARAMETER_NULL_ERROR.getMsg());
        }
    }

    /**
     * The parameters as one JSON object.
     */
    public static RequestBody toRequestBody(Map<String, String> params) {
        return RequestBody.create(JSON, new JSONObject(params).toString());
    }

    /**
     * Fills code, content and message from a reply {"code":..,"message":..,"content":..}; the content
     * may be a string or a JSON value (kept as its JSON text). A missing body is a server error.
     */
    public static void parseResponse(ApiResponse response, String body) throws Exception {
        if (TextUtils.isEmpty(body)) {
            response.setCode(SdkError.SEVER_ERROR.getErrorCode());
            response.setMessage(SdkError.SEVER_ERROR.getMsg());
            return;
        }
        JSONObject json = new JSONObject(body);
        // A missing or non-numeric code falls back to OTHER_ERROR's code, and a missing message
        // stays null.
        response.setCode(json.optInt("code", SdkError.OTHER_ERROR.getErrorCode()));
        response.setMessage(json.optString("message", null));
        Object content = json.opt("content");
        // An absent content and an explicit JSON null both give null; an object {"a":1} is kept as
        // the text {"a":1}, and a number 5 as "5".
        response.setContent(content == null || content == JSONObject.NULL ? null : content.toString());
    }

    public static void parseResult(ApiResponse response, String body) throws Exception {
        parseResponse(response, body);
    }
}
