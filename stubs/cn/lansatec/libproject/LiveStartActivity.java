package cn.lansatec.libproject;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import cn.lansatec.libproject.callback.FrontDetectCallback;
import cn.lansatec.libproject.config.CwLiveConfig;

/**
 * Stand-in for the LansaTec liveness engine's camera screen. With no licence it fails at once with
 * the engine's licence code 714; with one it waits for a face the stand-in cannot capture, so the
 * run ends only when the user backs out (cancel).
 */
public class LiveStartActivity extends Activity {
    public static final int CODE_LICENCE = 714;
    public static final int CODE_CANCEL = 711;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CwLiveConfig config = Builder.getCwLiveConfig();
        if (config == null || TextUtils.isEmpty(config.getLicence())) {
            FrontDetectCallback callback = config != null ? config.getFrontDetectCallback() : null;
            if (callback != null) callback.onLivenessFail(CODE_LICENCE);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        CwLiveConfig config = Builder.getCwLiveConfig();
        if (config != null && config.getFrontDetectCallback() != null) {
            config.getFrontDetectCallback().onLivenessCancel(CODE_CANCEL);
        }
        super.onBackPressed();
    }
}
