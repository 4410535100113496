/*
 * Holds the signed-in tax account and derives the user's identity fields from it. It also keeps
 * login-related flags and JSON blobs in preferences. The in-memory TaxAccountBean is loaded lazily
 * from UserManager by onGetAccountInfo, and every identity getter goes through onGetRole, so each
 * one returns "" when there is no account or role. onLogin stores the account, the company list
 * and the current company, refreshes the dynamic layer, marks the notice dialog for display and
 * posts "LOGIN". onLogout reverses these steps, clears certificate and company data and posts
 * "LOGIN_OUT".
 */
package cn.com.talvonia.servyouzhuhai.comon.user;

import android.text.TextUtils;

import cn.com.talvonia.dynamiclayout.DynamicUtil;
import cn.com.talvonia.servyouzhuhai.activity.login.bean.LoginRequestBean;
import cn.com.talvonia.servyouzhuhai.comon.base.TaxBaseApplication;
import cn.com.talvonia.servyouzhuhai.comon.manager.MessageCountManager;
import cn.com.talvonia.servyouzhuhai.comon.net.NetMethods;
import cn.com.talvonia.servyouzhuhai.comon.net.bean.SelectCompanyBean;
import cn.com.talvonia.servyouzhuhai.comon.net.bean.subbean.ConfirmSubmit;
import cn.com.talvonia.servyouzhuhai.comon.tools.LocalStorageUtil;
import cn.com.talvonia.servyouzhuhai.comon.tools.PushUtil;
import cn.com.talvonia.servyouzhuhai.comon.user.bean.IRole;
import cn.com.talvonia.servyouzhuhai.comon.user.bean.PersonRole;
import cn.com.talvonia.servyouzhuhai.comon.user.bean.TaxAccountBean;
import cn.com.talvonia.servyouzhuhai.comon.user.bean.TaxCompanyBean;

import com.app.baseframework.base.BaseApplication;
import com.app.baseframework.util.JsonUtil;
import com.app.baseframework.util.PreferencesUtil;
import com.app.baseframework.util.StringUtil;
import com.cn.talvonia.taxtemplatebase.common.user.UserManager;

import java.util.List;

import org.simple.eventbus.EventBus;

public class UserInfoManager {

    /**
     * Cached account, where null means not yet loaded or logged out. onGetAccountInfo reloads it
     * from UserManager whenever it is null, and onLogout sets it back to null.
     */
    private TaxAccountBean taxAccountBean = null;// 用户账户信息

    /**
     * Written by onSaveDateValitity as 1 when valid, otherwise 2 when expired, otherwise 0. It is
     * read with a default of 0, so a never-written key reads as no CA.
     */
    private static final String KEY_DATE_VALIDITY_2 = "KEY_DATE_VALIDITY_2";// CA证书时间有效性，0-无CA，1有CA并有效,2-CA过期
    private static final String KEY_CERT_INFO = "KEY_CERT_INFO";
    private static final String KEY_CERT_TYPE = "KEY_CERT_TYPE"; //是否为刷脸模式
    private static final String KEY_DIALOG_NOTIFICATION_SHOW = "KEY_DIALOG_NOTIFICATION_SHOW";
    private static final String KEY_VAT_TYPE_IGNORE = "KEY_VAT_TYPE_IGNORE"; //	是否首次设置成可忽略增值税税种
    private static final String KEY_LOGIN_PRE_REQUEST_DATA = "KEY_LOGIN_PRE_REQUEST_DATA"; //预请求入参
    private static final String KEY_LOGIN_PRE_RESPONSE_DATA = "KEY_LOGIN_PRE_RESPONSE_DATA"; //预请求出参

    private static final String KEY_DATE_VALIDITY = "KEY_DATE_VALIDITY";// CA证书时间有效性，0-无CA，1有CA并有效

    private static final String KEY_LOGIN_LOCAL_DATA = "KEY_LOGIN_LOCAL_DATA";

    private static final String KEY_LOGIN_REQUEST_DATA = "KEY_LOGIN_REQUEST_DATA"; //登录入参

    public void setLoginRequestData(LoginRequestBean bean) {
        // The bean is saved as Gson JSON, and getLoginRequestData parses it back with the same
        // library.
        PreferencesUtil.putString(KEY_LOGIN_REQUEST_DATA, JsonUtil.getJsonStringByGson(bean));
    }

    public LoginRequestBean getLoginRequestData() {
        String value = PreferencesUtil.getString(KEY_LOGIN_REQUEST_DATA, "");
        // A missing or empty value returns null without attempting a parse.
        if (!TextUtils.isEmpty(value)) {
            return JsonUtil.getClazzByGson(value, LoginRequestBean.class);
        }
        return null;
    }

    private UserInfoManager() {
    }

    /**
     * Holder idiom: the JVM creates the instance once, when getInstance first touches this class,
     * so no explicit locking is needed.
     */
    private static class UserInfoManagerHolder {
        public static final UserInfoManager mInstance = new UserInfoManager();
    }

    public static UserInfoManager getInstance() {
        return UserInfoManagerHolder.mInstance;
    }

    /**
     * 用户ID，统一社会信用代码
     *
     * @return
     */
    public String getUserID() {
        // onGetRole may trigger the lazy account load and is called twice here. A missing account
        // or role gives "" rather than null.
        if (onGetRole() != null) {
            return onGetRole().getId();
        }
        return "";
    }

    /**
     * 纳税人名称
     *
     * @return
     */
    public String getName() {
        if (onGetRole() != null) {
            return onGetRole().getName();
        }
        return "";
    }

    /**
     * @return 身份证号码
     */
    public String getCardIdNumber() {
        if (onGetRole() != null) {
            return onGetRole().getCardIdNumber();
        }
        return "";
    }

    /**
     * @return 身份证类型
     */
    public String getCardType() {
        if (onGetRole() != null) {
            return onGetRole().getCardType();
        }
        return "";
    }

    /**
     * 纳税人登陆名
     *
     * @return
     */
    public String getUsername() {
        if (onGetRole() != null) {
            return onGetRole().getUsername();
        }
        return "";
    }

    /**
     * 	实名信息ID ， 一人一档
     *
     * @return
     */
    public String getSmxxid() {
        if (onGetRole() != null) {
            return onGetRole().getSmxxid();
        }
        return "";
    }

    /**
     * 获取手机号
     * @return
     */
    public String getRegisterPhone() {
        if (onGetRole() != null) {
            return onGetRole().getMobile();
        }
        return "";
    }

    /**
     * 用户角色信息
     *
     * @return nsr 纳税人
     */
    public IRole onGetRole() {
        // Once onGetAccountInfo returns non-null, the field is set, so it is read directly
        // afterwards.
        if (onGetAccountInfo() != null && taxAccountBean.getRole() != null) {
            return taxAccountBean.getRole();
        }
        return null;
    }

    /**
     * 角色类型
     *
     * @return 0 -- 游客账号，1-企业账号，2-员工账号
     */
    public int onGetRoleType() {
        if (onGetAccountInfo() != null && taxAccountBean.getRole() != null) {
            return taxAccountBean.getRole().getRoleType();
        }
        // Returns -1 when there is no account or role, a value outside the documented 0 to 2 range
        // that callers can test for.
        return -1;
    }

    /**
     * 保存用户信息
     *
     * @param tcb
     */
    public void onSaveAccountInfo(TaxAccountBean tcb) {
        // The cache and UserManager.setLogin receive the same object, so a later onGetAccountInfo
        // after the cache is cleared gets this account back from UserManager.
        taxAccountBean = tcb;
        UserManager.getInstance().setLogin(taxAccountBean);
    }

    /**
     * 获取用户信息
     *
     * @return
     */
    public synchronized TaxAccountBean onGetAccountInfo() {
        // synchronized so that concurrent first calls run the lazy load from UserManager one at a
        // time.
        if (taxAccountBean == null) {
            taxAccountBean = (TaxAccountBean) UserManager.getInstance().getAccountInfo();
        }
        return taxAccountBean;
    }

    /**
     * 获取登陆状态
     *
     * @return
     */
    public boolean onGetLoginStatus() {
        return onGetAccountInfo() != null;
    }

    /**
     * 获取token_cookie_guid
     *
     * @return
     */
    public String onGetTCG() {
        if (onGetAccountInfo() != null) {
            return taxAccountBean.getToken();
        } else {
            return "";
        }
    }

    /**
     * 保存CA证书时间是否为有效证书
     *
     * @param dateValitity
     */
    public void onSaveDateValitity(boolean dateValitity, boolean expired) {
        // A valid certificate takes precedence: (true, true) stores 1, (false, true) stores 2, and
        // (false, false) stores 0.
        if (dateValitity) {
            PreferencesUtil.putInt(KEY_DATE_VALIDITY_2, 1);
        } else if (expired) {
            PreferencesUtil.putInt(KEY_DATE_VALIDITY_2, 2);
        } else {
            PreferencesUtil.putInt(KEY_DATE_VALIDITY_2, 0);
        }
    }

    /**
     * 获取CA证书时间是否为有效证书，0-无CA，1有CA并有效,2-CA过期
     *
     * @return
     */
    public int onGetDateValitity() {
        return PreferencesUtil.getInt(KEY_DATE_VALIDITY_2, 0);
    }

    /**
     * 是否通过实名认证
     *
     * @return
     */
    public boolean onGetCertStatus() {
        // The card number must be non-empty, and the literal text "null" also counts as absent. A
        // true result also re-saves the name, card number and smxxid through onSaveCertStatus,
        // which only writes for role type 2.
        if ((onGetRole() != null) && (!StringUtil.isEmpty(onGetRole().getCardIdNumber()) && (!onGetRole().getCardIdNumber().equals("null")))) {
            onSaveCertStatus(onGetRole().getName(),
                    onGetRole().getCardIdNumber(), onGetRole().getSmxxid());//getSmxxid
            return true;
        }
        return false;
    }

    /**
     * 保存刷脸/CA
     *
     * @param withFace
     */
    public void onSaveCertType(boolean withFace) {
        PreferencesUtil.putBoolean(KEY_CERT_TYPE, withFace);
    }

    /**
     * 是否是人脸识别
     *
     * @return
     */
    public boolean isCertTypeWithFace() {
        return PreferencesUtil.getBoolean(KEY_CERT_TYPE, false);
    }

    /**
     * 保存用户实名认证状态
     *
     * @param xm
     * @param zjhm
     * @param smxxid
     * @return 失败，说明不是员工账号
     */
    public boolean onSaveCertStatus(String xm, String zjhm, String smxxid) {
        // Only role type 2 is updated, and the cast relies on such roles being PersonRole
        // instances.
        if ((onGetRole() != null) && (onGetRoleType() == 2)) {
            PersonRole tr = (PersonRole) onGetRole();
            if (tr == null) {
                return false;
            }
            tr.xm = xm;
            tr.zjhm = zjhm;
            // An empty smxxid keeps the previous value, while the name and card number are always
            // overwritten.
            if (StringUtil.isNotEmpty(smxxid)) {
                tr.smxxid = smxxid;
            }
            // The edited role is serialized back into the account's role JSON and the account is
            // re-saved, so UserManager receives the change as well.
            taxAccountBean.setRoleInfo(JsonUtil.getJsonStringByGson(tr));
            onSaveAccountInfo(taxAccountBean);
            return true;
        }
        return false;
    }

    /**
     * 保存当前用户的实名认证信息
     */
    public void onSaveCertInfo(ConfirmSubmit confirmSubmit) {
        //判断是否为员工账号
        if ((onGetLoginStatus()) && (onGetRoleType() == 2)) {
            // A null submission, a logged-out state or any role type other than 2 stores nothing
            // and leaves earlier data in place.
            if (confirmSubmit != null) {
                PreferencesUtil.putString(KEY_CERT_INFO,
                        JsonUtil.getJsonStringByGson(confirmSubmit));
            }
        }
    }

    /**
     * 清除CA，人脸识别实名认证信息
     */
    public void onClearCertInfo() {
        // Storing an empty string makes getCertInfo return null.
        PreferencesUtil.putString(KEY_CERT_INFO, "");
    }

    /**
     * 获取当前用户实名认证信息
     *
     * @return
     */
    public ConfirmSubmit getCertInfo() {
        // A value that cannot be parsed returns null instead of throwing to the caller.
        try {//解析出错时捕获异常
            String certInfoStr = PreferencesUtil.getString(KEY_CERT_INFO, "");
            //判断实名认证信息是否为空
            if (StringUtil.isNotEmpty(certInfoStr)) {
                return JsonUtil.getClazzByGson(certInfoStr, ConfirmSubmit.class);
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * 保存纳税人列表，用于选择当前纳税人模拟登陆
     *
     * @param list
     */
    public void onSaveCompanyList(List<TaxCompanyBean> list) {
        UserManager.getInstance().setCompanyList(list);
    }

    /**
     * 获取纳税人列表
     *
     * @return
     */
    public List<TaxCompanyBean> onGetCompanyList() {
        return UserManager.getInstance().getCompanyList();
    }

    /**
     * 保存当前选中的纳税人
     *
     * @param taxCompanyBean
     */
    public void onSaveCompany(TaxCompanyBean taxCompanyBean) {
        UserManager.getInstance().setCurrentCompany(taxCompanyBean);
    }

    /**
     * 获取当前选中的纳税人
     *
     * @return
     */
    public TaxCompanyBean onGetSelectedCompany() {
        return (TaxCompanyBean) UserManager.getInstance().getCurrentCompany();
    }

    /**
     * 是否首次设置成可忽略增值税税种
     */
    public void onVATIgnore() {
        try {
            TaxAccountBean taxAccount = onGetAccountInfo();
            if (taxAccount != null) {
                // The flag key is prefixed with the username, so each account has its own flag.
                // Nothing in this class resets it, and exceptions are swallowed.
                PreferencesUtil.putBoolean(taxAccount.getUsername() + KEY_VAT_TYPE_IGNORE, true);
            }
        } catch (Exception e) {

        }
    }

    /**
     * 是否已经设置了忽略
     *
     * @return false  第一次设置忽略
     */
    public boolean getVATIgnore() {
        try {
            IRole nsr = onGetRole();
            if (nsr != null) {
                // Returns false when there is no role, when the flag was never set, or on any
                // exception.
                return PreferencesUtil.getBoolean(nsr.getUsername() + KEY_VAT_TYPE_IGNORE, false);
            }

        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 标记公告框是否已经弹出，
     * 以免再次弹出
     *
     * @param show
     */
    public void onSaveNotificationShow(boolean show) {
        try {
            PreferencesUtil.putBoolean(KEY_DIALOG_NOTIFICATION_SHOW, show);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 公告框是否应该弹出
     *
     * @return false，不应该弹出
     */
    public boolean onGetNotificationShow() {
        try {
            // Defaults to false, so nothing is shown before the first login. onLogin sets the flag
            // to true and onLogout sets it to false.
            return PreferencesUtil.getBoolean(KEY_DIALOG_NOTIFICATION_SHOW, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    //保存账户信息
    public void onLogin(IRole role, String token_cookie_guid, List<TaxCompanyBean> companyList, TaxCompanyBean taxCompanyBean) {
        // role must not be null because its role type is read here. A new account built from the
        // token and the role JSON replaces any cached one.
        taxAccountBean = new TaxAccountBean(token_cookie_guid,
                JsonUtil.getJsonStringByGson(role), role.getRoleType());
        UserManager.getInstance().setLogin(taxAccountBean);

        UserManager.getInstance().setCompanyList(companyList);
        //保存纳税人信息
        UserManager.getInstance().setCurrentCompany(taxCompanyBean);

        // The dynamic layer is refreshed only after the new account and companies are stored.
        refreshDynamic();

        getInstance().onSaveNotificationShow(true);
        // Posted after all state is saved, so subscribers of the "LOGIN" tag see the new account
        // when they query this manager.
        EventBus.getDefault().post("0", "LOGIN");
        //更新校准时间
        TaxBaseApplication.initTimestamp();
    }

    /**
     * 保存登录的纳税人数据
     *
     * @param selectCompanyBean
     */
    public void saveSelectCompany(SelectCompanyBean selectCompanyBean) {
        // A null bean is ignored and any previously saved data stays.
        if (selectCompanyBean != null) {
            PreferencesUtil.putString(KEY_LOGIN_LOCAL_DATA, JsonUtil.getJsonStringByGson(selectCompanyBean));
        }
    }

    public void clearSelectCompany() {
        PreferencesUtil.putString(KEY_LOGIN_LOCAL_DATA, "");
    }

    /**
     * 获取登录的纳税人数据
     *
     * @return
     */
    public SelectCompanyBean getSelectCompanyData() {
        String value = PreferencesUtil.getString(KEY_LOGIN_LOCAL_DATA, "");
        if (!TextUtils.isEmpty(value)) {
            return JsonUtil.getClazzByGson(value, SelectCompanyBean.class);
        }
        return null;
    }

    //线上清空魔术师用户信息
    public void clearMagicUserInfo() {
    }


    public void onLogout() {
        // Push unregistration and the certificate type and time are reset before any account data
        // is cleared.
        PushUtil.unRegister(BaseApplication.app);
        onSaveCertType(false);
        LocalStorageUtil.setAliCertTime(0L);
        // The cache is cleared first. If UserManager also has no account, only the company list
        // and current company are nulled; otherwise UserManager.setLogout handles the logout.
        taxAccountBean = null;
        if (UserManager.getInstance().getAccountInfo() == null) {
            //已经登出,删除所有信息
            UserManager.getInstance().setCompanyList(null);
            UserManager.getInstance().setCurrentCompany(null);
        } else {
            UserManager.getInstance().setLogout();
        }

        refreshDynamic();

        getInstance().clearSelectCompany();

        //线上清空魔术师用户信息
        getInstance().clearMagicUserInfo();

        getInstance().onSaveNotificationShow(false);

        // Certificate info is cleared before "LOGIN_OUT" is posted, so subscribers already see no
        // real-name data.
        onClearCertInfo();
        EventBus.getDefault().post("0", "LOGIN_OUT");
        //清空消息红点
        MessageCountManager.getInstance().onClearMessageCount();
        // The count is cleared first, then subscribers of "get_message_count" are notified so they
        // can refresh.
        EventBus.getDefault().post("0", "get_message_count");
    }

    //刷新动态层
    private void refreshDynamic() {
        // An empty version is sent, and DynamicUtil.checkViewUpdate acts on whatever the request
        // returns.
        String version = "";

        DynamicUtil.checkViewUpdate(NetMethods.getNewDynamicView(version));
    }

}
