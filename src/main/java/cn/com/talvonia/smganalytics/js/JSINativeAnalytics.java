/*
 * Parses the page's data as JSON, turns the params object into a string map and reports it to
 * MobclickAgent under eventId, then answers the page through callback, with an error bean when
 * eventId is empty or anything throws.
 */
package cn.com.talvonia.smganalytics.js;

import android.content.Context;
import android.text.TextUtils;

import com.app.baseframework.web.bean.JsErrorBean;
import com.app.baseframework.web.js.SmgNativeToXCallback;
import com.app.baseframework.web.js.define.AbsJSInterceptor;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 用于支持大数据分析模块上报数据：data {"eventId","params"{}}，作为统计事件上报
 */
public class JSINativeAnalytics extends AbsJSInterceptor {
    @Override
    public String doAction(Context context, String callbackId, String type, String data, SmgNativeToXCallback callback) {
        try {
            JSONObject object = new JSONObject(data);
            String eventId = object.optString("eventId");
            if (TextUtils.isEmpty(eventId)) {
                callback.callback(callbackId, type, "", new JsErrorBean());
                return "unsent";
            }
            Map<String, String> attributes = new HashMap<>();
            JSONObject params = object.optJSONObject("params");
            if (params != null) {
                for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // optString gives text for any value, so {"count":3} is reported as count="3".
                    attributes.put(key, params.optString(key));
                }
            }
            MobclickAgent.onEvent(context, eventId, attributes);
            callback.callback(callbackId, type, "");
        } catch (Exception e) {
            callback.callback(callbackId, type, "", new JsErrorBean());
        }
        // Every path returns "unsent"; the page learns the outcome only from the callback.
        return "unsent";
    }

    @Override
    public String returnType() {
        return "nativeAnalytics";
    }
}
