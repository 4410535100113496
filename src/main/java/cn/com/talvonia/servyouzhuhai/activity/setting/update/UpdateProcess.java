/*
 * Offers one shared instance whose checkUpdate reads the installed version name and sends it with
 * NetMethods.doCheckUpdate through a one-off RequestBase. It answers the JSON reply on the given
 * context. A reply marked failed shows its message. A reply with hasUpdate "Y" shows a two-button
 * dialog whose confirm opens the reply's url. Any other successful reply shows an up-to-date
 * toast.
 */
package cn.com.talvonia.servyouzhuhai.activity.setting.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import cn.com.talvonia.servyouzhuhai.comon.net.NetMethods;
import cn.com.talvonia.servyouzhuhai.comon.net.request.base.RequestBase;
import cn.com.talvonia.servyouzhuhai.comon.view.TalvoniaAlertDialog;

import com.app.baseframework.util.StringUtil;

import org.json.JSONObject;

/**
 * 检查更新（"我的"页"检查更新"）：把本机版本号交给服务端比较；有新版本时提示并可打开下载地址，否则提示已是最新版本。
 */
public class UpdateProcess {

    private static UpdateProcess instance;

    /**
     * Created lazily; synchronized so that concurrent first calls still share one instance.
     */
    public static synchronized UpdateProcess getInstance() {
        if (instance == null) {
            instance = new UpdateProcess();
        }
        return instance;
    }

    public void checkUpdate(final Context context) {
        String versionName = "";
        // If the lookup throws NameNotFoundException the version stays "" and the request is still
        // sent.
        try {
            versionName = StringUtil.nullToBlank(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The anonymous RequestBase needs a final copy to capture.
        final String current = versionName;
        // The response listener is attached before startRequest runs, so the reply always has a
        // handler.
        new RequestBase() {
            @Override
            public void startRequest() {
                NetMethods.doCheckUpdate("CHECK_UPDATE", current, this);
            }
        }.setOnResponseListener(new RequestBase.OnResponseListener() {
            @Override
            public void onSuccess(String urlTag, Object entity) {
                try {
                    // entity is cast to String; a cast or JSON error lands in the catch below and
                    // is only logged, so the user sees nothing.
                    final JSONObject json = new JSONObject((String) entity);
                    if (!json.optBoolean("success")) {
                        Toast.makeText(context, json.optString("message"), Toast.LENGTH_SHORT).show();
                    } else if ("Y".equals(json.optString("hasUpdate"))) {
                        new TalvoniaAlertDialog(context, TalvoniaAlertDialog.TYPE_TWO_BUTTONS)
                                .setContent("发现新版本 V" + json.optString("version") + "，是否更新？")
                                .setConfrimText("更新")
                                .setOnTalvoniaDialogClickListener(new TalvoniaAlertDialog.OnTalvoniaDialogClick() {
                                    @Override
                                    public void onClickPositive() {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(json.optString("url")));
                                        // Needed because context may be any Context, and starting
                                        // an activity from outside an Activity requires a new
                                        // task.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(intent);
                                    }
                                }).show();
                    } else {
                        Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String urlTag, Object entity) {
                // A null entity shows as the text "null".
                Toast.makeText(context, String.valueOf(entity), Toast.LENGTH_SHORT).show();
            }
        }).startRequest();
    }
}
