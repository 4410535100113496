/*
 * Shows the companies bound to the user and lets them switch the selected one, unbind one or open
 * authorization, acting as the view for a CtrlSelectCompanyImps controller built in the
 * constructor. onCreate sets the title and screen width, then hands the intent extras to the
 * controller, which answers through onInitForceSelect or onInitSelect to build the CompanyAdapter;
 * later data arrives via onRefreshCompanyList. Adapter clicks and the title menu become controller
 * requests, select and unbind only after a confirmation dialog, and activity results go back to
 * the controller. Lifecycle overrides wrap the base calls with tracing instrumentation, and the
 * back press is swallowed.
 */
package cn.com.talvonia.servyouzhuhai.activity.selectcompany.imps;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ListView;

import cn.com.talvonia.servyouzhuhai.activity.selectcompany.adapter.CompanyAdapter;
import cn.com.talvonia.servyouzhuhai.activity.selectcompany.define.ICtrlSelectCompany;
import cn.com.talvonia.servyouzhuhai.activity.selectcompany.define.IViewSelectCompany;
import cn.com.talvonia.servyouzhuhai.comon.base.TaxBaseActivity;
import cn.com.talvonia.servyouzhuhai.comon.base.title.TitleDirect;
import cn.com.talvonia.servyouzhuhai.comon.base.title.TitleType;
import cn.com.talvonia.servyouzhuhai.comon.device.DeviceInfo;
import cn.com.talvonia.servyouzhuhai.comon.user.UserInfoManager;
import cn.com.talvonia.servyouzhuhai.comon.user.bean.TaxCompanyBean;
import cn.com.talvonia.servyouzhuhai.comon.view.TalvoniaAlertDialog;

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

import java.util.List;

@ActivityFinder(R.layout.activity_selectcompany)
@NBSInstrumented
public class SelectCompanyActivity extends TaxBaseActivity implements
        IViewSelectCompany, CompanyAdapter.OnSelectCompanyListener, CompanyAdapter.OnDeleteCompanyListener {

    /**
     * Trace handle for the tracing instrumentation; this class's own code never reads or writes
     * it.
     */
    public NBSTraceUnit _nbs_trace;

    @ViewFinder(R.id.lv_selectcompany_section)
    private ListView lv_selectcompany_section;

    /**
     * Stays null until the controller calls one of the init methods; onRefreshCompanyList checks
     * for that.
     */
    private CompanyAdapter mAdapter;
    private ICtrlSelectCompany mPresent;
    /**
     * Menu code linking the title button added in initView to onMenuClick and
     * onSetMenuAuthorizeEnabled.
     */
    private final String MENU_AUTHORIZE = "MENU_AUTHORIZE";
    /**
     * First element of the device resolution array, read in initView and passed to every adapter
     * built here.
     */
    private int screenWidth;

    public SelectCompanyActivity() {
        // Built in the constructor so the controller already exists when onCreate hands it the
        // extras.
        mPresent = new CtrlSelectCompanyImps(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        // screenWidth is used when the init callbacks build an adapter, so initView runs before
        // the extras are parsed.
        initView();
        mPresent.iStartParserBundle(getIntent().getExtras());
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        onShowCenterTitle(R.string.title_choose_company);
        onShowTitleButton(R.string.btn_bind_company_authorize, TitleDirect.RIGHT, TitleType.TEXT, MENU_AUTHORIZE);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        screenWidth = DeviceInfo.getInstance().getResolution(wm)[0];
    }

    @Override
    public void onInitForceSelect(List<TaxCompanyBean> list) {
        onShowCenterTitle(R.string.title_choose_company_complete);
        mAdapter = new CompanyAdapter(SelectCompanyActivity.this, list, R.layout.item_company_select, screenWidth);
        mAdapter.setOnSelectCompanyListener(this);
        lv_selectcompany_section.setAdapter(mAdapter);
    }

    @Override
    public void onInitSelect(List<TaxCompanyBean> list) {
        // Normal mode adds a left return button with code MENU_CLOSE before anything else.
        onShowTitleButton(cn.com.talvonia.dynamiclayout.R.drawable.ic_bar_return, TitleDirect.LEFT, TitleType.IMG, "MENU_CLOSE");
        // The list is shown only for role type 2, with the extra true flag and the delete
        // listener; for any other role mAdapter stays null and later refreshes are ignored.
        if (UserInfoManager.getInstance().onGetRoleType() == 2) {
            mAdapter = new CompanyAdapter(this, list, R.layout.item_company_select, screenWidth, true);
            mAdapter.setOnSelectCompanyListener(this);
            mAdapter.setOnDeleteCompanyListener(this);
            lv_selectcompany_section.setAdapter(mAdapter);
            // A null or empty list sends the user straight to authorization.
            if (list == null || list.size() == 0) {
                mPresent.openAuthorizeActivity();
            }
        }
    }

    /**
     * 刷新绑定企业列表
     */
    @Override
    public void onRefreshCompanyList(List<TaxCompanyBean> taxCompanyBeans) {
        // Does nothing when no adapter was built by the init callbacks.
        if (mAdapter != null) {
            mAdapter.setDataFresh(taxCompanyBeans);
        }
    }

    /**
     * 删除企业的回调
     */
    @Override
    public void onDeleteCompany(final TaxCompanyBean taxCompanyBean) {
        // The unbind request is made only when the positive button is pressed; dismissing the
        // dialog leaves the binding untouched.
        new TalvoniaAlertDialog(this, TalvoniaAlertDialog.TYPE_TWO_BUTTONS)
                .setContent("是否解除绑定")
                .setOnTalvoniaDialogClickListener(new TalvoniaAlertDialog.OnTalvoniaDialogClick() {
                    @Override
                    public void onClickPositive() {
                        mPresent.requestDeleteCompany(taxCompanyBean);
                    }
                }).show();
    }

    /**
     * 选择切换企业的回调
     */
    @Override
    public void onSelectCompany(final TaxCompanyBean taxCompanyBean) {
        // A company with an empty gszdjxh gets an information dialog and is never sent for
        // selection.
        if(StringUtil.isEmpty(taxCompanyBean.gszdjxh)){
            new TalvoniaAlertDialog(this, TalvoniaAlertDialog.TYPE_CONFIRM)
                    .setContent("您好！当前纳税人暂不能使用此APP办理增值税、发票相关业务，如需办理其他税（费）业务，请登录广东省电子税务局网页或广东税务微信公众号进行办理。")
                    .show();
            return;
        }
        TaxCompanyBean selectedCompany = UserInfoManager.getInstance().onGetSelectedCompany();
        // Picking the company that is already selected does nothing; with no current selection any
        // company may proceed.
        if(null == selectedCompany || !taxCompanyBean.equals(selectedCompany)){
            // An empty company name means no dialog and no request, since the confirmation text
            // needs the name.
            if(StringUtil.isNotEmpty(taxCompanyBean.getCompanyName()))
                new TalvoniaAlertDialog(this, TalvoniaAlertDialog.TYPE_TWO_BUTTONS)
                        .setContent(getResources().getString(R.string.confirm_to_select).replace("{0}", taxCompanyBean.getCompanyName()))
                        .setOnTalvoniaDialogClickListener(new TalvoniaAlertDialog.OnTalvoniaDialogClick() {
                            @Override
                            public void onClickPositive() {
                                mPresent.requestSelectCompany(taxCompanyBean);
                            }
                        }).show();
        }
    }

    @Override
    public void onSetMenuAuthorizeEnabled(boolean enabled) {
        // Called by the controller to enable or disable the authorize title button.
        onTitleButtonEnabled(MENU_AUTHORIZE, enabled);
    }

    @Override
    public void onMenuClick(String menuCode) {
        // The base class handles every code first; codes other than MENU_AUTHORIZE, such as
        // MENU_CLOSE, get only that base handling.
        super.onMenuClick(menuCode);
        if (menuCode.equals(MENU_AUTHORIZE)) {
            mPresent.openAuthorizeActivity();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the controller after the base class has seen it.
        mPresent.iStartParserResult(requestCode, resultCode, data);
    }

    @Override
    public void showFailureDialog(String message) {
        // No dialog is shown once the activity is finishing.
        if (!isFinishing()) {
            new TalvoniaAlertDialog(this, TalvoniaAlertDialog.TYPE_ERROR)
                    .setContent(message)
                    .show();
        }
    }

    /**
     * On confirmation the user is logged out only if currently logged in, then the controller is
     * asked to finish the activity.
     */
    private void showWarningDialog() {
        new TalvoniaAlertDialog(SelectCompanyActivity.this, TalvoniaAlertDialog.TYPE_TWO_BUTTONS)
                .setContent("没有选择企业，无法保持登录状态，是否返回页面")
                .setOnTalvoniaDialogClickListener(new TalvoniaAlertDialog.OnTalvoniaDialogClick() {
                    @Override
                    public void onClickPositive() {
                        if (UserInfoManager.getInstance().onGetLoginStatus()) {
                            UserInfoManager.getInstance().onLogout();
                        }
                        mPresent.finishActivity();
                    }
                }).show();
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key press is recorded before the normal handling runs.
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Restart, resume, start and stop each bracket or precede the base call with tracing calls
     * carrying the class name.
     */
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
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

}
