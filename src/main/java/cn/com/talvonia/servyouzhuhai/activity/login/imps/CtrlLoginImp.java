/*
 * Acts as the login screen's controller: it validates a LoginRequestBean, records analytics and
 * remembered usernames, then runs a chain of network requests whose tags route replies through
 * onSuccess and onFailure. User-name logins and company logins with a username first ask
 * CHECK_ALLOW and then LOGIN_PRE; other types go straight to LOGIN_PRE. LOGIN_PRE is followed by
 * check_login_risk, which ends in LoginCommon.doLogin or in sendDx on the view. loginBean and
 * preLoginInfoResponse are set earlier in the chain and read by later replies, so iLogin must run
 * first. The view is held weakly, and each call to it is skipped once it is gone.
 */
package cn.com.talvonia.servyouzhuhai.activity.login.imps;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.com.talvonia.servyouzhuhai.activity.login.LoginCommon;
import cn.com.talvonia.servyouzhuhai.activity.login.bean.LoginRequestBean;
import cn.com.talvonia.servyouzhuhai.activity.login.define.ICtrlLogin;
import cn.com.talvonia.servyouzhuhai.activity.login.define.IViewLogin;
import cn.com.talvonia.servyouzhuhai.comon.base.TaxBaseActivity;
import cn.com.talvonia.servyouzhuhai.comon.net.bean.PreLoginInfoResponse;
import cn.com.talvonia.servyouzhuhai.comon.net.request.RequestCheckAllow;
import cn.com.talvonia.servyouzhuhai.comon.net.request.RequestCheckLoginRisk;
import cn.com.talvonia.servyouzhuhai.comon.net.request.RequestPreLogin;
import cn.com.talvonia.servyouzhuhai.comon.net.request.base.RequestBase;
import cn.com.talvonia.servyouzhuhai.comon.net.request.bean.CheckAllowBean;
import cn.com.talvonia.servyouzhuhai.comon.preferences.PreferencesDataManager;
import cn.com.talvonia.servyouzhuhai.comon.tools.StatisticsUtil;
import cn.com.talvonia.servyouzhuhai.comon.user.UserInfoManager;

import com.app.baseframework.base.BaseApplication;
import com.app.baseframework.base.mvp.imp.SYBaseController;
import com.app.baseframework.util.PreferencesUtil;
import com.app.baseframework.util.StringUtil;
import com.app.baseframework.util.activityswitch.AcFinishBean;
import com.example.servyouappzhuhai.R;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

import org.jetbrains.annotations.Nullable;
import org.simple.eventbus.EventBus;

public class CtrlLoginImp extends SYBaseController implements ICtrlLogin,
        RequestBase.OnResponseListener {

    /**
     * Held weakly so the controller does not keep the screen alive; each use checks both the
     * reference and its target for null.
     */
    WeakReference<IViewLogin> mView;
    /**
     * Passed to LoginCommon.doLogin in checkFaceCertSuccess.
     */
    private TaxBaseActivity taxBaseActivity;
    /**
     * 上次登录用户名（个人登录）
     */
    private final static String SP_KEY_LASTUSERNAME = "SP_KEY_LASTUSERNAME";
    /**
     * 上次登录用户名（企业登录）
     */
    private final static String SP_KEY_LASTUSERNAME_COMPANY = "SP_KEY_LASTUSERNAME_COMPANY";
    /**
     * 企业登录时上次登录企业的社会信用代码
     */
    private final static String SP_KEY_LASTSHXYDM_COMPANY = "SP_KEY_LASTSHXYDM_COMPANY";

    /**
     * The last request that passed checkInputFormat; read by preLogin, by the LOGIN_PRE and
     * check_login_risk replies, and by checkFaceCertSuccess.
     */
    private LoginRequestBean loginBean;
    /**
     * Set by the LOGIN_PRE reply; its yhm keys the risk check, and its mobile goes to the view
     * when the risk check answers true.
     */
    private PreLoginInfoResponse preLoginInfoResponse;
    /**
     * Created only in checkFaceCertSuccess and null until then, so activity results arriving
     * earlier are not forwarded.
     */
    private LoginCommon loginCommon;
    //来源类名（登录成功后通过EventBus发出）
    private String sourceClass = "";

    public CtrlLoginImp(IViewLogin ivBase, TaxBaseActivity activity) {
        mView = new WeakReference<>(ivBase);
        taxBaseActivity = activity;
    }

    /**
     * Fills both login fragments from the launch bundle, falling back to saved preferences. The
     * company values are never read from the bundle, so they always come from the last company
     * login. The user name falls back only when the bundle lacks it or holds an empty one, and the
     * password has no saved fallback. Example: a bundle holding only KEY_LOGIN_PASSWORD shows the
     * saved last user name with that password.
     */
    @Override
    public void iStartParserBundle(Bundle bundle) {
        super.iStartParserBundle(bundle);
        String userName = "";
        String password = "";
        String companyShxydm = "";
        String companyUsername = "";
        if (null != bundle) {
            if (bundle.containsKey("KEY_LOGIN_USERNAME")) {
                userName = bundle.getString("KEY_LOGIN_USERNAME", "");
            }
            if (bundle.containsKey("KEY_LOGIN_PASSWORD")) {
                password = bundle.getString("KEY_LOGIN_PASSWORD", "");
            }
            if (bundle.containsKey("sourceClass")) {
                sourceClass = bundle.getString("sourceClass");
            }
        }
        if (StringUtil.isEmpty(companyShxydm)) {
            companyShxydm = PreferencesUtil.getString(SP_KEY_LASTSHXYDM_COMPANY, "");
        }
        if (StringUtil.isEmpty(companyUsername)) {
            companyUsername = PreferencesUtil.getString(SP_KEY_LASTUSERNAME_COMPANY, "");
        }
        if (StringUtil.isEmpty(userName)) {
            userName = PreferencesUtil.getString(SP_KEY_LASTUSERNAME, "");
        }
        if (null != mView && null != mView.get()) {
            mView.get().initCompanyFragment(companyShxydm, companyUsername);
            mView.get().initPersonFragment(userName, password);
        }
    }

    /**
     * Activity被关闭，并且有返回值时的回调
     */
    @Override
    public void iStartParserResult(int requestCode, int resultCode, Intent data) {
        super.iStartParserResult(requestCode, resultCode, data);
        // Forwards results to the LoginCommon from the latest checkFaceCertSuccess call, if there
        // was one.
        if (null != loginCommon) {
            loginCommon.iActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Returns without showing loading if validation fails. Otherwise it stores the request for the
     * reply handlers, shows loading, and logs analytics; company logins get only the general
     * event. It then remembers identifiers in preferences and starts the first request for the
     * type. Phone and identity logins, and any type matching no branch, go straight to LOGIN_PRE.
     */
    @Override
    public void iLogin(LoginRequestBean loginRequestBean) {
        if (!checkInputFormat(loginRequestBean)) return;
        loginBean = loginRequestBean;
        if (null != mView && null != mView.get()) {
            mView.get().iShowLoading(true);
        }

        MobclickAgent.onEvent(BaseApplication.app, "guangdong_click_login");
        if (StringUtil.equals(loginRequestBean.getLoginType(), IViewLogin.LOGIN_TYPE_USER)) {//个人，用户名
            StatisticsUtil.onEvent("gd_login_yhm_mm");
        } else if (StringUtil.equals(loginRequestBean.getLoginType(), IViewLogin.LOGIN_TYPE_PHONE)) {//个人，手机号码
            if (StringUtil.equals(loginRequestBean.getCheckType(), IViewLogin.CHECK_TYPE_PASSWORD)) {//密码
                StatisticsUtil.onEvent("gd_login_sjhm_mm");
            } else if (StringUtil.equals(loginRequestBean.getCheckType(), IViewLogin.CHECK_TYPE_CODE)) {//验证码
                StatisticsUtil.onEvent("gd_login_sjhm_yzm");
            }
        } else if (StringUtil.equals(loginRequestBean.getLoginType(), IViewLogin.LOGIN_TYPE_IDENTITY)) {//个人，证件号码
            if (StringUtil.equals(loginRequestBean.getCheckType(), IViewLogin.CHECK_TYPE_PASSWORD)) {//密码
                StatisticsUtil.onEvent("gd_login_zjhm_mm");
            } else if (StringUtil.equals(loginRequestBean.getCheckType(), IViewLogin.CHECK_TYPE_CODE)) {//验证码
                StatisticsUtil.onEvent("gd_login_zjhm_yzm");
            }
        }

        if (StringUtil.equals(loginRequestBean.getLoginType(), IViewLogin.LOGIN_TYPE_COMPANY)) {
            PreferencesUtil.putString(SP_KEY_LASTSHXYDM_COMPANY, loginRequestBean.getShxydm());
            PreferencesDataManager.getInstance().addLoginCompanyShxydm(loginRequestBean.getShxydm());
                // A filled username sends a company login through CHECK_ALLOW first. When the
                // username is empty, the sjhm is saved as the last company username and the allow
                // check is skipped. Example: empty username and filled sjhm sends LOGIN_PRE and
                // remembers the sjhm.
                String username;
                if (!TextUtils.isEmpty(loginRequestBean.getUsername())) {
                    username = loginRequestBean.getUsername();
                    isAllowCompanyAccount(loginRequestBean.getUsername());
                } else {
                    username = loginRequestBean.getSjhm();
                    preLogin();
                }
                PreferencesUtil.putString(SP_KEY_LASTUSERNAME_COMPANY, username);
                PreferencesDataManager.getInstance().addLoginUsername(username);
        } else if (StringUtil.equals(loginRequestBean.getLoginType(), IViewLogin.LOGIN_TYPE_USER)) {

            // Remembered before the allow check answers, so a refused user name is still offered
            // on the next launch.
            PreferencesUtil.putString(SP_KEY_LASTUSERNAME, loginRequestBean.getUsername());
            PreferencesDataManager.getInstance().addLoginUsername(loginRequestBean.getUsername());
            isAllowCompanyAccount(loginRequestBean.getUsername());

        } else {
            preLogin();
        }
    }

    /**
     * Sends the stored loginBean rather than a parameter, so loginBean must be set first; the
     * reply arrives tagged LOGIN_PRE.
     */
    private void preLogin() {
        new RequestPreLogin("LOGIN_PRE", loginBean).setOnResponseListener(this)
                .startRequest();
    }

    /**
     * Checks the fields needed by the login type in order and stops at the first problem. Each
     * failure shows one toast, or resets the username field, and returns false. Types matching no
     * branch pass unchecked.
     */
    private boolean checkInputFormat(LoginRequestBean loginRequestBean) {
        if (StringUtil.equals(loginRequestBean.getLoginType(), IViewLogin.LOGIN_TYPE_COMPANY)) {//企业登录
            if (StringUtil.isBlank(loginRequestBean.getShxydm())) {//企业税号
                if (null != mView && null != mView.get()) {
                    mView.get().iShowToast(R.string.warning_empty_company_shxydm);
                }
                return false;
            }
            // Length is measured on the raw value and must be 8 to 20 inclusive: 7 characters
            // fail, 18 pass.
            if (loginRequestBean.getShxydm().length() < 8 || loginRequestBean.getShxydm().length() > 20) {//企业税号
                if (null != mView && null != mView.get()) {
                    mView.get().iShowToast(R.string.warning_empty_company_shxydm_fail);
                }
                return false;
            }
            // A company login needs at least one of username and sjhm.
            if (StringUtil.isBlank(loginRequestBean.getUsername()) && StringUtil.isBlank(loginRequestBean.getSjhm())) {
                if (null != mView && null != mView.get()) {
                    mView.get().iShowToast(R.string.warning_empty_company_username);
                }
                return false;
            }

            if (StringUtil.isBlank(loginRequestBean.getPassword())) {
                if (null != mView && null != mView.get()) {
                    mView.get().iShowToast(R.string.warning_empty_password);
                }
                return false;
            }

        } else if (StringUtil.equals(loginRequestBean.getLoginType(), IViewLogin.LOGIN_TYPE_USER)) {//个人登录（用户登录）
            if (StringUtil.isBlank(loginRequestBean.getUsername())) {//用户名
                if (null != mView && null != mView.get()) {
                    mView.get().iShowToast(R.string.warning_empty_username);
                }
                return false;
            }

            // 用户名首字符须为汉字或字母
            String firstchar = loginRequestBean.getUsername().substring(0, 1);
            // A leading character that is neither Chinese nor a letter, as in 1abc, fails and only
            // resets the field; no toast is shown.
            if (!StringUtil.isChinese(firstchar) && !StringUtil.isAlpha(firstchar)) {
                if (null != mView && null != mView.get()) {
                    mView.get().resetUserNameEdit();
                }
                return false;
            }

            if (StringUtil.isBlank(loginRequestBean.getPassword())) {//密码
                if (null != mView && null != mView.get()) {
                    mView.get().iShowToast(R.string.warning_empty_password);
                }
                return false;
            }
        } else if (StringUtil.equals(loginRequestBean.getLoginType(), IViewLogin.LOGIN_TYPE_PHONE)) {//个人登录（手机号码登录）

            if (StringUtil.isBlank(loginRequestBean.getSjhm())) {//手机号码
                if (null != mView && null != mView.get()) {
                    mView.get().iShowToast(R.string.warning_empty_phone);
                }
                return false;
            }

            // Any check type other than CHECK_TYPE_PASSWORD, including none, takes the code path,
            // which for phone logins also requires zjhm.
            if (StringUtil.equals(loginRequestBean.getCheckType(), IViewLogin.CHECK_TYPE_PASSWORD)) {//登录密码
                if (StringUtil.isBlank(loginRequestBean.getPassword())) {//密码
                    if (null != mView && null != mView.get()) {
                        mView.get().iShowToast(R.string.warning_empty_password);
                    }
                    return false;
                }
            } else {//短信验证码
                if (StringUtil.isBlank(loginRequestBean.getZjhm())) {//证件号码
                    if (null != mView && null != mView.get()) {
                        mView.get().iShowToast(R.string.warning_empty_identity_last);
                    }
                    return false;
                }
                if (StringUtil.isBlank(loginRequestBean.getSjyzm())) {//短信验证码
                    if (null != mView && null != mView.get()) {
                        mView.get().iShowToast(R.string.warning_empty_verification_code);
                    }
                    return false;
                }
            }

        } else if (StringUtil.equals(loginRequestBean.getLoginType(), IViewLogin.LOGIN_TYPE_IDENTITY)) {//个人登录（证件号码登录）
            if (StringUtil.isBlank(loginRequestBean.getZjhm())) {//证件号码
                if (null != mView && null != mView.get()) {
                    mView.get().iShowToast(R.string.warning_empty_identity);
                }
                return false;
            }

            // Same split as the phone case, but here the code path needs only sjyzm.
            if (StringUtil.equals(loginRequestBean.getCheckType(), IViewLogin.CHECK_TYPE_PASSWORD)) {//登录密码
                if (StringUtil.isBlank(loginRequestBean.getPassword())) {//密码
                    if (null != mView && null != mView.get()) {
                        mView.get().iShowToast(R.string.warning_empty_password);
                    }
                    return false;
                }
            } else {//短信验证码
                if (StringUtil.isBlank(loginRequestBean.getSjyzm())) {//短信验证码
                    if (null != mView && null != mView.get()) {
                        mView.get().iShowToast(R.string.warning_empty_verification_code);
                    }
                    return false;
                }
            }

        }
        return true;
    }

    /**
     * Used for user-name logins and company logins with a username; the reply is tagged
     * CHECK_ALLOW.
     */
    private void isAllowCompanyAccount(String username) {
        new RequestCheckAllow("CHECK_ALLOW", username).setOnResponseListener(this)
                .startRequest();
    }

    /**
     * Posts sourceClass under the LOGIN_WITH_SOURCE tag before closing, so subscribers get the
     * value passed in the launch bundle, or an empty string if none was passed. It then finishes
     * with result code 10009.
     */
    @Override
    public void finishActivity() {
        EventBus.getDefault().post(sourceClass, "LOGIN_WITH_SOURCE");
        if (null != mView && null != mView.get()) {
            mView.get().finishActivity(AcFinishBean.obtain().addResultCode(10009));
        }

    }

    /**
     * Refills only the person fragment, reading missing keys as empty. With KEY_AUTO_LOGIN true it
     * builds a user-type request and runs it through iLogin, so the usual validation and request
     * chain apply.
     */
    @Override
    public void onNewIntent(@Nullable Bundle extras) {
        if (null == extras) {
            return;
        }
        String userName = extras.getString("KEY_LOGIN_USERNAME", "");
        String password = extras.getString("KEY_LOGIN_PASSWORD", "");

        if (null != mView && null != mView.get()) {
            mView.get().initPersonFragment(userName, password);
        }
        //需要时自动登录
        if (extras.getBoolean("KEY_AUTO_LOGIN", false)) {
            LoginRequestBean loginRequest = new LoginRequestBean();
            loginRequest.setUsername(userName);
            loginRequest.setPassword(password);
            loginRequest.setLoginType(IViewLogin.LOGIN_TYPE_USER);
            iLogin(loginRequest);
        }
    }

    /**
     * Replaces loginCommon on each call, so later activity results go to the newest instance. The
     * risk reply calls it with loginBean's uuid and sjyzm.
     */
    @Override
    public void checkFaceCertSuccess(String uuid, String smsCode) {
        loginCommon = new LoginCommon();
        // loginBean must already hold the validated request. Failures are shown as a dialog, and
        // success closes the screen.
        loginCommon.doLogin(loginBean, uuid, smsCode, taxBaseActivity, new LoginCommon.ILoginListener() {
            @Override
            public void iLoginFailure(Object error) {
                if (null != mView && null != mView.get()) {
                    mView.get().iShowDialog(error);
                }
            }

            @Override
            public void iLoginSuccess() {
                finishActivity();
            }

            @Override
            public void iRequestSuccess() {

            }
        });

    }

    /**
     * Routes each reply by its request tag; replies with any other tag are ignored.
     */
    @Override
    public void onSuccess(String requestTag, Object response) {
        if (StringUtil.equals(requestTag, "CHECK_ALLOW")) {
            CheckAllowBean bean = (CheckAllowBean) response;
            // A refused allow check ends the chain here, so loading is hidden along with showing
            // the dialog.
            if (bean.isAllow()) {
                preLogin();
            } else {
                if (null != mView && null != mView.get()) {
                    mView.get().iShowLoading(false);
                    mView.get().showNotAllowDialog(bean.msg, bean.url);
                }
            }

        } else if (TextUtils.equals(requestTag, "LOGIN_PRE")) {
            // Stored for the risk reply; loginBean is handed to UserInfoManager before the company
            // check can stop the chain.
            preLoginInfoResponse = (PreLoginInfoResponse) response;
            UserInfoManager.getInstance().setLoginRequestData(loginBean);

            //登录进行验证，没有实名信息的，给出提示；不允许进入系统
            if (TextUtils.isEmpty(preLoginInfoResponse.zjhm) && StringUtil.equals(
                    loginBean.getLoginType(), IViewLogin.LOGIN_TYPE_COMPANY)) {
                if (null != mView && null != mView.get()) {
                    mView.get().iShowLoading(false);
                    mView.get().showTipDialog("未查询到您的实名信息，请通过其他登录方式进行登录。");
                }
                return;
            }

            // The risk check is keyed by the yhm returned from pre-login, not by the typed
            // username.
            new RequestCheckLoginRisk("check_login_risk", preLoginInfoResponse.yhm).setOnResponseListener(this)
                    .startRequest();
        } else if (TextUtils.equals(requestTag, "check_login_risk")) {
            // Loading is hidden for both outcomes; when the view is gone nothing further runs,
            // including the login itself.
            if (null != mView && null != mView.get()) {
                mView.get().iShowLoading(false);
                Boolean risky = (Boolean) response;
                // A true reply goes to the view's sendDx with the pre-login mobile; otherwise
                // login proceeds with the uuid and sjyzm already in loginBean.
                if (risky) {
                    mView.get().sendDx(preLoginInfoResponse.mobile);
                } else {
                    checkFaceCertSuccess(loginBean.getUuid(), loginBean.getSjyzm());
                }
            }
        }
    }

    /**
     * Failures of the three chain requests hide loading and show the error; other tags are
     * ignored, and doLogin failures arrive through its own listener instead.
     */
    @Override
    public void onFailure(String requestTag, Object error) {
        if (StringUtil.equals(requestTag, "CHECK_ALLOW")
                ||  StringUtil.equals(requestTag, "LOGIN_PRE")
                || StringUtil
                .equals(requestTag, "check_login_risk")) {
            if (null != mView && null != mView.get()) {
                mView.get().iShowLoading(false);
                mView.get().iShowDialog(error);
            }
        }

    }
}
