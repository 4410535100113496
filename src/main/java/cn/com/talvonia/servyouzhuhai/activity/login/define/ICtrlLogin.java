/*
 * Declares the login controller contract: the view passes a filled LoginRequestBean to iLogin,
 * finishActivity closes the screen, onNewIntent reapplies new launch extras, and
 * checkFaceCertSuccess runs the final login step with a uuid and code.
 */
package cn.com.talvonia.servyouzhuhai.activity.login.define;

import android.os.Bundle;

import cn.com.talvonia.servyouzhuhai.activity.login.bean.LoginRequestBean;

import com.app.baseframework.base.mvp.define.ICtrlBase;

import org.jetbrains.annotations.Nullable;

public interface ICtrlLogin extends ICtrlBase{
    String VER_CODE = "VER_CODE";
    String VER_ALI = "VER_ALI";
    /**
     * 登录
     * @param loginRequestBean 登录数据
     */
    void iLogin(LoginRequestBean loginRequestBean);

    /**
     * 关闭登录页面
     */
    void finishActivity();

    /**
     * 解析intent
     * @param extras intent的附加数据
     */
    void onNewIntent(@Nullable Bundle extras);
    void checkFaceCertSuccess(String uuid, String smsCode);
}
