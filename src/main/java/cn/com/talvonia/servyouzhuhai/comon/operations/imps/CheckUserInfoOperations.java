/*
 * Refreshes the signed-in user's person information and brings the local session in line with the
 * server's reply. doOperations hands HandleRunnable to the thread pool; its run sends the
 * person-info request only while logged in, and the same object receives the result. The success
 * callback decrypts and parses the reply and logs out on an empty or unsuccessful one. Otherwise
 * checkLoginType decides, from the login source and stored role type, whether to log in again or
 * to go on saving the company list and, for role type 2, the account's role info. The start and
 * failure callbacks do nothing, so a network error leaves the session as it was.
 */
package cn.com.talvonia.servyouzhuhai.comon.operations.imps;

import cn.com.talvonia.servyouzhuhai.comon.net.NetMethods;
import cn.com.talvonia.servyouzhuhai.comon.net.bean.PersonInfoResponse;
import cn.com.talvonia.servyouzhuhai.comon.net.bean.subbean.ConfirmSubmit;
import cn.com.talvonia.servyouzhuhai.comon.operations.define.Operations;
import cn.com.talvonia.servyouzhuhai.comon.tools.EncryptUtil;
import cn.com.talvonia.servyouzhuhai.comon.tools.UserUtil;
import cn.com.talvonia.servyouzhuhai.comon.user.UserInfoManager;
import cn.com.talvonia.servyouzhuhai.comon.user.bean.NRSRole;
import cn.com.talvonia.servyouzhuhai.comon.user.bean.TaxAccountBean;
import cn.com.talvonia.servyouzhuhai.comon.user.bean.TaxCompanyBean;

import com.app.baseframework.manager.ThreadPoolManager;
import com.app.baseframework.net.NetResponse;
import com.app.baseframework.net.bean.NetException;
import com.app.baseframework.net.define.INetResultListener;
import com.app.baseframework.util.JsonUtil;
import com.app.baseframework.util.StringUtil;

/**
 * 检验用户信息，登录状态下重新获取人员信息
 */
public class CheckUserInfoOperations implements Operations {

    /**
     * 业务逻辑
     */
    @Override
    public void doOperations() {
        ThreadPoolManager.getInstance().handlerRunnable(new HandleRunnable(), false);
    }


    /**
     * 异步请求
     */
    private class HandleRunnable implements Runnable, INetResultListener {

        /**
         * 获取人员信息请求标签
         */
        private final static String HTTP_PERSONINFO = "HTTP_PERSONINFO";

        /**
         * 执行逻辑方法
         */
        @Override
        public void run() {
            // When not logged in, no request is sent and no callback follows; otherwise the
            // session's onGetTCG value goes with the request.
            if (UserInfoManager.getInstance().onGetLoginStatus())
                NetMethods.doGetPersonInfo(HTTP_PERSONINFO, UserInfoManager.getInstance().onGetTCG(), this);
        }

        /**
         * 网络请求监听 - 网络请求开始
         */
        @Override
        public void iResultStart(String tag) {
        }

        /**
         * 网络请求监听 - 网络请求成功
         *
         * @param resp 请求成功页面回调
         * @param tag  回调标签
         */
        @Override
        public void iResultSuccess(NetResponse resp, String tag) {
            // Only replies carrying the HTTP_PERSONINFO tag are handled; anything else is ignored.
            if (tag.equals(HTTP_PERSONINFO)) {
                try {
                    // A null or non-string result is ignored without logging out, while an empty
                    // string below is treated as a lost session and ends it.
                    if (resp.getResult() == null || !(resp.getResult() instanceof String))
                        return;
                    if (StringUtil.isEmpty((String) resp.getResult())) {
                        UserInfoManager.getInstance().onLogout();
                        return;
                    }
                    // The reply text is passed through EncryptUtil.decryptHexLogin before Gson
                    // parses it into PersonInfoResponse.
                    String body = EncryptUtil.decryptHexLogin((String) resp.getResult());
                    PersonInfoResponse bean = JsonUtil.getClazzByGson(body, PersonInfoResponse.class);
                    // A null parse result or isSuccess false logs the user out; an exception, for
                    // example from decryption, only prints a stack trace and keeps the session.
                    if (bean != null && bean.isSuccess()) {
                        // checkLoginType is evaluated last and may itself log in or out; the
                        // company list and account info are saved only when it returns true.
                        if (bean.ssoLoginInfo != null
                                && bean.ssoLoginInfo.yhxx != null && checkLoginType(bean)) {
                            UserInfoManager.getInstance().onSaveCompanyList(bean.ssoLoginInfo.nsrs);
                            // For role type 2, a blank xm, zjhm or smxxid in yhxx is filled from
                            // the stored cert info before yhxx is saved as the account's role
                            // info; a zjhm equal to the text "null" also counts as blank.
                            if (UserInfoManager.getInstance().onGetRoleType() == 2) {
                                ConfirmSubmit confirmSubmit = UserInfoManager.getInstance().getCertInfo();
                                if (confirmSubmit != null) {
                                    if (StringUtil.isEmpty(bean.ssoLoginInfo.yhxx.xm)) {
                                        bean.ssoLoginInfo.yhxx.xm = confirmSubmit.xm;
                                    }
                                    if (StringUtil.isEmpty(bean.ssoLoginInfo.yhxx.zjhm) || bean.ssoLoginInfo.yhxx.zjhm.equals("null")) {
                                        bean.ssoLoginInfo.yhxx.zjhm = confirmSubmit.zjhm;
                                    }
                                    if (StringUtil.isEmpty(bean.ssoLoginInfo.yhxx.smxxid)) {
                                        bean.ssoLoginInfo.yhxx.smxxid = confirmSubmit.smxxid;
                                    }
                                }
                                TaxAccountBean accountBean = UserInfoManager.getInstance().onGetAccountInfo();
                                accountBean.setRoleInfo(JsonUtil.getJsonStringByGson(bean.ssoLoginInfo.yhxx));
                                UserInfoManager.getInstance().onSaveAccountInfo(accountBean);
                            }
                        }
                    } else {
                        UserInfoManager.getInstance().onLogout();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * 网络请求监听 - 网络请求失败
         *
         * @param error 请求失败回调
         * @param tag   回调标签
         */
        @Override
        public void iResultFailure(NetException error, String tag) {
        }

    }

    /**
     * 检验登录类型
     *
     * @param bean 请求返回的对象
     */
    private boolean checkLoginType(PersonInfoResponse bean) {
        // Returns true for a person login (by sjly) when the role type is not 1, and for any other
        // login when the role type is not 2. In the other two cases it calls onLogin or onLogout
        // with the server's data and returns false; for example, a person login while the role
        // type is 1 logs in again with yhxx.
        if (UserUtil.isPersonLogin(bean.ssoLoginInfo.yhxx.sjly)) {
            if (UserInfoManager.getInstance().onGetRoleType() == 1) {
                UserInfoManager.getInstance().onLogin(bean.ssoLoginInfo.yhxx, bean.ssoLoginInfo.tcg, bean.ssoLoginInfo.nsrs, null);
            } else {
                return true;
            }
        } else {
            if (UserInfoManager.getInstance().onGetRoleType() == 2) {
                // Only the first company in nsrs is turned into an NRSRole for onLogin; a missing
                // or empty list ends the session instead.
                if (bean.ssoLoginInfo.nsrs != null && bean.ssoLoginInfo.nsrs.size() > 0) {
                    TaxCompanyBean companyBean = bean.ssoLoginInfo.nsrs.get(0);
                    NRSRole nrsRole = new NRSRole();
                    nrsRole.nsrmc = companyBean.getCompanyName();
                    nrsRole.nsrsbh = companyBean.gsnsrsbh;
                    nrsRole.shxydm = companyBean.shxydm;
                    nrsRole.gszdjxh = companyBean.gszdjxh;
                    nrsRole.qybdid = companyBean.qybdid;
                    UserInfoManager.getInstance().onLogin(nrsRole, bean.ssoLoginInfo.tcg, bean.ssoLoginInfo.nsrs, null);
                } else
                    UserInfoManager.getInstance().onLogout();
            } else {
                return true;
            }
        }
        // Reached only after onLogin or onLogout, so the caller skips saving the company list and
        // account info.
        return false;
    }
}
