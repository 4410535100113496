package cn.lansatec.libproject;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import cn.lansatec.libproject.config.CwLiveConfig;
import cn.lansatec.libproject.live.CwBaseLiveFragment;
import cn.lansatec.ui.CwLiveFragment;

/**
 * Stand-in for the LansaTec liveness engine's start screen: with no licence loaded in the run's
 * config it fails the run with the engine's licence code 714 and closes; with one it hosts the
 * app's liveness screen {@link CwLiveFragment} and hands it the back key. The camera and face
 * detector are devices.
 */
public class LiveStartActivity extends FragmentActivity {
    public static final int CODE_LICENCE = 714;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CwLiveConfig config = Builder.getCwLiveConfig();
        if (TextUtils.isEmpty(config.getLicence())) {
            if (config.getFrontDetectCallback() != null) config.getFrontDetectCallback().onLivenessFail(CODE_LICENCE);
            finish();
        } else if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new CwLiveFragment()).commit();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment screen = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (screen instanceof CwBaseLiveFragment) {
            ((CwBaseLiveFragment) screen).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
