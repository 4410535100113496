/*
 * Runs the real-name certification flows end to end under Robolectric: clicks and typed text drive
 * the app's screens, and the test checks the backend's realNames record at the end. Nothing the
 * app starts runs by itself. started() takes the next recorded intent of a class or action, open()
 * builds it into a live controller kept in screens, and returnTo() hands a finished screen's
 * result back to its caller, so the test walks the back stack step by step. The identity SDK's
 * service is bound by hand in bindIdentityService, and the face check is passed through the
 * WiiAuthTestSupport helpers. closeScreens destroys every screen and unbinds the service after
 * each test.
 */
package cn.com.talvonia.servyouzhuhai.activity.certification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.backend.Accounts.str;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.talvonia.servyouzhuhai.activity.certification.bean.CertCTIDResultBean;
import cn.com.talvonia.servyouzhuhai.activity.certification.cardcert.imps.CardCertActivity;
import cn.com.talvonia.servyouzhuhai.activity.certification.certbind.CertBindActivity;
import cn.com.talvonia.servyouzhuhai.activity.certification.certselect.CertSelectActivity;
import cn.com.talvonia.servyouzhuhai.activity.certification.datevalidity.imps.DateValidityActivity;
import cn.com.talvonia.servyouzhuhai.activity.certification.peopledetail.imps.PeopleDetailActivity;
import cn.com.talvonia.servyouzhuhai.activity.certification.zhima.imgpicker.imps.ImagePickerActivity;
import cn.com.talvonia.servyouzhuhai.activity.login.LoginTestSupport;
import cn.com.talvonia.servyouzhuhai.activity.main.imps.MainActivity;
import cn.com.talvonia.servyouzhuhai.activity.smsconfirm.imps.SmsConfirmActivity;
import cn.com.talvonia.servyouzhuhai.comon.base.TaxBaseApplication;
import cn.com.talvonia.servyouzhuhai.comon.certification.CTIDCertUnloginUtil;
import cn.com.talvonia.servyouzhuhai.comon.user.UserInfoManager;
import cn.com.talvonia.servyouzhuhai.comon.view.CertificationedDialog;
import cn.com.talvonia.servyouzhuhai.comon.view.DateValidityDialog;
import cn.com.talvonia.servyouzhuhai.comon.view.TalvoniaAlertDialog;
import cn.com.talvonia.servyouzhuhai.fragment.my.imps.MyFragment;
import cn.com.talvonia.servyouzhuhai.fragment.tax.imps.TaxItemFragment;
import cn.lansatec.ui.LiveTestSupport;
import cn.obdavio.sdk.wiiauth.DeviceEnvironment;
import cn.obdavio.sdk.wiiauth.WiiAuthService;
import cn.obdavio.sdk.wiiauth.WiiAuthTestSupport;
import cn.obdavio.sdk.wiiauth.activities.Auth66Activity;
import cn.obdavio.sdk.wiiauth.activities.AuthEntryActivity;
import cn.obdavio.sdk.wiiauth.entities.AuthRequestContent;

import com.example.servyouappzhuhai.R;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Real-name certification as a person reaches it, against the backend stand-in: an uncertified user picks a way on
 * the choice screen from the my tab or the tax tab's card (identity data with the identity SDK's face check, bank
 * card, a record collected at a tax-hall counter), confirms it by SMS and ends certified; an expired document,
 * announced after login, is updated through DateValidityActivity or the bank card, and the next login is quiet; a
 * caller's face check of someone not logged in (CTIDCertUnloginUtil) ends at the caller's listener.
 * The identity service's class is instrumented so Robolectric's loadLibrary interceptor stands in for libXD.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TaxBaseApplication.class, instrumentedPackages = "cn.obdavio.sdk.wiiauth.WiiAuthService")
public class CertificationScreensTest extends LoginTestSupport {

    /**
     * Every controller built by launcher and open, in creation order.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /**
     * Null until bindIdentityService runs, so the teardown only unbinds in tests that bound it.
     */
    private WiiAuthService identityService;

    /**
     * The app's screens stay on the process-wide event bus until they are destroyed; the identity service's
     * result receiver stays on the (process-wide) local broadcast manager until it is unbound.
     */
    @After
    public void closeScreens() throws Exception {
        for (ActivityController<? extends Activity> screen : screens) {
            // Each screen goes through pause and stop before destroy, the order Android runs them.
            screen.pause().stop().destroy();
        }
        if (identityService != null) {
            identityService.onUnbind(null);
            WiiAuthTestSupport.stopStandIns();
        }
    }

    @Test
    public void identityDataWithFaceCheckFromTheMyTab() throws Exception {
        // Tab 2 is the one whose fragment is MyFragment, which myTabName reads later.
        MainActivity main = uncertifiedAt(2);
        // For an uncertified account the user row leads to CertSelectActivity, which way picks up.
        main.findViewById(R.id.user_info_layout).performClick();
        PeopleDetailActivity detail = way(R.id.tv_cert_select_idcard, PeopleDetailActivity.class);
        View root = detail.getWindow().getDecorView();
        View next = detail.findViewById(R.id.btn_peopledetail_next);
        type(root, R.id.et_peopledetail_name, "李四");
        ((TextView) detail.findViewById(R.id.tv_peopledetail_expire_value)).setText("2035-05-05");

        // refused: a wrong check digit, a name other than the record's, an unticked agreement
        type(root, R.id.et_peopledetail_id, "440402199202023450");
        // This number differs from the valid one only in its last digit. The refusal comes at
        // once, with no server reply, hence a plain assert.
        next.performClick();
        assertTrue(dialogText(detail).contains("请输入正确的居民身份证号码"));
        // This number passes the digit check, so the name is compared with the server's record;
        // that reply is awaited.
        type(root, R.id.et_peopledetail_id, "440402198505051237");
        type(root, R.id.et_peopledetail_name, "李五");
        next.performClick();
        waitUntil(() -> dialogText(detail).contains("姓名与服务器不一致"));
        type(root, R.id.et_peopledetail_name, "李四");
        type(root, R.id.et_peopledetail_id, "440402199202023452");
        next.performClick();
        // With a matching name and number, the unticked agreement is the only refusal left.
        waitUntil(() -> "请勾选用户协议".equals(dialogText(detail)));

        // the identity service opens the SDK's entry with the app's order; the face check runs behind its licence step
        bindIdentityService();
        detail.findViewById(R.id.cb_cert_peopledetail_confirm).performClick();
        AuthRequestContent request = startFaceCheck(detail);
        assertEquals("李四", request.getFullName());
        // The expiry typed as 2035-05-05 reaches the SDK as 20350505, without dashes.
        assertEquals("20350505", request.getIdEndDate());
        faceCheckPasses(request);
        SmsConfirmActivity sms = confirmBySms();
        assertTrue(dialogText(sms).startsWith("实名认证成功"));
        dialogOver(sms).findViewById(R.id.btn_talvonia_negtive).performClick();
        returnTo(detail, sms);
        // The detail screen finishes with code 255 once the SMS screen's result has been handed
        // back to it.
        assertEquals(255, shadowOf(detail).getResultCode());
        // The my tab shows the certified name once the app has refreshed the user.
        waitUntil(() -> "李四".equals(myTabName(main)));
        JsonObject record = backend.find("realNames", "yhid", "U0002");
        assertEquals("440402199202023452", str(record, "zjhm"));
        assertEquals("2035-05-05", str(record, "zjyxqz"));
        // The recorded xb is 0; the update screen below shows it as "男" and keeps it 0.
        assertEquals("0", str(record, "xb"));

        // later the document is out of date: its update through DateValidityActivity keeps the recorded sex
        record.addProperty("zjyxqz", "2020-01-01");
        // With the expiry backdated to 2020-01-01, the next login announces the expired document
        // in the dialog expiryDialog finds.
        UserInfoManager.getInstance().onLogout();
        loginAsUser("lisi", "Pass5678");
        waitUntil(() -> expiryDialog(main) != null);
        expiryDialog(main).findViewById(R.id.btn_talvonia_positive).performClick();
        // Once the account is certified, the same identity-card entry opens DateValidityActivity
        // instead of PeopleDetailActivity.
        DateValidityActivity update = way(R.id.tv_cert_select_idcard, DateValidityActivity.class);
        assertEquals("男", ((TextView) update.findViewById(R.id.tv_peopledetail_sex_value)).getText().toString());
        ((TextView) update.findViewById(R.id.tv_peopledetail_expire_value)).setText("2045-05-05");
        update.findViewById(R.id.cb_cert_peopledetail_confirm).performClick();
        // The service bound earlier in this test is still bound, so it is not bound again.
        faceCheckPasses(startFaceCheck(update));
        assertTrue(dialogText(confirmBySms()).startsWith("实名认证成功"));
        record = backend.find("realNames", "yhid", "U0002");
        assertEquals("2045-05-05", str(record, "zjyxqz"));
        assertEquals("0", str(record, "xb"));
    }

    @Test
    public void faceCheckOfSomeoneNotLoggedInReachesTheCallersListener() throws Exception {
        // Tab 0 with nobody logged in, so the check runs for someone not logged in.
        MainActivity main = launcher(0);
        bindIdentityService();
        List<String> heard = new ArrayList<>();
        // Each callback is stored with its token, so the test checks both which callback came and
        // which request it answers.
        CTIDCertUnloginUtil.CTIDCertListener listener = new CTIDCertUnloginUtil.CTIDCertListener() {
            @Override
            public void certSuccess(String certToken, CertCTIDResultBean result) {
                heard.add("success " + certToken);
            }

            @Override
            public void certFailure(String certToken, String message) {
                heard.add("failure " + certToken);
            }
        };
        // the SDK's licence step is refused
        new CTIDCertUnloginUtil(main).startCert("李四", "440402199202023452", "201", listener);
        // The entry screen is built from its intent, but afterLicence is not used. The test
        // expects certFailure carrying that request's token.
        AuthRequestContent refused = open(AuthEntryActivity.class.getName()).getIntent().getParcelableExtra("authRequestContent");
        waitUntil(() -> !heard.isEmpty());
        assertEquals("failure " + refused.getCertToken(), heard.get(0));

        // behind the licence step, the liveness passes and the server confirms the SDK's cert token
        new CTIDCertUnloginUtil(main).startCert("李四", "440402199202023452", "201", listener);
        // This time only the intent is taken; faceCheckPasses builds the screens behind the
        // licence step itself.
        AuthRequestContent request = started(AuthEntryActivity.class.getName()).getParcelableExtra("authRequestContent");
        faceCheckPasses(request);
        // The second callback is the one checked, at index 1, after the earlier failure.
        waitUntil(() -> heard.size() == 2);
        assertEquals("success " + request.getCertToken(), heard.get(1));
    }

    @Test
    public void bankCardFromTheMyTab() throws Exception {
        MainActivity main = uncertifiedAt(2);
        main.findViewById(R.id.user_info_layout).performClick();
        CardCertActivity card = way(R.id.tv_cert_select_card, CardCertActivity.class);
        View root = card.getWindow().getDecorView();
        type(root, R.id.et_peopledetail_name, "李四");
        // A different number from the identity-data test, so the recorded fields below come from
        // this input.
        type(root, R.id.et_peopledetail_id, "440106198808084561");
        ((TextView) card.findViewById(R.id.tv_peopledetail_expire_value)).setText("2033-03-03");
        type(root, R.id.et_peopledetail_card, "6217000000000000004");
        card.findViewById(R.id.cb_cert_peopledetail_confirm).performClick();
        card.findViewById(R.id.btn_peopledetail_next).performClick();
        // The bank-card route ends with the binding message, not the one the face-check route
        // shows.
        certifiedBySms(card, "实名信息绑定成功");
        waitUntil(() -> "李四".equals(myTabName(main)));
        JsonObject record = backend.find("realNames", "yhid", "U0002");
        assertEquals("6217000000000000004", str(record, "yhkh"));
        assertEquals("2033-03-03", str(record, "zjyxqz"));
        // The recorded xb is 1 here, against 0 for the identity-data test's number.
        assertEquals("1", str(record, "xb"));
    }

    @Test
    public void counterRecordFromTheTaxTabsCard() throws Exception {
        MainActivity main = uncertifiedAt(1);
        // Tab 1 shows TaxItemFragment; its first tag card is clicked to reach the certification
        // prompt.
        View taxTab = fragment(main, TaxItemFragment.class).getView();
        ((ViewGroup) taxTab.findViewById(R.id.tag_container)).getChildAt(0).performClick();
        // The card is refused for an uncertified account with a dialog whose positive button leads
        // to the choice screen.
        waitUntil(() -> dialogText(main).contains("您尚未完成实名认证"));
        dialogOver(main).findViewById(R.id.btn_talvonia_positive).performClick();
        CertBindActivity bind = way(R.id.tv_cert_select_bind, CertBindActivity.class);
        View root = bind.getWindow().getDecorView();
        type(root, R.id.et_certbind_id, "440402198505051230");
        bind.findViewById(R.id.btn_certbind_next).performClick();
        // A number with a wrong last digit is refused at once with the id_card_input_verification
        // string.
        assertEquals(bind.getString(R.string.id_card_input_verification), dialogText(bind));

        type(root, R.id.et_certbind_id, "440402198505051237");
        // The count before binding, so the test can show that no record is added.
        int records = backend.array("realNames").size();
        bind.findViewById(R.id.btn_certbind_next).performClick();
        certifiedBySms(bind, "实名信息绑定成功");
        // the counter record is now the user's own, not a copy of it
        assertEquals("U0002", str(backend.find("realNames", "smxxid", "SM0007"), "yhid"));
        assertEquals(records, backend.array("realNames").size());
        ((TabLayout) main.findViewById(R.id.tl_main_tab)).getTabAt(2).select();
        waitUntil(() -> "李四".equals(myTabName(main)));
    }

    @Test
    public void expiredDocumentUpdatedThroughDateValidity() throws Exception {
        // Starts from the choice screen, which the expired-document dialog's positive button
        // opened.
        MainActivity main = expiredAfterLogin();
        DateValidityActivity update = way(R.id.tv_cert_select_idcard, DateValidityActivity.class);
        ((TextView) update.findViewById(R.id.tv_peopledetail_expire_value)).setText("2046-01-01");
        update.findViewById(R.id.cb_cert_peopledetail_confirm).performClick();
        // Bound after ticking; binding only has to come before startFaceCheck.
        bindIdentityService();
        faceCheckPasses(startFaceCheck(update));
        SmsConfirmActivity sms = confirmBySms();

        // the success dialog's photo upload: the picked image goes to the server with the document
        dialogOver(sms).findViewById(R.id.btn_talvonia_positive).performClick();
        ImagePickerActivity picker = open(ImagePickerActivity.class.getName());
        File photo = new File(picker.getCacheDir(), "document.jpg");
        // The file's bytes are arbitrary; only their Base64 form is compared later.
        Files.write(photo.toPath(), "photo of the document".getBytes(StandardCharsets.UTF_8));
        // The picker asked for content by action, so started matches on ACTION_GET_CONTENT; the
        // reply points at the file just written.
        shadowOf(picker).receiveResult(started(Intent.ACTION_GET_CONTENT), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        waitUntil(picker::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Results go back in start order, from picker to SMS screen to update screen.
        returnTo(sms, picker);
        returnTo(update, sms);
        // 0xff is 255, the same code the other routes end with.
        assertEquals(0xff, shadowOf(update).getResultCode());
        JsonObject record = backend.find("realNames", "smxxid", "SM0003");
        assertEquals("2046-01-01", str(record, "zjyxqz"));
        // zjzp holds the photo's bytes as standard Base64, computed here with java.util.Base64
        // from the same file.
        assertEquals(Base64.getEncoder().encodeToString(Files.readAllBytes(photo.toPath())), str(record, "zjzp"));
        assertNextLoginIsQuiet(main);
    }

    @Test
    public void expiredDocumentUpdatedThroughTheBankCard() throws Exception {
        MainActivity main = expiredAfterLogin();
        CardCertActivity card = way(R.id.tv_cert_select_card, CardCertActivity.class);
        TextView expire = card.findViewById(R.id.tv_peopledetail_expire_value);
        // The card screen starts with the record's current expiry, 2026-06-30.
        assertEquals("2026-06-30", expire.getText().toString());
        expire.setText("2036-06-30");
        type(card.getWindow().getDecorView(), R.id.et_peopledetail_card, "6217000000000000004");
        card.findViewById(R.id.cb_cert_peopledetail_confirm).performClick();
        card.findViewById(R.id.btn_peopledetail_next).performClick();
        // The update route ends with "更新", where a first binding shows "绑定".
        certifiedBySms(card, "实名信息更新成功");
        assertEquals("2036-06-30", str(backend.find("realNames", "smxxid", "SM0003"), "zjyxqz"));
        assertNextLoginIsQuiet(main);
    }

    @Test
    public void validityUpdateOfADocumentTypeWithoutFaceCheckAsksForAType() throws Exception {
        // the company account's holder 王芳 has a Chinese passport (227), a type the face check does not list
        backend.find("realNames", "smxxid", "SM0004").addProperty("zjlx", "227");
        // Logs in on the company form, whose account's holder is the SM0004 record changed above.
        Activity login = loginOnCompanyForm("91440400MA4UTEST2Y", "shilimaoyi", "Maoyi12345");
        // Both must hold: logged in and the login screen finishing.
        waitUntil(() -> UserInfoManager.getInstance().onGetLoginStatus() && login.isFinishing());
        MainActivity main = launcher(2);
        main.findViewById(R.id.user_info_layout).performClick();
        // For a certified account the user row shows CertificationedDialog rather than the choice
        // screen.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CertificationedDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_date_validity).performClick();
        DateValidityActivity update = way(R.id.tv_cert_select_idcard, DateValidityActivity.class);
        update.findViewById(R.id.btn_peopledetail_next).performClick();
        // With no document type chosen, next is refused with no_select_cert_hint before any face
        // check.
        assertEquals(update.getString(R.string.no_select_cert_hint), dialogText(update));
    }

    /** lisi, who has no real-name record, logged in (without the risky-login phone check) on the launcher's tab. */
    private MainActivity uncertifiedAt(int tab) throws Exception {
        // Cleared on the backend record before login, so no phone check comes between login and
        // the launcher.
        backend.find("accounts", "yhm", "lisi").addProperty("needSmsCheck", false);
        loginAsUser("lisi", "Pass5678");
        return launcher(tab);
    }

    private MainActivity launcher(int tab) {
        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).setup();
        screens.add(launcher);
        ((TabLayout) launcher.get().findViewById(R.id.tl_main_tab)).getTabAt(tab).select();
        idle();
        return launcher.get();
    }

    /** zhaoli, whose document expired, logs in on the launcher; its expired-document dialog leads to the update. */
    private MainActivity expiredAfterLogin() throws Exception {
        // The launcher is opened before the login, so the after-login expiry dialog shows over it.
        MainActivity main = launcher(2);
        loginAsUser("zhaoli", "Zhao12345");
        waitUntil(() -> expiryDialog(main) != null);
        expiryDialog(main).findViewById(R.id.btn_talvonia_positive).performClick();
        return main;
    }

    private void assertNextLoginIsQuiet(MainActivity main) throws Exception {
        // A second login after the update must bring no expiry dialog, and onGetDateValitity must
        // read 0.
        UserInfoManager.getInstance().onLogout();
        loginAsUser("zhaoli", "Zhao12345");
        // The wait on replies comes first, because a missing dialog proves nothing until the
        // login's replies are processed.
        waitForReplies();
        assertNull(expiryDialog(main));
        assertEquals(0, UserInfoManager.getInstance().onGetDateValitity());
    }

    /** Takes a way on the choice screen the app opened. */
    private <T extends Activity> T way(int entry, Class<T> screen) throws Exception {
        // The choice screen is the next screen the app started; clicking an entry starts the
        // route's screen.
        CertSelectActivity select = open(CertSelectActivity.class.getName());
        select.findViewById(entry).performClick();
        return open(screen.getName());
    }

    /** Asks for the code, types the one the backend sent and confirms; returns the screen showing its result. */
    private SmsConfirmActivity confirmBySms() throws Exception {
        SmsConfirmActivity sms = open(SmsConfirmActivity.class.getName());
        // The code is requested first; the backend's last code is read only after the replies are
        // processed.
        sms.findViewById(R.id.btn_smsconfirm_sms).performClick();
        waitForReplies();
        type(sms.getWindow().getDecorView(), R.id.et_smsconfirm_sms, backend.getLastSmsCode());
        sms.findViewById(R.id.btn_smsconfirm_confirm).performClick();
        // Waits until a dialog belongs to this screen, so the launcher's own prompts are not taken
        // for the result.
        waitUntil(() -> dialogOver(sms) != null);
        return sms;
    }

    /** Confirms by SMS: the success dialog says what was done, and its button closes back to the screen (255). */
    private void certifiedBySms(Activity screen, String success) throws Exception {
        SmsConfirmActivity sms = confirmBySms();
        // The whole dialog text must equal the message, not just contain it.
        assertEquals(success, dialogText(sms));
        dialogOver(sms).findViewById(R.id.btn_talvonia_positive).performClick();
        returnTo(screen, sms);
        // The route's screen finishes with 255 once the SMS screen's result has been handed back.
        assertEquals(255, shadowOf(screen).getResultCode());
    }

    /** Accepts the screen's CTID prompt; returns the order the identity service hands the SDK's entry. */
    private static AuthRequestContent startFaceCheck(Activity screen) throws Exception {
        screen.findViewById(R.id.btn_peopledetail_next).performClick();
        // The prompt only appears once the screen's checks pass; its positive button makes the
        // service start the SDK's entry.
        waitUntil(() -> dialogText(screen).contains("即将进行个人身份信息认证"));
        dialogOver(screen).findViewById(R.id.btn_talvonia_positive).performClick();
        return started(AuthEntryActivity.class.getName()).getParcelableExtra("authRequestContent");
    }

    /**
     * The SDK's face check of the app's order on a phone, behind the SDK's licence step and the liveness engine's:
     * liveness passes, the identity platform's stand-in checks the person, and the user closes the result page.
     */
    private void faceCheckPasses(AuthRequestContent request) throws Exception {
        // Passes the licence step for this order and ends on the face check's screen.
        Auth66Activity check = WiiAuthTestSupport.afterLicence(request, Auth66Activity.class);
        // The liveness run already started is made to pass with the face from WiiAuthTestSupport.
        LiveTestSupport.passStartedRun(WiiAuthTestSupport.face());
        WiiAuthTestSupport.closeResult(check);
    }

    /** The identity SDK's service bound as the system binds it, on a phone, with the identity platform's stand-in. */
    private void bindIdentityService() throws Exception {
        // The order counts: the identity API is started, the device is set up as a phone, and the
        // permissions are granted, all before the service is created.
        WiiAuthTestSupport.startApi();
        Application app = RuntimeEnvironment.getApplication();
        DeviceEnvironment.phone(app);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent bind = new Intent("android.intent.action.wiiauth.service").setPackage(app.getPackageName());
        identityService = Robolectric.setupService(WiiAuthService.class);
        // Registers the service's binder for this action and package, so the app's bindService
        // with a matching intent gets identityService.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, WiiAuthService.class), identityService.onBind(bind));
    }

    /** The next screen started with the given class or action (others started meanwhile are passed over). */
    private static Intent started(String classOrAction) throws Exception {
        // A one-slot array, because the lambda cannot assign a local variable.
        Intent[] found = new Intent[1];
        waitUntil(() -> {
            // Each poll takes the next recorded intent off the queue, so a non-matching intent is
            // consumed and never seen again.
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // An intent matches on its action or, when it names a component, on that component's
            // class name.
            if (intent != null && (classOrAction.equals(intent.getAction())
                    || intent.getComponent() != null && classOrAction.equals(intent.getComponent().getClassName()))) {
                found[0] = intent;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Starts the next screen the app started with the given class, the way the system would. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(String className) throws Exception {
        Intent intent = started(className);
        // The class is loaded by name so that screens of the SDK's packages open the same way as
        // the app's.
        ActivityController<T> screen = Robolectric.buildActivity(
                (Class<T>) Class.forName(className), intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** Hands the result a finished screen set to the screen that started it. */
    private static void returnTo(Activity caller, Activity finished) {
        // The finished screen must have called finish; its own start intent goes back as the
        // request, with the code and data it set.
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        // Lets the caller's result handling and whatever it posts run before the test goes on.
        idle();
    }

    private static String myTabName(MainActivity main) throws Exception {
        return ((TextView) fragment(main, MyFragment.class).getView().findViewById(R.id.name_text)).getText().toString();
    }

    /** The app dialog showing over the given screen (the launcher may show its after-login prompts meanwhile). */
    private static Dialog dialogOver(Activity owner) {
        Dialog latest = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context context = dialog.getContext();
            // Unwraps the dialog's context through ContextWrapper layers until it reaches the
            // owner or a context that is not a wrapper.
            while (context instanceof ContextWrapper && context != owner) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            // Only a showing TalvoniaAlertDialog counts, and the last match in shown order wins,
            // so the newest dialog over the owner is returned.
            if (context == owner && dialog.isShowing() && dialog instanceof TalvoniaAlertDialog) {
                latest = dialog;
            }
        }
        return latest;
    }

    private static String dialogText(Activity owner) {
        Dialog dialog = dialogOver(owner);
        // Returns an empty string when no dialog shows, so contains and equals checks inside
        // waitUntil stay false until one appears.
        return dialog == null ? "" : ((TextView) dialog.findViewById(R.id.tv_talvonia_content)).getText().toString();
    }

    private static Dialog expiryDialog(Activity owner) {
        Dialog dialog = dialogOver(owner);
        // Since dialogOver only returns TalvoniaAlertDialog instances, this finds a
        // DateValidityDialog only when it is the newest dialog showing over the owner.
        return dialog instanceof DateValidityDialog ? dialog : null;
    }
}
