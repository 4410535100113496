/*
 * Holds how a screen should close; obtain gives a new instance, the two add methods store a value
 * and return the same object for chaining, and the getters read the values back.
 */
package com.app.baseframework.util.activityswitch;

import android.content.Intent;

/**
 * Describes how a screen closes: an optional result code and result data.
 */
public class AcFinishBean {

    /**
     * Integer.MIN_VALUE marks that no code was given, so any real code, 0 included, can still be
     * told apart from "none".
     */
    public static final int NO_RESULT_CODE = Integer.MIN_VALUE;

    private int resultCode = NO_RESULT_CODE;
    private Intent resultIntent;

    public static AcFinishBean obtain() {
        return new AcFinishBean();
    }

    public AcFinishBean addResultCode(int resultCode) {
        this.resultCode = resultCode;
        return this;
    }

    public AcFinishBean addResultIntent(Intent resultIntent) {
        this.resultIntent = resultIntent;
        return this;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Intent getResultIntent() {
        return resultIntent;
    }
}
