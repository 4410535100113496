/*
 * Exercises DialogInterceptorChain with the backend and the login helpers inherited from
 * LoginTestSupport. Each test logs in a user whose backend record triggers one interceptor, waits
 * for that interceptor's dialog and clicks one of its buttons. It then checks the screen started,
 * the login state or the chain's current interceptor. A chain that has run through every
 * interceptor reports getCurrent() as null, which is how the tests tell a passed chain from one
 * stopped at a dialog. Dialog lookups go through shownOver or the latest dialog, because screens
 * left from earlier steps may still show dialogs of their own.
 */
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
import cn.com.talvonia.servyouzhuhai.activity.certification.update.imps.CertUpdateActivity;
import cn.com.talvonia.servyouzhuhai.activity.login.LoginTestSupport;
import cn.com.talvonia.servyouzhuhai.activity.login.imps.LoginActivity;
import cn.com.talvonia.servyouzhuhai.activity.main.imps.MainActivity;
import cn.com.talvonia.servyouzhuhai.activity.selectidentity.imps.NewSelectIdentityActivity;
import cn.com.talvonia.servyouzhuhai.activity.web.TaxWebActivity;
import cn.com.talvonia.servyouzhuhai.comon.constant.ConstantValue;
import cn.com.talvonia.servyouzhuhai.comon.dialog.interceptor.DialogInterceptorDateValidity;
import cn.com.talvonia.servyouzhuhai.comon.user.UserInfoManager;
import cn.com.talvonia.servyouzhuhai.comon.view.DateValidityDialog;
import cn.com.talvonia.servyouzhuhai.comon.view.DeclareDialog;

import com.app.baseframework.web.WebNewActivity;

import com.example.servyouappzhuhai.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The dialog interceptors run one after another once a user is logged in, and when the launcher starts with a kept
 * session: with nothing to show they pass the turn on; a login from another device stops the chain at its dialog,
 * which sends the user back to the login screen logged out; an expired identity document stops it at the
 * date-validity dialog, which leads to the update.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogInterceptorChainTest extends LoginTestSupport {

    @Test
    public void vatDeclarePromptOpensTheServersPages() throws Exception {
        MainActivity main = launch();
        // Logging in with this company's tax number leads the chain to the declare prompt;
        // waitUntil polls until that dialog is showing over main.
        loginOnCompanyForm("91440400MA4UTEST2Y", "zhangsan", "Abc12345");
        waitUntil(() -> shownOver(main, DeclareDialog.class) != null);
        DeclareDialog prompt = shownOver(main, DeclareDialog.class);
        prompt.findViewById(R.id.layout_dialog_link).performClick();
        // Each click starts one activity, and the queue is read right after each click so the
        // video page and the declare page are not mixed up.
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(WebNewActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("https://etax.tax-service.example/bsfwtweb/sb/video.html", video.getStringExtra("url"));
        prompt.findViewById(R.id.btn_dialog_positive).performClick();
        Intent declare = shadowOf(main).getNextStartedActivity();
        assertEquals("https://etax.tax-service.example/bsfwtweb/sb/xgm.html", declare.getStringExtra("url"));
        assertEquals("小规模纳税人申报", declare.getStringExtra("title"));
        // The positive button both opens the declare page and dismisses the prompt.
        assertFalse(prompt.isShowing());
    }

    @Test
    public void chainRunsThroughAndStopsAtAChangedDevice() throws Exception {
        loginAsUser("zhangsan", "Abc12345");
        NewSelectIdentityActivity screen = Robolectric.buildActivity(NewSelectIdentityActivity.class).setup().get();

        // same device as the login registered: every check passes the turn on to the last one
        DialogInterceptorChain quiet = new DialogInterceptorChain(screen);
        quiet.start();
        waitUntil(() -> quiet.getCurrent() == null);

        // the account was used on another phone since; the app starts again with the kept session
        backend.find("accounts", "yhm", "zhangsan").addProperty("deviceId", "another-phone");
        // The test relies on find returning the stored record itself, so the added deviceId
        // changes what the backend reports when the restarted launcher checks the kept session.
        launch();
        waitUntil(() -> latestDialogText().contains("更换使用的移动设备"));
        clickDialogPositive();
        assertFalse(UserInfoManager.getInstance().onGetLoginStatus());
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void expiredDocumentStopsTheChainAtTheDateValidityDialog() throws Exception {
        loginAsUser("zhaoli", "Zhao12345");
        NewSelectIdentityActivity screen = Robolectric.buildActivity(NewSelectIdentityActivity.class).setup().get();
        DialogInterceptorChain chain = new DialogInterceptorChain(screen);
        chain.start();
        // Both conditions are awaited together: the chain has reached the date-validity
        // interceptor and its dialog is already showing over this screen, so the lookup below
        // cannot come back null.
        waitUntil(() -> chain.getCurrent() instanceof DialogInterceptorDateValidity && shownOver(screen, DateValidityDialog.class) != null);
        Dialog dialog = shownOver(screen, DateValidityDialog.class);
        assertEquals(screen.getString(R.string.warning_confirm_cert_invalid),
                ((TextView) dialog.findViewById(R.id.tv_talvonia_content)).getText().toString());
        dialog.findViewById(R.id.btn_talvonia_positive).performClick();
        Intent update = shadowOf(screen).getNextStartedActivity();
        assertEquals(CertSelectActivity.class.getName(), update.getComponent().getClassName());
        // The date handed to the update flow travels under this extra key.
        assertEquals("2026-06-30", update.getStringExtra("ACTIVITY_INTENT_TRANS_FIRST"));
        // Leaving through the update button ends the chain, so nothing is current afterwards.
        assertTrue(chain.getCurrent() == null);
    }

    @Test
    public void taxpayerConfirmationOpensItsPageWhoseConfirmationIsStored() throws Exception {
        MainActivity main = launch();
        // The method reference waits for the login screen returned by loginOnCompanyForm to
        // finish, so the login is done before dialogs are looked for.
        waitUntil(loginOnCompanyForm("91440400MA4UTEST3Z", "zhengshi", "Zheng12345")::isFinishing);
        waitUntil(() -> latestDialogText().contains("去确认"));
        clickDialogPositive();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(TaxWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("税务登记信息确认", page.getStringExtra("title"));
        // The page address is the confirmation address with an lt parameter appended; the
        // parameter's value is not checked.
        assertTrue(page.getStringExtra("url").startsWith(ConstantValue.CONFIRM_TAXPAYER + "&lt="));
        // the page's confirm button posts its form back to the page's address
        assertTrue(postForm(page.getStringExtra("url"), "qrbz=Y").contains("已确认"));
        // logged in again, the confirmation is passed and the chain goes on to the user-info check
        UserInfoManager.getInstance().onLogout();
        waitUntil(loginOnCompanyForm("91440400MA4UTEST3Z", "zhengshi", "Zheng12345")::isFinishing);
        waitUntil(() -> latestDialogText().contains("用户信息部分暂缺"));
    }

    @Test
    public void declinedConfirmationGoesOnToTheUserInfoFillPage() throws Exception {
        MainActivity main = launch();
        waitUntil(loginOnCompanyForm("91440400MA4UTEST3Z", "zhengshi", "Zheng12345")::isFinishing);
        waitUntil(() -> latestDialogText().contains("暂不确认"));
        // The negative button declines for now, and the chain goes on to the next interceptor
        // instead of stopping.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_talvonia_negtive).performClick();
        waitUntil(() -> latestDialogText().contains("用户信息部分暂缺"));
        clickDialogPositive();
        Intent fill = shadowOf(main).getNextStartedActivity();
        assertEquals("信息补充", fill.getStringExtra("title"));
        // Only the start of the address is fixed; anything after the target parameter may vary.
        assertTrue(fill.getStringExtra("url").startsWith(ConstantValue.BUREAU_NET_ADDRESS + "/bsfwtweb/gggn/PageJump_initPage.do?target=yhxxbc"));
    }

    @Test
    public void outdatedRealNameLeadsToItsUpdateOrToLogout() throws Exception {
        MainActivity main = launch();
        loginAsUser("zhouqi", "Zhou12345");
        waitUntil(() -> latestDialogText().contains("去更新"));
        // Kept so that the wait after the second login accepts only a newer dialog, not this one
        // if it is still the latest.
        Dialog first = ShadowDialog.getLatestDialog();
        clickDialogPositive();
        assertEquals(CertUpdateActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        UserInfoManager.getInstance().onLogout();
        loginAsUser("zhouqi", "Zhou12345");
        // The second time, the dialog offers logging out; its negative button logs the user out
        // and opens the login screen.
        waitUntil(() -> ShadowDialog.getLatestDialog() != first && latestDialogText().contains("退出登录"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_talvonia_negtive).performClick();
        assertFalse(UserInfoManager.getInstance().onGetLoginStatus());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Posts a page's form fields to its address, as the page's browser does; returns the page that answers. */
    private static String postForm(String address, String fields) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        // setDoOutput makes HttpURLConnection send a POST with the written body. No content type
        // is set, so the fields go as a raw UTF-8 string such as qrbz=Y.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(fields.getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body as one token; an empty body makes next() throw NoSuchElementException.
            return in.useDelimiter("\\A").next();
        }
    }

    /** The dialog of the given type shown over the given screen (a launcher left by another test may show its own). */
    private static <T extends Dialog> T shownOver(Activity owner, Class<T> type) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context context = dialog.getContext();
            // Each dialog's context is unwrapped through ContextWrapper base contexts until it is
            // owner or no longer a wrapper. Only a dialog whose chain reaches owner, that has the
            // requested type and that is still showing is returned.
            while (context instanceof ContextWrapper && context != owner) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (type.isInstance(dialog) && context == owner && dialog.isShowing()) {
                return type.cast(dialog);
            }
        }
        // Null when no showing dialog of that type belongs to owner, which the waitUntil
        // conditions treat as not yet.
        return null;
    }
}
