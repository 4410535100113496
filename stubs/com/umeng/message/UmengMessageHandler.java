// Stand-in for the Umeng push SDK's com.umeng.message.UmengMessageHandler (not served by any registry).
// Nothing delivers pushes here; getNotification builds the notification for a message when called.
package com.umeng.message;

import android.app.Notification;
import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {
    public Notification getNotification(Context context, UMessage msg) {
        return null;
    }
}
