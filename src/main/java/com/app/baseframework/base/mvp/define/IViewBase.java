/*
 * Lists what a controller may ask its screen: loading on or off, a toast or dialog message,
 * opening another screen and closing this one.
 */
package com.app.baseframework.base.mvp.define;

import com.app.baseframework.util.activityswitch.AcFinishBean;
import com.app.baseframework.util.activityswitch.AcSwitchBean;

/**
 * What every MVP view (screen) offers its controller.
 */
public interface IViewBase {

    void iShowLoading(boolean isShow);

    void iShowToast(String msg);

    void iShowToast(int resId);

    void iShowDialog(Object msg);

    void openActivity(AcSwitchBean bean);

    void finishActivity(AcFinishBean bean);
}
