/*
 * Screen for editing a single address. The layout and view fields are bound through annotations,
 * and the constructor gives a CtrlModifyAddressImp this activity as its view. onCreate sets up the
 * title and then passes the intent extras to that controller. The activity only fills the edit
 * field through onInitData and, on a confirm click, hands the field's current text to
 * mCtrl.requestModify. The remaining lifecycle overrides wrap each super call in tracing-agent
 * calls and add no behaviour of their own.
 */
package cn.com.talvonia.servyouzhuhai.activity.modifyaddress.imps;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import cn.com.talvonia.servyouzhuhai.activity.modifyaddress.define.ICtrlModifyAddress;
import cn.com.talvonia.servyouzhuhai.activity.modifyaddress.define.IViewModifyAddress;
import cn.com.talvonia.servyouzhuhai.comon.base.TaxBaseActivity;
import cn.com.talvonia.servyouzhuhai.comon.base.title.TitleDirect;
import cn.com.talvonia.servyouzhuhai.comon.base.title.TitleType;
import cn.com.talvonia.servyouzhuhai.comon.view.MenuItemView;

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

@ActivityFinder(R.layout.activity_modify_address)
@NBSInstrumented
public class ModifyAddressActivity extends TaxBaseActivity implements
        IViewModifyAddress {

    /**
     * Public and never read in this class; it belongs to the instrumentation that the class
     * annotation enables.
     */
    public NBSTraceUnit _nbs_trace;

    /**
     * The views declared with clickListener = true are exactly the ones whose ids onClick handles. Here
     * that is only the confirm button.
     */
    @ViewFinder(value = R.id.btn_confirm, clickListener = true)
    private Button btn_confirm;

    @ViewFinder(R.id.div_modify_address)
    private MenuItemView div_modify_address;

    /**
     * Created once per instance in the constructor and never reassigned, so every click and
     * callback here reaches the same controller.
     */
    private ICtrlModifyAddress mCtrl;

    public ModifyAddressActivity() {
        super();
        mCtrl = new CtrlModifyAddressImp(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the base setup falls inside the traced create.
        // The trace ends with activityCreateEndIns, after the controller has received the extras.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);

        initTitle();

        initView();

        // getExtras() returns null when the launching intent carried no extras, and that null
        // reaches the controller unchanged.
        mCtrl.iStartParserBundle(this.getIntent().getExtras());
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initTitle() {
        onShowCenterTitle(R.string.title_modify_address);
        onShowTitleButton(cn.com.talvonia.dynamiclayout.R.drawable.ic_bar_return, TitleDirect.LEFT, TitleType.IMG,
                "MENU_CLOSE");
    }

    /**
     * Left empty because this screen binds no mediators to its fields, unlike the mobile-number
     * screens.
     */
    private void initView() {

    }

    @Override
    public void onInitData(String address) {
        // nullToBlank runs first, so the field is never given null as its text.
        div_modify_address.setEditText(StringUtil.nullToBlank(address));
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // The base class sees every click first. Only btn_confirm gets extra handling below; any
        // other id passes through the switch untouched.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_confirm:
                // The text is read at click time, so any edits the user made after onInitData are
                // what the controller gets.
                mCtrl.requestModify(div_modify_address.getEditText());
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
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
        // Unlike the other hooks, stop is reported only before super.onStop and has no matching
        // end call.
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

}
