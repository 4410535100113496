/*
 * Checks the login's local input checks and one backend refusal. The first test fills the company
 * form with values the button accepts but the checks refuse, reading each refusal from the latest
 * toast. It then moves to the person tab for a blank password and for a user name starting with a
 * digit, whose refusal comes as a dialog that also clears the field. The second test types a wrong
 * password and waits for the backend's message; no one is logged in and the screen stays open.
 */
package cn.com.talvonia.servyouzhuhai.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RadioGroup;

import cn.com.talvonia.servyouzhuhai.activity.login.imps.LoginActivity;
import cn.com.talvonia.servyouzhuhai.comon.user.UserInfoManager;
import cn.com.talvonia.servyouzhuhai.fragment.login.company.LoginCompanyFragment;
import cn.com.talvonia.servyouzhuhai.fragment.login.person.child.LoginUserFragment;


import com.example.servyouappzhuhai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Input the login refuses before the network (CtrlLoginImp.checkInputFormat's toasts) and a wrong password the
 * backend refuses (its message in a dialog).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginValidationTest extends LoginTestSupport {

    /**
     * Reads the expected message from the app's string resources, so the assertions follow the
     * app's wording.
     */
    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void blankOrMalformedFieldsAreRefusedWithTheirMessages() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View company = fragment(activity, LoginCompanyFragment.class).getView();
        // the login button needs every field non-empty: blanks and a too-short code get through to the checks
        type(company, R.id.et_login_company_shxydm, " ");
        type(company, R.id.et_login_user, "zhangsan");
        type(company, R.id.et_login_password, "Abc12345");
        company.findViewById(R.id.btn_login_enter).performClick();
        // The toast is read right after the click with no waiting, so this refusal comes from the
        // click itself, before any network call.
        assertEquals(text(R.string.warning_empty_company_shxydm), ShadowToast.getTextOfLatestToast());

        // A seven-character code is non-empty but is still refused, with a different message.
        type(company, R.id.et_login_company_shxydm, "1234567");
        company.findViewById(R.id.btn_login_enter).performClick();
        assertEquals(text(R.string.warning_empty_company_shxydm_fail), ShadowToast.getTextOfLatestToast());

        ((RadioGroup) activity.findViewById(R.id.rg_fragment_tab)).check(1);
        idle();
        View user = fragment(activity, LoginUserFragment.class).getView();
        type(user, R.id.et_login_user, "zhangsan");
        // A single space makes the field non-empty for the button but blank for the check.
        type(user, R.id.et_login_password, " ");
        user.findViewById(R.id.btn_login_enter).performClick();
        assertEquals(text(R.string.warning_empty_password), ShadowToast.getTextOfLatestToast());

        type(user, R.id.et_login_user, "1zhangsan");
        type(user, R.id.et_login_password, "Abc12345");
        user.findViewById(R.id.btn_login_enter).performClick();
        // The digit-first name is refused through a dialog; idling lets the dialog show before its
        // text is read.
        idle();
        assertTrue(latestDialogText().contains("用户名前四个字符必须为字母或中文"));
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        // Dismissing the dialog leaves the user-name field emptied, which the next check depends
        // on.
        assertEquals("", ((android.widget.EditText) user.findViewById(R.id.et_login_user)).getText().toString());

        // an empty field keeps the button disabled
        assertFalse(user.findViewById(R.id.btn_login_enter).isEnabled());
        // None of the refusals above set a session.
        assertFalse(UserInfoManager.getInstance().onGetLoginStatus());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((RadioGroup) activity.findViewById(R.id.rg_fragment_tab)).check(1);
        idle();
        View user = fragment(activity, LoginUserFragment.class).getView();
        type(user, R.id.et_login_user, "zhangsan");
        type(user, R.id.et_login_password, "wrong-password");
        user.findViewById(R.id.btn_login_enter).performClick();
        // The message arrives with the backend's reply, so it is polled for.
        waitUntil(() -> latestDialogText().contains("用户名或密码错误"));
        assertFalse(activity.isFinishing());
        // The screen stays open and no session is set after the refusal.
        assertFalse(UserInfoManager.getInstance().onGetLoginStatus());
    }
}
