/*
 * Collects what SwitchController.switchActivity needs to start one activity: the starting context,
 * target class, extras, request code and the closeFront flag. Each add or set method stores one
 * value and returns the same bean, so calls chain after obtain. Nothing is checked here; every
 * value is only read when the switch runs.
 */
package com.app.baseframework.util.activityswitch;

import android.content.Context;
import android.os.Bundle;

/**
 * Describes one screen switch: where from, which activity, its extras, an optional request code and
 * whether the screen that starts it closes.
 */
public class AcSwitchBean {

    /**
     * SwitchController compares against -1 to choose between startActivity and
     * startActivityForResult, so -1 cannot serve as a real request code.
     */
    public static final int NO_REQUEST_CODE = -1;

    /**
     * May stay null; switchActivity then uses the application context, which takes the new-task
     * path.
     */
    private Context context;
    private Class<?> activity;
    private Bundle bundle;
    private int requestCode = NO_REQUEST_CODE;
    /**
     * Only acts when the context is an Activity; on the new-task path it is ignored, as is the
     * request code.
     */
    private boolean closeFront;

    public static AcSwitchBean obtain() {
        return new AcSwitchBean();
    }

    public static AcSwitchBean obtain(Context context) {
        return new AcSwitchBean().addContext(context);
    }

    public AcSwitchBean addContext(Context context) {
        this.context = context;
        return this;
    }

    public AcSwitchBean addActivity(Class<?> activity) {
        this.activity = activity;
        return this;
    }

    public AcSwitchBean addBundle(Bundle bundle) {
        this.bundle = bundle;
        return this;
    }

    public AcSwitchBean addRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    /**
     * True closes the starting screen once the new one is started.
     */
    public AcSwitchBean setCloseFront(boolean closeFront) {
        this.closeFront = closeFront;
        return this;
    }

    public Context getContext() {
        return context;
    }

    public Class<?> getActivity() {
        return activity;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public boolean isCloseFront() {
        return closeFront;
    }
}
