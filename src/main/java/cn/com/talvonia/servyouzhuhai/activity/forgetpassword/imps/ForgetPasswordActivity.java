package cn.com.talvonia.servyouzhuhai.activity.forgetpassword.imps;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.com.talvonia.servyouzhuhai.activity.smsconfirm.imps.SmsConfirmActivity;
import cn.com.talvonia.servyouzhuhai.comon.base.TaxBaseActivity;
import cn.com.talvonia.servyouzhuhai.comon.base.title.TitleDirect;
import cn.com.talvonia.servyouzhuhai.comon.base.title.TitleType;
import cn.com.talvonia.servyouzhuhai.comon.net.NetMessage;
import cn.com.talvonia.servyouzhuhai.comon.net.NetMethods;
import cn.com.talvonia.servyouzhuhai.comon.view.TalvoniaAlertDialog;

import com.app.baseframework.base.plugin.ActivityFinder;
import com.app.baseframework.base.plugin.ViewFinder;
import com.app.baseframework.net.NetResponse;
import com.app.baseframework.net.bean.NetException;
import com.app.baseframework.net.define.INetResultListener;
import com.app.baseframework.util.StringUtil;
import com.app.baseframework.util.activityswitch.AcFinishBean;
import com.app.baseframework.util.activityswitch.AcSwitchBean;
import com.example.servyouappzhuhai.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码：未给出手机号时先转到短信验证（FORGET_PASSWORD）；验证后（FIRST 手机号，SECOND 验证码）
 * 设置新密码。ResetPasswordActivity 以同样方式为已登录用户重设密码。
 */
@ActivityFinder(R.layout.activity_password_set)
public class ForgetPasswordActivity extends TaxBaseActivity implements INetResultListener {

    @ViewFinder(R.id.et_password_new)
    EditText et_password_new;
    @ViewFinder(R.id.et_password_again)
    EditText et_password_again;
    @ViewFinder(value = R.id.btn_password_submit, clickListener = true)
    Button btn_password_submit;

    protected String mobile;
    protected String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onShowCenterTitle(getTitleRes());
        onShowTitleButton(cn.com.talvonia.dynamiclayout.R.drawable.ic_bar_return, TitleDirect.LEFT,
                TitleType.IMG, "MENU_CLOSE");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mobile = bundle.getString("ACTIVITY_INTENT_TRANS_FIRST");
            code = bundle.getString("ACTIVITY_INTENT_TRANS_SECOND");
        }
        if (StringUtil.isEmpty(mobile)) {
            Bundle smsBundle = new Bundle();
            smsBundle.putString("ACTIVITY_INTENT_TRANS_FIRST", getSmsMode());
            openActivity(AcSwitchBean.obtain().addActivity(SmsConfirmActivity.class).addBundle(smsBundle)
                    .setCloseFront(true));
        }
    }

    protected int getTitleRes() {
        return R.string.title_forget_password;
    }

    protected String getSmsMode() {
        return "FORGET_PASSWORD";
    }

    @Override
    public void handleMsg(Message msg) {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_password_submit) {
            String password = et_password_new.getText().toString();
            if (password.length() < 8 || password.length() > 20) {
                iShowToast("密码长度应为8至20位");
                return;
            }
            if (!password.equals(et_password_again.getText().toString())) {
                iShowToast("两次输入的密码不一致");
                return;
            }
            JSONObject body = new JSONObject();
            try {
                body.put("sjhm", mobile);
                body.put("sjyzm", code);
                body.put("password", password);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            iShowLoading(true);
            NetMethods.doResetPassword(getSmsMode(), body.toString(), this);
        }
    }

    @Override
    public void iResultStart(String tag) {

    }

    @Override
    public void iResultSuccess(NetResponse netResponse, String tag) {
        iShowLoading(false);
        String message = "";
        try {
            JSONObject json = new JSONObject(String.valueOf(netResponse.getResult()));
            if (json.optBoolean("success")) {
                new TalvoniaAlertDialog(this, TalvoniaAlertDialog.TYPE_CONFIRM_NO_CANCEL).setContent("密码设置成功，请使用新密码登录")
                        .setOnTalvoniaDialogClickListener(new TalvoniaAlertDialog.OnTalvoniaDialogClick() {
                            @Override
                            public void onClickPositive() {
                                finishActivity(AcFinishBean.obtain());
                            }
                        }).show();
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
        if (!isFinishing()) {
            new TalvoniaAlertDialog(this, TalvoniaAlertDialog.TYPE_ERROR)
                    .setContent(StringUtil.isEmpty(message) ? "密码设置失败，请稍后再试" : message).show();
        }
    }
}
