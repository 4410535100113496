package cn.com.talvonia.servyouzhuhai.activity.certification.datevalidity.define;

import android.app.Activity;
import android.content.Context;

import cn.com.talvonia.servyouzhuhai.comon.net.bean.subbean.AliCertParamBean;
import cn.com.talvonia.servyouzhuhai.comon.net.bean.subbean.AliCertResultBean;
import cn.com.talvonia.servyouzhuhai.comon.net.bean.subbean.AliCertURLBean;

import com.app.baseframework.base.mvp.define.ICtrlBase;

/**
 * Presenter contract for the validity step, covering input checks, the Zhima URL and result
 * requests, and the final confirmation.
 */
public interface ICtrlDateValidity extends ICtrlBase {


    /**
     * Returns false when the input should not be submitted. isAgree is whether the user agreement is
     * ticked.
     */
    boolean checkInputContent(String cert_id, String cert_name, String cert_phone, String cert_expire_date, String mobile, boolean isAgree);

    void requestZhimaResult();

    void startZhimaRequest(String url);

    void requestZhimaUrlSuccess(AliCertURLBean bean);

    void requestZhimaUrlFailure(String msg);

    void requestZhimaResultSuccess(AliCertResultBean bean);

    void requestZhimaResultFailure(String msg);

    void certWithCTID(Activity activity, String ctid);

    void requestZhimaCertInfoSuccess(AliCertParamBean bean);

    void requestZhimaCertInfoFailure(String msg);

    void requestZhimaLocalSDKSuccess(boolean flag);

    void requestCertConfirmFailure(String msg);

    /**
     * endDateStr is passed alongside cert_expire_date. isVerifyBirthDay comes from the view's
     * isVerifyBirthDay.
     */
    void requestNext(Context mContext, String certName, String cert_id, String cert_phone,
                     String cert_expire_date, String cert_sex, String endDateStr, String identityType, String sourcebizcode, boolean isVerifyBirthDay);

    void startZhimaRequest(String cert_name, String cert_id, String cert_phone, String cert_expire_date, String cert_sex, String born);

}
