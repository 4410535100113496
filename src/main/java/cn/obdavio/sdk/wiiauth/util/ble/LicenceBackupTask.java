/*
 * Copies WZ_cloud_walk.lic from the app's LansaTec documents folder into its Backup subfolder. The
 * manager queues this on its pool after a liveness check returns a face, which gives
 * LicenceRestoreTask a copy to use.
 */
package cn.obdavio.sdk.wiiauth.util.ble;

import android.os.Environment;

import cn.obdavio.sdk.wiiauth.AppContext;
import cn.obdavio.sdk.wiiauth.util.LicenceFileUtil;

import java.io.File;

final class LicenceBackupTask implements Runnable{
    final LivenessManager livenessManager;

    LicenceBackupTask(LivenessManager livenessManager) {
        this.livenessManager = livenessManager;
    }

    public void run() {
        LicenceFileUtil.copyFile(AppContext.SdkContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator + "LansaTec", AppContext.SdkContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator + "LansaTec" + File.separator + "Backup", "WZ_cloud_walk.lic");
    }
}
