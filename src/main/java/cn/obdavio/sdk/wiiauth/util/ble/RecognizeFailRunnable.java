/*
 * Tells the photo callback, on the main thread, that recognition produced an empty image string,
 * using the string resource while a context is still attached.
 */
package cn.obdavio.sdk.wiiauth.util.ble;

import cn.obdavio.sdk.wiiauth.R;

final class RecognizeFailRunnable implements Runnable {
    final TakePhoto takePhoto;

    RecognizeFailRunnable(TakePhoto takePhoto) {
        this.takePhoto = takePhoto;
    }

    @Override
    public final void run() {
        takePhoto.callback.onError(takePhoto.context != null ? takePhoto.context.getString(R.string.wa_take_photo_recognize_fail) : null);
    }
}
