/*
 * Registration form that completes a sign-up begun on an SMS screen; the mobile number, SMS code
 * and an optional real-name record arrive in the start extras. When the record is present, its
 * name and certificate number are filled in and locked. Submit checks the fields in a fixed order
 * and posts one JSON body through NetMethods.doRegister. On success it opens LoginActivity with
 * the entered username, password and KEY_AUTO_LOGIN set to true.
 */
package cn.com.talvonia.servyouzhuhai.activity.register.imps;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.com.talvonia.servyouzhuhai.activity.login.imps.LoginActivity;
import cn.com.talvonia.servyouzhuhai.comon.base.TaxBaseActivity;
import cn.com.talvonia.servyouzhuhai.comon.base.title.TitleDirect;
import cn.com.talvonia.servyouzhuhai.comon.base.title.TitleType;
import cn.com.talvonia.servyouzhuhai.comon.net.NetMessage;
import cn.com.talvonia.servyouzhuhai.comon.net.NetMethods;
import cn.com.talvonia.servyouzhuhai.comon.net.bean.subbean.ConfirmCertInfo;
import cn.com.talvonia.servyouzhuhai.comon.view.TalvoniaAlertDialog;

import com.app.baseframework.base.plugin.ActivityFinder;
import com.app.baseframework.base.plugin.ViewFinder;
import com.app.baseframework.net.NetResponse;
import com.app.baseframework.net.bean.NetException;
import com.app.baseframework.net.define.INetResultListener;
import com.app.baseframework.util.StringUtil;
import com.app.baseframework.util.activityswitch.AcSwitchBean;
import com.example.servyouappzhuhai.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册：手机号与短信验证码由短信验证界面给出（FIRST 手机号，SECOND 验证码，THREE 该手机号唯一的实名信息，可无）。
 * 填写用户名、（无实名信息时）姓名与身份证件号码、密码后提交；成功后回到登录界面并以新帐号登录。
 */
@ActivityFinder(R.layout.activity_register)
public class RegisterActivity extends TaxBaseActivity implements INetResultListener {

    /**
     * Tag passed with the request; the reply handlers here never check it.
     */
    private static final String TAG_REGISTER = "REGISTER";

    @ViewFinder(R.id.et_register_username)
    EditText et_register_username;
    @ViewFinder(R.id.et_register_name)
    EditText et_register_name;
    @ViewFinder(R.id.et_register_identity)
    EditText et_register_identity;
    @ViewFinder(R.id.et_register_password)
    EditText et_register_password;
    @ViewFinder(R.id.et_register_password_again)
    EditText et_register_password_again;
    @ViewFinder(value = R.id.btn_register_submit, clickListener = true)
    Button btn_register_submit;

    /**
     * mobile and code stay null when the extras are missing. JSONObject.put with a null value then
     * leaves those keys out of the body.
     */
    private String mobile;
    private String code;
    /**
     * Null means no real-name record, so the user types the name and certificate number.
     */
    private ConfirmCertInfo realNameInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onShowCenterTitle(R.string.title_register);
        onShowTitleButton(cn.com.talvonia.dynamiclayout.R.drawable.ic_bar_return, TitleDirect.LEFT,
                TitleType.IMG, "MENU_CLOSE");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mobile = bundle.getString("ACTIVITY_INTENT_TRANS_FIRST");
            code = bundle.getString("ACTIVITY_INTENT_TRANS_SECOND");
            // Cast to ConfirmCertInfo; getSerializable gives null when the key is absent.
            realNameInfo = (ConfirmCertInfo) bundle.getSerializable("ACTIVITY_INTENT_TRANS_THREE");
        }
        if (realNameInfo != null) {
            et_register_name.setText(realNameInfo.xm);
            // Disabling the fields keeps the submitted identity equal to the record's.
            et_register_name.setEnabled(false);
            et_register_identity.setText(realNameInfo.zjhm);
            et_register_identity.setEnabled(false);
        }
    }

    @Override
    public void handleMsg(Message msg) {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_register_submit) {
            submit();
        }
    }

    private void submit() {
        String username = et_register_username.getText().toString();
        String password = et_register_password.getText().toString();
        // Checks run in this order and stop at the first failure: username, then name and
        // certificate number together, then password, then the repeated password.
        if (StringUtil.isBlank(username)) {
            iShowToast(R.string.warning_empty_username);
            return;
        }
        if (StringUtil.isBlank(et_register_name.getText().toString())
                || StringUtil.isBlank(et_register_identity.getText().toString())) {
            iShowToast(R.string.warning_empty_identity);
            return;
        }
        if (StringUtil.isBlank(password)) {
            iShowToast(R.string.warning_empty_password);
            return;
        }
        // The comparison is exact, so a trailing space in only one field counts as a mismatch.
        if (!password.equals(et_register_password_again.getText().toString())) {
            iShowToast("两次输入的密码不一致");
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("yhm", username);
            body.put("password", password);
            body.put("sjhm", mobile);
            body.put("sjyzm", code);
            body.put("xm", et_register_name.getText().toString());
            body.put("zjhm", et_register_identity.getText().toString());
            // zjlxDm comes from the record when one exists; otherwise it is the fixed code "201".
            body.put("zjlxDm", realNameInfo != null ? realNameInfo.zjlx : "201");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Loading is shown only after every check has passed, so a validation toast never leaves a
        // spinner up.
        iShowLoading(true);
        NetMethods.doRegister(TAG_REGISTER, body.toString(), this);
    }

    @Override
    public void iResultStart(String tag) {

    }

    @Override
    public void iResultSuccess(NetResponse netResponse, String tag) {
        iShowLoading(false);
        // Starts empty, so a parse failure or a reply without a message reaches showFailure's
        // fallback text.
        String message = "";
        try {
            JSONObject json = new JSONObject(String.valueOf(netResponse.getResult()));
            if (json.optBoolean("success")) {
                Bundle bundle = new Bundle();
                // Username and password are read again from the fields when the reply arrives, not
                // taken from the submitted body.
                bundle.putString("KEY_LOGIN_USERNAME", et_register_username.getText().toString());
                bundle.putString("KEY_LOGIN_PASSWORD", et_register_password.getText().toString());
                bundle.putBoolean("KEY_AUTO_LOGIN", true);
                iShowToast("注册成功");
                openActivity(AcSwitchBean.obtain().addActivity(LoginActivity.class).addBundle(bundle)
                        .setCloseFront(true));
                return;
            }
            message = json.optString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showFailure(message);
    }

    @Override
    public void iResultFailure(NetException exception, String tag) {
        iShowLoading(false);
        showFailure(NetMessage.getMessage(exception.getMsgCode()));
    }

    private void showFailure(String message) {
        // A reply can arrive after the screen began finishing, and then no dialog is built.
        if (!isFinishing()) {
            new TalvoniaAlertDialog(this, TalvoniaAlertDialog.TYPE_ERROR)
                    .setContent(StringUtil.isEmpty(message) ? "注册失败，请稍后再试" : message).show();
        }
    }
}
