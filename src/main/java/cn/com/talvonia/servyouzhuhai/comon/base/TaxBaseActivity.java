/*
 * A common base activity for the app's screens. onCreate sets up the status bar before calling
 * super, then registers with EventBus, builds the TitleManager and runs checkDebug. The
 * title-setting methods all pass through to mTitleManager, so they depend on onCreate having run.
 * Clicks on views tagged with a String are routed to onMenuClick. Activity results go to an
 * optional dialog, an optional LoginCommon and the scan manager.
 */
package cn.com.talvonia.servyouzhuhai.comon.base;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Message;
import android.support.annotation.DrawableRes;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import cn.com.talvonia.dynamiclayout.R;
import cn.com.talvonia.servyouzhuhai.activity.login.LoginCommon;
import cn.com.talvonia.servyouzhuhai.activity.login.LoginUtil;
import cn.com.talvonia.servyouzhuhai.comon.base.title.ITitleSetting;
import cn.com.talvonia.servyouzhuhai.comon.base.title.TitleDirect;
import cn.com.talvonia.servyouzhuhai.comon.base.title.TitleManager;
import cn.com.talvonia.servyouzhuhai.comon.base.title.TitleType;
import cn.com.talvonia.servyouzhuhai.comon.base.title.manager.StatusBarColorManager;
import cn.com.talvonia.servyouzhuhai.comon.scanmanager.ScanResultManager;
import cn.com.talvonia.servyouzhuhai.comon.statusbar.StatusBarUtil;
import cn.com.talvonia.servyouzhuhai.comon.view.SecurityCertDialog;
import cn.com.talvonia.servyouzhuhai.comon.view.TalvoniaAlertDialog;

import com.app.baseframework.base.BaseApplication;
import com.app.baseframework.base.mvp.imp.SYBaseActivity;
import com.app.baseframework.util.StringUtil;
import com.app.baseframework.util.activityswitch.AcFinishBean;
import com.app.baseframework.view.toast.ToastTools;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.analytics.MobclickAgent;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

@NBSInstrumented
@SuppressWarnings("Convert2Lambda")
public class TaxBaseActivity extends SYBaseActivity implements OnClickListener,ITitleSetting{

    protected FragmentManager fm;

    protected static final String MENU_CLOSE = "MENU_CLOSE";

    public StatusBarColorManager statusBarColorManager;

    private SecurityCertDialog checkDialog;

    public static final String EVENT_ERROR = "EVENTBUS_ERROR";

    protected void onCreate(Bundle savedInstanceState) {
        //4.4版本以上使用沉浸式状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The colour comes from getStatusBarColor, which is consulted only on KitKat and
            // above.
            StatusBarUtil.getInstance().setBaseStatusBar(this,getStatusBarColor());
        } else {
            // Window features must be requested before content is added, so this runs before
            // super.onCreate.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // Runs after super.onCreate; findViewById returns null if the title container is not yet
        // in the window's hierarchy.
        mTitleManager = TitleManager.obtain(findViewById(R.id.view_container_title), this);
        fm = getSupportFragmentManager();
        checkDebug();
    }

    /**
     * Private and never called directly: EventBus delivers to it by the EVENT_ERROR tag, so
     * posting a String with that tag shows it as a toast.
     */
    @SuppressWarnings("unused")
    @Subscriber(tag = EVENT_ERROR)
    private void handlerError(String message){
        ToastTools.showToast(message);
    }

    /**
     * 需要更换颜色的Activity重写这个方法
     */
    protected int getStatusBarColor(){
        return com.example.servyouappzhuhai.R.color.progress_main_color;
    }


    protected TitleManager mTitleManager = null;

    @Override
    protected void onDestroy() {
        // Paired with the register call in onCreate, so the bus stops delivering events to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void handleMsg(Message msg) {

    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Views without a String tag are ignored; the NBS enter and exit calls still run around
        // every click.
        if(v.getTag()!=null&&v.getTag() instanceof String) {
            onMenuClick((String) v.getTag());
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onShowTitleButton(int groupId, TitleDirect direct, TitleType type, String menuName) {
        mTitleManager.onAddMenu(groupId,direct,type,menuName);
    }

    @Override
    public void onShowCenterTitle(Object text) {
        mTitleManager.onSetTitle(text);
    }

    @Override
    public void onShowCenterIcon(@DrawableRes int icon) {
        mTitleManager.onSetTitleIcon(icon);
    }

    @Override
    public void onSetTitleColor(int color) {
        mTitleManager.onSetBgColor(color);
    }

    @Override
    public void onMenuClick(String menuName) {
        // A null menuName would throw NullPointerException here.
        if(menuName.equals(MENU_CLOSE)) {
            // Falls back to a fresh AcFinishBean when setDefaultCloseAction was never called or
            // was given null.
            finishActivity(default_finishBean!=null?default_finishBean:AcFinishBean.obtain());
        }
    }

    @Override
    public void onTitleButtonVisible(String menuName, boolean visible) {
        mTitleManager.setVisible(menuName,visible);
    }

    @Override
    public void onTitleButtonEnabled(String menuName, boolean enable) {
        mTitleManager.setEnabled(menuName,enable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MobclickAgent onResume and onPause calls are kept in pairs, one in each lifecycle
        // method.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private AcFinishBean default_finishBean;

    @Override
    public void setDefaultCloseAction(AcFinishBean bean){
        default_finishBean = bean;
    }

    @Override
    public void iShowLoading(boolean isShow) {
        try {
            // Any exception from the superclass loading indicator is printed and swallowed, so the
            // caller continues.
            super.iShowLoading(isShow);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void iShowDialog(Object msg){
        // No dialog is built once the activity is finishing.
        if (!this.isFinishing()){
            TalvoniaAlertDialog loaderDialog = new TalvoniaAlertDialog(this, TalvoniaAlertDialog.TYPE_ERROR);
            // An empty message is replaced by a fixed default text; a non-String msg throws
            // ClassCastException at the cast.
            loaderDialog.setContent(StringUtil.isEmpty((String) msg)?"\u670d\u52a1\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5":(String)msg).show();
        }
    }

    public void checkDebug() {
        // Triggers when the app is built debuggable (bit test on the flags) or a debugger is
        // attached at this moment.
        if((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 || Debug.isDebuggerConnected()) {
            finishActivity(AcFinishBean.obtain());
            BaseApplication.onExitApplication();
            // The activity is finished and the application's exit hook runs before the process is
            // killed; System.exit follows the kill call.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

    public void showSecurityCertDialog() {
        // Only logs the user out through LoginUtil; no dialog is shown here.
        LoginUtil.loginOut(this);
    }

    private LoginCommon loginCommon;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The dialog is closed only for this exact request and result code pair, and only if it
        // exists and is showing.
        if (requestCode == 19257 && resultCode == 10015) {
            if (checkDialog != null){
                if (checkDialog.isShowing()){
                    checkDialog.dismiss();
                }
            }
        }
        // Results are forwarded only when a LoginCommon is set.
        if (loginCommon != null){
            loginCommon.iActivityResult(requestCode,resultCode,data);
        }
        // A finished scan (ScanResultManager.onStartScan) hands its content on to be checked.
        ScanResultManager.getInstance().onScanResult(this, requestCode, resultCode, data);
    }
}
