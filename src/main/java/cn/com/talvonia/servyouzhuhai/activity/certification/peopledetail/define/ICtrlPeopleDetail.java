package cn.com.talvonia.servyouzhuhai.activity.certification.peopledetail.define;

import android.app.Activity;
import android.content.Context;

import cn.com.talvonia.servyouzhuhai.comon.net.bean.subbean.AliCertParamBean;
import cn.com.talvonia.servyouzhuhai.comon.net.bean.subbean.AliCertResultBean;
import cn.com.talvonia.servyouzhuhai.comon.net.bean.subbean.AliCertURLBean;
import cn.com.talvonia.servyouzhuhai.comon.net.bean.subbean.ConfirmCertInfo;

import com.app.baseframework.base.mvp.define.ICtrlBase;

/**
 * Controller for the people-detail step. The Success/Failure pairs are the callbacks a model
 * invokes when each request finishes.
 */
public interface ICtrlPeopleDetail extends ICtrlBase {

    void requestNext(Context context, String name, String identityType, String idNumber, String expireDate, String sex, String birthDay,
                     String mobile, boolean isChecked);

    void certWithCTID(Activity context, String url);

    boolean checkInputContent(String name, String identityType, String idNumber, String expireDate,String sex,String birthDay);


    void requestCertConfirm(String name, String identityType);

    void requestCertConfirmOnly(String name, String identityType);

    void requestCertConfirmSuccess(boolean onlyZhima, ConfirmCertInfo certInfo);

    void requestCertConfirmFailure(String message);

    void startZhimaRequest(String bizNo);

    /**
     * This overload takes the raw identity fields, while the other overload starts from an
     * existing bizNo.
     */
    void startZhimaRequest(String name, String sex, String idcard, String type, String expireDate, String birthdayStr);

    void requestZhimaUrlSuccess(AliCertURLBean aliCertURL);

    void requestZhimaUrlFailure(String message);

    void requestZhimaCertInfoSuccess(AliCertParamBean aliCertParamBean);

    void requestZhimaCertInfoFailure(String message);

    void requestZhimaLocalSDKSuccess( boolean success);

    void requestZhimaResult();

    void requestZhimaResultSuccess(AliCertResultBean aliResultBean);

    void requestZhimaResultFailure(String message);
}
