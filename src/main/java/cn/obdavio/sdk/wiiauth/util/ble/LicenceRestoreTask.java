/*
 * Copies WZ_cloud_walk.lic back from the Backup subfolder into the LansaTec documents folder; the
 * manager queues it when liveness fails with code 714.
 */
package cn.obdavio.sdk.wiiauth.util.ble;

import android.os.Environment;

import cn.obdavio.sdk.wiiauth.AppContext;
import cn.obdavio.sdk.wiiauth.util.LicenceFileUtil;

import java.io.File;

final class LicenceRestoreTask implements Runnable {

    final LivenessManager livenessManager;

    LicenceRestoreTask(LivenessManager livenessManager) {
        this.livenessManager = livenessManager;
    }

    public void run() {
        // The restored file is read and applied only when the copy reports success and a config
        // exists; otherwise config is left untouched.
        if (LicenceFileUtil.copyFile(AppContext.SdkContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator + "LansaTec" + File.separator + "Backup", AppContext.SdkContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator + "LansaTec", "WZ_cloud_walk.lic") && livenessManager.config != null) {
            String licence = LicenceFileUtil.readFile(AppContext.SdkContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator + "LansaTec" + File.separator + "WZ_cloud_walk.lic");
            livenessManager.config.licence(licence);
        }
    }
}
