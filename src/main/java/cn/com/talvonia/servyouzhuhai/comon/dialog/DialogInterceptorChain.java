/*
 * Holds a fixed-order list of dialog steps and a cursor into it. start() resets the cursor and
 * runs the first eligible step. Each step's onFinish comes back here, where its dialog is closed
 * and the chain either advances or stops. A step that finishes inside its own onStart re-enters
 * next() immediately, so consecutive quick steps unwind as nested calls.
 */
package cn.com.talvonia.servyouzhuhai.comon.dialog;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import cn.com.talvonia.servyouzhuhai.comon.dialog.define.IDialogInterceptor;
import cn.com.talvonia.servyouzhuhai.comon.dialog.define.IDialogInterceptorListener;
import cn.com.talvonia.servyouzhuhai.comon.dialog.interceptor.DialogInterceptorConfirmTaxpayer;
import cn.com.talvonia.servyouzhuhai.comon.dialog.interceptor.DialogInterceptorDateValidity;
import cn.com.talvonia.servyouzhuhai.comon.dialog.interceptor.DialogInterceptorQueryDeviceId;
import cn.com.talvonia.servyouzhuhai.comon.dialog.interceptor.DialogInterceptorUpdateRealName;
import cn.com.talvonia.servyouzhuhai.comon.dialog.interceptor.DialogInterceptorUserInfoFill;
import cn.com.talvonia.servyouzhuhai.comon.dialog.interceptor.DialogInterceptorVATDeclare;
import cn.com.talvonia.servyouzhuhai.comon.user.UserInfoManager;

/**
 * Runs the dialog interceptors one after another once a user is logged in: device check, real-name
 * update, certificate validity, taxpayer confirmation, VAT declaration reminder, user-info completion. Each starts when the
 * one before ends with onFinish(true); onFinish(false) (the user was sent elsewhere) ends the chain.
 * Interceptors that need a login are skipped while nobody is logged in.
 * <p>
 * Entry point: {@code new DialogInterceptorChain(activity).start()} (the launcher calls it when it starts and
 * after each login).
 */
public class DialogInterceptorChain implements IDialogInterceptorListener {

    private final List<IDialogInterceptor> interceptors = new ArrayList<>();
    /**
     * -1 means no step has started yet. A value of size() or more means the chain is over.
     */
    private int index = -1;

    public DialogInterceptorChain(Activity activity) {
        interceptors.add(new DialogInterceptorQueryDeviceId(activity));
        interceptors.add(new DialogInterceptorUpdateRealName(activity));
        interceptors.add(new DialogInterceptorDateValidity(activity));
        interceptors.add(new DialogInterceptorConfirmTaxpayer(activity));
        interceptors.add(new DialogInterceptorVATDeclare(activity));
        interceptors.add(new DialogInterceptorUserInfoFill(activity));
    }

    public void start() {
        // Resetting the cursor lets the same chain run again from its first step.
        index = -1;
        next();
    }

    public IDialogInterceptor getCurrent() {
        // Returns null before start, after the last step and after a stop.
        return index >= 0 && index < interceptors.size() ? interceptors.get(index) : null;
    }

    private void next() {
        index++;
        // Steps that need a login are passed over while logged out. The cursor stops on the first
        // step that runs, or at size() when none is left.
        while (index < interceptors.size()) {
            IDialogInterceptor interceptor = interceptors.get(index);
            if (!interceptor.isNeedLogin() || UserInfoManager.getInstance().onGetLoginStatus()) {
                // The listener is set just before onStart so that the step's finish reaches this
                // chain.
                interceptor.setIDialogInterceptorListener(this);
                interceptor.onStart();
                return;
            }
            index++;
        }
    }

    @Override
    public void onFinish(boolean isOnlyDismissDialog) {
        IDialogInterceptor current = getCurrent();
        if (current != null) {
            // The finishing step's dialog is closed before the next step can show its own.
            current.onDismissDialog();
        }
        if (isOnlyDismissDialog) {
            next();
        } else {
            // Moving the cursor past the end stops the chain. getCurrent() then returns null, and
            // later calls run no step.
            index = interceptors.size();
        }
    }
}
