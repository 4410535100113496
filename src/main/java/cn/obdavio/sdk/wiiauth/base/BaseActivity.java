/*
 * Gives every SDK screen one start order in onCreate: layout, intent extras, views, then
 * onStartFlow, which by default shows the tips page. Permission answers always come back through
 * checkPermissionsAndStart, and the dialog helpers keep at most one AlertDialog open. onDestroy
 * calls release, which drops pending handler work and the open dialog.
 */
package cn.obdavio.sdk.wiiauth.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Base of the SDK's screens: layout, data from the intent extras, views, then the flow; dialogs and
 * permission helpers; the result the screen ends with.
 */
public abstract class BaseActivity extends Activity {
    /**
     * Bound to the main looper; release removes everything posted here.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public int errorCode;
    public String failReason;
    public int resultCode;
    public String resultMessage;
    /**
     * The only dialog tracked; showing a new one dismisses this one first.
     */
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // An empty Bundle stands in for missing extras, so initData never receives null.
        initData(getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle());
        initView();
        onStartFlow();
    }

    public abstract int getLayoutId();

    public void initData(Bundle data) {
    }

    public void initView() {
    }

    /** Starts the screen's flow once the views are up. */
    protected void onStartFlow() {
        showTipsPage();
    }

    public void showTipsPage() {
    }

    /** Called again once the user has answered a permission request. */
    public void checkPermissionsAndStart() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code and the results are ignored; subclasses re-check with hasPermissions.
        checkPermissionsAndStart();
    }

    public boolean hasPermissions(String... permissions) {
        // Every permission must be granted; an empty list returns true.
        for (String permission : permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    public void release() {
        // A null token removes all pending callbacks and messages.
        mainHandler.removeCallbacksAndMessages(null);
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        dialog = null;
    }

    @Override
    protected void onDestroy() {
        release();
        super.onDestroy();
    }

    /**
     * A message dialog: title and confirm text (defaults when null), the confirm action, whether it
     * has a cancel button and whether back/outside closes it.
     */
    public void showMessageDialog(String message, String title, String confirmText,
                                  final View.OnClickListener confirmListener, boolean withCancel, boolean cancelable) {
        // Nothing is shown once the activity is finishing.
        if (isFinishing()) return;
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(confirmText != null ? confirmText : getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                // The listener gets the clicked positive button as its view.
                                if (confirmListener != null) confirmListener.onClick(((AlertDialog) d).getButton(which));
                            }
                        });
        // The cancel button has no listener and only closes the dialog.
        if (withCancel) builder.setNegativeButton(android.R.string.cancel, null);
        dialog = builder.show();
    }

    public void showDialog(String message, String title, String confirmText,
                           View.OnClickListener confirmListener, boolean withCancel, boolean cancelable) {
        // showDialog and showTipDialog only forward here, so all three behave the same.
        showMessageDialog(message, title, confirmText, confirmListener, withCancel, cancelable);
    }

    public void showTipDialog(String message, String title, String confirmText,
                              View.OnClickListener confirmListener, boolean withCancel, boolean cancelable) {
        showMessageDialog(message, title, confirmText, confirmListener, withCancel, cancelable);
    }
}
