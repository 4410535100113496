/*
 * Runs the SMS-code step that several account and identity flows share, acting as the controller
 * between a weakly held view and a model it creates itself. iStartParserBundle reads the launching
 * bundle, records the flow type in mSmsType and prepares the matching view. requestSms and
 * requestConfirm then send requests whose route depends on that type. The model reports back
 * through the request…Success and request…Failure callbacks, which stop the loading state, show
 * dialogs, save identity data through UserInfoManager and LocalStorageUtil, or open the next
 * screen. mlastRequestMobile, mSmsCode, certInfo and certUpdateInfo are shared between these
 * steps, so a code request has to come before its confirmation.
 */
package cn.com.talvonia.servyouzhuhai.activity.smsconfirm.imps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.com.talvonia.servyouzhuhai.activity.certification.peopledetail.bean.PeopleDetailBean;
import cn.com.talvonia.servyouzhuhai.activity.certification.zhima.imgpicker.imps.ImagePickerActivity;
import cn.com.talvonia.servyouzhuhai.activity.forgetpassword.imps.ForgetPasswordActivity;
import cn.com.talvonia.servyouzhuhai.activity.register.imps.RegisterActivity;
import cn.com.talvonia.servyouzhuhai.activity.resetpassword.imps.ResetPasswordActivity;
import cn.com.talvonia.servyouzhuhai.activity.smsconfirm.define.ICtrlSmsConfirm;
import cn.com.talvonia.servyouzhuhai.activity.smsconfirm.define.IModelSmsConfirm;
import cn.com.talvonia.servyouzhuhai.activity.smsconfirm.define.IViewSmsConfirm;
import cn.com.talvonia.servyouzhuhai.comon.manager.TimeManager;
import cn.com.talvonia.servyouzhuhai.comon.net.bean.subbean.ConfirmCertInfo;
import cn.com.talvonia.servyouzhuhai.comon.net.bean.subbean.ConfirmSubmit;
import cn.com.talvonia.servyouzhuhai.comon.net.request.RequestRealNameInfo;
import cn.com.talvonia.servyouzhuhai.comon.net.request.base.RequestBase;
import cn.com.talvonia.servyouzhuhai.comon.operations.OperationsManager;
import cn.com.talvonia.servyouzhuhai.comon.operations.imps.CheckUserInfoOperations;
import cn.com.talvonia.servyouzhuhai.comon.tools.ListUtil;
import cn.com.talvonia.servyouzhuhai.comon.tools.LocalStorageUtil;
import cn.com.talvonia.servyouzhuhai.comon.tools.StatisticsUtil;
import cn.com.talvonia.servyouzhuhai.comon.user.UserInfoManager;
import cn.com.talvonia.servyouzhuhai.comon.user.bean.CertRole;
import cn.com.talvonia.servyouzhuhai.comon.user.bean.IRole;

import com.app.baseframework.base.BaseApplication;
import com.app.baseframework.base.mvp.imp.SYBaseController;
import com.app.baseframework.util.StringUtil;
import com.app.baseframework.util.activityswitch.AcFinishBean;
import com.app.baseframework.util.activityswitch.AcSwitchBean;
import com.app.baseframework.view.toast.ToastTools;
import com.example.servyouappzhuhai.R;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public class CtrlSmsConfirmImp extends SYBaseController implements
        ICtrlSmsConfirm {
    /**
     * Checked before it is incremented in requestConfirm, so submissions 1 to 4 go through (counts
     * 0 to 3) and the fifth is refused; only requestSmsFailure resets it.
     */
    private int mConfirmCount = 0; // 已提交短信验证的次数
    /**
     * Set once by iStartParserBundle and compared with equals everywhere else. While it stays
     * empty, requestSms falls through to requestSmsCode with the register flag false, and
     * requestConfirmSuccess matches no branch.
     */
    private String mSmsType = ""; // 验证短信/提示实名信息类型

    private String mSmsCode; // 当前提交的短信验证码
    /**
     * requestConfirm refuses to run while this is empty. requestSms sets it, the CERT and
     * CERT_CARD flows preset it from certInfo.sjhm, and requestSmsFailure clears it to null.
     */
    private String mlastRequestMobile; // 保存最后一次获取短信验证码的手机号

    /**
     * Read from the bundle only in the CERT branch; the CTID and CERT_CARD flows pass its default
     * false to initnCertView.
     */
    private boolean isCertConfirm; // 是否是实名用户的短信验证（用于区分是否需要保存实名信息）
    private ConfirmCertInfo certInfo; // 需要绑定的手机用户实名信息

    /**
     * Filled only for CERT_CTID and CERT_CTID_UPDATE. requestConfirm writes the mobile into its
     * sjhm, and its xm, zjhm and zjlx feed saveCertInfo and the image picker.
     */
    private PeopleDetailBean certUpdateInfo;
    /**
     * Stays null unless the bundle carries the fourth extra; it is passed unchanged to the model
     * and to ImagePickerActivity.
     */
    private String certTokenCTID;
    /**
     * Time the controller was created, in epoch milliseconds, used as the start for the
     * elapsed-seconds values.
     */
    private long openTime;

    private IModelSmsConfirm mModel;
    /**
     * Held weakly so the controller does not keep the screen alive; for this reason most callbacks
     * return early when get() yields null.
     */
    private WeakReference<IViewSmsConfirm> mView;
    /**
     * Token from the new login-check SMS request. It is cleared before each PHONE_CHECK request
     * and must be non-empty before phoneCheckSuccess is called.
     */
    private String loginCertSmsUuid = "";

    /**
     * The model receives this controller so it can report results through the callback methods
     * below.
     */
    public CtrlSmsConfirmImp(IViewSmsConfirm mView) {
        this.mView = new WeakReference<>(mView);
        this.mModel = new ModelSmsConfirmImp(this);
        openTime = System.currentTimeMillis();
    }

    @Override
    public void iStartParserBundle(Bundle bundle) {
        super.iStartParserBundle(bundle);

        // 注册、忘记密码及参数异常时为 false
        boolean isMobileGiven = true;
        if (bundle != null) {
            String from = bundle
                    .getString("ACTIVITY_INTENT_TRANS_FIRST");
            // A missing extra becomes empty so the equals chain below lands in the unknown-type
            // branch.
            if (from == null) {
                from = "";
            }
            if ("REGISTER".equals(from)) {// 注册
                mSmsType = "REGISTER";
                mView.get().initRegisterView();
                isMobileGiven = false;
            } else if ("PHONE_CHECK".equals(from)) {// 手机号验证
                mSmsType = "PHONE_CHECK";
                final String phone = bundle.getString("ACTIVITY_INTENT_TRANS_SECOND");
                mView.get().initPhoneCheckView(phone);
            } else if ("CERT".equals(from)) {// 实名认证
                mSmsType = "CERT";
                // getBoolean returns false when the key is absent, which makes the flow fall back
                // to the logged-in role's mobile.
                isCertConfirm = bundle
                        .getBoolean("KEY_CERT_CONFIRMED");
                if (isCertConfirm) {
                    // When true, the details to bind arrive as a ConfirmCertInfo, and its sjhm
                    // becomes the mobile to verify.
                    certInfo = (ConfirmCertInfo) bundle
                            .getSerializable("ACTIVITY_INTENT_TRANS_SECOND");
                    if (certInfo != null) {
                        mlastRequestMobile = certInfo.sjhm;
                    }
                } else {
                    if (UserInfoManager.getInstance().onGetRole() != null) {
                        mlastRequestMobile = UserInfoManager.getInstance()
                                .onGetRole().getMobile();
                    }
                }
                mView.get()
                        .initnCertView(isCertConfirm, mlastRequestMobile);
            } else if ("PASSWORD".equals(from)) {// 重置密码
                mSmsType = "PASSWORD";
                if (UserInfoManager.getInstance().onGetRole() != null) {
                    mView.get().initPasswordView(
                            UserInfoManager.getInstance().onGetRole()
                                    .getMobile());
                } else {
                    isMobileGiven = false;
                }
            } else if ("FORGET_PASSWORD".equals(from)) {// 忘记密码
                mSmsType = "FORGET_PASSWORD";
                mView.get().initForgetPasswordView();
                isMobileGiven = false;
            } else if ("CERT_CTID".equals(from)) { // 实名信息绑定
                mSmsType = "CERT_CTID";
                certUpdateInfo = (PeopleDetailBean) bundle
                        .getSerializable("ACTIVITY_INTENT_TRANS_SECOND");
                if (bundle
                        .containsKey("ACTIVITY_INTENT_TRANS_THREE")) {
                    certInfo = (ConfirmCertInfo) bundle
                            .getSerializable("ACTIVITY_INTENT_TRANS_THREE");
                }
                if (bundle
                        .containsKey("ACTIVITY_INTENT_TRANS_FOUR")) {
                    certTokenCTID = bundle
                            .getString("ACTIVITY_INTENT_TRANS_FOUR", null);
                }
                // Both CTID flows verify the stored register phone rather than a number from the
                // bundle.
                mlastRequestMobile = UserInfoManager.getInstance()
                        .getRegisterPhone();

                mView.get().initnCertView(isCertConfirm, mlastRequestMobile);
            } else if ("CERT_CTID_UPDATE".equals(from)) { // 实名信息更新
                mSmsType = "CERT_CTID_UPDATE";
                certUpdateInfo = (PeopleDetailBean) bundle
                        .getSerializable("ACTIVITY_INTENT_TRANS_SECOND");
                if (bundle
                        .containsKey("ACTIVITY_INTENT_TRANS_FOUR")) {
                    certTokenCTID = bundle.getString(
                            "ACTIVITY_INTENT_TRANS_FOUR", null);
                }
                mlastRequestMobile = UserInfoManager.getInstance()
                        .getRegisterPhone();

                mView.get().initnCertView(isCertConfirm, mlastRequestMobile);
            } else if ("CERT_CARD".equals(from)) {
                mSmsType = "CERT_CARD";
                certInfo = (ConfirmCertInfo) bundle
                        .getSerializable("ACTIVITY_INTENT_TRANS_SECOND");
                if (certInfo != null) {
                    mlastRequestMobile = certInfo.sjhm;
                }
                mView.get().initnCertView(isCertConfirm, mlastRequestMobile);
            } else { // 未知类型
                // Finishes the screen, but initView below still runs with false.
                mView.get().finishActivity(
                        AcFinishBean.obtain());
                isMobileGiven = false;
            }
        } else { // 未知类型
            isMobileGiven = false;
        }
        // Runs in every case after the branch-specific initialiser, including the finished
        // unknown-type path.
        mView.get().initView(isMobileGiven);
    }

    @Override
    public void requestSms(final String mobile) {
        mView.get().startCounting();// 开始倒计时
		MobclickAgent.onEvent(BaseApplication.app, "guangdong_click_sms");
        mlastRequestMobile = mobile;
        // CERT_CTID sends no SMS request here: it goes through the certification check, and
        // iCheckCertificationeFailure stops the countdown when that check fails.
        if (mSmsType.equals("CERT_CTID")) {
            requestCheckCertification(mlastRequestMobile);
        } else {
            if (mSmsType.equals("PHONE_CHECK")) {
                // Cleared so that a token from an earlier request cannot be used if this request
                // does not succeed.
                loginCertSmsUuid = "";
                mModel.requestLoginCertGetSmsNew(mlastRequestMobile);
            } else {
                // Every other type uses the common SMS endpoint; the boolean is true only for
                // REGISTER.
                mModel.requestSmsCode(mlastRequestMobile,
                        mSmsType.equals("REGISTER"));
            }
        }
    }

    @Override
    public void requestConfirm(String code) {
        if (StringUtil.isEmpty(mlastRequestMobile)) {
            ToastTools.showToast(R.string.tip_sms_code_firstly);
            return;
        }
        if (mConfirmCount > 3) {
            ToastTools.showToast("您短时间发送的验证次数过多");
            return;
        }

        HashMap<String, String> eventParams = new HashMap<String, String>();
        eventParams.put("bzbs", "Y");
        int spendTime = (int) (System.currentTimeMillis() - openTime) / 1000;

        mView.get().iShowLoading(true);
        mConfirmCount++;

        this.mSmsCode = code;
        // The CTID and card flows submit the code with the identity data in one request, so their
        // results arrive through the zhima and card callbacks rather than requestConfirmSuccess.
        if (mSmsType.equals("CERT_CTID")) {
            certUpdateInfo.sjhm = mlastRequestMobile;
            mModel.requestSaveCertZhima(certUpdateInfo, "ctid", certTokenCTID,
                    mSmsCode);
        } else if (mSmsType.equals("CERT_CTID_UPDATE")) {
            certUpdateInfo.sjhm = mlastRequestMobile;
            mModel.requestUpdateCertZhima(certUpdateInfo, "ctid", certTokenCTID,
                    mSmsCode);
        } else if (mSmsType.equals("CERT_CARD")) {
            certInfo.yzm = mSmsCode;
            // A non-blank smxxid means a record already exists, so it is updated; otherwise a new
            // one is saved.
            if (StringUtil.isNotBlank(certInfo.smxxid)) {
                mModel.updateCertCardInfo(certInfo);
            } else {
                mModel.saveCertCardInfo(certInfo);
            }
        } else if (mSmsType.equals("PHONE_CHECK")) {
            // PHONE_CHECK makes no server confirmation here; the code and the stored token are
            // passed on in requestConfirmSuccess.
            requestConfirmSuccess();
        } else {
            mModel.requestSmsConfirm(mlastRequestMobile, mSmsCode);
        }
    }

    @Override
    public void requestSmsFailure(String error) {
        if (mView == null || mView.get() == null) {
            return;
        }
        mView.get()
                .showFailureDialog(
                        StringUtil.isEmpty(error) ? "服务异常，请稍后再试"
                                : error);
        mlastRequestMobile = null;
        mConfirmCount = 0;
        mView.get().finishCounting();// 倒计时终止
    }

    @Override
    public void requestSmsSuccess() {
        StatisticsUtil.onEvent("gd_smyzm_fs");
    }

    @Override
    public void requestLoginCertSmsSuccess(String smsUuid) {
        if (mView == null || mView.get() == null) {
            return;
        }
        mView.get().iShowLoading(false);
        if (mSmsType.equals("PHONE_CHECK")) {
            loginCertSmsUuid = smsUuid;
        }
    }

    @Override
    public void requestConfirmSuccess() {
        if (mView == null || mView.get() == null) {
            return;
        }
        mView.get().iShowLoading(false);
        Bundle bundle = new Bundle();
        bundle.putString("ACTIVITY_INTENT_TRANS_FIRST",
                mlastRequestMobile);
        if (mSmsType.equals("CERT")) { // 登录用户实名信息绑定
            // Bound CERT users save the carried cert info next; otherwise the screen finishes with
            // result code 10003 and returns the verified mobile as the first extra.
            if (isCertConfirm) {
                requestSaveCertInfo();
            } else {
                Intent intent = new Intent();
                intent.putExtra("ACTIVITY_INTENT_TRANS_FIRST", mlastRequestMobile);
                mView.get().finishActivity(
                        AcFinishBean.obtain().addResultCode(10003).addResultIntent(intent)
                );
            }
        } else if (mSmsType.equals("REGISTER")) { // 注册（带参数）
            // Register does not open its screen directly; openRegister first looks up existing
            // real-name records for the number.
            openRegister(mlastRequestMobile, mSmsCode);
        } else if (mSmsType.equals("PASSWORD")) {
            bundle.putString("ACTIVITY_INTENT_TRANS_SECOND", mSmsCode);
            mView.get().openActivity(
                    AcSwitchBean.obtain()
                            .addActivity(ResetPasswordActivity.class)
                            .setCloseFront(true).addBundle(bundle));
        } else if (mSmsType.equals("FORGET_PASSWORD")) {
            bundle.putString("ACTIVITY_INTENT_TRANS_SECOND", mSmsCode);
            mView.get().openActivity(
                    AcSwitchBean.obtain()
                            .addActivity(ForgetPasswordActivity.class)
                            .setCloseFront(true).addBundle(bundle));
        } else if (mSmsType.equals("PHONE_CHECK")) {
            mView.get().iShowLoading(false);
            // Reached when confirm is pressed without a stored token, for example after a failed
            // or missing code request.
            if (TextUtils.isEmpty(loginCertSmsUuid)) {
                mView.get().showFailureDialog("您还没有获取短信验证码，请获取后再操作");
                return;
            }
            // The cert type is saved as false before the token and code go to the view.
            UserInfoManager.getInstance().onSaveCertType(false);
            mView.get().phoneCheckSuccess(loginCertSmsUuid, mSmsCode);
        }
    }

    @Override
    public void requestConfirmFailure(String error) {
        if (mView == null || mView.get() == null) {
            return;
        }
        mView.get().iShowLoading(false);
        mView.get().showFailureDialog(error);
    }

    @Override
    public void requestSaveCertInfo() {
        if (mView == null || mView.get() == null) {
            return;
        }
        if (certInfo == null) {
            return;
        }
        mView.get().iShowLoading(true);
        MobclickAgent.onEvent(BaseApplication.app, "guangdong_click_cert_associate");

        HashMap<String, String> eventParams = new HashMap<String, String>();
        eventParams.put("bzbs", "Y");

        mModel.requestSaveCertInfo(certInfo);
    }

    @Override
    public void requestSaveCertInfoSuccess() {
        // Stores the name, number and rzjgid locally before the view check, so the local state
        // changes even when the screen is gone.
        saveCertInfo(certInfo.xm, certInfo.zjhm, certInfo.rzjgid);

        MobclickAgent.onEvent(BaseApplication.app, "guangdong_cert_associate_success");

        int spendTime = 0;

        HashMap<String, String> eventParams = new HashMap<String, String>();
        eventParams.put("bzbs", "Y");
        long currentTimeMillis = System.currentTimeMillis();
        spendTime = (int) (currentTimeMillis - openTime) / 1000;

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("bzbs", "T");
        spendTime = (int) (currentTimeMillis - TimeManager.getInstance().getOpenPeopleDetail()) / 1000;

        if (mView == null || mView.get() == null) {
            return;
        }
        mView.get().iShowLoading(false);
        mView.get().showCertSuccessDialog("实名信息绑定成功");
    }

    @Override
    public void requestSaveCertInfoFailure(String error) {
        if (mView == null || mView.get() == null) {
            return;
        }
        mView.get().iShowLoading(false);
        mView.get().showFailureDialog(
                StringUtil.isEmpty(error) ? "服务异常，请稍后再试" : error);
    }

    @Override
    public void requestCheckCertification(String mobile) {
        mModel.requestCheckCertification(mobile);
    }

    @Override
    public void iCheckCertificationeFailure(String error) {
        if (mView == null || mView.get() == null) {
            return;
        }
        mView.get().finishCounting();// 终止倒计时
        mView.get().showFailureDialog(
                StringUtil.isEmpty(error) ? "服务异常，请稍后再试" : error);
    }

    @Override
    public void requestSaveCertInfoZhimaSuccess(String smxxid) {
        if (mView == null || mView.get() == null) {
            return;
        }
        mView.get().iShowLoading(false);

        if (StringUtil.isEmpty(smxxid)) {
            IRole mRole = UserInfoManager.getInstance().onGetRole();
            if (mRole != null) {
                smxxid = mRole.getSmxxid();
            }
        }

        // certInfo is present here only if the CERT_CTID bundle carried the third extra. Its csrq
        // and zjlx are merged into the stored CertRole, or into a new one when none exists.
        if (certInfo != null) {
            CertRole role;
            if (LocalStorageUtil.getCertRole() != null) {
                role = LocalStorageUtil.getCertRole();
            } else {
                role = new CertRole();
            }
            role.setCsrq(certInfo.csrq);
            role.setZjlx(certInfo.zjlx);
            LocalStorageUtil.setCertRole(role);
        }
        saveCertInfo(certUpdateInfo.xm, certUpdateInfo.zjhm, smxxid);

        mView.get().showZhimaCertSuccessDialog();
    }

    @Override
    public void requestSaveCertInfoZhimaFailure(String error) {
        if (mView == null || mView.get() == null) {
            return;
        }
        mView.get().iShowLoading(false);
        mView.get().finishCounting();// 倒计时终止
        mView.get().showFailureDialog(error);
    }

    @Override
    public void requestUpdateCertInfoZhimaSuccess() {
        if (mView == null || mView.get() == null) {
            return;
        }
        mView.get().iShowLoading(false);
        // The update paths all call onSaveDateValitity with (true, false) before showing their
        // dialog.
        UserInfoManager.getInstance().onSaveDateValitity(true, false);
        mView.get().showZhimaCertUpdateSuccessDialog();
    }

    @Override
    public void requestUpdateCertInfoZhimaFailure(String error) {
        if (mView == null || mView.get() == null) {
            return;
        }
        mView.get().iShowLoading(false);
        mView.get().finishCounting();// 倒计时终止
        mView.get().showFailureDialog(error);
    }

    @Override
    public void requestSaveCertCardSuccess(String smxxid) {
        if (mView == null || mView.get() == null) {
            return;
        }
        mView.get().iShowLoading(false);

        if (StringUtil.isEmpty(smxxid)) {
            IRole mRole = UserInfoManager.getInstance().onGetRole();
            if (mRole != null) {
                smxxid = mRole.getSmxxid();
            }
        }

        if (certInfo != null) {
            CertRole role;
            if (LocalStorageUtil.getCertRole() != null) {
                role = LocalStorageUtil.getCertRole();
            } else {
                role = new CertRole();
            }
            role.setCsrq(certInfo.csrq);
            role.setZjlx(certInfo.zjlx);
            LocalStorageUtil.setCertRole(role);

            saveCertInfo(certInfo.xm, certInfo.zjhm, smxxid);
        }
        mView.get().showCertSuccessDialog("实名信息绑定成功");
    }

    @Override
    public void requestSaveCertCardFailure(String error) {
        if (mView == null || mView.get() == null) {
            return;
        }
        mView.get().iShowLoading(false);
        mView.get().finishCounting();// 倒计时终止
        mView.get().showFailureDialog(error);
    }

    @Override
    public void requestUpdateCertCardSuccess() {
        if (mView == null || mView.get() == null) {
            return;
        }
        mView.get().iShowLoading(false);
        UserInfoManager.getInstance().onSaveDateValitity(true, false);
        mView.get().showCertSuccessDialog("实名信息更新成功");
    }

    @Override
    public void requestUpdateCertCardFailure(String error) {
        if (mView == null || mView.get() == null) {
            return;
        }
        mView.get().iShowLoading(false);
        mView.get().finishCounting();// 倒计时终止
        mView.get().showFailureDialog(error);
    }

    @Override
    public void openCertImagePickerActivity() {
        if (mView.get() == null) {
            return;
        }
        ImagePickerActivity.startBySms((Activity) mView.get(), certUpdateInfo.zjhm, certUpdateInfo.zjlx, certTokenCTID, 10016);
    }

    /**
     * Builds a ConfirmSubmit with result "1" and saves it. When onSaveCertStatus returns false,
     * CheckUserInfoOperations runs to refresh the user info. Any exception is printed and
     * swallowed, so callers go on to show their success dialog.
     */
    private void saveCertInfo(String name, String id, String smxxid) {
        try {
            ConfirmSubmit mConfirmSubmitBean = new ConfirmSubmit();
            mConfirmSubmitBean.result = "1";
            mConfirmSubmitBean.xm = name;
            mConfirmSubmitBean.zjhm = id;
            mConfirmSubmitBean.smxxid = smxxid;

            UserInfoManager.getInstance().onSaveCertInfo(mConfirmSubmitBean);

            if (!UserInfoManager.getInstance().onSaveCertStatus(mConfirmSubmitBean.xm,
                    mConfirmSubmitBean.zjhm, mConfirmSubmitBean.smxxid)) {
                OperationsManager.getInstance()
                        .RunTask(new CheckUserInfoOperations());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 注册新用户时，需要先检查手机号在电子税务局是否已经被实名，如果实名过就自动填写用户的实名信息；
     * 如果没有实名还是跳转到未填写实名信息的注册页面
     *
     * @param mobile  手机号
     * @param smsCode 短信验证码
     */
    private void openRegister(final String mobile, final String smsCode) {
        if (mView != null && mView.get() != null) {
            mView.get().iShowLoading(true);
        }
        new RequestRealNameInfo("QUERY_REAL_NAME_INFO", mobile).setOnResponseListener(new RequestBase.OnResponseListener() {
            @Override
            public void onSuccess(String requestTag, Object data) {
                // The success payload is treated as a List. The bundle is built before the view
                // check, but it is used only if the view still exists.
                List list = (List) data;
                Bundle bundle = new Bundle();
                bundle.putString("ACTIVITY_INTENT_TRANS_FIRST", mobile);
                bundle.putString("ACTIVITY_INTENT_TRANS_SECOND", smsCode);

                if (mView == null || mView.get() == null) {
                    return;
                }

                mView.get().iShowLoading(false);
                // A null or empty list opens registration with only the mobile and code. Exactly
                // one record is added as the third extra. Two or more records stop the flow with a
                // dialog.
                if (ListUtil.isNotEmpty(list)) {
                    if (list.size() != 1) {
                        mView.get().showFailureDialog("尊敬的纳税人，您输入的手机号码（" + mobile + "）已被其他多条实名制信息绑定。" + "请重新输入未在电子税务局做过实名或者只有您本人实名过的手机号码，谢谢。");
                        return;
                    }
                    bundle.putSerializable("ACTIVITY_INTENT_TRANS_THREE", (Serializable) list.get(0));
                }
                mView.get().openActivity(
                        AcSwitchBean.obtain()
                                .addActivity(RegisterActivity.class)
                                .setCloseFront(true).addBundle(bundle));
            }

            @Override
            public void onFailure(String requestTag, Object data) {
                if (mView == null || mView.get() == null) {
                    return;
                }

                mView.get().iShowLoading(false);
                // The failure payload is cast to String and shown as it is.
                mView.get().showFailureDialog((String) data);
            }
        }).startRequest();
    }

    /**
     * 调试用：跳过短信验证，直接按验证成功处理
     */
    private boolean debugJump(String method, Object... params) {
        if (method.equals("requestConfirm")) { //收到确认提交的请求
            mlastRequestMobile = "13000000000";
            mSmsCode = (String) params[0];
            requestConfirmSuccess();
        }
        return true;
    }

    /**
     * 处理页面返回结果
     */
    @Override
    public void iStartParserResult(int requestCode, int resultCode, Intent data) {
        super.iStartParserResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 10016) {
            mView.get().finishActivity(AcFinishBean.obtain().addResultCode(255));
        }
    }
}
