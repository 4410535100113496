/*
 * Keeps at most one non-cancellable progress dialog on screen for the SDK. show() first closes
 * whatever dialog is current through the static dismiss(), then stores its own dialog and callback
 * registry in the static slots. dismiss() reports onDismissed(null) to the stored registry and
 * empties both slots.
 */
package cn.obdavio.sdk.wiiauth.widget.dialog.loading;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import cn.obdavio.sdk.wiiauth.widget.dialog.CallbackRegistry;

/**
 * The SDK's one loading dialog: a new one replaces the one showing.
 */
public final class LoadingDialog {
    /**
     * Shared by all instances, this holds the dialog from the last show() until dismiss() clears
     * it.
     */
    private static ProgressDialog current;
    private static CallbackRegistry currentCallbacks;

    private final Context context;
    private final CallbackRegistry callbacks;
    private String message;

    private LoadingDialog(Context context, CallbackRegistry callbacks) {
        this.context = context;
        this.callbacks = callbacks;
    }

    public static LoadingDialog create(Context context, CallbackRegistry callbacks) {
        return new LoadingDialog(context, callbacks);
    }

    public static LoadingDialog with(Context context, CallbackRegistry callbacks) {
        return new LoadingDialog(context, callbacks);
    }

    public LoadingDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public void show() {
        dismiss();
        // A finishing activity can't take a new window, so no dialog is shown here, and since
        // dismiss() ran above, none stays current.
        if (context instanceof Activity && ((Activity) context).isFinishing()) return;
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.show();
        current = dialog;
        currentCallbacks = callbacks;
        if (callbacks != null) callbacks.onShown(message);
    }

    public static void dismiss() {
        if (current == null) return;
        try {
            if (current.isShowing()) current.dismiss();
        } catch (RuntimeException ignored) {
            // the window's activity is already gone
        }
        if (currentCallbacks != null) currentCallbacks.onDismissed(null);
        current = null;
        currentCallbacks = null;
    }
}
