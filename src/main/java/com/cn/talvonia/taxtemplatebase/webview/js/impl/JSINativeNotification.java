/*
 * Shows a toast or a modal dialog chosen by the page. Toasts reply at once, while dialogs reply
 * only when a button is pressed.
 */
package com.cn.talvonia.taxtemplatebase.webview.js.impl;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.app.baseframework.web.bean.JsErrorBean;
import com.app.baseframework.web.js.SmgNativeToXCallback;
import com.app.baseframework.web.js.define.AbsJSInterceptor;

import org.json.JSONObject;

/**
 * 对原生提供一些与用户交互的接口：data {"type":"toast"|"alert"|"confirm","title","message","okText","cancelText"}；对话框回传 {"index":"1"确定/"0"取消}
 */
public class JSINativeNotification extends AbsJSInterceptor {
    @Override
    public String doAction(Context context, final String callbackId, final String type, String data, final SmgNativeToXCallback callback) {
        try {
            JSONObject object = new JSONObject(data);
            // A missing type defaults to toast. Any kind other than toast or confirm, alert
            // included, gets a single OK button.
            String kind = object.optString("type", "toast");
            String message = object.optString("message");
            if ("toast".equals(kind)) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                callback.callback(callbackId, type, "");
                return "unsent";
            }
            // setCancelable(false) blocks back presses and outside taps. Every dialog therefore
            // ends through a button, and the page always gets an index reply.
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle(object.optString("title"))
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(object.optString("okText", "确定"), new DialogInterface.OnClickListener() {
                        // Runs later on the UI thread, after doAction has returned, which is why
                        // the captured parameters are declared final.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.callback(callbackId, type, "{\"index\":\"1\"}");
                        }
                    });
            // Only confirm adds the cancel button, which replies with index 0.
            if ("confirm".equals(kind)) {
                builder.setNegativeButton(object.optString("cancelText", "取消"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.callback(callbackId, type, "{\"index\":\"0\"}");
                    }
                });
            }
            // A dialog needs an Activity context. With any other context, show throws and the
            // catch sends an error reply instead.
            builder.show();
        } catch (Exception e) {
            callback.callback(callbackId, type, "", new JsErrorBean());
        }
        return "unsent";
    }

    @Override
    public String returnType() {
        return "nativeNotification";
    }
}
