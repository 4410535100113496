/*
 * Declares the SMS-confirmation controller: confirming and sending codes, checking certification,
 * saving real-name data and opening the cert image picker, plus the callbacks ModelSmsConfirmImp
 * reports through. Failures of both code sending and login-cert sending go to requestSmsFailure.
 * Each real-name save or update, card or Zhima, has its own success and failure pair, and the
 * saves also receive an smxxid.
 */
package cn.com.talvonia.servyouzhuhai.activity.smsconfirm.define;

import com.app.baseframework.base.mvp.define.ICtrlBase;

/**
 * 短信验证界面的控制层：界面的操作与 Model 的回调
 */
public interface ICtrlSmsConfirm extends ICtrlBase {

    void requestConfirm(String code);

    void requestSms(String mobile);

    void openCertImagePickerActivity();

    void requestSmsFailure(String error);

    void requestSmsSuccess();

    void requestLoginCertSmsSuccess(String smsUuid);

    void requestConfirmSuccess();

    void requestConfirmFailure(String error);

    void requestSaveCertInfo();

    void requestSaveCertInfoSuccess();

    void requestSaveCertInfoFailure(String error);

    void requestCheckCertification(String mobile);

    void iCheckCertificationeFailure(String error);

    void requestSaveCertInfoZhimaSuccess(String smxxid);

    void requestSaveCertInfoZhimaFailure(String error);

    void requestUpdateCertInfoZhimaSuccess();

    void requestUpdateCertInfoZhimaFailure(String error);

    void requestSaveCertCardSuccess(String smxxid);

    void requestSaveCertCardFailure(String error);

    void requestUpdateCertCardSuccess();

    void requestUpdateCertCardFailure(String error);
}
