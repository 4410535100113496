/*
 * Lets a screen hand its controller the start extras and each result of a screen it started.
 */
package com.app.baseframework.base.mvp.define;

import android.content.Intent;
import android.os.Bundle;

/**
 * What every MVP controller offers its view: the start extras and the results of started screens.
 */
public interface ICtrlBase {

    void iStartParserBundle(Bundle bundle);

    void iStartParserResult(int requestCode, int resultCode, Intent data);
}
