package cn.com.talvonia.servyouzhuhai.comon.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.widget.TextView;

import cn.com.talvonia.servyouzhuhai.activity.certification.certselect.CertSelectActivity;
import cn.com.talvonia.servyouzhuhai.activity.login.LoginTestSupport;
import cn.com.talvonia.servyouzhuhai.activity.login.imps.LoginActivity;
import cn.com.talvonia.servyouzhuhai.activity.selectidentity.imps.NewSelectIdentityActivity;
import cn.com.talvonia.servyouzhuhai.comon.dialog.interceptor.DialogInterceptorDateValidity;
import cn.com.talvonia.servyouzhuhai.comon.user.UserInfoManager;
import cn.com.talvonia.servyouzhuhai.comon.view.DateValidityDialog;

import com.example.servyouappzhuhai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The dialog interceptors run one after another once a user is logged in: with nothing to show they pass the turn
 * on; a login from another device stops the chain at its dialog, which sends the user back to the login screen
 * logged out; an expired identity document stops it at the date-validity dialog, which leads to the update.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogInterceptorChainTest extends LoginTestSupport {

    @Test
    public void chainRunsThroughAndStopsAtAChangedDevice() throws Exception {
        loginAsUser("zhangsan", "Abc12345");
        NewSelectIdentityActivity screen = Robolectric.buildActivity(NewSelectIdentityActivity.class).setup().get();

        // same device as the login registered: every check passes the turn on to the last one
        DialogInterceptorChain quiet = new DialogInterceptorChain(screen);
        quiet.start();
        waitUntil(() -> quiet.getCurrent() == null);

        // the account was used on another phone since
        backend.find("accounts", "yhm", "zhangsan").addProperty("deviceId", "another-phone");
        DialogInterceptorChain chain = new DialogInterceptorChain(screen);
        chain.start();
        waitUntil(() -> latestDialogText().contains("更换使用的移动设备"));
        clickDialogPositive();
        assertFalse(UserInfoManager.getInstance().onGetLoginStatus());
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(chain.getCurrent() == null);
    }

    @Test
    public void expiredDocumentStopsTheChainAtTheDateValidityDialog() throws Exception {
        loginAsUser("zhaoli", "Zhao12345");
        NewSelectIdentityActivity screen = Robolectric.buildActivity(NewSelectIdentityActivity.class).setup().get();
        DialogInterceptorChain chain = new DialogInterceptorChain(screen);
        chain.start();
        waitUntil(() -> chain.getCurrent() instanceof DialogInterceptorDateValidity && dateValidityDialog(screen) != null);
        Dialog dialog = dateValidityDialog(screen);
        assertEquals(screen.getString(R.string.warning_confirm_cert_invalid),
                ((TextView) dialog.findViewById(R.id.tv_talvonia_content)).getText().toString());
        dialog.findViewById(R.id.btn_talvonia_positive).performClick();
        Intent update = shadowOf(screen).getNextStartedActivity();
        assertEquals(CertSelectActivity.class.getName(), update.getComponent().getClassName());
        assertEquals("2026-06-30", update.getStringExtra("ACTIVITY_INTENT_TRANS_FIRST"));
        assertTrue(chain.getCurrent() == null);
    }

    /** The date-validity dialog shown over the given screen (a launcher left by another test may show its own). */
    private static Dialog dateValidityDialog(Activity owner) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context context = dialog.getContext();
            while (context instanceof ContextWrapper && context != owner) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (dialog instanceof DateValidityDialog && context == owner && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }
}
