/*
 * Drives the account screens of a logged-in user end to end under Robolectric. Each test logs in
 * through the inherited helpers and builds MainActivity. It then builds every screen the app
 * starts from the intent recorded on its shadow, clicks and types into views, and checks both the
 * views and the backend's account record. Every controller goes through keep, so destroyScreens
 * tears it down after the test. The person info controller is held in info: edit pauses it while
 * an edit screen is open, and backToPersonInfo resumes it so it reads the server again.
 */
package cn.com.talvonia.servyouzhuhai.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.talvonia.servyouzhuhai.activity.cancelaccount.imps.CancelAccountActivity;
import cn.com.talvonia.servyouzhuhai.activity.cancelaccount.imps.CancelAccountSusActivity;
import cn.com.talvonia.servyouzhuhai.activity.login.LoginTestSupport;
import cn.com.talvonia.servyouzhuhai.activity.main.imps.MainActivity;
import cn.com.talvonia.servyouzhuhai.activity.modifyaddress.imps.ModifyAddressActivity;
import cn.com.talvonia.servyouzhuhai.activity.modifymailbox.imps.ModifyMailboxActivity;
import cn.com.talvonia.servyouzhuhai.activity.modifymobile.imps.ModifyMobileActivity;
import cn.com.talvonia.servyouzhuhai.activity.modifymobile.imps.ModifyMobileOnlyNewActivity;
import cn.com.talvonia.servyouzhuhai.activity.personinfo.imps.PersonInfoActivity;
import cn.com.talvonia.servyouzhuhai.comon.base.TaxBaseApplication;
import cn.com.talvonia.servyouzhuhai.comon.tools.StringTools;
import cn.com.talvonia.servyouzhuhai.comon.user.UserInfoManager;

import com.example.servyouappzhuhai.R;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The account screens of a logged-in user against the backend stand-in, from the my tab: the person info and its
 * edits (contact address and mailbox, a new mobile number confirmed by SMS codes to both numbers or, without a number
 * on record, to the new one), and the cancellation of the account.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TaxBaseApplication.class)
public class AccountScreensTest extends LoginTestSupport {

    /** Screens that register on the (process-wide) event bus, destroyed after each test. */
    private final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * Set only by openPersonInfo, so edit and backToPersonInfo need openPersonInfo to have run
     * earlier in the same test.
     */
    private ActivityController<PersonInfoActivity> info;

    @After
    public void destroyScreens() {
        // Controllers are walked in creation order, and each goes through pause and stop before
        // destroy, the order Android itself runs those callbacks.
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Returns the same controller it was given, so a buildActivity(...).setup() chain can be
     * wrapped in place and still yield its typed controller.
     */
    private <T extends ActivityController<?>> T keep(T controller) {
        started.add(controller);
        return controller;
    }

    /**
     * Looks the record up afresh on every call, so it sees what the app changed; after
     * cancellation it returns null, which accountIsCancelledWithSmsCode asserts.
     */
    private JsonObject account() {
        return backend.find("accounts", "yhid", "U0001");
    }

    /**
     * Every menu-item row holds a field with the same child id et_menu_item_value, so the row is
     * found first to reach the right field.
     */
    private static EditText menuEdit(Activity activity, int id) {
        return activity.findViewById(id).findViewById(R.id.et_menu_item_value);
    }

    /** Opens the person info from the my tab's user row, as a certified user does. */
    private PersonInfoActivity openPersonInfo() throws Exception {
        MainActivity main = keep(Robolectric.buildActivity(MainActivity.class).setup()).get();
        // The click does not start anything by itself; it records an intent on main's shadow,
        // which the next line turns into a live screen.
        main.findViewById(R.id.user_info_layout).performClick();
        info = keep(Robolectric.buildActivity(PersonInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup());
        // The name row fills only after the server's reply, and the test reads the id, mobile and
        // address rows right after this wait.
        waitUntil(() -> text(info.get(), R.id.tv_person_name).equals("姓名：张三"));
        return info.get();
    }

    /** Opens the edit screen behind a row of the person info. */
    private <T extends Activity> T edit(int row, Class<T> type) {
        info.get().findViewById(row).performClick();
        Intent intent = shadowOf(info.get()).getNextStartedActivity();
        // Fails here if a row opens the wrong screen. For example, the mobile row must open
        // ModifyMobileOnlyNewActivity when the record has no number.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Pausing the info screen mirrors it going to the background; backToPersonInfo resumes it
        // from this state.
        info.pause();
        return keep(Robolectric.buildActivity(type, intent).setup()).get();
    }

    /** Back on the person info (it asks the server again): waits for the row to show the value. */
    private void backToPersonInfo(int row, String expected) throws Exception {
        // The comparison is against the whole row text, label included, e.g. "联系地址：" followed by
        // the saved address.
        info.resume();
        waitUntil(() -> text(info.get(), row).equals(expected));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void personInfoShowsTheServersValuesAndEditsAddressAndMailbox() throws Exception {
        loginAsUser("zhangsan", "Abc12345");
        // Set before the screen opens, so the first reply already carries the address.
        account().addProperty("lxdz", "珠海市香洲区");
        PersonInfoActivity person = openPersonInfo();
        // The expected text is built with the same StringTools.encryptCertificates call as the
        // screen uses, not with a fixed masked string.
        assertEquals("证件号码：" + StringTools.encryptCertificates("440402199001011234"), text(person, R.id.tv_person_id));
        assertEquals("手机号码：13800138000", text(person, R.id.tv_person_mobile));
        assertEquals("联系地址：珠海市香洲区", text(person, R.id.tv_person_address));

        ModifyAddressActivity address = edit(R.id.tv_person_address, ModifyAddressActivity.class);
        EditText addressEdit = menuEdit(address, R.id.div_modify_address);
        assertEquals("珠海市香洲区", addressEdit.getText().toString());
        // A lone space is refused with the empty-address message, so a blank value counts as
        // empty.
        addressEdit.setText(" ");
        address.findViewById(R.id.btn_confirm).performClick();
        waitUntil(() -> latestDialogText().contains("联系地址不能为空"));
        addressEdit.setText("珠海市香洲区人民东路1号");
        address.findViewById(R.id.btn_confirm).performClick();
        // Finishing is the sign the save went through; only then is the info screen resumed to
        // read it back.
        waitUntil(address::isFinishing);
        backToPersonInfo(R.id.tv_person_address, "联系地址：珠海市香洲区人民东路1号");

        ModifyMailboxActivity mailbox = edit(R.id.tv_person_mailbox, ModifyMailboxActivity.class);
        EditText mailEdit = menuEdit(mailbox, R.id.div_modify_mailbox);
        // A value without "@" gets the format message and the screen stays open.
        mailEdit.setText("zhangsan.example.com");
        mailbox.findViewById(R.id.btn_confirm).performClick();
        waitUntil(() -> latestDialogText().contains("邮箱地址格式不正确"));
        mailEdit.setText("zhangsan@example.com");
        mailbox.findViewById(R.id.btn_confirm).performClick();
        waitUntil(mailbox::isFinishing);
        backToPersonInfo(R.id.tv_person_mailbox, "电子邮箱：zhangsan@example.com");
    }

    @Test
    public void mobileIsChangedWithBothSmsCodesAndTheSessionTakesIt() throws Exception {
        loginAsUser("zhangsan", "Abc12345");
        openPersonInfo();
        ModifyMobileActivity activity = edit(R.id.tv_person_mobile, ModifyMobileActivity.class);
        View root = activity.getWindow().getDecorView();
        // The old-number field starts filled with the number on record.
        assertEquals("13800138000", ((EditText) activity.findViewById(R.id.et_old_phone)).getText().toString());

        activity.findViewById(R.id.btn_sms_old_phone).performClick();
        waitForReplies();
        // Each code is read right after its own request, before the next request is sent.
        String oldCode = backend.getLastSmsCode();
        type(root, R.id.et_new_phone, "13700137001");
        // Typing a new number is enough to enable its send button.
        assertTrue(activity.findViewById(R.id.btn_sms_new_phone).isEnabled());
        activity.findViewById(R.id.btn_sms_new_phone).performClick();
        waitForReplies();
        String newCode = backend.getLastSmsCode();

        // a wrong code for the old number is refused and nothing changes
        String wrong = oldCode.equals("000000") ? "111111" : "000000";
        // The wrong code always differs from the sent one: 000000 is used unless the sent code is
        // 000000, and then 111111.
        type(root, R.id.et_sms_old_phone, wrong);
        type(root, R.id.et_sms_new_phone, newCode);
        activity.findViewById(R.id.btn_confirm).performClick();
        waitUntil(() -> latestDialogText().contains("原手机号码的短信验证码错误"));
        // After the refusal the backend record still holds the old number.
        assertEquals("13800138000", account().get("sjhm").getAsString());

        type(root, R.id.et_sms_old_phone, oldCode);
        activity.findViewById(R.id.btn_confirm).performClick();
        waitUntil(activity::isFinishing);
        // The session's registered phone is checked apart from the screen finishing, so it gets
        // its own wait.
        waitUntil(() -> "13700137001".equals(UserInfoManager.getInstance().getRegisterPhone()));
        backToPersonInfo(R.id.tv_person_mobile, "手机号码：13700137001");
    }

    @Test
    public void personWithoutMobileSetsOnlyANewOne() throws Exception {
        // Blanking sjhm before login makes the mobile row open ModifyMobileOnlyNewActivity, which
        // edit asserts, and no old-number code is asked for.
        account().addProperty("sjhm", "");
        loginAsUser("zhangsan", "Abc12345");
        openPersonInfo();
        ModifyMobileOnlyNewActivity activity = edit(R.id.tv_person_mobile, ModifyMobileOnlyNewActivity.class);
        View root = activity.getWindow().getDecorView();
        type(root, R.id.et_new_phone, "13700137002");
        activity.findViewById(R.id.btn_sms_new_phone).performClick();
        waitForReplies();
        type(root, R.id.et_sms_new_phone, backend.getLastSmsCode());
        activity.findViewById(R.id.btn_confirm).performClick();
        waitUntil(activity::isFinishing);
        waitUntil(() -> "13700137002".equals(UserInfoManager.getInstance().getRegisterPhone()));
        backToPersonInfo(R.id.tv_person_mobile, "手机号码：13700137002");
    }

    @Test
    public void accountIsCancelledWithSmsCode() throws Exception {
        loginAsUser("zhangsan", "Abc12345");
        // The cancellation screen is built directly rather than reached from the my tab.
        CancelAccountActivity activity = keep(Robolectric.buildActivity(CancelAccountActivity.class).setup()).get();
        View root = activity.getWindow().getDecorView();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.div_account_info).getVisibility());

        // the agreement comes first, then the code must have been asked for
        activity.findViewById(R.id.btn_smsconfirm_sms).performClick();
        // The send button checks the agreement box first and answers with a toast, not a dialog.
        assertEquals("请先阅读并同意《广东省电子税务局用户注销协议》", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.cb_smsconfirm_confirm).performClick();
        type(root, R.id.et_smsconfirm_sms, "123456");
        // A code typed without one having been requested is refused with tip_sms_code_firstly, so
        // a request must come before submit.
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals(activity.getString(R.string.tip_sms_code_firstly), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.btn_smsconfirm_sms).performClick();
        waitForReplies();
        type(root, R.id.et_smsconfirm_sms, backend.getLastSmsCode());
        activity.findViewById(R.id.btn_submit).performClick();
        waitUntil(activity::isFinishing);

        // The success screen must have been started after the cancellation screen finished.
        next(activity, CancelAccountSusActivity.class);
        // The account record is removed while the real-name record SM0001 stays, and the session
        // is logged out.
        assertNull(account());
        assertNotNull(backend.find("realNames", "smxxid", "SM0001"));
        assertFalse(UserInfoManager.getInstance().onGetLoginStatus());
    }
}
