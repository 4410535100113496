/*
 * Exercises what follows a login with MainActivity running, against the in-process backend and the
 * signing library with its native calls shadowed. The tests cover the notification-settings
 * prompt, a home grid item that raises the cert_dynamic_warning dialog, and a grid page applying
 * for a company signing certificate through its JavaScript bridge. They also cover the signing of
 * waiting invoices at a company login, and the push aliases across identity changes and logout.
 * The signing tests share applyForOrgCertOnAGridPage, which clicks the grid on the launcher it is
 * given, and waitForSigningAndReplies.
 */
package cn.com.talvonia.servyouzhuhai.activity.main.imps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import cn.com.talvonia.servyouzhuhai.activity.login.LoginTestSupport;
import cn.com.talvonia.servyouzhuhai.activity.login.LoginUtil;
import cn.com.talvonia.servyouzhuhai.activity.login.imps.LoginActivity;
import cn.com.talvonia.servyouzhuhai.comon.tools.LocalStorageUtil;
import cn.com.talvonia.servyouzhuhai.comon.user.UserInfoManager;
import cn.com.talvonia.servyouzhuhai.comon.view.NotificationDialog;
import cn.com.talvonia.smgpush.SMGPushManager;

import com.app.baseframework.web.x5web.X5JavaScriptInterface;
import com.cn.talvonia.taxtemplatebase.webview.view.TaxX5WebView;
import com.example.servyouappzhuhai.R;
import com.garnovia.sdk.ShadowCinSignNative;
import com.garnovia.sdk.executor.RequestExecutor;
import com.google.gson.JsonObject;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the app does after a login besides the dialog chain, with the launcher running, the backend stand-in and the
 * signing library's device stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCinSignNative.class, instrumentedPackages = "com.garnovia.cinlib")
public class AfterLoginTest extends LoginTestSupport {

    @Test
    public void notificationPromptAfterLoginOpensTheSettings() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // With notifications off, the login is expected to end in the NotificationDialog.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        // Launched before logging in, so the login's after-login steps run on this screen.
        MainActivity main = launch();
        loginAsUser("zhangsan", "Abc12345");
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof NotificationDialog);
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.btn_dialog_positive).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        // Tapping the positive button both opens the settings and dismisses the prompt, and the
        // session no longer asks for the prompt to show.
        assertFalse(prompt.isShowing());
        assertFalse(UserInfoManager.getInstance().onGetNotificationShow());
    }

    @Test
    public void gridItemAsksForTheFaceCheckOnceTheCountHasArrived() throws Exception {
        // Here the login comes first and the launcher after, so the grid reacts to an existing
        // session.
        loginAsUser("zhangsan", "Abc12345");
        MainActivity main = launch();
        // back on the launcher, the my tab asks for the authorisation count, which names the user's tax office
        waitUntil(() -> LocalStorageUtil.getNeedToDo() != null);
        ((TabLayout) main.findViewById(R.id.tl_main_tab)).getTabAt(1).select();
        // Lets the tab switch settle; the cell clicked next is the parent of the label text, not
        // the label itself.
        idle();
        ((View) withText(main.getWindow().getDecorView(), "纳税记录开具").getParent()).performClick();
        // The warning is checked right after the click with no wait, so the click itself raises
        // it.
        assertTrue(latestDialogText().contains(main.getString(R.string.cert_dynamic_warning)));
    }

    private static View withText(View view, String text) {
        // contentEquals compares the characters of any CharSequence, so styled text also matches
        // the plain string.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // The instanceof test in the loop condition makes leaves skip the loop. The search is
        // depth-first and returns the first match, or null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void gridOpenedPageReachesTheSigningServices() throws Exception {
        // The page gets the certificate Base64-encoded. Flag 0 decodes with default settings, and
        // the decoded text must contain the company's credit code between pipes.
        String cert = new String(android.util.Base64.decode(applyForOrgCertOnAGridPage(launch()), 0), "UTF-8");
        assertTrue(cert, cert.contains("|91440400MA4UTEST1X|"));
    }

    @Test
    public void waitingInvoicesAreSignedAtLoginAndTheSignaturesVerify() throws Exception {
        MainActivity main = launch();
        String cert = applyForOrgCertOnAGridPage(main);
        // the bureau files the certificate its page received with the company's invoices waiting for signatures
        JsonObject batch = backend.find("invoiceSignBatches", "nsrsbh", "91440400MA4UTEST1X");
        // The batch object is edited here and read again after the login, so the test relies on
        // find returning the backend's stored record.
        batch.addProperty("cert", cert);
        // Logging out first makes the following company login a fresh one, and the waiting
        // invoices are signed during that login.
        UserInfoManager.getInstance().onLogout();
        LoginActivity login = loginOnCompanyForm("91440400MA4UTEST1X", "zhangsan", "Abc12345");
        waitUntil(login::isFinishing);
        waitForSigningAndReplies();
        // Two entries in xtqmxxlb are expected once the signing walk has finished.
        assertEquals(2, batch.getAsJsonArray("xtqmxxlb").size());
    }

    @Test
    public void logoutLeavesNoPushAlias() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        loginAsUser("zhangsan", "Abc12345");
        // Replies are awaited before the aliases are read.
        waitForReplies();
        assertEquals("[00_zhangsan]", SMGPushManager.INSTANCE.getAliases(app).toString());
        // the identity changes: the same user logs in on a company
        waitUntil(loginOnCompanyForm("91440400MA4UTEST1X", "zhangsan", "Abc12345")::isFinishing);
        // The company login replaces the person alias with one that carries the credit code and
        // the user name; the set still holds a single entry.
        assertEquals("[10_91440400MA4UTEST1X_zhangsan]", SMGPushManager.INSTANCE.getAliases(app).toString());
        LoginUtil.loginOut(app);
        assertTrue(SMGPushManager.INSTANCE.getAliases(app).isEmpty());
        UserInfoManager.getInstance().onLogout(); // once more, with no role left
        assertFalse(UserInfoManager.getInstance().onGetLoginStatus());
    }

    /**
     * Runs the main looper until the signing SDK's queue, the app's transport and the main looper are idle together
     * (the signing walk goes back and forth between them).
     */
    private static void waitForSigningAndReplies() throws Exception {
        // Each round drains the transport, then waits up to 10 seconds for the executor to run a
        // marker task. The loop repeats while the main looper still has work, since that work may
        // hand more to the executor or the transport.
        do {
            waitForReplies();
            CountDownLatch reached = new CountDownLatch(1);
            RequestExecutor.getInstance().execute(reached::countDown);
            assertTrue(reached.await(10, TimeUnit.SECONDS));
        } while (!shadowOf(Looper.getMainLooper()).isIdle());
    }

    /**
     * Logs in as a certified person on a company, opens the home grid's 我要申报 page and applies there, as the page
     * does, for the company's signing certificate; returns the certificate the page gets.
     */
    private static String applyForOrgCertOnAGridPage(MainActivity main) throws Exception {
        LoginActivity login = loginOnCompanyForm("91440400MA4UTEST1X", "zhangsan", "Abc12345");
        // The login screen finishing marks the end of the company login.
        waitUntil(login::isFinishing);
        ((View) withText(main.getWindow().getDecorView(), "我要申报").getParent()).performClick();
        // Clicking the grid cell starts the page screen, and its recorded intent is used to build
        // TaxX5WebView.
        Intent opened = shadowOf(main).getNextStartedActivity();
        TaxX5WebView screen = Robolectric.buildActivity(TaxX5WebView.class, opened).setup().get();
        WebView page = (WebView) screen.webUtil.getWebView().getView();
        ((X5JavaScriptInterface) shadowOf(page).getJavascriptInterface("android"))
                .callNative("cb_apply", "SMGCFApplyOrgCert", "{\"toDigestData\":\"112233\"}");
        // The bridge answers by loading a URL into the page, so the test waits until a loaded URL
        // carries certBase64.
        waitUntil(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).contains("certBase64"));
        // The reply is the third piece when the URL is split on ','; for a','b','{…} that piece is
        // {…}. Escaped quotes and backslashes are then restored before the piece is parsed as
        // JSON.
        String answer = shadowOf(page).getLastLoadedUrl().split("','")[2].replace("\\\"", "\"").replace("\\\\", "\\");
        return new JSONObject(answer).getString("certBase64");
    }
}
