/*
 * Reuses the forgot-password form unchanged, overriding only its title and SMS-mode hooks.
 */
package cn.com.talvonia.servyouzhuhai.activity.resetpassword.imps;

import cn.com.talvonia.servyouzhuhai.activity.forgetpassword.imps.ForgetPasswordActivity;

import com.example.servyouappzhuhai.R;

/**
 * 重置密码（已登录用户，短信验证 PASSWORD 之后）：与忘记密码同一表单，验证码界面为 PASSWORD 模式。
 */
public class ResetPasswordActivity extends ForgetPasswordActivity {

    @Override
    protected int getTitleRes() {
        return R.string.title_reset_password;
    }

    @Override
    protected String getSmsMode() {
        return "PASSWORD";
    }
}
