/*
 * Runs the entry step of the authentication flow once per activity instance. The steps are a
 * safety check, a request for auth info built from the "authRequestContent" extra, a liveness
 * licence request, a second safety check, and a hand-off to the screen chosen by the returned
 * mode. Safety check results are posted through handler so their UI work runs on the main thread.
 * Every failure path dismisses the shared LoadingDialog, reports a code through ResultReporter and
 * finishes the activity. The SafetyChecker singleton is shared, so its callback field is assigned
 * before each runCheckAsync call, and the second assignment replaces the first.
 */
package cn.obdavio.sdk.wiiauth.activities.ga_auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;

import cn.obdavio.sdk.wiiauth.AppContext;
import cn.obdavio.sdk.wiiauth.R;
import cn.obdavio.sdk.wiiauth.SdkConfig;
import cn.obdavio.sdk.wiiauth.net.ApiClient;
import cn.obdavio.sdk.wiiauth.net.callback.ResponseCallback;
import cn.obdavio.sdk.wiiauth.net.bean.AuthorizInfoBean;
import cn.obdavio.sdk.wiiauth.net.bean.SdkVerifyInfoBean;
import cn.obdavio.sdk.wiiauth.net.bean.resp.ga_auth.BaseGaAuthResp;
import cn.obdavio.sdk.wiiauth.net.bean.resp.ga_auth.GaAuthCheckCertTokenResp;
import cn.obdavio.sdk.wiiauth.net.bean.resp.ga_auth.GaLicenseResp;
import cn.obdavio.sdk.wiiauth.net.bean.resquest.LicenseBean;
import cn.obdavio.sdk.wiiauth.net.bean.resquest.ga_auth.GaAuthCheckCertTokenBean;
import cn.obdavio.sdk.wiiauth.net.bean.resquest.ga_auth.GaAuthDataBean;
import cn.obdavio.sdk.wiiauth.util.LicenceFileUtil;
import cn.obdavio.sdk.wiiauth.util.ResultReporter;
import cn.obdavio.sdk.wiiauth.util.ble.LivenessManager;
import cn.obdavio.sdk.wiiauth.util.ble.SafetyChecker;
import cn.obdavio.sdk.wiiauth.widget.dialog.CallbackRegistry;
import cn.obdavio.sdk.wiiauth.widget.dialog.loading.LoadingDialog;

import com.google.gson.Gson;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.List;

/**
 * A plain Activity with no content view set; the LoadingDialog is the only UI it puts up while the
 * chain of asynchronous steps runs.
 */
@NBSInstrumented
public class AuthEntryGaAuthActivity extends Activity {

    /**
     * Trace-unit field declared for the NBS instrumentation; nothing in this class assigns or
     * reads it.
     */
    public NBSTraceUnit _nbs_trace;

    /**
     * Used only to post Runnables from the safety check callbacks back onto the thread that
     * created it.
     */
    protected MessageHandler handler;

    /** Set by the first onStart: the flow runs once, and a return to the screen leaves it running. */
    private boolean flowStarted;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());

        super.onCreate(savedInstanceState);

        // Created before onStart can post to it; the no-argument Handler constructor binds to the
        // calling thread's looper, which is the main thread here.
        handler = new MessageHandler();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        // When the activity comes back to the foreground the flow is already running, so only the
        // start instrumentation hook is called and nothing is restarted.
        if (flowStarted) {
            NBSAppInstrumentation.activityStartEndIns();
            return;
        }
        // Set before the check starts, so a second onStart while the asynchronous check is still
        // pending cannot start another chain.
        flowStarted = true;

        // 进行首次安全检测
        LoadingDialog.with(this, CallbackRegistry.getDefault()).setMessage(getString(R.string.wa_safety_checking_init)).show();

        // 检测工作交给SafetyChecker
        SafetyChecker safetyChecker = SafetyChecker.InstanceHolder.getInstance();

        // 异步调用安全检测，结果经handler切换到UI线程处理
        safetyChecker.callback = new SafetyChecker.SafetyCheckCallback() {
            // First safety check passed; the rest of this step is posted so that intent reading,
            // dialogs and requests happen on the main thread.
            @Override
            public void onSuccess() {
                // 获取鉴权参数CertToken
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 首次安全检查通过，这里获取intent里面携带的鉴权参数CertToken
                        Bundle extras = getIntent().getExtras();
                        // A missing extras bundle and an empty string are treated alike: the else
                        // branch reports 10006 with a null token and finishes.
                        if (extras != null && !TextUtils.isEmpty(extras.getString("authRequestContent"))) {
                            final Activity activity = AuthEntryGaAuthActivity.this;
                            final String authRequestContent = extras.getString("authRequestContent");

                            // 首次安全检查通过，请求鉴权信息
                            LoadingDialog.with(activity, CallbackRegistry.getDefault()).setMessage(getString(R.string.wa_loading_init)).show();

                            // Response返回处理接口
                            ResponseCallback checkCertTokenCallback = new ResponseCallback<GaAuthCheckCertTokenResp>() {

                                @Override
                                public void onResponse(GaAuthCheckCertTokenResp data, String response, int code) {
                                    // Final copy so the nested licence and safety callbacks can
                                    // read the cert token and mode after this method returns.
                                    final GaAuthCheckCertTokenResp respData = data;
                                    // Any non-zero code ends the flow. Code 10003 is reported
                                    // without a message; other codes take their message from the
                                    // raw response parsed as BaseGaAuthResp.
                                    if (code != 0) {
                                        if (code == 10003) {
                                            LoadingDialog.dismiss();
                                            ResultReporter.report(authRequestContent, 10003);
                                            activity.finish();
                                        } else {
                                            LoadingDialog.dismiss();
                                            ResultReporter.report(authRequestContent, code, new Gson().fromJson(response, BaseGaAuthResp.class).getMsg());
                                            activity.finish();
                                        }
                                        return;
                                    }

                                    // The licence request sends an empty type for "senseTime" and
                                    // the configured value otherwise, e.g. "senseTime" becomes ""
                                    // while "lansaTec" is sent unchanged.
                                    String lvdtType = SdkConfig.getLvdtType();
                                    if (TextUtils.equals("senseTime", lvdtType)) {
                                        lvdtType = "";
                                    }
                                    ResponseCallback license = new ResponseCallback<GaLicenseResp>() {

                                        @Override
                                        public void onResponse(GaLicenseResp data, String response, int code) {

                                            // Success needs all three of code 0, a licence object
                                            // and a non-empty licence string; anything else goes
                                            // to the else branch and reports 10011.
                                            if (code == 0 && data.getLicense() != null
                                                    && !TextUtils.isEmpty(data.getLicense().getLicenseStr())) {
                                                // 获取License成功
                                                String lvdtType = SdkConfig.getLvdtType();
                                                // Reads the type again from SdkConfig because the
                                                // outer lvdtType may have been blanked for
                                                // "senseTime", and this switch needs the configured
                                                // name.
                                                switch (lvdtType) {
                                                    case "senseTime":
                                                        // For "senseTime" the licence string is written
                                                        // through LicenceFileUtil, and no other setup
                                                        // happens here.
                                                        LicenceFileUtil.write(data.getLicense().getLicenseStr());
                                                        break;
                                                    case "lansaTec":
                                                        // Counters are reset before the new licence is
                                                        // loaded into the LivenessManager singleton.
                                                        LivenessManager.resetCounters();
                                                        LivenessManager.getInstance().loadLicence(data.getLicense().getLicenseStr());
                                                        break;
                                                    // Any other configured type cannot be set up, so the
                                                    // flow stops with 10006 before the second safety
                                                    // check.
                                                    default:
                                                        LoadingDialog.dismiss();
                                                        ResultReporter.report(respData.getCertToken(), 10006, activity.getString(R.string.wa_wrong_lvdt_type));
                                                        activity.finish();
                                                        return;
                                                }

                                                // The same singleton as the first check; assigning
                                                // callback here replaces the first-check callback
                                                // before the check runs again.
                                                SafetyChecker safetyChecker = SafetyChecker.InstanceHolder.getInstance();

                                                safetyChecker.callback = new SafetyChecker.SafetyCheckCallback() {
                                                    @Override
                                                    public void onSuccess() {
                                                        handler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // 再次安全检查通过后，根据鉴权模式跳转到对应页面
                                                                Intent lvdtStartIntent = new Intent();
                                                                // Routing by mode: 79 and 31 go to
                                                                // GaAuth79BleActivity; 66 and 18 go to
                                                                // GaAuth66Activity; 22 goes to GaAuth22Activity. For
                                                                // 66, 18 and 22, GaAuthInputDataActivity is opened
                                                                // first when the response asks for identity fields.
                                                                Bundle bundle = new Bundle();

                                                                // 根据不同模式选择跳转到不同页面
                                                                if (respData.getMode() == 79 || respData.getMode() == 31) {
                                                                    // Screens opened directly get the auth response
                                                                    // under "GaAuthCertTokenExtra" and a GaAuthDataBean
                                                                    // under "GaAuthIdInfoExtra" that carries only the
                                                                    // mode.
                                                                    GaAuthDataBean authDataBean = new GaAuthDataBean();
                                                                    authDataBean.setAuthMode(respData.getMode());
                                                                    bundle.putParcelable("GaAuthCertTokenExtra", respData);
                                                                    bundle.putParcelable("GaAuthIdInfoExtra", authDataBean);

                                                                    lvdtStartIntent.setClass(activity, GaAuth79BleActivity.class);
                                                                } else if (respData.getMode() == 66 || respData.getMode() == 18) {
                                                                    // When identity fields are requested, only the
                                                                    // response is passed, under the "authRequestContent"
                                                                    // key, and the input screen is opened instead.
                                                                    if (hasIdentityField(respData.getNeedInfo())) {
                                                                        bundle.putParcelable("authRequestContent", respData);
                                                                        lvdtStartIntent.setClass(activity, GaAuthInputDataActivity.class);
                                                                    } else {
                                                                        GaAuthDataBean authDataBean = new GaAuthDataBean();
                                                                        authDataBean.setAuthMode(respData.getMode());
                                                                        bundle.putParcelable("GaAuthCertTokenExtra", respData);
                                                                        bundle.putParcelable("GaAuthIdInfoExtra", authDataBean);

                                                                        lvdtStartIntent.setClass(activity, GaAuth66Activity.class);
                                                                    }
                                                                }else if(respData.getMode() == 22) {
                                                                    if (hasIdentityField(respData.getNeedInfo())) {
                                                                        bundle.putParcelable("authRequestContent", respData);
                                                                        lvdtStartIntent.setClass(activity, GaAuthInputDataActivity.class);
                                                                    } else {
                                                                        GaAuthDataBean authDataBean = new GaAuthDataBean();
                                                                        authDataBean.setAuthMode(respData.getMode());
                                                                        bundle.putParcelable("GaAuthCertTokenExtra", respData);
                                                                        bundle.putParcelable("GaAuthIdInfoExtra", authDataBean);

                                                                        lvdtStartIntent.setClass(activity, GaAuth22Activity.class);
                                                                    }
                                                                } else {
                                                                    // An unlisted mode starts no screen and is reported
                                                                    // as 4102.
                                                                    LoadingDialog.dismiss();
                                                                    ResultReporter.report(respData.getCertToken(), 4102);
                                                                    activity.finish();
                                                                    return;
                                                                }

                                                                // The dialog is closed before the next screen
                                                                // starts, and finish removes this entry screen so
                                                                // Back does not return to it.
                                                                LoadingDialog.dismiss();
                                                                lvdtStartIntent.putExtras(bundle);
                                                                activity.startActivity(lvdtStartIntent);
                                                                activity.finish();
                                                            }
                                                        });
                                                    }

                                                    @Override
                                                    public void onFailure(final String msg) {
                                                        handler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                LoadingDialog.dismiss();
                                                                // A failed second check reports 110 with the
                                                                // checker's message, using the cert token from the
                                                                // auth response.
                                                                ResultReporter.report(respData.getCertToken(), 110, msg);
                                                                activity.finish();
                                                            }
                                                        });
                                                    }
                                                };

                                                // Runs only after the new callback is in place, so
                                                // the result reaches the routing code above.
                                                safetyChecker.runCheckAsync();

                                            } else {
                                                // 获取License失败
                                                LoadingDialog.dismiss();
                                                // Covers a non-zero code, a missing licence object
                                                // and an empty licence string alike.
                                                ResultReporter.report(respData.getCertToken(), 10011);
                                                activity.finish();
                                            }
                                        }

                                        @Override
                                        public void onFailure(Exception e) {
                                            LoadingDialog.dismiss();
                                            // A failed licence request also reports 10011, the
                                            // same code as a bad licence response.
                                            ResultReporter.report(respData.getCertToken(), 10011);
                                            activity.finish();
                                        }
                                    };

                                    // Request body for the licence: platform, this app's package
                                    // name and the liveness type adjusted above.
                                    LicenseBean licenseBean = new LicenseBean();
                                    licenseBean.setPlatform("android");
                                    licenseBean.setAppId(AppContext.context.getPackageName());
                                    licenseBean.setLvdtType(lvdtType);
                                    ApiClient.post(activity, "https://api.example/v3/api/getlicense", licenseBean, GaLicenseResp.class, license);
                                }

                                @Override
                                public void onFailure(Exception e) {
                                    LoadingDialog.dismiss();
                                    // A failed auth info request reports 10004 keyed by the raw
                                    // request content, since no cert token exists yet.
                                    ResultReporter.report(authRequestContent, 10004);
                                    activity.finish();
                                }
                            };

                            // 获取鉴权信息，携带鉴权参数CertToken
                            GaAuthCheckCertTokenBean reqData = new GaAuthCheckCertTokenBean();
                            // The request carries a fresh SdkVerifyInfoBean and the raw
                            // "authRequestContent" string wrapped in an AuthorizInfoBean.
                            reqData.setSdkVerifInfo(new SdkVerifyInfoBean());
                            reqData.setAuthorizInfo(new AuthorizInfoBean(authRequestContent));
                            ApiClient.post(activity, "https://api.example/v3/api/getauthinfo", reqData, GaAuthCheckCertTokenResp.class, checkCertTokenCallback);

                        } else {
                            // CertToken为空
                            LoadingDialog.dismiss();
                            // No cert token is available here, so the report carries null.
                            ResultReporter.report(null, 10006);
                            finish();
                        }
                    }
                });
            }

            @Override
            public void onFailure(final String msg) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.dismiss();
                        // A failed first check reports 110 with the checker's message and a null
                        // token, because the intent has not been read yet.
                        ResultReporter.report(null, 110, msg);
                        finish();
                    }
                });
            }
        };
        // Started only after the callback field is assigned above, so the result reaches this
        // activity's callback.
        safetyChecker.runCheckAsync();

        NBSAppInstrumentation.activityStartEndIns();
    }

    /**
     * Returns true when any entry of the list equals "idNum", "fullName", "idStartDate" or
     * "idEndDate". A null or empty list gives false. For example, ["other", "fullName"] gives true
     * and ["other"] gives false.
     */
    static boolean hasIdentityField(List<String> needInfoList) {
        if (needInfoList == null || needInfoList.size() == 0) {
            return false;
        }
        for (String key : needInfoList) {
            String[] identityInfos = new String[]{"idNum", "fullName", "idStartDate", "idEndDate"};
            for (String info : identityInfos) {
                if (key.equals(info)) {
                    return true;
                }
            }
        }
        return false;
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the shared dialog if a step was still showing it when the activity was destroyed.
        LoadingDialog.dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    /**
     * Static, so it holds no reference to the activity. handleMessage is empty because the class
     * only ever posts Runnables, which run without passing through handleMessage.
     */
    protected static final class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
        }
    }

}
