package cn.lansatec.libproject;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import cn.lansatec.libproject.live.CwBaseLiveFragment;
import cn.lansatec.ui.CwLiveFragment;

/**
 * Stand-in for the LansaTec liveness engine's start screen, which the engine opens only once a
 * licence is loaded (see CwLiveConfig.startActivty): it hosts the app's liveness screen
 * {@link CwLiveFragment} and hands it the back key. The camera and face detector are devices.
 */
public class LiveStartActivity extends FragmentActivity {
    public static final int CODE_LICENCE = 714;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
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
