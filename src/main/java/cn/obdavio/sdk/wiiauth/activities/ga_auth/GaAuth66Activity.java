/*
 * Runs the two-step screen opened for modes 66 and 18 when no identity input is required: portrait
 * capture, then the auth result, both shown on stepView from GaAuthBaseActivity. startAuth checks
 * camera and storage permissions before starting liveness detection. onPageChanged keeps the step
 * states in line with the page shown.
 */
package cn.obdavio.sdk.wiiauth.activities.ga_auth;

import android.os.Bundle;
import android.view.KeyEvent;

import cn.obdavio.sdk.wiiauth.R;
import cn.obdavio.sdk.wiiauth.base.BasePage;
import cn.obdavio.sdk.wiiauth.page.AuthResultPage;
import cn.obdavio.sdk.wiiauth.page.LvdtFailPage;
import cn.obdavio.sdk.wiiauth.page.LvdtSuccPage;
import cn.obdavio.sdk.wiiauth.util.Logger;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class GaAuth66Activity extends GaAuthBaseActivity {

    /**
     * Trace-unit field declared for the NBS instrumentation; nothing in this class assigns or
     * reads it.
     */
    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(Bundle savedInstanceState) {NBSTraceEngine.startTracing(this.getClass().getName());

        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public final void initPages() {
        // The base setup runs first, then the two steps are labelled and given the state pair (10,
        // 11), the same pair the liveness pages set.
        super.initPages();
        // 设置步骤标签
        stepView.setLabels(R.string.wa_label_capture_portrait, R.string.wa_label_auth_result);
        stepView.setStates(10, 11);
    }

    /**
     * 检查权限后开始活体检测，缺少权限时结束
     */
    @Override
    public final void startAuth() {
        super.startAuth();

        // Both permissions are required. If either is missing, the failure message goes to
        // onInitFailed and the return keeps startLvdt from running.
        if (!checkPermissions("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE")) {
            Logger.d("start lvdt fail");
            onInitFailed(getString(R.string.wa_init_sdk_fail_need_permission));
            return;
        }

        startLvdt();
    }

    /**
     * A page of any other type leaves the states unchanged. The result page swaps the pair to (11,
     * 10), and both liveness pages restore (10, 11).
     */
    @Override
    public final void onPageChanged(BasePage page) {
        if (page instanceof LvdtFailPage) {
            stepView.setStates(10, 11);
        } else if (page instanceof LvdtSuccPage) {
            stepView.setStates(10, 11);

        } else if (page instanceof AuthResultPage) {
            stepView.setStates(11, 10);
        }

    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode,this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

}
