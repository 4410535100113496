package cn.com.talvonia.servyouzhuhai.activity.certification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import cn.com.talvonia.servyouzhuhai.activity.certification.cardcert.imps.CardCertActivity;
import cn.com.talvonia.servyouzhuhai.activity.certification.certbind.CertBindActivity;
import cn.com.talvonia.servyouzhuhai.activity.certification.datevalidity.imps.DateValidityActivity;
import cn.com.talvonia.servyouzhuhai.activity.certification.peopledetail.bean.PeopleDetailBean;
import cn.com.talvonia.servyouzhuhai.activity.certification.peopledetail.imps.PeopleDetailActivity;
import cn.com.talvonia.servyouzhuhai.activity.login.LoginTestSupport;
import cn.com.talvonia.servyouzhuhai.activity.smsconfirm.imps.SmsConfirmActivity;
import cn.com.talvonia.servyouzhuhai.comon.base.TaxBaseApplication;
import cn.com.talvonia.servyouzhuhai.comon.net.bean.subbean.ConfirmCertInfo;
import cn.obdavio.sdk.wiiauth.WiiAuthService;
import cn.obdavio.sdk.wiiauth.entities.AuthRequestContent;
import cn.obdavio.sdk.wiiauth.entities.AuthResultContent;

import com.example.servyouappzhuhai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Real-name screens of a logged-in user against the backend stand-in: the personal data entry finds the user's
 * existing real-name record and goes on to its SMS confirmation; the validity update runs the CTID check through
 * the in-app identity service and goes on to the SMS confirmation with the new expiry.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TaxBaseApplication.class)
public class CertificationScreensTest extends LoginTestSupport {

    @Test
    public void peopleDetailChecksInputAndFindsRecord() throws Exception {
        loginAsUser("zhaoli", "Zhao12345");
        PeopleDetailActivity activity = Robolectric.buildActivity(PeopleDetailActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        View next = activity.findViewById(R.id.btn_peopledetail_next);

        next.performClick();
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        type(root, R.id.et_peopledetail_name, "赵丽");
        type(root, R.id.et_peopledetail_id, "110105194912310021");
        next.performClick();
        assertTrue(latestDialogText().contains("请输入正确的居民身份证号码"));

        type(root, R.id.et_peopledetail_id, "11010519491231002X");
        // the number gives the sex and the country
        assertEquals("女", ((TextView) activity.findViewById(R.id.tv_peopledetail_sex_value)).getText().toString());
        assertEquals("中国", ((TextView) activity.findViewById(R.id.tv_peopledetail_country)).getText().toString());
        ((TextView) activity.findViewById(R.id.tv_peopledetail_expire_value)).setText("2030-06-30");

        // a name other than the record's is refused
        type(root, R.id.et_peopledetail_name, "赵四");
        next.performClick();
        waitUntil(() -> latestDialogText().contains("姓名与服务器不一致"));

        type(root, R.id.et_peopledetail_name, "赵丽");
        next.performClick();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SmsConfirmActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(2305, started.requestCode);
        Bundle extras = started.intent.getExtras();
        assertEquals("CERT", extras.getString("ACTIVITY_INTENT_TRANS_FIRST"));
        assertEquals("SM0003", ((ConfirmCertInfo) extras.getSerializable("ACTIVITY_INTENT_TRANS_SECOND")).smxxid);
    }

    @Test
    public void certBindFindsCounterRecord() throws Exception {
        loginAsUser("zhaoli", "Zhao12345");
        CertBindActivity activity = Robolectric.buildActivity(CertBindActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        type(root, R.id.et_certbind_id, "440402199202023450");
        activity.findViewById(R.id.btn_certbind_next).performClick();
        assertTrue(latestDialogText().contains(activity.getString(R.string.id_card_input_verification)));

        // a valid number without a counter record
        type(root, R.id.et_certbind_id, "440402199202023452");
        activity.findViewById(R.id.btn_certbind_next).performClick();
        waitUntil(() -> latestDialogText().contains("未查询到前台认证信息"));

        type(root, R.id.et_certbind_id, "11010519491231002x");
        activity.findViewById(R.id.btn_certbind_next).performClick();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SmsConfirmActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(2305, started.requestCode);
        assertEquals("SM0003", ((ConfirmCertInfo) started.intent.getExtras()
                .getSerializable("ACTIVITY_INTENT_TRANS_SECOND")).smxxid);
    }

    @Test
    public void cardCertChecksCardThenConfirmsBySms() throws Exception {
        loginAsUser("zhaoli", "Zhao12345");
        CardCertActivity activity = Robolectric.buildActivity(CardCertActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        type(root, R.id.et_peopledetail_name, "赵丽");
        type(root, R.id.et_peopledetail_id, "11010519491231002X");
        ((TextView) activity.findViewById(R.id.tv_peopledetail_expire_value)).setText("2030-06-30");
        activity.findViewById(R.id.cb_cert_peopledetail_confirm).performClick();

        // a card number with a wrong check digit is refused by the card check
        type(root, R.id.et_peopledetail_card, "6217000000000000001");
        activity.findViewById(R.id.btn_peopledetail_next).performClick();
        waitUntil(() -> latestDialogText().contains("银行卡信息校验不通过"));

        type(root, R.id.et_peopledetail_card, "6217000000000000004");
        activity.findViewById(R.id.btn_peopledetail_next).performClick();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SmsConfirmActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.requestCode);
        assertEquals("CERT_CARD", started.intent.getExtras().getString("ACTIVITY_INTENT_TRANS_FIRST"));
        ConfirmCertInfo info = (ConfirmCertInfo) started.intent.getExtras().getSerializable("ACTIVITY_INTENT_TRANS_SECOND");
        assertNotNull(info.orderId);
        assertEquals("1", info.xb);
        assertEquals("1949-12-31", info.csrq);
    }

    @Test
    @Config(instrumentedPackages = "cn.obdavio.sdk.wiiauth.WiiAuthService")
    public void dateValidityIsUpdatedThroughCtid() throws Exception {
        loginAsUser("zhaoli", "Zhao12345");
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent("android.intent.action.wiiauth.service").setPackage(app.getPackageName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, WiiAuthService.class),
                Robolectric.setupService(WiiAuthService.class).onBind(bind));

        DateValidityActivity activity = Robolectric.buildActivity(DateValidityActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        assertEquals("赵丽", ((TextView) activity.findViewById(R.id.et_peopledetail_name)).getText().toString());
        assertEquals("13600136000", ((TextView) activity.findViewById(R.id.et_peopledetail_mobile)).getText().toString());

        TextView expire = activity.findViewById(R.id.tv_peopledetail_expire_value);
        expire.setText("2001-01-01");
        activity.findViewById(R.id.cb_cert_peopledetail_confirm).performClick();
        activity.findViewById(R.id.btn_peopledetail_next).performClick();
        assertEquals("请选择正确的证件有效期止", ShadowToast.getTextOfLatestToast());

        expire.setText("2046-01-01");
        activity.findViewById(R.id.btn_peopledetail_next).performClick();
        assertTrue(latestDialogText().contains("即将进行个人身份信息认证"));
        clickDialogPositive();

        // the identity service opens its check screen with the server's CTID order
        Intent auth = waitForStarted(app);
        AuthRequestContent request = auth.getParcelableExtra("authRequestContent");
        assertEquals("11010519491231002X", request.getIdNum());
        assertEquals("20460101", request.getIdEndDate());

        // the check screen reports a pass the way the SDK does
        AuthResultContent result = new AuthResultContent();
        result.setRetCode(10000);
        result.setRetMessage("认证通过");
        result.setCertToken(request.getCertToken());
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent("cn.obdavio.sdk.android.WIIAUTH").putExtra("authResultContent", result));
        waitUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SmsConfirmActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.requestCode);
        Bundle extras = started.intent.getExtras();
        assertEquals("CERT_CTID_UPDATE", extras.getString("ACTIVITY_INTENT_TRANS_FIRST"));
        PeopleDetailBean bean = (PeopleDetailBean) extras.getSerializable("ACTIVITY_INTENT_TRANS_SECOND");
        assertEquals("2046-01-01", bean.zjyxqz);
        assertEquals("13600136000", bean.sjhm);
    }

    private static Intent waitForStarted(Application app) throws Exception {
        final Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertNotNull(started[0]);
        return started[0];
    }
}
