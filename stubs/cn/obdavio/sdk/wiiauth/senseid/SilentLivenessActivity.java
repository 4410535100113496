package cn.obdavio.sdk.wiiauth.senseid;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;

import java.io.File;

import cn.obdavio.sdk.wiiauth.util.ble.SilentLiveness;

/**
 * Stand-in for the SenseTime silent-liveness camera screen. Without the licence file the SDK saved
 * (Documents/SenseTime/SenseID_Liveness.lic) it fails with the engine's licence code 714; with it,
 * it waits for a face the stand-in cannot capture, so it ends only when the user backs out (711).
 */
public class SilentLivenessActivity extends Activity {
    static final int CODE_LICENCE = 714;
    static final int CODE_CANCEL = 711;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File licence = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "SenseTime" + File.separator + "SenseID_Liveness.lic");
        if (!licence.isFile()) end(CODE_LICENCE);
    }

    @Override
    public void onBackPressed() {
        end(CODE_CANCEL);
    }

    private void end(int code) {
        if (SilentLvdtService.listener != null) {
            try {
                SilentLvdtService.listener.onError(code);
            } catch (RemoteException ignored) {
                // the screen that asked is gone
            }
        }
        SilentLiveness.getInstance().finishWithResult(this, code);
    }
}
