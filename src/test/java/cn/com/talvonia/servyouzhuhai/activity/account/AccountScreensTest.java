package cn.com.talvonia.servyouzhuhai.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import cn.com.talvonia.servyouzhuhai.activity.cancelaccount.imps.CancelAccountActivity;
import cn.com.talvonia.servyouzhuhai.activity.cancelaccount.imps.CancelAccountSusActivity;
import cn.com.talvonia.servyouzhuhai.activity.login.LoginTestSupport;
import cn.com.talvonia.servyouzhuhai.activity.modifyaddress.imps.ModifyAddressActivity;
import cn.com.talvonia.servyouzhuhai.activity.modifymailbox.imps.ModifyMailboxActivity;
import cn.com.talvonia.servyouzhuhai.activity.modifymobile.imps.ModifyMobileActivity;
import cn.com.talvonia.servyouzhuhai.comon.base.TaxBaseApplication;
import cn.com.talvonia.servyouzhuhai.comon.user.UserInfoManager;

import com.example.servyouappzhuhai.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The account screens of a logged-in user against the backend stand-in: contact address and mailbox, a new
 * mobile number confirmed by SMS codes to both numbers, and the cancellation of the account.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TaxBaseApplication.class)
public class AccountScreensTest extends LoginTestSupport {

    private JsonObject account() {
        return backend.find("accounts", "yhid", "U0001");
    }

    private static <T extends Activity> T start(Class<T> type, String current) {
        Intent intent = new Intent();
        if (current != null) {
            intent.putExtra("ACTIVITY_INTENT_TRANS_FIRST", current);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static EditText menuEdit(Activity activity, int id) {
        return activity.findViewById(id).findViewById(R.id.et_menu_item_value);
    }

    @Test
    public void addressAndMailboxAreSaved() throws Exception {
        loginAsUser("zhangsan", "Abc12345");

        ModifyAddressActivity address = start(ModifyAddressActivity.class, "珠海市香洲区");
        EditText addressEdit = menuEdit(address, R.id.div_modify_address);
        assertEquals("珠海市香洲区", addressEdit.getText().toString());
        addressEdit.setText(" ");
        address.findViewById(R.id.btn_confirm).performClick();
        waitUntil(() -> latestDialogText().contains("联系地址不能为空"));
        addressEdit.setText("珠海市香洲区人民东路1号");
        address.findViewById(R.id.btn_confirm).performClick();
        waitUntil(address::isFinishing);
        assertEquals("珠海市香洲区人民东路1号", account().get("lxdz").getAsString());

        ModifyMailboxActivity mailbox = start(ModifyMailboxActivity.class, null);
        EditText mailEdit = menuEdit(mailbox, R.id.div_modify_mailbox);
        mailEdit.setText("zhangsan.example.com");
        mailbox.findViewById(R.id.btn_confirm).performClick();
        waitUntil(() -> latestDialogText().contains("邮箱地址格式不正确"));
        mailEdit.setText("zhangsan@example.com");
        mailbox.findViewById(R.id.btn_confirm).performClick();
        waitUntil(mailbox::isFinishing);
        assertEquals("zhangsan@example.com", account().get("dzyx").getAsString());
    }

    @Test
    public void mobileIsChangedWithBothSmsCodes() throws Exception {
        loginAsUser("zhangsan", "Abc12345");
        ModifyMobileActivity activity = start(ModifyMobileActivity.class, null);
        View root = activity.getWindow().getDecorView();
        assertEquals("13800138000", ((EditText) activity.findViewById(R.id.et_old_phone)).getText().toString());

        activity.findViewById(R.id.btn_sms_old_phone).performClick();
        waitForReplies();
        String oldCode = backend.getLastSmsCode();
        type(root, R.id.et_new_phone, "13700137001");
        assertTrue(activity.findViewById(R.id.btn_sms_new_phone).isEnabled());
        activity.findViewById(R.id.btn_sms_new_phone).performClick();
        waitForReplies();
        String newCode = backend.getLastSmsCode();

        // a wrong code for the old number is refused and nothing changes
        String wrong = oldCode.equals("000000") ? "111111" : "000000";
        type(root, R.id.et_sms_old_phone, wrong);
        type(root, R.id.et_sms_new_phone, newCode);
        activity.findViewById(R.id.btn_confirm).performClick();
        waitUntil(() -> latestDialogText().contains("原手机号码的短信验证码错误"));
        assertEquals("13800138000", account().get("sjhm").getAsString());

        type(root, R.id.et_sms_old_phone, oldCode);
        activity.findViewById(R.id.btn_confirm).performClick();
        waitUntil(activity::isFinishing);
        assertEquals("13700137001", account().get("sjhm").getAsString());
    }

    @Test
    public void accountIsCancelledWithSmsCode() throws Exception {
        loginAsUser("zhangsan", "Abc12345");
        CancelAccountActivity activity = start(CancelAccountActivity.class, null);
        View root = activity.getWindow().getDecorView();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.div_account_info).getVisibility());

        // the agreement comes first, then the code must have been asked for
        activity.findViewById(R.id.btn_smsconfirm_sms).performClick();
        assertEquals("请先阅读并同意《广东省电子税务局用户注销协议》", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.cb_smsconfirm_confirm).performClick();
        type(root, R.id.et_smsconfirm_sms, "123456");
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals(activity.getString(R.string.tip_sms_code_firstly), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.btn_smsconfirm_sms).performClick();
        waitForReplies();
        type(root, R.id.et_smsconfirm_sms, backend.getLastSmsCode());
        activity.findViewById(R.id.btn_submit).performClick();
        waitUntil(activity::isFinishing);

        next(activity, CancelAccountSusActivity.class);
        assertNull(account());
        assertNotNull(backend.find("realNames", "smxxid", "SM0001"));
        assertFalse(UserInfoManager.getInstance().onGetLoginStatus());
    }
}
