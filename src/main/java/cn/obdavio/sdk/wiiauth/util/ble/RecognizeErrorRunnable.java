/*
 * Runs on the main thread to hand a failed recognition or safety wait to the photo callback, using
 * a fixed message when the exception's message is null or empty.
 */
package cn.obdavio.sdk.wiiauth.util.ble;

import android.text.TextUtils;

final class RecognizeErrorRunnable implements Runnable {
    final TakePhoto takePhoto;
    final Exception exception;

    RecognizeErrorRunnable(TakePhoto takePhoto, Exception exception) {
        this.takePhoto = takePhoto;
        this.exception = exception;
    }

    @Override
    public final void run() {
        if (takePhoto.callback != null) {
            takePhoto.callback.onError(TextUtils.isEmpty(exception.getMessage()) ? "数据解析错误，请联系相关技术人员" : exception.getMessage());
        }
    }
}
