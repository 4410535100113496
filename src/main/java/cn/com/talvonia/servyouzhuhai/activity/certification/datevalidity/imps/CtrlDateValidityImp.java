/*
 * Drives the certificate-validity step of identity verification: it gathers name, ID number,
 * certificate expiry, birth date, sex and mobile, runs either a CTID certification or the Zhima
 * flow through the model, and on success opens the SMS confirmation screen. The identity fields
 * are filled by requestNext or either startZhimaRequest overload, topped up from the view in
 * checkData, and reused by later callbacks. In the Zhima chain, the model's cert-info callback
 * stores aliParams and requests the invoke URL, whose callback shows the dialog. The outcome then
 * arrives through requestZhimaResultSuccess, either from the model or from the local SDK via
 * requestZhimaLocalSDKSuccess.
 */
package cn.com.talvonia.servyouzhuhai.activity.certification.datevalidity.imps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.com.talvonia.servyouzhuhai.activity.certification.bean.CertCTIDResultBean;
import cn.com.talvonia.servyouzhuhai.activity.certification.datevalidity.define.ICtrlDateValidity;
import cn.com.talvonia.servyouzhuhai.activity.certification.datevalidity.define.IModelDateValidity;
import cn.com.talvonia.servyouzhuhai.activity.certification.datevalidity.define.IViewDateValidity;
import cn.com.talvonia.servyouzhuhai.activity.certification.peopledetail.bean.PeopleDetailBean;
import cn.com.talvonia.servyouzhuhai.activity.smsconfirm.imps.SmsConfirmActivity;
import cn.com.talvonia.servyouzhuhai.comon.certification.CTIDCertUtil;
import cn.com.talvonia.servyouzhuhai.comon.net.bean.subbean.AliCertParamBean;
import cn.com.talvonia.servyouzhuhai.comon.net.bean.subbean.AliCertResultBean;
import cn.com.talvonia.servyouzhuhai.comon.net.bean.subbean.AliCertURLBean;
import cn.com.talvonia.servyouzhuhai.comon.tools.CertificateUtil;
import cn.com.talvonia.servyouzhuhai.comon.user.UserInfoManager;

import com.app.baseframework.base.mvp.imp.SYBaseController;
import com.app.baseframework.util.DateUtil;
import com.app.baseframework.util.StringUtil;
import com.app.baseframework.util.activityswitch.AcFinishBean;
import com.app.baseframework.util.activityswitch.AcSwitchBean;
import com.app.baseframework.view.toast.ToastTools;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;

public class CtrlDateValidityImp extends SYBaseController implements ICtrlDateValidity {

  /**
   * Held weakly so the controller does not keep a closed screen alive; the callbacks that check it
   * return early once it is cleared.
   */
  private WeakReference<IViewDateValidity> mView;
  private IModelDateValidity mModel;

  private String id;
  private String sex;
  private String name;
  private String mobile;
  private String expireDate;
  private String certIdType;

  /**
   * Set by a successful CTID certification; while non-empty, requestNext for a CTID certificate
   * type goes straight to the SMS screen.
   */
  private String certTokenCTID;
  private String countryCode;
  /**
   * Starts empty and is replaced in startZhimaRequest; it is later passed to the URL request and
   * to the dialog.
   */
  private String bizCode = "";
  private String bornDate;
  private String zjyxqzDate;
  private String csrqDate;

  /**
   * Stored by requestZhimaCertInfoSuccess; its bizNo is read by requestZhimaUrlSuccess and
   * requestZhimaLocalSDKSuccess, so it must be set before either runs.
   */
  private AliCertParamBean aliParams;
  /**
   * Stored only when a result has passed "true"; while non-null, requestNext skips certification
   * and opens the SMS screen with a null token.
   */
  private AliCertResultBean result;

  public CtrlDateValidityImp(IViewDateValidity iViewDateValidity) {
    mView = new WeakReference<>(iViewDateValidity);
    mModel = new ModelDateValidityImp(this);
  }

  @Override
  public void iStartParserBundle(Bundle bundle) {
    super.iStartParserBundle(bundle);
    // With a null bundle both dates keep their previous values (null on first use), and initView
    // is still called with them.
    if (bundle != null) {
      zjyxqzDate = bundle.getString("ACTIVITY_INTENT_TRANS_FIRST");
      csrqDate = bundle.getString("ACTIVITY_INTENT_TRANS_SECOND");
    }
    mView.get().initView(zjyxqzDate, csrqDate);
  }

  @Override
  public void iStartParserResult(int reqCode, int resultCode, Intent data) {
    super.iStartParserResult(reqCode, resultCode, data);
    // Request code 1 is the code openSmsActivity uses, so an 0xff result from the SMS screen
    // closes this screen with 0xff too; a 10003 result closes it the same way whatever the request
    // code.
    if (reqCode == 1 && resultCode == 0xff) {
      if ((mView == null) || (mView.get() == null)) {
        return;
      }
      mView.get().finishActivity(AcFinishBean.obtain().addResultCode(0xff));
    } else if (resultCode == 10003) {
      if ((mView == null) || (mView.get() == null)) {
        return;
      }
      mView.get().finishActivity(AcFinishBean.obtain().addResultCode(0xff));
    }
  }

  /**
   * 检测视图的参数，并且实例化
   *
   * @return true数据可用、false数据不可用
   */
  private boolean checkData() {
    // Only fields that are still empty are read from the view, so values stored by requestNext or
    // startZhimaRequest take precedence over the view.
    if ((mView != null) && (mView.get() != null)) {
      if (StringUtil.isEmpty(name)) {
        name = mView.get().getViewData(IViewDateValidity.TAG_NAME);
      }
      if (StringUtil.isEmpty(id)) {
        id = mView.get().getViewData(IViewDateValidity.TAG_ID);
      }
      if (StringUtil.isEmpty(mobile)) {
        mobile = mView.get().getViewData(IViewDateValidity.TAG_MOBILE);
      }
      if (StringUtil.isEmpty(expireDate)) {
        expireDate = mView.get().getViewData(IViewDateValidity.TAG_EXPIRE);
      }
      if (StringUtil.isEmpty(bornDate)) {
        bornDate = mView.get().getViewData(IViewDateValidity.TAG_BORN);
      }
      if (StringUtil.isEmpty(sex)) {
        sex = mView.get().getViewData(IViewDateValidity.TAG_SEX);
      }
    }

    // The birth date is required only when the view reports isVerifyBirthDay; the mobile is
    // fetched but is not part of this check.
    return (!StringUtil.isEmpty(name)
      && !StringUtil.isEmpty(id)
      && !StringUtil.isEmpty(expireDate)
      && !(mView.get().isVerifyBirthDay() && StringUtil.isEmpty(bornDate))
      && !StringUtil.isEmpty(sex));
  }

  @Override
  public void certWithCTID(Activity activity, String certIdType) {
    // Uses the identity fields stored earlier, the certIdType argument rather than the field, and
    // an empty mobile; on success the token is kept, editing is re-enabled and the SMS screen
    // opens.
    new CTIDCertUtil(activity, UserInfoManager.getInstance().onGetTCG()).startCert(true,
      new PeopleDetailBean(name, id, certIdType, expireDate, bornDate, sex, ""),
      new CTIDCertUtil.CTIDCertListener() {
        @Override
        public void certSuccess(String certToken, CertCTIDResultBean result) {
          certTokenCTID = certToken;
          mView.get().showEditTextsEnnable();
          openSmsActivity(certTokenCTID);
        }
      });
  }

  @Override
  public void requestNext(Context context, String name, String id, String certIdType,
    String countryCode, String mobile, String inputDate, String bornDate, String sex,
    boolean isAgree) {
    // The order matters: a kept CTID token is reused first, then a passed Zhima result, and only
    // then are the inputs stored and a new certification started. This method does not call
    // checkInputContent itself.
    if (CertificateUtil.isCertTypeWithCTID(certIdType) && !StringUtil.isEmpty(certTokenCTID)) {
      openSmsActivity(certTokenCTID);
      return;
    }

    if (null != result) {
      openSmsActivity(null);
      return;
    }

    this.name = name;
    this.id = id;
    this.certIdType = certIdType;
    this.countryCode = countryCode;
    this.mobile = mobile;
    this.expireDate = inputDate;
    this.bornDate = bornDate;
    this.sex = sex;

    mView.get().startCert();
  }

  @Override
  public boolean checkInputContent(String name, String id, String mobile, String inputDate,
    String sex, boolean isAgree) {
    if (StringUtil.isEmpty(name)) {
      ToastTools.showToast("请输入用户名");
      return false;
    }
    if (StringUtil.isEmpty(id)) {
      ToastTools.showToast("请输入有效的身份证号码");
      return false;
    }
    // The mobile check is length only: exactly 11 characters. For example, a 10-character number
    // is rejected, and no digit check is made.
    if (StringUtil.isEmpty(mobile) || mobile.length() != 11) {
      ToastTools.showToast("请输入有效的手机号码");
      return false;
    }

    try {
      if (StringUtil.isEmpty(inputDate)) {
        ToastTools.showToast("请选择有效期");
        return false;
      }
      // The expiry date must not be earlier than the current time. A date that cannot be parsed is
      // caught below and returns false without any toast.
      long date = DateUtil.getDateByDateFormat(inputDate).getTime();
      if (date < System.currentTimeMillis()) {
        ToastTools.showToast("请选择正确的证件有效期止");
        return false;
      }
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }

    if (StringUtil.isEmpty(sex)) {
      ToastTools.showToast("请选择性别");
      return false;
    }

    // A missing agreement is shown as a failure dialog, while the other problems are shown as
    // toasts.
    if (!isAgree) {
      mView.get().showFailureDialog("请勾选用户协议");
      return false;
    }
    return true;
  }

  private void openSmsActivity(String certToken) {
    if (!checkData()) {
      ToastTools.showToast("数据发生错误");
      return;
    }
    // The token is overwritten with the argument, so the Zhima path (null) clears any earlier CTID
    // token.
    certTokenCTID = certToken;

    PeopleDetailBean peopleDetailBean =
      new PeopleDetailBean(name, id, certIdType, expireDate, bornDate, sex, mobile);
    peopleDetailBean.countryCode = countryCode;
    Bundle bundle = new Bundle();
    // The three extras carry a mode tag, the token (which may be null) and the person bean;
    // request code 1 routes the answer back to iStartParserResult.
    bundle.putString("ACTIVITY_INTENT_TRANS_FIRST", "CERT_CTID_UPDATE");
    bundle.putString("ACTIVITY_INTENT_TRANS_FOUR", certToken);
    bundle.putSerializable("ACTIVITY_INTENT_TRANS_SECOND", peopleDetailBean);
    mView.get().openActivity(
      AcSwitchBean.obtain().addActivity(SmsConfirmActivity.class).addBundle(bundle)
        .addRequestCode(1));
  }

  @Override
  public void requestCertConfirmFailure(String msg) {
    if ((mView == null) || (mView.get() == null)) return;

    // An empty message is replaced with a generic service-error text; the other failure callbacks
    // below handle it the same way.
    mView.get().iShowLoading(false);
    mView.get().showFailureDialog(StringUtil.isEmpty(msg) ? "服务异常，请稍后再试" : msg);
  }

  @Override
  public void requestZhimaResult() {
    // The loading indicator stays on until one of the result callbacks turns it off.
    mView.get().iShowLoading(true);
    mModel.requestZhimaResult();
  }

  @Override
  public void requestZhimaResultSuccess(AliCertResultBean result) {
    if ((mView == null) || (mView.get() == null)) return;

    mView.get().iShowLoading(false);
    // passed is compared as a string, and any value other than "true" or "false" only hides
    // loading. On "false", failed_reason takes precedence over failed_reason_zmh; a reason saying
    // the identity does not match the logged-in account, or toSdk "Y", leads to the re-certify SDK
    // dialog. If both reasons are empty, nothing is shown.
    if (result.passed.equals("true")) {
      this.result = result;
      mView.get().showEditTextsEnnable();

      openSmsActivity(null);
    } else if (result.passed.equals("false")) {

      if (StringUtil.isNotEmpty(result.failed_reason)) {
        String msg = URLDecoder.decode(result.failed_reason);
        if (msg.contains("您提供的身份信息与当前登录账户实名信息不一致")
          || result.toSdk.equals("Y")) {
          mView.get().showGoSDKDialog("即将重新进行认证...");
        } else {
          mView.get().showFailureDialog(msg);
        }
      } else if (StringUtil.isNotEmpty(result.failed_reason_zmh)) {
        String msg = URLDecoder.decode(result.failed_reason_zmh);
        if (msg.contains("您提供的身份信息与当前登录账户实名信息不一致")
          || result.toSdk.equals("Y")) {
          mView.get().showGoSDKDialog("即将重新进行认证...");
        } else {
          mView.get().showFailureDialog(msg);
        }
      }
    }
  }

  @Override
  public void requestZhimaResultFailure(String msg) {
    if ((mView == null) || (mView.get() == null)) return;

    mView.get().iShowLoading(false);
    mView.get().showFailureDialog(StringUtil.isEmpty(msg) ? "服务异常，请稍后再试" : msg);
  }

  @Override
  public void startZhimaRequest(String bizCode) {
    this.bizCode = bizCode;
    // Uses the stored id and name; the overload below stores its arguments first so that this call
    // sees them.
    mModel.requestCheckNameAndIdFit(bizCode, id, name);
  }

  @Override
  public void startZhimaRequest(String id, String name, String expireDate, String bornDate,
    String sex, String bizCode) {
    this.id = id;
    this.name = name;
    this.expireDate = expireDate;
    this.bornDate = bornDate;
    this.sex = sex;
    this.startZhimaRequest(bizCode);
  }

  @Override
  public void requestZhimaCertInfoSuccess(AliCertParamBean aliParams) {
    // A null aliParams goes down the failure path, which reports the error and turns off loading.
    if (aliParams != null) {
      this.aliParams = aliParams;
      mModel.requestZhimaUrlInfo(this.aliParams.bizNo, bizCode);
    } else {
      requestZhimaCertInfoFailure("获取芝麻信用信息失败");
      mView.get().iShowLoading(false);
    }
  }

  @Override
  public void requestZhimaCertInfoFailure(String msg) {
    if ((mView == null) || (mView.get() == null)) return;

    mView.get().iShowLoading(false);
    mView.get().showFailureDialog(StringUtil.isEmpty(msg) ? "服务异常，请稍后再试" : msg);
  }

  @Override
  public void requestZhimaUrlSuccess(AliCertURLBean result) {
    if ((mView == null) || (mView.get() == null)) return;

    mView.get().iShowLoading(false);

    // A null result only hides loading, and no dialog is shown.
    if (result != null) {
      mView.get().ShowAliDialog(bizCode, aliParams.bizNo, result.invokeUrl);
    }
  }

  @Override
  public void requestZhimaUrlFailure(String msg) {
    if ((mView == null) || (mView.get() == null)) return;

    mView.get().iShowLoading(false);
    mView.get().showFailureDialog(StringUtil.isEmpty(msg) ? "服务异常，请稍后再试" : msg);
  }

  @Override
  public void requestZhimaLocalSDKSuccess(boolean isSuccess) {
    // The SDK outcome is wrapped in a new result bean that carries only passed and biz_no, and it
    // is routed through the same handling as a server result, so a passed SDK run also opens the
    // SMS screen.
    AliCertResultBean aliCertResultBean = new AliCertResultBean();
    aliCertResultBean.passed = isSuccess ? "true" : "false";
    aliCertResultBean.biz_no = aliParams.bizNo;
    requestZhimaResultSuccess(aliCertResultBean);
  }
}
