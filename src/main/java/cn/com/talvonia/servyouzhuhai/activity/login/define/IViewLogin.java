/*
 * Declares what the login screen must offer its controller. LoginRequestBean login-type and
 * check-type values are compared against these string codes. The view must also show refusal,
 * failure and tip dialogs, set up both login fragments from remembered values, and handle
 * register, password reset and login.
 */
package cn.com.talvonia.servyouzhuhai.activity.login.define;

import cn.com.talvonia.servyouzhuhai.activity.login.bean.LoginRequestBean;

import com.app.baseframework.base.mvp.define.IViewBase;

import org.jetbrains.annotations.NotNull;

public interface IViewLogin extends IViewBase{
    /**
     * 个人登录方式 用户名登录
     */
    String LOGIN_TYPE_USER = "0";
    /**
     * 个人登录方式 手机号登录
     */
    String LOGIN_TYPE_PHONE = "4";
    /**
     * 个人登录方式 证件号码登录
     */
    String LOGIN_TYPE_IDENTITY = "5";
    /**
     * 企业登录方式
     */
    String LOGIN_TYPE_COMPANY = "6";
    /**
     * 校验方式 密码
     */
    String CHECK_TYPE_PASSWORD = "check_password";
    /**
     * 校验方式 验证码
     */
    String CHECK_TYPE_CODE = "check_sjyzm";
    /**
     * 显示弹框
     */
    void showNotAllowDialog(String msg,String url);

    void showFailureDialog(String message);

    /**
     * 忘记密码
     */
    void onToForgetPassword();

    /**
     * 用户注册
     */
    void onToRegister();

    /**
     * 登录
     */
    void onLogin(LoginRequestBean loginRequestBean);

    /**
     * 初始化fragment
     */
    void initPersonFragment(String userName, String password);

    /**
     * 初始化企业登录fragment
     * @param companyShxydm 上次登录企业的社会信用代码
     * @param companyUsername 上次登录企业用户名
     */
    void initCompanyFragment(String companyShxydm, String companyUsername);

    /**
     * 发送短信
     * @param moblie 手机号码
     */
    void sendDx(String moblie);

    /**
     * Called by the controller instead of a toast when a user-type username starts with a
     * character that is neither Chinese nor a letter.
     */
    void resetUserNameEdit();

    /**
     * Used when a company pre-login reply has no zjhm.
     */
    void showTipDialog(@NotNull String message);
}
