/*
 * Gives controllers empty defaults for both ICtrlBase inputs, so a subclass overrides only the
 * input it reads and ignores the other.
 */
package com.app.baseframework.base.mvp.imp;

import android.content.Intent;
import android.os.Bundle;

import com.app.baseframework.base.mvp.define.ICtrlBase;

/**
 * Base controller; subclasses override what they read.
 */
public class SYBaseController implements ICtrlBase {

    @Override
    public void iStartParserBundle(Bundle bundle) {
    }

    @Override
    public void iStartParserResult(int requestCode, int resultCode, Intent data) {
    }
}
