/*
 * Declares the SMS-confirmation requests. In ModelSmsConfirmImp they depend on each other.
 * requestSmsConfirm sends the kind set by the last requestSmsCode. requestSaveCertInfo takes the
 * code from the last requestSmsConfirm. requestCheckCertification sends a code itself once the
 * number passes.
 */
package cn.com.talvonia.servyouzhuhai.activity.smsconfirm.define;

import cn.com.talvonia.servyouzhuhai.activity.certification.peopledetail.bean.PeopleDetailBean;
import cn.com.talvonia.servyouzhuhai.comon.net.bean.subbean.ConfirmCertInfo;

/**
 * 短信验证界面的网络请求
 */
public interface IModelSmsConfirm {

    void requestLoginCertGetSmsNew(String mobile);

    void requestSmsCode(String mobile, boolean isRegister);

    void requestSaveCertZhima(PeopleDetailBean certInfo, String type, String certToken, String code);

    void requestUpdateCertZhima(PeopleDetailBean certInfo, String type, String certToken, String code);

    void updateCertCardInfo(ConfirmCertInfo certInfo);

    void saveCertCardInfo(ConfirmCertInfo certInfo);

    void requestSmsConfirm(String mobile, String code);

    void requestSaveCertInfo(ConfirmCertInfo certInfo);

    void requestCheckCertification(String mobile);
}
