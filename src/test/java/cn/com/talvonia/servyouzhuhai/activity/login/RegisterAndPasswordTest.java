/*
 * Walks registration and password reset through the SMS confirmation screen. passSms fills in a
 * number, asks the backend for a code, waits for the reply, types the code the backend last issued
 * and confirms. It returns once the confirmation screen has started its successor. Registration
 * then fills the account form and checks both the stored account and the intent back to the login
 * screen. Password reset checks the new password in the backend's account record.
 */
package cn.com.talvonia.servyouzhuhai.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import cn.com.talvonia.servyouzhuhai.activity.forgetpassword.imps.ForgetPasswordActivity;
import cn.com.talvonia.servyouzhuhai.activity.login.imps.LoginActivity;
import cn.com.talvonia.servyouzhuhai.activity.register.imps.RegisterActivity;
import cn.com.talvonia.servyouzhuhai.activity.smsconfirm.imps.SmsConfirmActivity;


import com.example.servyouappzhuhai.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Registration (SMS check of a new number, then the account form) and a forgotten password (SMS check of the
 * account's number, then the new password), from the login screen's links.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterAndPasswordTest extends LoginTestSupport {

    /**
     * Waits by peeking, not taking, so the caller's next() can still consume the started intent.
     */
    private void passSms(SmsConfirmActivity sms, String mobile) throws Exception {
        View root = sms.getWindow().getDecorView();
        type(root, R.id.et_smsconfirm_phone, mobile);
        sms.findViewById(R.id.btn_smsconfirm_sms).performClick();
        // getLastSmsCode is read only after the reply to the code request has been handled.
        waitForReplies();
        type(root, R.id.et_smsconfirm_sms, backend.getLastSmsCode());
        sms.findViewById(R.id.btn_smsconfirm_confirm).performClick();
        waitUntil(() -> shadowOf(sms).peekNextStartedActivity() != null);
    }

    @Test
    public void registrationCompletes() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.onToRegister();
        SmsConfirmActivity sms = next(login, SmsConfirmActivity.class);
        // Ticks cb_smsconfirm_confirm before the SMS step; the password reset flow below skips
        // this step.
        sms.findViewById(R.id.cb_smsconfirm_confirm).performClick();
        passSms(sms, "13700137000");

        RegisterActivity register = next(sms, RegisterActivity.class);
        View root = register.getWindow().getDecorView();
        type(root, R.id.et_register_username, "wangwu");
        type(root, R.id.et_register_name, "王五");
        type(root, R.id.et_register_identity, "440402199202023456");
        type(root, R.id.et_register_password, "Wang12345");
        type(root, R.id.et_register_password_again, "Wang12345");
        register.findViewById(R.id.btn_register_submit).performClick();
        // Submitting ends in another started screen, which marks the end of the registration call.
        waitUntil(() -> shadowOf(register).peekNextStartedActivity() != null);

        JsonObject account = backend.find("accounts", "yhm", "wangwu");
        assertNotNull(account);
        // The stored account's sjhm equals the number verified in the SMS step, so that number is
        // carried into registration.
        assertEquals("13700137000", account.get("sjhm").getAsString());
        Intent back = shadowOf(register).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("wangwu", back.getStringExtra("KEY_LOGIN_USERNAME"));
        // The login screen is reopened with the new user name and the auto-login flag set.
        assertTrue(back.getBooleanExtra("KEY_AUTO_LOGIN", false));
    }

    @Test
    public void forgottenPasswordIsReset() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.onToForgetPassword();
        // The first ForgetPasswordActivity only forwards to the SMS screen; the reset form is a
        // second instance, started by the SMS screen.
        ForgetPasswordActivity start = next(login, ForgetPasswordActivity.class);
        SmsConfirmActivity sms = next(start, SmsConfirmActivity.class);
        passSms(sms, "13800138000");

        ForgetPasswordActivity reset = next(sms, ForgetPasswordActivity.class);
        View root = reset.getWindow().getDecorView();
        type(root, R.id.et_password_new, "NewPass2026");
        type(root, R.id.et_password_again, "NewPass2026");
        reset.findViewById(R.id.btn_password_submit).performClick();
        waitUntil(() -> latestDialogText().contains("密码设置成功"));
        // The new password is read from the account found by the verified phone number.
        assertEquals("NewPass2026", backend.find("accounts", "sjhm", "13800138000").get("password").getAsString());
    }
}
