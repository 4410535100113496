/*
 * Delivers the combined outcome on the main thread: the Base64 face image reaches the callback
 * only when the safety check returned code 0.
 */
package cn.obdavio.sdk.wiiauth.util.ble;

import android.app.Activity;

import cn.obdavio.sdk.wiiauth.util.ResultReporter;
import cn.obdavio.sdk.wiiauth.util.WiiAuthException;
import cn.obdavio.sdk.wiiauth.widget.dialog.loading.LoadingDialog;

final class RecognizeResultRunnable implements Runnable {
    final TakePhoto takePhoto;
    final WiiAuthException result;
    final String text;

    RecognizeResultRunnable(TakePhoto takePhoto, WiiAuthException result, String text) {
        this.takePhoto = takePhoto;
        this.result = result;
        this.text = text;
    }

    @Override
    public final void run() {
        // A null result takes the failure branch and is reported with code 10003 and no message;
        // once release has cleared the context, that branch does nothing.
        if (result != null && result.code == 0) {
            if (takePhoto.callback != null) {
                takePhoto.callback.onRecognized(text);
            }
        } else {
            if (takePhoto.context != null) {
                LoadingDialog.dismiss();
                ResultReporter.report(null, result != null ? result.code : 10003, result != null ? result.getMessage() : null);
                ((Activity) takePhoto.context).finish();
            }
        }
    }
}
