/*
 * Controller contract for changing the mobile number, for both the old-and-new flow and the
 * new-number-only flow.
 */
package cn.com.talvonia.servyouzhuhai.activity.modifymobile.define;

import android.os.Bundle;

import com.app.baseframework.base.mvp.define.ICtrlBase;

/**
 * Controller of the mobile-number screens: SMS codes to the old ("CODE_TYPE_OLD_MOBILE") and the new
 * ("CODE_TYPE_NEW_MOBILE") number, and the change itself.
 */
public interface ICtrlModifyMobile extends ICtrlBase {

    /**
     * onlyNew: the screen asks for the new number only.
     */
    void iStartParserBundle(boolean onlyNew, Bundle bundle);

    /**
     * The code type also serves as the request tag, which is how finishCounting knows which
     * countdown to stop.
     */
    void requestSms(String mobile, String codeType);

    void requestModifyMoble(String oldMobile, String oldCode, String newMobile, String newCode);

    void requestModifyMobleOnlyNew(String newMobile, String newCode);
}
