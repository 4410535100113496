/*
 * Runs a login flow. It sends a login request, then uses the response to save real-name
 * certificate data and settle on a role: a personal role, a role built from a company, or a switch
 * of identity through change-company or change-person requests. Every request reports back to the
 * same onSuccess and onFailure methods, and a tag string tells them which request finished. The
 * fields response, mRole, mCompany, loginRequestBean, activity and iLoginListener are filled in by
 * one step and read by later ones. requestSelectCompany and selectSuccess read response.tcg, so a
 * login response must have arrived before they are called.
 */
package cn.com.talvonia.servyouzhuhai.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.com.talvonia.servyouzhuhai.activity.login.bean.LoginRequestBean;
import cn.com.talvonia.servyouzhuhai.activity.web.TaxWebActivity;
import cn.com.talvonia.servyouzhuhai.comon.net.bean.LoginInfoResponse;
import cn.com.talvonia.servyouzhuhai.comon.net.bean.SelectCompanyBean;
import cn.com.talvonia.servyouzhuhai.comon.net.bean.subbean.ConfirmSubmit;
import cn.com.talvonia.servyouzhuhai.comon.net.request.RequestChangeCompany;
import cn.com.talvonia.servyouzhuhai.comon.net.request.RequestChangePerson;
import cn.com.talvonia.servyouzhuhai.comon.net.request.RequestLogin;
import cn.com.talvonia.servyouzhuhai.comon.net.request.RequestResendAppMessage;
import cn.com.talvonia.servyouzhuhai.comon.net.request.RequestUpdateDeviceId;
import cn.com.talvonia.servyouzhuhai.comon.net.request.base.RequestBase;
import cn.com.talvonia.servyouzhuhai.comon.operations.OperationsManager;
import cn.com.talvonia.servyouzhuhai.comon.operations.PreferencesVATDeclare;
import cn.com.talvonia.servyouzhuhai.comon.operations.bean.VATDeclareContentBean;
import cn.com.talvonia.servyouzhuhai.comon.operations.bean.VATDeclareExtraBean;
import cn.com.talvonia.servyouzhuhai.comon.operations.bean.VATDeclareRequestBean;
import cn.com.talvonia.servyouzhuhai.comon.operations.imps.CheckUserInfoOperations;
import cn.com.talvonia.servyouzhuhai.comon.tools.LocalStorageUtil;
import cn.com.talvonia.servyouzhuhai.comon.tools.StatisticsUtil;
import cn.com.talvonia.servyouzhuhai.comon.tools.UrlUtil;
import cn.com.talvonia.servyouzhuhai.comon.tools.UserUtil;
import cn.com.talvonia.servyouzhuhai.comon.user.UserInfoManager;
import cn.com.talvonia.servyouzhuhai.comon.user.bean.CertRole;
import cn.com.talvonia.servyouzhuhai.comon.user.bean.IRole;
import cn.com.talvonia.servyouzhuhai.comon.user.bean.NRSRole;
import cn.com.talvonia.servyouzhuhai.comon.user.bean.TaxCompanyBean;
import cn.com.talvonia.servyouzhuhai.comon.view.TalvoniaAlertDialog;

import com.app.baseframework.base.BaseApplication;
import com.app.baseframework.util.JsonUtil;
import com.app.baseframework.util.StringUtil;
import com.app.baseframework.view.popupwindow.LoadingWindow;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;

import org.simple.eventbus.EventBus;

/**
 * One instance keeps the state of one flow in its fields, and each new response or request
 * overwrites that state.
 */
public class LoginCommon implements RequestBase.OnResponseListener {

    /**
     * Tags passed to each request and given back in its callbacks, so that onSuccess and onFailure
     * can tell the requests apart.
     */
    private static final String LOGIN = "LOGIN";

    private static final String LOGIN_SILENCE = "LOGIN_SILENCE";

    private static final String CHANGE_COMPANY = "CHANGE_COMPANY";

    private static final String CHANGE_PERSON = "CHANGE_PERSON";

    /**
     * The last login response. Its tcg goes into the change-company and change-person requests and
     * into UserInfoManager.onLogin.
     */
    private LoginInfoResponse response;

    /**
     * The company in use: the first entry of nsrs for an enterprise login, or the company accepted
     * in requestSelectCompany.
     */
    private TaxCompanyBean mCompany;

    private IRole mRole;

    private LoginRequestBean loginRequestBean;

    /**
     * Assigned only in doLogin. In a silent login, loading windows and dialogs use whatever
     * activity an earlier doLogin left here.
     */
    private Activity activity;

    /**
     * Created lazily by iShowLoading the first time an activity is available.
     */
    private LoadingWindow loadingWindow = null;

    /**
     * Assigned only by doLogin, so after a plain loginSilence it is null and no callbacks are
     * made.
     */
    private ILoginListener iLoginListener = null;

    /**
     * A null bean makes this a no-op: no loading window is shown, no request is sent and the
     * listener is not stored. uuid and smsCode are written into the bean before it is sent.
     */
    public void doLogin(LoginRequestBean loginRequestBean, String uuid, String smsCode, Activity activity, ILoginListener iLoginListener) {
        this.activity = activity;
        if (loginRequestBean != null) {
            iShowLoading(true);
            loginRequestBean.setUuid(uuid);
            loginRequestBean.setSjyzm(smsCode);
            RequestLogin requestLogin = new RequestLogin(LOGIN, loginRequestBean);
            requestLogin.setOnResponseListener(this);
            requestLogin.startRequest();
            this.loginRequestBean = loginRequestBean;
            this.iLoginListener = iLoginListener;
        }
    }

    /**
     * Sends the same login request under a different tag. It shows no loading window and does not
     * touch activity or the listener, and onFailure ignores its errors.
     */
    public void loginSilence(LoginRequestBean loginRequestBean) {
        if (loginRequestBean != null) {
            this.loginRequestBean = loginRequestBean;
            RequestLogin requestLogin = new RequestLogin(LOGIN_SILENCE, loginRequestBean);
            requestLogin.setOnResponseListener(this);
            requestLogin.startRequest();
        }
    }

    /**
     * The certificate role is stored before the try block, so a null cretInfo still reaches
     * setCertRole. The NullPointerException that getXm then throws is swallowed by the catch. When
     * onSaveCertStatus returns false, a CheckUserInfoOperations task is queued.
     */
    private void saveCertInfo(CertRole cretInfo, String smxxid) {
        // 保存证书信息
        LocalStorageUtil.setCertRole(cretInfo);
        try {
            ConfirmSubmit submit = new ConfirmSubmit();
            submit.result = "1";
            submit.xm = cretInfo.getXm();
            submit.zjhm = cretInfo.getZjhm();
            submit.smxxid = smxxid;
            UserInfoManager.getInstance().onSaveCertInfo(submit);
            // 保存实名认证状态
            boolean flag = UserInfoManager.getInstance().onSaveCertStatus(submit.xm, submit.zjhm, submit.smxxid);
            if (!flag) {
                OperationsManager.getInstance().RunTask(new CheckUserInfoOperations());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For LOGIN, the loading window is hidden and iRequestSuccess fires before the result is
     * checked. A listener can therefore get iRequestSuccess followed by iLoginFailure when the
     * enterprise or data checks below call onFailure with the same tag.
     */
    @Override
    public void onSuccess(String tag, Object result) {
        if (TextUtils.equals(LOGIN, tag)) {
            iShowLoading(false);
            if (iLoginListener != null) {
                iLoginListener.iRequestSuccess();
            }
            // A result that is null or not a LoginInfoResponse ends the branch with no callback
            // beyond iRequestSuccess and no statistics.
            if (result != null && result instanceof LoginInfoResponse) {
                LoginInfoResponse res = (LoginInfoResponse) result;
                if (res.yhxx != null) {
                    //保存实名认证信息
                    saveCertInfo(res.smzxx, res.yhxx.smxxid);
                    response = res;
                    // Personal login: the user info itself becomes the role. The device-id update
                    // has no listener, so its outcome is ignored. selectIdentity gets the login
                    // type and credit code from the original request bean.
                    if (UserUtil.isPersonLogin(res.yhxx.sjly)) {
                        mRole = res.yhxx;
                        RequestUpdateDeviceId requestUpdateDeviceId = new RequestUpdateDeviceId("UPDATE_DEVICE_ID", mRole.getUsername());
                        requestUpdateDeviceId.startRequest();
                        selectIdentity(res, loginRequestBean.getLoginType(), loginRequestBean.getShxydm());
                    } else {
                        // 用户信息，企业登录
                        if (res.nsrs != null && res.nsrs.size() > 0) {
                            mCompany = res.nsrs.get(0);
                            NRSRole role = new NRSRole();
                            role.nsrmc = mCompany.getCompanyName();
                            role.nsrsbh = mCompany.gsnsrsbh;
                            role.shxydm = mCompany.shxydm;
                            role.gszdjxh = mCompany.gszdjxh;
                            role.qybdid = mCompany.qybdid;
                            role.yhm = res.yhxx.yhm;
                            mRole = role;
                            RequestUpdateDeviceId requestUpdateDeviceId = new RequestUpdateDeviceId("UPDATE_DEVICE_ID", mRole.getUsername());
                            requestUpdateDeviceId.startRequest();
                            selectSuccess();
                        } else {
                            onFailure(tag, "企业帐号不允许登录，请登录个人帐号");
                            return;
                        }
                    }
                } else {
                    onFailure(tag, "数据有误，请稍后重试。");
                    return;
                }
            } else {
                return;
            }
            // Reached only on the success paths. On the personal path, selectIdentity may only
            // have started a further request at this point. The event name comes from the login
            // type and check type: type "0" has one event, while types "4" and "5" each pick an
            // event by check type. Any other combination logs none of these, but the Umeng event
            // below is always sent.
            if (loginRequestBean != null) {
                if (StringUtil.equals(loginRequestBean.getLoginType(), "0")) {
                    StatisticsUtil.onEvent("gd_login_yhm_mm_success");
                } else if (StringUtil.equals(loginRequestBean.getLoginType(), "4")) {
                    if (StringUtil.equals(loginRequestBean.getCheckType(), "check_password")) {
                        StatisticsUtil.onEvent("gd_login_sjhm_mm_success");
                    } else if (StringUtil.equals(loginRequestBean.getCheckType(), "check_sjyzm")) {
                        StatisticsUtil.onEvent("gd_login_sjhm_yzm_success");
                    }
                } else if (StringUtil.equals(loginRequestBean.getLoginType(), "5")) {
                    if (StringUtil.equals(loginRequestBean.getCheckType(), "check_password")) {
                        StatisticsUtil.onEvent("gd_login_zjhm_mm_success");
                    } else if (StringUtil.equals(loginRequestBean.getCheckType(), "check_sjyzm")) {
                        StatisticsUtil.onEvent("gd_login_zjhm_yzm_success");
                    }
                }
            }
            MobclickAgent.onEvent(BaseApplication.app, "guangdong_login_success");
        } else if (TextUtils.equals(LOGIN_SILENCE, tag)) {
            if (result != null && result instanceof LoginInfoResponse) {
                LoginInfoResponse res = (LoginInfoResponse) result;
                if (res.yhxx != null) {
                    //保存实名认证信息
                    saveCertInfo(res.smzxx, res.yhxx.smxxid);
                    response = res;
                    // When a company was selected earlier with a non-empty credit code, passing
                    // loginType "6" makes selectIdentity look for that same company in the new
                    // response. Otherwise the personal identity is requested.
                    if (UserUtil.isPersonLogin(res.yhxx.sjly)) {
                        mRole = res.yhxx;
                        SelectCompanyBean data = UserInfoManager.getInstance().getSelectCompanyData();
                        if (data != null && !TextUtils.isEmpty(data.shxydm)) {
                            selectIdentity(res, "6", data.shxydm);
                        } else {
                            selectIdentity(res, null, null);
                        }
                    } else {
                        // 用户信息，企业登录
                        if (res.nsrs != null && res.nsrs.size() > 0) {
                            mCompany = res.nsrs.get(0);
                            NRSRole role = new NRSRole();
                            role.nsrmc = mCompany.getCompanyName();
                            role.nsrsbh = mCompany.gsnsrsbh;
                            role.shxydm = mCompany.shxydm;
                            role.gszdjxh = mCompany.gszdjxh;
                            role.qybdid = mCompany.qybdid;
                            role.yhm = res.yhxx.yhm;
                            mRole = role;
                            selectSuccess();
                        }
                    }
                }
            }
        } else if (StringUtil.equals(tag, CHANGE_COMPANY)) {
            iShowLoading(false);
            selectSuccess();
            // 保存当前登录类型
            UserUtil.setIdentityType(2);
        } else if (StringUtil.equals(tag, CHANGE_PERSON)) {
            iShowLoading(false);
            if (StringUtil.equals(loginRequestBean.getLoginType(), "6")) {
                goToBindView();
            }
            selectSuccess();
            // 保存当前登录类型
            UserUtil.setIdentityType(1);
        }
    }

    /**
     * Only a card id that is non-empty and not the literal text "null" leads to an identity
     * switch. Any other value completes login at once with the current mRole and mCompany. For
     * example, loginType "0" with a valid card id goes to requestSelectCompany(null), which is the
     * personal switch.
     */
    private void selectIdentity(LoginInfoResponse res, String loginType, String shxydm) {
        if (StringUtil.isNotEmpty(res.yhxx.getCardIdNumber()) && !StringUtil.equals(res.yhxx.getCardIdNumber(), "null")) {
            if (StringUtil.equals(loginType, "6")) {
                TaxCompanyBean matchedCompany = null;
                if (res.nsrs != null) {
                    for (TaxCompanyBean company : res.nsrs) {
                        // There is no break, so if several companies match, the last one wins.
                        // With no match matchedCompany stays null and requestSelectCompany takes the person
                        // path, which asks the user about binding when loginType is "6".
                        if (TextUtils.equals(shxydm, company.getCompanyId())) {
                            matchedCompany = company;
                        }
                    }
                }
                requestSelectCompany(matchedCompany);
            } else {
                requestSelectCompany(null);
            }
        } else {
            selectSuccess();
        }
    }

    /**
     * Silent-login failures are dropped. Every other tag hides the loading window and passes the
     * cause on unchanged.
     */
    @Override
    public void onFailure(String tag, Object cause) {
        if (TextUtils.equals(LOGIN, tag)) {
            iShowLoading(false);
            if (iLoginListener != null) {
                iLoginListener.iLoginFailure(cause);
            }
        } else if (TextUtils.equals(LOGIN_SILENCE, tag)) {
            // 静默登录失败不做处理
        } else if (StringUtil.equals(tag, CHANGE_COMPANY)) {
            iShowLoading(false);
            if (iLoginListener != null) {
                iLoginListener.iLoginFailure(cause);
            }
        } else if (StringUtil.equals(tag, CHANGE_PERSON)) {
            iShowLoading(false);
            if (iLoginListener != null) {
                iLoginListener.iLoginFailure(cause);
            }
        }
    }

    /**
     * Only resultCode 10008 is treated as a finished login. requestCode and data are not read.
     */
    public void iActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 10008) {
            if (iLoginListener != null) {
                iLoginListener.iLoginSuccess();
            }
        }
    }

    /**
     * The parameter shadows the field, and the field is assigned only when the company passes both
     * checks. A company with an empty gszdjxh, or with sxqybz equal to "B", gets an information
     * dialog and no request.
     */
    public void requestSelectCompany(TaxCompanyBean mCompany) {
        if (mCompany != null) {
            if (StringUtil.isEmpty(mCompany.gszdjxh)) {
                new TalvoniaAlertDialog(activity, TalvoniaAlertDialog.TYPE_CONFIRM)
                        .setContent("您好！当前纳税人暂不能使用此APP办理增值税、发票相关业务，如需办理其他税（费）业务，请登录广东省电子税务局网页或广东税务微信公众号进行办理。")
                        .show();
                return;
            }
            if (StringUtil.equals(mCompany.sxqybz, "B")) {
                new TalvoniaAlertDialog(activity, TalvoniaAlertDialog.TYPE_CONFIRM)
                        .setContent("您好！您选择的企业是纯社保单位，请通过其他渠道进入办理！谢谢！")
                        .show();
                return;
            } else {
                this.mCompany = mCompany;
                iShowLoading(true);
                // The reply arrives in onSuccess or onFailure under CHANGE_COMPANY.
                RequestChangeCompany request = new RequestChangeCompany(CHANGE_COMPANY, response.tcg, mCompany.qybdid);
                request.setOnResponseListener(this);
                request.startRequest();
            }
        } else {
            // With no company, the branch is chosen by the login type in the stored
            // loginRequestBean, not by the loginType given to selectIdentity. A type "6" login
            // asks the user first; only the positive button sends the person switch, and closing
            // the dialog does nothing further.
            if (StringUtil.equals(loginRequestBean.getLoginType(), "6")) {
                new TalvoniaAlertDialog(activity, TalvoniaAlertDialog.TYPE_TWO_BUTTONS)
                        .setContent("您当前账号与该企业不存在绑定关系，请检查输入的识别号是否有误，确实无误的，请点击企业绑定按钮进行授权申请！")
                        .setConfrimText("企业绑定")
                        .setCancelText("关闭")
                        .setOnTalvoniaDialogClickListener(
                                new TalvoniaAlertDialog.OnTalvoniaDialogClick() {
                                    @Override
                                    public void onClickPositive() {
                                        iShowLoading(true);
                                        RequestChangePerson request = new RequestChangePerson(CHANGE_PERSON, response.tcg);
                                        request.setOnResponseListener(LoginCommon.this);
                                        request.startRequest();
                                    }
                                })
                        .setOnTalvoniaDialogCancelClickListener(
                                new TalvoniaAlertDialog.OnTalvoniaDialogCancelClick() {
                                    @Override
                                    public void onClickNegtive() {
                                    }
                                })
                        .show();
            } else {
                // This path shows no loading window. Hiding it later in the CHANGE_PERSON handlers
                // does no harm, because iShowLoading checks isShowing.
                RequestChangePerson request = new RequestChangePerson(CHANGE_PERSON, response.tcg);
                request.setOnResponseListener(this);
                request.startRequest();
            }
        }
    }

    /**
     * Reads response.tcg and response.nsrs, so it needs a stored response. UserInfoManager.onLogin
     * runs before the listener is told of success. The app-message request and the SELECT_IDENTITY
     * event, whose payload is an empty string, follow.
     */
    private void selectSuccess() {
        UserInfoManager.getInstance().onLogin(mRole, response.tcg, response.nsrs, mCompany);
        if (iLoginListener != null) {
            iLoginListener.iLoginSuccess();
        }
        // 发送应用信息
        RequestResendAppMessage request = new RequestResendAppMessage();
        request.startRequest();
        // 通知身份选择完成
        EventBus.getDefault().post("", "SELECT_IDENTITY");
    }

    //跳转到企业绑定界面
    private void goToBindView() {
        // A page stored in PreferencesVATDeclare takes priority. Otherwise the entry keyed
        // "TaxQybdButton" in the bundled JSON is used. If neither exists, nothing opens.
        VATDeclareContentBean vatDeclareBean = PreferencesVATDeclare.getTaxBindCompany();
        if (vatDeclareBean != null) {
            openVATDeclareView(vatDeclareBean);
        } else {
            if (getLocalVATBean("TaxQybdButton") != null) {
                openVATDeclareView(getLocalVATBean("TaxQybdButton"));
            }
        }
    }

    //在本地VATDeclareOperation中获取对应key的bean
    private VATDeclareContentBean getLocalVATBean(String key) {
        // The file is read and parsed again on every call, so goToBindView's fallback parses it
        // twice.
        String json = JsonUtil.getJsonFile(activity, "vatdeclareoperations.json");
        VATDeclareRequestBean mBean = (VATDeclareRequestBean) JsonUtil.getClazzByGson(json, VATDeclareRequestBean.class);
        VATDeclareContentBean vatDeclareBean = null;
        // Returns the first entry whose key matches, or null when none does.
        for (VATDeclareContentBean bean : mBean.getDataList()) {
            if (TextUtils.equals(bean.getKey(), key)) {
                vatDeclareBean = bean;
                break;
            }
        }
        return vatDeclareBean;
    }

    /**
     * Builds the web page's extras: the title and the title-button object when present, and the
     * target url. When user info is available, an lt token made from tcg, user id and user name is
     * appended to the url.
     */
    private void openVATDeclareView(VATDeclareContentBean item) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        VATDeclareExtraBean extraBean = item.getExtraInfo();
        if (extraBean != null) {
            if (extraBean.getTitle() != null) {
                bundle.putString("title", extraBean.getTitle());
            }
            if (extraBean.getTitleButton() != null) {
                bundle.putSerializable("ACTIVITY_INTENT_TRANS_FIRST", (Serializable) extraBean.getTitleButton());
            }
        }
        String url = item.getValue();
        try {
            if (response != null && response.yhxx != null) {
                String lt = UrlUtil.getRuleLt(response.tcg, response.yhxx.yhid, response.yhxx.yhm);
                // Uses "?" when the url has no query yet and "&" otherwise. For example "page"
                // gets "?lt=..." and "page?a=1" gets "&lt=...". Any exception leaves url as it
                // was.
                if (url.contains("?")) {
                    url = UrlUtil.urlMosaic(url, "&" + "lt=" + lt);
                } else {
                    url = UrlUtil.urlMosaic(url, "?" + "lt=" + lt);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        bundle.putString("url", url);
        intent.putExtras(bundle);
        // The activity is started with FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(activity, TaxWebActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Does nothing while no window exists and activity is null. Showing an open window or hiding a
     * closed one are both no-ops, so repeated calls are harmless.
     */
    public void iShowLoading(boolean isShowing) {
        if (loadingWindow == null && activity != null) {
            loadingWindow = new LoadingWindow(activity);
        }
        if (loadingWindow != null) {
            if (isShowing) {
                if (!loadingWindow.isShowing()) {
                    loadingWindow.onShow();
                }
            } else {
                if (loadingWindow.isShowing()) {
                    loadingWindow.dismiss();
                }
            }
        }
    }

    /**
     * content must be a String or null, because it is cast before use. A null or empty value shows
     * the default service-error text. Nothing is shown once the activity is finishing.
     */
    public void iShowDialog(Object content) {
        if (!activity.isFinishing()) {
            new TalvoniaAlertDialog(activity, TalvoniaAlertDialog.TYPE_ERROR)
                    .setContent(StringUtil.isEmpty((String) content) ? "服务异常，请稍后再试" : (String) content)
                    .show();
        }
    }

    /**
     * iRequestSuccess reports only that the LOGIN request returned. iLoginSuccess comes from
     * selectSuccess or from iActivityResult with result code 10008. iLoginFailure receives either
     * the request layer's cause or one of this class's message strings.
     */
    public interface ILoginListener {
        /**
         * 登录请求返回成功
         */
        void iRequestSuccess();

        void iLoginSuccess();

        void iLoginFailure(Object cause);
    }
}
