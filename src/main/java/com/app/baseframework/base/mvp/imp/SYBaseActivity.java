/*
 * Base screen for the MVP pattern. On create it lets PluginHandler set the layout and bind
 * annotated view fields, then it serves controller requests through the IViewBase methods. A
 * main-thread Handler forwards its messages to the subclass's handleMsg. onDestroy empties that
 * Handler's queue and dismisses the loading window, so no queued work reaches a destroyed screen.
 */
package com.app.baseframework.base.mvp.imp;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;

import com.app.baseframework.base.mvp.define.IViewBase;
import com.app.baseframework.base.plugin.PluginHandler;
import com.app.baseframework.util.activityswitch.AcFinishBean;
import com.app.baseframework.util.activityswitch.AcSwitchBean;
import com.app.baseframework.util.activityswitch.SwitchController;
import com.app.baseframework.util.activitytransition.TransitionHandler;
import com.app.baseframework.view.popupwindow.LoadingWindow;
import com.app.baseframework.view.toast.ToastTools;

/**
 * Base MVP screen: sets the {@code @ActivityFinder} layout and binds {@code @ViewFinder} fields on
 * create, and offers the {@link IViewBase} jobs (loading window, toast, dialog, screen switching).
 * Messages sent to {@link #mHandler} arrive in {@link #handleMsg(Message)} on the main thread.
 */
public abstract class SYBaseActivity extends AppCompatActivity implements IViewBase {

    /**
     * Bound to the main looper, so posts from any thread run on the UI thread. As an inner class
     * it refers to this screen until its queue is emptied in onDestroy.
     */
    protected final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            handleMsg(msg);
        }
    };

    private LoadingWindow mLoadingWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so a subclass that calls super.onCreate first finds its
        // layout set and its @ViewFinder fields bound on return.
        PluginHandler.inject(this);
    }

    public abstract void handleMsg(Message msg);

    /**
     * The finish that the screen's default close action uses; this base keeps none.
     */
    public void setDefaultCloseAction(AcFinishBean bean) {
    }

    @Override
    public void iShowLoading(boolean isShow) {
        if (isShow) {
            // Created once on first show and reused after; hiding before any show does nothing.
            if (mLoadingWindow == null) {
                mLoadingWindow = new LoadingWindow(this);
            }
            mLoadingWindow.onShow();
        } else if (mLoadingWindow != null) {
            mLoadingWindow.dismiss();
        }
    }

    @Override
    public void iShowToast(String msg) {
        ToastTools.showToast(msg);
    }

    @Override
    public void iShowToast(int resId) {
        ToastTools.showToast(resId);
    }

    @Override
    public void iShowDialog(Object msg) {
        if (!isFinishing()) {
            // The finishing check keeps the dialog off a screen that is going away; String.valueOf
            // turns a null message into the text null.
            new AlertDialog.Builder(this).setMessage(String.valueOf(msg))
                    .setPositiveButton(android.R.string.ok, null).show();
        }
    }

    @Override
    public void openActivity(AcSwitchBean bean) {
        SwitchController.switchActivity(bean.addContext(this));
    }

    /**
     * Sets the bean's result (when it has a result code) and closes the screen with the default exit
     * animation.
     */
    @Override
    public void finishActivity(AcFinishBean bean) {
        // With NO_RESULT_CODE the screen's result is left as it was.
        if (bean.getResultCode() != AcFinishBean.NO_RESULT_CODE) {
            setResult(bean.getResultCode(), bean.getResultIntent());
        }
        TransitionHandler.obtain().setupExitDefaultAnimation(this);
    }

    @Override
    protected void onDestroy() {
        if (mLoadingWindow != null) {
            mLoadingWindow.dismiss();
        }
        // A null token removes every pending message and Runnable, so nothing queued before
        // destroy reaches handleMsg afterwards.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
