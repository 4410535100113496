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
    boolean checkInputContent(String name, String id, String mobile, String inputDate, String sex, boolean isAgree);

    void requestZhimaResult();

    void startZhimaRequest(String bizCode);

    void requestZhimaUrlSuccess(AliCertURLBean bean);

    void requestZhimaUrlFailure(String msg);

    void requestZhimaResultSuccess(AliCertResultBean bean);

    void requestZhimaResultFailure(String msg);

    void certWithCTID(Activity activity, String certIdType);

    void requestZhimaCertInfoSuccess(AliCertParamBean bean);

    void requestZhimaCertInfoFailure(String msg);

    void requestZhimaLocalSDKSuccess(boolean isSuccess);

    void requestCertConfirmFailure(String msg);

    /**
     * inputDate is the expiry date. isAgree is whether the user agreement is ticked, as in
     * checkInputContent.
     */
    void requestNext(Context context, String name, String id, String certIdType,
                     String countryCode, String mobile, String inputDate, String bornDate, String sex, boolean isAgree);

    void startZhimaRequest(String id, String name, String expireDate, String bornDate, String sex, String bizCode);

}
