/*
 * Runs the liveness step of the auth flow. startCheck shows a loading dialog, runs the shared
 * safety checker asynchronously and, on success, picks one of two liveness engines from
 * SdkConfig.getLvdtType(). The "lansaTec" path registers this activity as the LivenessManager
 * listener and launches LiveStartActivity, whose outcome comes back through onPhotoTaken or
 * onFailed. The "senseTime" path binds SilentLvdtService and gets a Base64 image or an error code
 * through an AIDL listener. Both paths end in showResult or showErrorCode, empty hooks that
 * subclasses fill in, and release undoes the binding and the listener registration.
 */
package cn.obdavio.sdk.wiiauth.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;
import android.widget.Toast;

import cn.lansatec.libproject.LiveStartActivity;
import cn.obdavio.sdk.wiiauth.LvdtAidlInterface;
import cn.obdavio.sdk.wiiauth.LvdtAidlListener;
import cn.obdavio.sdk.wiiauth.R;
import cn.obdavio.sdk.wiiauth.SdkConfig;
import cn.obdavio.sdk.wiiauth.callback.PhotoCallback;
import cn.obdavio.sdk.wiiauth.senseid.SilentLvdtService;
import cn.obdavio.sdk.wiiauth.util.Logger;
import cn.obdavio.sdk.wiiauth.util.ResultReporter;
import cn.obdavio.sdk.wiiauth.util.ble.LivenessManager;
import cn.obdavio.sdk.wiiauth.util.ble.SafetyChecker;
import cn.obdavio.sdk.wiiauth.util.ble.SilentLiveness;
import cn.obdavio.sdk.wiiauth.widget.dialog.CallbackRegistry;
import cn.obdavio.sdk.wiiauth.widget.dialog.loading.LoadingDialog;

/**
 * 活体检测
 */
public abstract class BaseLvdtActivity extends BasePageActivity implements PhotoCallback {

    /**
     * Cleared when the silent-liveness service disconnects.
     */
    LvdtAidlInterface lvdtService;
    /**
     * Connection created in the "senseTime" branch; release unbinds it and then nulls it, so a
     * second release does not unbind again.
     */
    ServiceConnection lvdtConnection;

    @Override
    public void release() {
        // The null check lets release run when nothing was bound, such as on the "lansaTec" path
        // or after a failed safety check.
        if (lvdtConnection != null) {
            unbindService(lvdtConnection);
            lvdtConnection = null;
        }
        // LivenessManager is a shared singleton, so its pending main-thread messages and its
        // listener reference to this activity are cleared here; otherwise a late callback could
        // still reach this finished activity.
        LivenessManager lvdtManager = LivenessManager.getInstance();
        lvdtManager.mainHandler.removeCallbacksAndMessages(null);
        lvdtManager.listener = null;
        super.release();
    }

    @Override
    public final void onPhotoTaken(byte[] image, String liveInfo) {
        // The same bytes serve as both the full image and the avatar; liveInfo is filled on the
        // "lansaTec" path and is null on the silent path.
        showResult(image, image, liveInfo);
    }

    @Override
    public final void onFailed(int errorCode) {
        // -3 and -4 are the codes startCheck raises itself when the error limit or the 2000 ms
        // cool-down is hit; only these get an extra long toast naming the code before the fail
        // page is shown.
        if (errorCode == -4 || errorCode == -3) {
            String tips = getString(R.string.wa_lansatec_retry_too_much, Integer.valueOf(errorCode));
            Toast.makeText(this, tips, Toast.LENGTH_LONG).show();
        }
        showErrorCode(errorCode);
    }

    /**
     * 启动安全检测
     */
    public final void startCheck() {
        // The dialog stays up until one of the checker callbacks dismisses it on the main thread.
        LoadingDialog.create(this, CallbackRegistry.getInstance())
                .setMessage(getString(R.string.wa_safety_checking_init))
                .show();

        SafetyChecker checker = SafetyChecker.InstanceHolder.getInstance();
        // The callback must be set on the shared checker before runCheckAsync so that this run's
        // result reaches this activity; posting to mainHandler keeps the dialog and page work on
        // the main thread, whichever thread the checker calls from.
        checker.callback = new SafetyChecker.SafetyCheckCallback() {
            @Override
            public void onSuccess() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.dismiss();

                        BaseLvdtActivity activity = BaseLvdtActivity.this;
                        String lvdtType = SdkConfig.getLvdtType();
                        // Java's switch on a String dereferences it, so a null lvdtType throws
                        // here instead of reaching default.
                        switch (lvdtType) {
                            case "lansaTec": {
                                Logger.d("start lansaTec lvdt");
                                LivenessManager lvdtManager = LivenessManager.getInstance();
                                lvdtManager.listener = activity;
                                boolean isFront = SdkConfig.isFrontCamera();
                                // Two guards are checked in order. More than 3 recorded errors
                                // fails with -3, so errorCount 4 is rejected and 3 still launches.
                                // A start within 2000 ms of the last launch fails with -4, so a
                                // retry 1500 ms later is rejected. Each guard reports through
                                // onFailed and then drops the listener.
                                if (LivenessManager.errorCount > 3) {
                                    if (lvdtManager.listener != null) {
                                        lvdtManager.listener.onFailed(-3);
                                        lvdtManager.listener = null;
                                    }
                                } else if (System.currentTimeMillis() - LivenessManager.lastResetTime < 2000L) {
                                    if (lvdtManager.listener != null) {
                                        lvdtManager.listener.onFailed(-4);
                                        lvdtManager.listener = null;
                                    }
                                } else {
                                    // The timestamp is stored only when a launch goes ahead, so
                                    // rejected attempts do not extend the cool-down.
                                    LivenessManager.lastResetTime = System.currentTimeMillis();
                                    // The first run builds the config. Later runs only update the
                                    // camera facing and action count, and the back camera (facing
                                    // 0) gets 0 actions.
                                    if (lvdtManager.config == null) {
                                        lvdtManager.buildConfig();
                                    } else {
                                        lvdtManager.config.facing(isFront ? 1 : 0)
                                                .actionCount(isFront ? SdkConfig.getActionCount() : 0);
                                    }
                                    // The launched screen reports back through the listener set
                                    // above, reaching onPhotoTaken or onFailed.
                                    lvdtManager.config.startActivty(activity, LiveStartActivity.class);
                                }
                                break;
                            }
                            case "senseTime": {
                                Logger.d("start silent lvdt");
                                Intent intent = new Intent(activity, SilentLvdtService.class);
                                activity.lvdtConnection = new ServiceConnection() {
                                    @Override
                                    public void onServiceConnected(ComponentName name, IBinder service) {
                                        // A null interface is handled like an unknown engine type:
                                        // report 10006 with the wrong-type message and finish.
                                        LvdtAidlInterface aidl = LvdtAidlInterface.LvdtAidlInterfaceStub.asInterface(service);
                                        if (aidl == null) {
                                            ResultReporter.report("", 10006, activity.getString(R.string.wa_wrong_lvdt_type));
                                            ResultReporter.log("", 10006, activity.getString(R.string.wa_wrong_lvdt_type));
                                            activity.finish();
                                            return;
                                        }
                                        // getInstance runs first so the singleton exists before
                                        // launch is given the activity.
                                        SilentLiveness.getInstance();
                                        SilentLiveness.launch(activity);
                                        try {
                                            aidl.setListener(new LvdtAidlListener.LvdtAidlListenerStub() {
                                                @Override
                                                public void onResult(String base64) {
                                                    // The service sends the image as Base64 without line
                                                    // breaks. It is decoded on the binder thread, and
                                                    // only the UI call moves to the main thread.
                                                    final byte[] image = Base64.decode(base64, Base64.NO_WRAP);
                                                    activity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            activity.showResult(image, image, null);
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onError(final int errorCode) {
                                                    // errorCode is final so the posted Runnable can
                                                    // capture it for the main-thread call.
                                                    activity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            activity.showErrorCode(errorCode);
                                                        }
                                                    });
                                                }
                                            });
                                        } catch (RemoteException e) {
                                            // If setListener throws, the exception is only printed
                                            // and no listener is registered.
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onServiceDisconnected(ComponentName name) {
                                        // Also clears the callback on the SilentLiveness
                                        // singleton, so it no longer points into this flow.
                                        activity.lvdtService = null;
                                        SilentLiveness.getInstance().callback = null;
                                    }
                                };
                                // BIND_AUTO_CREATE: the service is created on bind if it is not
                                // already running.
                                activity.bindService(intent, activity.lvdtConnection, Context.BIND_AUTO_CREATE);

                                break;
                            }
                            default: {
                                // Any other type string reports 10006 with the wrong-type message
                                // and closes the activity.
                                ResultReporter.report("", 10006, activity.getString(R.string.wa_wrong_lvdt_type));
                                ResultReporter.log("", 10006, activity.getString(R.string.wa_wrong_lvdt_type));
                                activity.finish();
                                break;
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(final String tips) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.dismiss();
                        // The two listed tips strings keep the activity open and show the tips in
                        // a dialog. Any other failure reports code 110 with the tips and finishes
                        // without a dialog.
                        switch (tips) {
                            case "安全检测启动失败(0x17)":
                            case "安全检测启动失败(0x18)":
                                break;
                            default: {
                                ResultReporter.report("", 110, tips);
                                ResultReporter.log("", 110, tips);
                                finish();
                                return;
                            }
                        }
                        showDialog(tips, null, null, null, false, true);
                    }
                });
            }
        };
        // Runs only after the callback is in place, so no result is lost.
        checker.runCheckAsync();
    }

    /**
     * 显示错误码异常
     */
    protected void showErrorCode(int errorCode) {

    }

    /**
     * 显示结果
     *
     * @param liveInfo 活体详细信息
     */
    protected void showResult(byte[] image, byte[] avatar, String liveInfo) {

    }

    /**
     * 显示失败提示
     */
    protected void showFailTips(String failTips) {

    }

    /**
     * Like the other hooks here, this does nothing; subclasses decide what a failed or interrupted
     * capture shows.
     */
    protected void showFailPage() {

    }
}
