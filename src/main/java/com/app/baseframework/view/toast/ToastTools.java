/*
 * Shows short toasts from any thread by reposting to the main looper when needed; the int overload
 * resolves the string resource first and then takes the same path.
 */
package com.app.baseframework.view.toast;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.app.baseframework.base.BaseApplication;

/**
 * Short toasts on the application context, shown on the main thread from any thread.
 */
public class ToastTools {

    /**
     * Bound to the main looper once, so a post from any background thread runs on the UI thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void showToast(final String msg) {
        // Off the main thread the call reposts itself and returns; the reposted call then passes
        // this check and shows the toast.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    showToast(msg);
                }
            });
            return;
        }
        Toast.makeText(BaseApplication.app, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(int resId) {
        showToast(BaseApplication.app.getString(resId));
    }
}
