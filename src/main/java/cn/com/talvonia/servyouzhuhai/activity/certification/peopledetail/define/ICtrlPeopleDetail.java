/*
 * Controller contract for the people-detail screen: it checks typed identity fields, looks up an
 * existing certification record, and drives a multi-step external check whose success and failure
 * callbacks arrive from the model. The callback pairs have the same names as the ones
 * ModelDateValidityImp calls on its own controller, where each success receives the first element
 * of a reply's body and each failure receives a message that may be empty.
 */
package cn.com.talvonia.servyouzhuhai.activity.certification.peopledetail.define;

import android.app.Activity;
import android.content.Context;

import cn.com.talvonia.servyouzhuhai.comon.net.bean.subbean.AliCertParamBean;
import cn.com.talvonia.servyouzhuhai.comon.net.bean.subbean.AliCertResultBean;
import cn.com.talvonia.servyouzhuhai.comon.net.bean.subbean.AliCertURLBean;
import cn.com.talvonia.servyouzhuhai.comon.net.bean.subbean.ConfirmCertInfo;

import com.app.baseframework.base.mvp.define.ICtrlBase;

public interface ICtrlPeopleDetail extends ICtrlBase {

    void requestNext(Context context, String name, String id, String certIdType, String countryCode, String expireDate, String bornDate,
                     String sex, boolean isChecked);

    void certWithCTID(Activity activity, String certType);

    /**
     * Takes the same fields as requestNext except the country code and the boolean flag.
     */
    boolean checkInputContent(String certIdType, String realName, String realId, String certValidDate, String bornDate, String sex);


    void requestCertConfirm(String certNo, String certType);

    void requestCertConfirmOnly(String certNo, String certType);

    void requestCertConfirmSuccess(boolean recordFound, ConfirmCertInfo certInfo);

    void requestCertConfirmFailure(String message);

    void startZhimaRequest(String bizCode);

    /**
     * This overload takes the raw identity fields, while the other overload starts from an
     * id and name already stored.
     */
    void startZhimaRequest(String id, String name, String expireDate, String bornDate, String sex, String bizCode);

    void requestZhimaUrlSuccess(AliCertURLBean aliCertURL);

    void requestZhimaUrlFailure(String message);

    void requestZhimaCertInfoSuccess(AliCertParamBean aliCertParamBean);

    void requestZhimaCertInfoFailure(String message);

    void requestZhimaLocalSDKSuccess( boolean isSuccess);

    void requestZhimaResult();

    void requestZhimaResultSuccess(AliCertResultBean aliResultBean);

    void requestZhimaResultFailure(String message);
}
