/*
 * Screen for setting a mobile number when there is no old number to confirm. It uses only the
 * new-number half of ModifyMobileActivity's flow. initView ties a countdown and an
 * SmsConfirmMeditor to the new-number SMS button, and an EnnableMeditor ties confirm to the new
 * number and its code. Clicks send field text to a CtrlModifyMobileImp that holds this activity as
 * its view. Only the new-number code type has any effect when the controller calls startCounting
 * or finishCounting.
 */
package cn.com.talvonia.servyouzhuhai.activity.modifymobile.imps;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.com.talvonia.servyouzhuhai.activity.modifymobile.define.ICtrlModifyMobile;
import cn.com.talvonia.servyouzhuhai.activity.modifymobile.define.IViewModifyMobile;
import cn.com.talvonia.servyouzhuhai.comon.base.TaxBaseActivity;
import cn.com.talvonia.servyouzhuhai.comon.base.title.TitleDirect;
import cn.com.talvonia.servyouzhuhai.comon.base.title.TitleType;
import cn.com.talvonia.servyouzhuhai.comon.tools.filter.define.IProcessFilter;
import cn.com.talvonia.servyouzhuhai.comon.tools.filter.imps.MaxSizeFilter;
import cn.com.talvonia.servyouzhuhai.comon.tools.filter.imps.PhoneFilter;
import cn.com.talvonia.servyouzhuhai.comon.tools.meditor.CountDownMeditor;
import cn.com.talvonia.servyouzhuhai.comon.tools.meditor.EnnableMeditor;
import cn.com.talvonia.servyouzhuhai.comon.tools.meditor.SmsConfirmMeditor;

import com.app.baseframework.base.plugin.ActivityFinder;
import com.app.baseframework.base.plugin.ViewFinder;
import com.app.baseframework.util.StringUtil;
import com.example.servyouappzhuhai.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@ActivityFinder(R.layout.activity_modify_mobile_new)
@NBSInstrumented
public class ModifyMobileOnlyNewActivity extends TaxBaseActivity implements
        IViewModifyMobile {

    public NBSTraceUnit _nbs_trace;

    @ViewFinder(R.id.et_new_phone)
    private EditText et_new_phone;

    @ViewFinder(R.id.et_sms_new_phone)
    private EditText et_sms_new_phone;

    /**
     * The buttons declared with clickListener = true are exactly the ids handled in onClick.
     */
    @ViewFinder(value = R.id.btn_sms_new_phone, clickListener = true)
    private Button btn_sms_new_phone;

    @ViewFinder(value = R.id.btn_confirm, clickListener = true)
    private Button btn_confirm;

    private ICtrlModifyMobile mCtrl;
    /**
     * The only countdown on this screen, created in initView; it stays null if initView fails
     * before reaching it.
     */
    private CountDownMeditor mNewCountMeditor;

    public ModifyMobileOnlyNewActivity() {
        super();
        // The same controller class as ModifyMobileActivity. This screen differs in which
        // controller methods it calls.
        mCtrl = new CtrlModifyMobileImp(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);

        initTitle();

        initView();

        // Uses the two-argument overload with true, where ModifyMobileActivity calls the
        // one-argument form. The extras, which may be null, are passed unchanged.
        mCtrl.iStartParserBundle(true, this.getIntent().getExtras());
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initTitle() {
        onShowCenterTitle(R.string.title_modify_mobile);
        onShowTitleButton(cn.com.talvonia.dynamiclayout.R.drawable.ic_bar_return, TitleDirect.LEFT, TitleType.IMG,
                "MENU_CLOSE");
    }

    private void initView() {
        // An IllegalStateException from any mediator step stops the rest of the block; it is only
        // printed, so a later mediator may be left unset.
        try {
            // The SMS button is gated by the new number passing a MaxSizeFilter of 11 and a
            // PhoneFilter.
            SmsConfirmMeditor smsMediator = new SmsConfirmMeditor(btn_sms_new_phone);
            smsMediator.bind(et_new_phone, new IProcessFilter[]{new MaxSizeFilter(11), new PhoneFilter()});
            mNewCountMeditor = new CountDownMeditor(btn_sms_new_phone, et_new_phone, 60);

            // Confirm depends only on the new number and its SMS code, since this layout has no
            // old-number fields.
            EnnableMeditor enableMediator = new EnnableMeditor(btn_confirm);
            enableMediator.bind(et_new_phone, new MaxSizeFilter(11));
            enableMediator.bind(et_sms_new_phone, new MaxSizeFilter(6));
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMenuClick(String menu) {
        super.onMenuClick(menu);
    }

    /**
     * 此页面没有旧手机号，无需刷新
     */
    @Override
    public void onRefreshMobile(String mobile) {
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // The base class processes the click first; only the two ids below trigger controller
        // calls here.
        super.onClick(v);

        switch (v.getId()) {
            case R.id.btn_sms_new_phone:
                // This code-type string has to match the check in startCounting for the countdown
                // to start.
                mCtrl.requestSms(et_new_phone.getText().toString(), "CODE_TYPE_NEW_MOBILE");
                break;
            case R.id.btn_confirm:
                // Calls the only-new variant with just the new number and its code, both read as
                // raw text at click time.
                mCtrl.requestModifyMobleOnlyNew(et_new_phone.getText()
                        .toString(), et_sms_new_phone.getText().toString());
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void startCounting(String codeType) {
        // Only the new-number code type starts a countdown. An old-number type, or any other
        // value, is ignored.
        if (StringUtil.equals(codeType, "CODE_TYPE_NEW_MOBILE")) {
            mNewCountMeditor.startCountDown();
        }
    }

    @Override
    public void finishCounting(String codeType) {
        // Finishes the countdown only for the new-number code type; anything else is a no-op.
        if (StringUtil.equals(codeType, "CODE_TYPE_NEW_MOBILE")) {
            mNewCountMeditor.finishCountDown();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        // Stop is reported before super.onStop and is the only hook here without an end call.
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

}
