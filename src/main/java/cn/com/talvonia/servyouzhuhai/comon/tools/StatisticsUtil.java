/*
 * Forwards event ids to MobclickAgent.onEvent, and the one-argument form uses BaseApplication.app
 * as the context.
 */
package cn.com.talvonia.servyouzhuhai.comon.tools;

import android.content.Context;

import com.app.baseframework.base.BaseApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * Sends an analytics event.
 */
public class StatisticsUtil {

    public static void onEvent(String eventId) {
        onEvent(BaseApplication.app, eventId);
    }

    public static void onEvent(Context context, String eventId) {
        // A null context drops the event silently.
        if (context != null) {
            MobclickAgent.onEvent(context, eventId);
        }
    }
}
