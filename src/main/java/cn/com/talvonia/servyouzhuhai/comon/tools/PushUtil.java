/*
 * Connects the Umeng push callbacks to the app: it builds the system notification for an incoming
 * message, registers the user with SMGPushManager once a device token arrives, and turns the
 * custom payload of a tapped notification into an activity launch. Registration and unregistration
 * both derive an alias from the logged-in role's username and, when a company is selected, that
 * company's id, read from UserInfoManager at call time. Because of that, unRegister must run while
 * the same role and company are still selected as when registerPush ran, or a different alias is
 * removed.
 */
package cn.com.talvonia.servyouzhuhai.comon.tools;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import cn.com.talvonia.servyouzhuhai.activity.message.MessageActivity;
import cn.com.talvonia.servyouzhuhai.activity.web.TaxWebActivity;
import cn.com.talvonia.servyouzhuhai.comon.user.UserInfoManager;
import cn.com.talvonia.servyouzhuhai.comon.user.bean.IRole;
import cn.com.talvonia.servyouzhuhai.comon.user.bean.TaxCompanyBean;
import cn.com.talvonia.smgpush.ISMGPushRegisterCallBack;
import cn.com.talvonia.smgpush.SMGPushManager;

import com.app.baseframework.base.BaseApplication;
import com.app.baseframework.util.LogUtil;
import com.example.servyouappzhuhai.R;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public class PushUtil {

    /**
     * On Android 8.0 (API 26) and above a notification must name a channel, so the "push" channel
     * is created before the builder; creating a channel whose id already exists does not add a
     * second one. Older versions use the builder without a channel.
     */
    public static final UmengMessageHandler MESSAGE_HANDLER = new UmengMessageHandler() {
        @Override
        public Notification getNotification(Context context, UMessage msg) {
            Notification.Builder builder = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("push", "消息推送", NotificationManager.IMPORTANCE_DEFAULT);
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(channel);
                builder = new Notification.Builder(context, "push");
            } else {
                builder = new Notification.Builder(context);
            }
            // Auto-cancel removes the notification from the shade once the user taps it.
            builder.setContentTitle(msg.title).setContentText(msg.text).setSmallIcon(R.drawable.umeng_push_notification_default_large_icon).setTicker(msg.ticker).setAutoCancel(true);
            return builder.build();
        }
    };

    /**
     * When the push service hands over a device token, the token itself is not used here; the
     * alias is registered against the application context instead. Registration failures are
     * ignored.
     */
    public static final ISMGPushRegisterCallBack REGISTER_CALLBACK = new ISMGPushRegisterCallBack() {
        @Override
        public void iSuccess(@NotNull String deviceToken) {
            PushUtil.registerPush(BaseApplication.app);
        }

        @Override
        public void iFailure(@Nullable String errCode, @Nullable String message) {
        }
    };

    /**
     * The default custom-action handling runs first, then the message's custom string is parsed
     * and routed by dealWithCustomAction.
     */
    public static final UmengNotificationClickHandler NOTIFICATION_CLICK_HANDLER = new UmengNotificationClickHandler() {
        @Override
        public void dealWithCustomAction(Context context, UMessage msg) {
            super.dealWithCustomAction(context, msg);
            PushUtil.dealWithCustomAction(context, msg.custom);
        }
    };

    /**
     * 按当前角色和所选企业构造别名并注册推送
     */
    public static void registerPush(Context context) {
        // Without a valid login state nothing is registered; past this check the role is expected
        // to be non-null because its username is read without a guard.
        if (!UserInfoManager.getInstance().onGetCertStatus()) {
            return; // 未登录
        }
        //构造别名
        IRole role = UserInfoManager.getInstance().onGetRole();
        TaxCompanyBean taxCompanyBean = UserInfoManager.getInstance().onGetSelectedCompany();
        String alias;
        // Example: company id 123 and username abc give the alias 10_123_abc; with no selected
        // company the alias is 00_abc.
        if (taxCompanyBean != null) {
            alias = "10_" + taxCompanyBean.getCompanyId() + "_" + role.getUsername();
        } else {
            alias = "00_" + role.getUsername();
        }
        // The result callback only logs success or failure; there is no retry.
        SMGPushManager.INSTANCE.registerPush(context, alias, new ISMGPushRegisterCallBack() {
            @Override
            public void iSuccess(@NotNull String deviceToken) {
                LogUtil.d("Push", "推送注册成功！");
            }

            @Override
            public void iFailure(@Nullable String errCode, @Nullable String message) {
                LogUtil.d("Push", "推送注册失败！");
            }
        });
    }

    /**
     * 按当前角色和所选企业构造别名并注销推送
     */
    public static void unRegister(Context context) {
        //构造别名
        IRole role = UserInfoManager.getInstance().onGetRole();
        if (role == null) {
            return; // 无登录角色：没有注册过别名
        }
        TaxCompanyBean taxCompanyBean = UserInfoManager.getInstance().onGetSelectedCompany();
        String alias;
        // Must build the alias exactly as registerPush does, otherwise the registered alias stays
        // active.
        if (taxCompanyBean != null) {
            alias = "10_" + taxCompanyBean.getCompanyId() + "_" + role.getUsername();
        } else {
            alias = "00_" + role.getUsername();
        }
        SMGPushManager.INSTANCE.unRegisterPush(context, alias);
    }

    /**
     * 处理收到的push自定义参数：custom参数内容
     */
    private static void dealWithCustomAction(Context context, String customAction) {
        // Expects a JSON object such as {"type":"url","data":"..."}. An empty string returns
        // early, malformed JSON is only printed by the catch below, and types other than tx and
        // url are ignored.
        if (TextUtils.isEmpty(customAction)) return; // 空白
        try {
            JSONObject customJson = new JSONObject(customAction);
            String actionType = customJson.optString("type", "");
            switch (actionType) {
                case "tx":
                    // tx opens MessageActivity with the raw data string as the "data" extra, which
                    // is an empty string when the field is absent.
                    Intent intent = new Intent();
                    intent.putExtra("data", customJson.optString("data", ""));
                    intent.setClass(context, MessageActivity.class);
                    // The context here may not be an Activity, and starting an activity from a
                    // non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    break;
                case "url":
                    // A url message with missing or empty data is dropped before any activity
                    // starts; otherwise TaxWebActivity receives the address under the "url" key.
                    if (TextUtils.isEmpty(customJson.optString("data", null)))
                        return;
                    Bundle bundle = new Bundle();
                    bundle.putString("url", customJson.optString("data"));
                    intent = new Intent();
                    intent.putExtras(bundle);
                    intent.setClass(context, TaxWebActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
