/*
 * Decodes a base64 image sent by the web page into a bitmap, reads a code from it through
 * ScanResultManager and answers with {"result": text}. Bad JSON, bad base64 and any exception
 * thrown while decoding all end in the single error callback.
 */
package com.cn.talvonia.taxtemplatebase.webview.js.impl;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.app.baseframework.web.bean.JsErrorBean;
import com.app.baseframework.web.js.SmgNativeToXCallback;
import com.app.baseframework.web.js.define.AbsJSInterceptor;

import org.json.JSONObject;

import cn.com.talvonia.servyouzhuhai.comon.scanmanager.ScanResultManager;

/**
 * 扫描二维码：data {"base64"} 为拍照/相册取得的图片，识别其中的二维码，回传 {"result"}；识别不到时回传错误
 */
public class JSIScanCode extends AbsJSInterceptor {
    @Override
    public String doAction(Context context, String callbackId, String type, String data, SmgNativeToXCallback callback) {
        try {
            byte[] bytes = Base64.decode(new JSONObject(data).optString("base64"), Base64.DEFAULT);
            // The bitmap is built from the whole array, from offset 0 to its length; bytes that
            // form no image give a null bitmap to the recognizer.
            String text = ScanResultManager.decode(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
            JSONObject result = new JSONObject();
            result.put("result", text);
            callback.callback(callbackId, type, result.toString());
        } catch (Exception e) {
            callback.callback(callbackId, type, "", new JsErrorBean());
        }
        return "unsent";
    }

    @Override
    public String returnType() {
        return "scanCode";
    }
}
