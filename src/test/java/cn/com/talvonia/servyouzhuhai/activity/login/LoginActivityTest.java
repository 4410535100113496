/*
 * Logs in through each person form of the login screen (user name, phone, identity number with an
 * SMS code) and through the company form, against the in-process backend, then checks the shared
 * session holder. personForm switches to the person tab and, for any way other than the default,
 * picks the form from the identity-type popup. assertLoggedIn waits for the screen to finish, then
 * checks the session and the result code. The refused, unbound-company and risky logins cover the
 * dialogs and the SMS confirmation screen that a login can lead to.
 */
package cn.com.talvonia.servyouzhuhai.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import cn.com.talvonia.servyouzhuhai.activity.login.imps.LoginActivity;
import cn.com.talvonia.servyouzhuhai.activity.smsconfirm.imps.SmsConfirmActivity;
import cn.com.talvonia.servyouzhuhai.comon.user.UserInfoManager;
import cn.com.talvonia.servyouzhuhai.fragment.login.person.child.LoginIdentityFragment;
import cn.com.talvonia.servyouzhuhai.fragment.login.person.child.LoginPhoneFragment;
import cn.com.talvonia.servyouzhuhai.fragment.login.person.child.LoginUserFragment;


import com.example.servyouappzhuhai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The login screen's four ways in, and a risky login passing the SMS phone check, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends LoginTestSupport {

    private LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * way is the row in the identity-type popup list. The tests pair 0 with the user-name form
     * shown first, 1 with the phone form and 2 with the identity form.
     */
    private View personForm(LoginActivity activity, int way, Class<? extends android.support.v4.app.Fragment> type) {
        ((RadioGroup) activity.findViewById(R.id.rg_fragment_tab)).check(1);
        idle();
        // Position 0 needs no picker. For any other way the popup is opened and the row at that
        // position is clicked, with the position passed as both position and id.
        if (way > 0) {
            activity.findViewById(R.id.layout_login_identity_type).performClick();
            PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            ListView list = (ListView) picker.getContentView();
            list.performItemClick(list.getChildAt(way), way, way);
            idle();
        }
        // The fragment is searched for after the switch, so a way that does not match its type
        // yields null here and fails at getView.
        return fragment(activity, type).getView();
    }

    private void assertLoggedIn(LoginActivity activity) throws Exception {
        // Finishing is the signal that the login flow is done; the session status and the result
        // code 10009 are checked only after it.
        waitUntil(() -> activity.isFinishing());
        assertTrue(UserInfoManager.getInstance().onGetLoginStatus());
        assertEquals(10009, shadowOf(activity).getResultCode());
    }

    @Test
    public void userNameAndPassword() throws Exception {
        LoginActivity activity = open();
        View form = personForm(activity, 0, LoginUserFragment.class);
        type(form, R.id.et_login_user, "zhangsan");
        type(form, R.id.et_login_password, "Abc12345");
        form.findViewById(R.id.btn_login_enter).performClick();
        assertLoggedIn(activity);
        assertEquals("zhangsan", UserInfoManager.getInstance().onGetRole().getUsername());
    }

    /** The allow check refuses an account: the refusal shows with its details page, and nobody is logged in. */
    @Test
    public void refusedAccountSeesWhyAndStaysLoggedOut() throws Exception {
        LoginActivity activity = open();
        View form = personForm(activity, 0, LoginUserFragment.class);
        type(form, R.id.et_login_user, "sunba");
        type(form, R.id.et_login_password, "Sun12345");
        form.findViewById(R.id.btn_login_enter).performClick();
        // The refusal text comes with the backend's reply, so it is polled for rather than read at
        // once.
        waitUntil(() -> latestDialogText().contains("该账号不允许在本应用登录"));
        clickDialogPositive();
        // getNextStartedActivity consumes the intent the dialog's positive button started, so it
        // can be read only once.
        android.content.Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals("查看详情", details.getStringExtra("title"));
        assertTrue(details.getStringExtra("url").endsWith("/bsfwtweb"));
        // Both conditions are checked together: no session was set and the login screen stays
        // open.
        assertTrue(!UserInfoManager.getInstance().onGetLoginStatus() && !activity.isFinishing());
    }

    /** A person on the company form enters the bound company whose credit code was typed (not the first one). */
    @Test
    public void companyCreditCode() throws Exception {
        // The company form is on the screen's first tab, so no tab switch is needed. The helper
        // only clicks, and assertLoggedIn does the waiting.
        LoginActivity activity = loginOnCompanyForm("91440400MA4UTEST2Y", "zhangsan", "Abc12345");
        assertLoggedIn(activity);
        assertEquals("91440400MA4UTEST2Y", UserInfoManager.getInstance().onGetSelectedCompany().shxydm);
        assertTrue(UserInfoManager.getInstance().onGetCertStatus());
    }

    /** A person typing a company not bound to the account is offered the binding, which opens its page. */
    @Test
    public void unboundCreditCodeOffersTheBinding() throws Exception {
        LoginActivity activity = loginOnCompanyForm("91440400MA4UNBOUND", "zhangsan", "Abc12345");
        waitUntil(() -> latestDialogText().contains("企业绑定"));
        clickDialogPositive();
        assertLoggedIn(activity);
        // The login itself completes, but no company is selected, because the typed code is not
        // bound to the account.
        assertEquals(null, UserInfoManager.getInstance().onGetSelectedCompany());
        android.content.Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals("企业绑定", page.getStringExtra("title"));
    }

    @Test
    public void phoneAndPassword() throws Exception {
        LoginActivity activity = open();
        View form = personForm(activity, 1, LoginPhoneFragment.class);
        type(form, R.id.et_login_phone, "13800138000");
        type(form, R.id.et_login_password, "Abc12345");
        form.findViewById(R.id.btn_login_enter).performClick();
        assertLoggedIn(activity);
    }

    @Test
    public void identityNumberAndSmsCode() throws Exception {
        LoginActivity activity = open();
        View form = personForm(activity, 2, LoginIdentityFragment.class);
        ((RadioGroup) form.findViewById(R.id.rg_login_check_type)).check(R.id.rb_login_check_code);
        type(form, R.id.et_login_identity, "440402199001011234");
        // Requesting the code goes over the network. waitForReplies lets the backend issue it
        // before getLastSmsCode reads it back.
        form.findViewById(R.id.btn_login_sms_code).performClick();
        waitForReplies();
        type(form, R.id.et_login_sms_code, backend.getLastSmsCode());
        form.findViewById(R.id.btn_login_enter).performClick();
        assertLoggedIn(activity);
        assertEquals("zhangsan", UserInfoManager.getInstance().onGetRole().getUsername());
    }

    @Test
    public void riskyLoginPassesThePhoneCheck() throws Exception {
        LoginActivity activity = open();
        View form = personForm(activity, 0, LoginUserFragment.class);
        type(form, R.id.et_login_user, "lisi");
        type(form, R.id.et_login_password, "Pass5678");
        form.findViewById(R.id.btn_login_enter).performClick();
        // peekNextStartedActivity leaves the intent in place so next() below can still take it. At
        // this point the login has paused for the SMS check, so the session is still empty.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertTrue(!UserInfoManager.getInstance().onGetLoginStatus());

        SmsConfirmActivity sms = next(activity, SmsConfirmActivity.class);
        sms.findViewById(R.id.btn_smsconfirm_sms).performClick();
        waitForReplies();
        // type() searches under a root view, so the SMS screen's decor view is passed.
        type(sms.getWindow().getDecorView(), R.id.et_smsconfirm_sms, backend.getLastSmsCode());
        sms.findViewById(R.id.btn_smsconfirm_confirm).performClick();
        waitUntil(() -> sms.isFinishing());
        // The confirmation screen finishes with result code 10015, and only after that
        // confirmation does the session report logged in.
        assertEquals(10015, shadowOf(sms).getResultCode());
        assertTrue(UserInfoManager.getInstance().onGetLoginStatus());
        assertEquals("lisi", UserInfoManager.getInstance().onGetRole().getUsername());
    }
}
