// Stand-in for the Umeng push SDK's com.umeng.message.UmengNotificationClickHandler (not served by any
// registry). The base handling of a custom action does nothing; subclasses act on msg.custom.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {
    public void dealWithCustomAction(Context context, UMessage msg) {
    }
}
