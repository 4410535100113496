/*
 * Declares what the SMS-confirmation screen can show: one of several initial layouts (reset or
 * not, registration, phone check, certification, password, forgotten password), a countdown start
 * and finish, failure and success dialogs, and phoneCheckSuccess with the sms uuid and code.
 */
package cn.com.talvonia.servyouzhuhai.activity.smsconfirm.define;

import com.app.baseframework.base.mvp.define.IViewBase;

/**
 * 短信验证界面
 */
public interface IViewSmsConfirm extends IViewBase {

    void initView(boolean isReset);

    void initRegisterView();

    void initPhoneCheckView(String authenticationMobileValue);

    void initnCertView(boolean certified, String authenticationMobileValue);

    void initPasswordView(String authenticationPhone);

    void initForgetPasswordView();

    void startCounting();

    void finishCounting();

    void showFailureDialog(String remindmsg);

    void showCertSuccessDialog(String message);

    void showZhimaCertSuccessDialog();

    void showZhimaCertUpdateSuccessDialog();

    void phoneCheckSuccess(String smsUuid, String smsCode);
}
