/*
 * Screen for changing the mobile number by confirming both the old and the new number with SMS
 * codes. initView wires mediators to the fields: two countdowns tied to the two SMS buttons, an
 * SmsConfirmMeditor gating the new-number SMS button, and an EnnableMeditor gating confirm on
 * three fields. Clicks forward field text to CtrlModifyMobileImp. The controller, which holds this
 * activity as its view, drives the screen back through onRefreshMobile and through startCounting
 * and finishCounting, each keyed by the code-type string sent with the SMS request.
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

@ActivityFinder(R.layout.activity_modify_mobile)
@NBSInstrumented
public class ModifyMobileActivity extends TaxBaseActivity implements
        IViewModifyMobile {

    public NBSTraceUnit _nbs_trace;

    @ViewFinder(R.id.et_old_phone)
    private EditText et_old_phone;

    @ViewFinder(R.id.et_sms_old_phone)
    private EditText et_sms_old_phone;

    /**
     * The three buttons declared with clickListener = true are exactly the ids handled in onClick.
     */
    @ViewFinder(value = R.id.btn_sms_old_phone, clickListener = true)
    private Button btn_sms_old_phone;

    @ViewFinder(R.id.et_new_phone)
    private EditText et_new_phone;

    @ViewFinder(R.id.et_sms_new_phone)
    private EditText et_sms_new_phone;

    @ViewFinder(value = R.id.btn_sms_new_phone, clickListener = true)
    private Button btn_sms_new_phone;

    @ViewFinder(value = R.id.btn_confirm, clickListener = true)
    private Button btn_confirm;

    private ICtrlModifyMobile mCtrl;
    /**
     * Created in initView and paired with btn_sms_old_phone and et_old_phone. startCounting and
     * finishCounting pick between this field and the next one by code type.
     */
    private CountDownMeditor mOldCountMeditor;
    private CountDownMeditor mNewCountMeditor;

    public ModifyMobileActivity() {
        super();
        // Runs before onCreate, so the annotated view fields are not used here; the controller
        // only receives the view reference.
        mCtrl = new CtrlModifyMobileImp(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);

        initTitle();

        // initView reads the annotated view fields, which this class never assigns itself, so it
        // has to run after super.onCreate.
        initView();

        mCtrl.iStartParserBundle(this.getIntent().getExtras());
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initTitle() {
        onShowCenterTitle(R.string.title_modify_mobile);
        onShowTitleButton(cn.com.talvonia.dynamiclayout.R.drawable.ic_bar_return, TitleDirect.LEFT, TitleType.IMG,
                "MENU_CLOSE");
    }

    private void initView() {
        // If any constructor or bind below throws IllegalStateException, the rest of the block is
        // skipped and only a stack trace is printed. Fields set later, such as mNewCountMeditor,
        // can then stay null.
        try {
            // Only the countdown is attached to the old-number side. Its SMS button gets no
            // SmsConfirmMeditor, and et_old_phone is filled by onRefreshMobile rather than typed.
            mOldCountMeditor = new CountDownMeditor(btn_sms_old_phone, et_old_phone, 60);

            SmsConfirmMeditor smsMediator = new SmsConfirmMeditor(btn_sms_new_phone);
            // The new number passes two filters, a MaxSizeFilter of 11 and a PhoneFilter, before
            // its SMS button is gated.
            smsMediator.bind(et_new_phone, new IProcessFilter[]{new MaxSizeFilter(11), new PhoneFilter()});
            mNewCountMeditor = new CountDownMeditor(btn_sms_new_phone, et_new_phone, 60);

            // Confirm is gated on three fields: the old SMS code, the new number and the new SMS
            // code. et_old_phone is not among them.
            EnnableMeditor enableMediator = new EnnableMeditor(btn_confirm);
            enableMediator.bind(et_sms_old_phone, new MaxSizeFilter(6));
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

    @Override
    public void onRefreshMobile(String mobile) {
        // Sets the old-number field directly; this value is what the old-number SMS request and
        // the final confirm read.
        et_old_phone.setText(mobile);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // The base class handles the click first. Ids outside the three cases below fall through
        // without effect.
        super.onClick(v);

        switch (v.getId()) {
            case R.id.btn_sms_old_phone:
                // The code-type string sent here must match the one checked in startCounting and
                // finishCounting, or no countdown starts for this button.
                mCtrl.requestSms(et_old_phone.getText().toString(), "CODE_TYPE_OLD_MOBILE");
                break;
            case R.id.btn_sms_new_phone:
                mCtrl.requestSms(et_new_phone.getText().toString(), "CODE_TYPE_NEW_MOBILE");
                break;
            case R.id.btn_confirm:
                // All four fields are read as plain strings at click time, with no trimming, and
                // passed in the order old number, old code, new number, new code.
                mCtrl.requestModifyMoble(et_old_phone.getText().toString(), et_sms_old_phone.getText().toString(),
                        et_new_phone.getText().toString(), et_sms_new_phone.getText().toString());
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void startCounting(String codeType) {
        // Any code type other than the two known strings is ignored, so neither countdown starts.
        if (StringUtil.equals(codeType, "CODE_TYPE_OLD_MOBILE")) {
            mOldCountMeditor.startCountDown();
        } else if (StringUtil.equals(codeType, "CODE_TYPE_NEW_MOBILE")) {
            mNewCountMeditor.startCountDown();
        }
    }

    @Override
    public void finishCounting(String codeType) {
        // Mirrors startCounting: only the countdown named by the code type is finished, and an
        // unknown type changes nothing.
        if (StringUtil.equals(codeType, "CODE_TYPE_OLD_MOBILE")) {
            mOldCountMeditor.finishCountDown();
        } else if (StringUtil.equals(codeType, "CODE_TYPE_NEW_MOBILE")) {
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
        // Stop is reported before super.onStop, with no end call, unlike the other lifecycle
        // hooks.
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

}
