/*
 * Gates an identity-verification request behind an asynchronous safety check, validates the
 * request parameters and drives it through one of three server exchanges before handing off or
 * finishing. onStart shows a loading dialog and runs SafetyChecker. On success, checkRequest reads
 * the AuthRequestContent extra into authRequest, validates it per mode and posts either a
 * business-token check, a nia application or an ID application. Successful applications are stored
 * in idAuthResp or niaAuthResp; most then go through fetchLicense and a second safety check in
 * runSafetyCheck, which routes the stored response to a direct submit or to a follow-up activity.
 * Failure paths dismiss the loading dialog, report a code through ResultReporter and finish the
 * activity.
 */
package cn.obdavio.sdk.wiiauth.activities;

import static cn.obdavio.sdk.wiiauth.util.ResultReporter.isValidDate;
import static cn.obdavio.sdk.wiiauth.util.ResultReporter.isValidIdNum;
import static cn.obdavio.sdk.wiiauth.util.ResultReporter.reportToApp;
import static cn.obdavio.sdk.wiiauth.util.ResultReporter.reportToServer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import cn.obdavio.sdk.wiiauth.AppContext;
import cn.obdavio.sdk.wiiauth.R;
import cn.obdavio.sdk.wiiauth.SdkConfig;
import cn.obdavio.sdk.wiiauth.entities.AuthRequestContent;
import cn.obdavio.sdk.wiiauth.net.ApiClient;
import cn.obdavio.sdk.wiiauth.net.callback.ResponseCallback;
import cn.obdavio.sdk.wiiauth.net.bean.AuthorizInfoBean;
import cn.obdavio.sdk.wiiauth.net.bean.SdkVerifyInfoBean;
import cn.obdavio.sdk.wiiauth.net.bean.resp.IDAuthApplResp;
import cn.obdavio.sdk.wiiauth.net.bean.resp.IDAuthDataResp;
import cn.obdavio.sdk.wiiauth.net.bean.resp.IDInfoCheckResp;
import cn.obdavio.sdk.wiiauth.net.bean.resp.LicenseResp;
import cn.obdavio.sdk.wiiauth.net.bean.resp.NiaAuthApplResp;
import cn.obdavio.sdk.wiiauth.net.bean.resp.NiaAuthDataResp;
import cn.obdavio.sdk.wiiauth.net.bean.resquest.CheckBusTokenRequestBean;
import cn.obdavio.sdk.wiiauth.net.bean.resquest.IDAuthApplBean;
import cn.obdavio.sdk.wiiauth.net.bean.resquest.IdInfoEntity;
import cn.obdavio.sdk.wiiauth.net.bean.resquest.LicenseBean;
import cn.obdavio.sdk.wiiauth.util.ble.LivenessManager;
import cn.obdavio.sdk.wiiauth.util.ble.SafetyChecker;
import cn.obdavio.sdk.wiiauth.util.LicenceFileUtil;
import cn.obdavio.sdk.wiiauth.util.Logger;
import cn.obdavio.sdk.wiiauth.util.VersionUtil;
import cn.obdavio.sdk.wiiauth.widget.dialog.CallbackRegistry;
import cn.obdavio.sdk.wiiauth.widget.dialog.loading.LoadingDialog;

import com.google.gson.Gson;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * 这是接收用户操作请求参数的界面，接到合法的请求之后，就会转入相关的采集流程
 */
@NBSInstrumented
public class AuthEntryActivity extends Activity {
    // 用于把各类回调切回主线程执行
    protected static final class UiHandler extends Handler {
        /**
         * Left empty because the handler is only used through post: Handler dispatches a posted
         * Runnable directly, so this method is never reached for those messages.
         */
        @Override
        public final void handleMessage(Message message) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the instrumentation measures the whole creation.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        // Created here, on the main thread, because the safety-check callbacks in onStart and
        // runSafetyCheck post their work to it. The no-argument Handler binds to the current
        // thread's Looper, so posted Runnables run on the main thread.
        this.handler = new UiHandler();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        // This dialog stays up through checkRequest; later paths close it with the static
        // LoadingDialog.dismiss rather than through a reference to this instance.
        LoadingDialog.create(this, CallbackRegistry.get()).setMessage(getString(R.string.wa_safety_checking_init)).show();
        // The checker is a shared singleton with a single callback field. runSafetyCheck later
        // overwrites the same field, so whichever assignment came last decides where the next
        // result goes. The callback must be set before runCheckAsync is called.
        SafetyChecker checker = SafetyChecker.InstanceHolder.getInstance();
        checker.callback = new SafetyChecker.SafetyCheckCallback() {
            @Override
            public void onSuccess() {
                // The result may arrive off the main thread, so checkRequest is posted to the
                // handler; it touches the intent, dialogs and activity navigation.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        checkRequest(AuthEntryActivity.this);
                    }
                });
            }

            @Override
            public void onFailure(final String message) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.dismiss();
                        // No cert token is passed because the request has not been read yet at
                        // this point; the checker's own message is forwarded with code 110.
                        reportToApp(null, 110, message);
                        reportToServer(null, 110, message);
                        finish();
                    }
                });
            }
        };
        // Started last, after the callback is in place, so the result cannot be delivered to an
        // older callback.
        checker.runCheckAsync();

        NBSAppInstrumentation.activityStartEndIns();
    }

    /*
     * 补全身份核实申请结果中的信息，并按认证模式转入对应的流程
     */
    public final void handleAuthResult(IDAuthApplResp idAuthAppResp) {
        // The intent and bundle are only used by the branches that launch a follow-up activity.
        Intent startActivityIntent = new Intent();
        Bundle bundle = new Bundle();

        // A mode of 0 in the response means the server left it unset, so the requested mode is
        // used. This must happen before the switch below reads the mode.
        if (idAuthAppResp.getAuthData().getMode() == 0) {
            idAuthAppResp.getAuthData().setMode(authRequest.getMode());
        }
        // The scene is overwritten unconditionally with the request's operation type, so the
        // mode-66 routing below follows what the caller asked for, not what the server returned.
        idAuthAppResp.getAuthData().setAuthScene(authRequest.getOperationType());

        // When the server sends no authorization info, one is built from the request's cert token.
        // This keeps the default branch below from dereferencing null.
        if (idAuthAppResp.getAuthorizInfo() == null) {
            idAuthAppResp.setAuthorizInfo(new AuthorizInfoBean(authRequest.getCertToken()));
        }

        // Fills in identity data from the request. Example: if the response has fullName "" and
        // idNum "X", the name is taken from the request and "X" is kept. With no idInfo at all,
        // all four fields come from the request.
        if (idAuthAppResp.getIdInfo() == null) {
            IdInfoEntity chkIdInfo = new IdInfoEntity();
            chkIdInfo.setFullName(authRequest.getFullName());
            chkIdInfo.setIdNum(authRequest.getIdNum());
            chkIdInfo.setIdStartDate(authRequest.getIdStartDate());
            chkIdInfo.setIdEndDate(authRequest.getIdEndDate());
            idAuthAppResp.setIdInfo(chkIdInfo);
        } else {
            String fullName = idAuthAppResp.getIdInfo().getFullName();
            String idNum = idAuthAppResp.getIdInfo().getIdNum();
            String idStartDate = idAuthAppResp.getIdInfo().getIdStartDate();
            String idEndDate = idAuthAppResp.getIdInfo().getIdEndDate();
            idAuthAppResp.getIdInfo().setFullName(TextUtils.isEmpty(fullName) ? authRequest.getFullName() : fullName);
            idAuthAppResp.getIdInfo().setIdNum(TextUtils.isEmpty(idNum) ? authRequest.getIdNum() : idNum);
            idAuthAppResp.getIdInfo().setIdStartDate(TextUtils.isEmpty(idStartDate) ? authRequest.getIdStartDate() : idStartDate);
            idAuthAppResp.getIdInfo().setIdEndDate(TextUtils.isEmpty(idEndDate) ? authRequest.getIdEndDate() : idEndDate);
        }

        // Modes 64 and 16 are submitted from here without another screen, while 18 and 66 launch a
        // capture activity. Any other value ends with 4102 reported to the app.
        switch (idAuthAppResp.getAuthData().getMode()) {
            case 64:
            case 16:
                // The two null arguments are passed straight through; the callback tolerates a
                // null response and still finishes with the code it was given.
                ApiClient.submitResponse(this, idAuthAppResp, null, null, new ResponseCallback() {
                    @Override
                    public void onResponse(Object response, String message, int code) {
                        IDAuthDataResp resp = (IDAuthDataResp) response;
                        LoadingDialog.dismiss();
                        finishWithResult(AuthEntryActivity.this, authRequest.getCertToken(),
                                resp != null ? resp.getResStr() : null,
                                code, resp != null ? resp.getRetMessage() : null);
                    }

                    @Override
                    public void onFailure(Exception exception) {
                        LoadingDialog.dismiss();
                        // Only the app is notified on this failure, using the cert token from the
                        // original request.
                        reportToApp(authRequest.getCertToken(), 10004);
                        finish();
                    }
                });
                break;
            // Mode 18 goes to Auth66Activity whatever the scene.
            case 18:
                LoadingDialog.dismiss();
                Gson gson = new Gson();
                // The response is serialized to JSON under the key "idAuthAppResp", so the
                // receiving activity must read that key. Serializing happens after the blanks were
                // filled, so the next screen sees the merged values.
                bundle.putString("idAuthAppResp", NBSGsonInstrumentation.toJson(gson, idAuthAppResp));
                startActivityIntent.setClass(this, Auth66Activity.class);
                startActivityIntent.putExtras(bundle);
                startActivity(startActivityIntent);
                finish();
                break;
            case 66:
                LoadingDialog.dismiss();
                gson = new Gson();
                bundle.putString("idAuthAppResp", NBSGsonInstrumentation.toJson(gson, idAuthAppResp));
                // The scene holds the request's operation type (set above). An empty type falls
                // back to Auth66Activity.
                if (!TextUtils.isEmpty(idAuthAppResp.getAuthData().getAuthScene())) {
                    if ("OPERATION_INPUT_LIVENESS".equals(idAuthAppResp.getAuthData().getAuthScene())) {
                        startActivityIntent.setClass(this, Auth66Activity.class);
                    } else if ("OPERATION_INPUT_TAKE_PHOTO".equals(idAuthAppResp.getAuthData().getAuthScene())) {
                        startActivityIntent.setClass(this, Auth66PhotoActivity.class);
                    } else if ("OPERATION_DECODE_TAKE_PHOTO".equals(idAuthAppResp.getAuthData().getAuthScene())) {
                        startActivityIntent.setClass(this, Auth66DecAndPhotoActivity.class);
                    }
                } else {
                    startActivityIntent.setClass(this, Auth66Activity.class);
                }
                startActivityIntent.putExtras(bundle);
                startActivity(startActivityIntent);
                finish();
                break;
            default:
                LoadingDialog.dismiss();
                // The cert token comes from the response's authorization info, which the earlier
                // null check guarantees exists.
                reportToApp(idAuthAppResp.getAuthorizInfo().getCertToken(), 4102);
                finish();
                break;
        }
    }

    /**
     * 检查请求参数是否合法，合法时按认证模式向服务端发起相应的申请
     *
     * @param activity 要进行操作的{@link AuthEntryActivity}实例
     */
    static void checkRequest(final AuthEntryActivity activity) {
        // Extras may be absent, for example when the activity is launched without the request. A
        // missing bundle leaves authRequest null, and validation then fails with 10006.
        Bundle bundle = activity.getIntent().getExtras();
        // authRequest is stored on the activity because fetchLicense, handleAuthResult and
        // runSafetyCheck all read it later from their callbacks.
        activity.authRequest = bundle != null ? bundle.<AuthRequestContent>getParcelable("authRequestContent") : null;
        boolean isPassed = true;
        if (activity.authRequest != null) {
            // A non-empty business token with decode mode enabled skips every per-mode check. Only
            // the business-token check below runs, and the cert token, name and ID number are
            // never looked at.
            if (!TextUtils.isEmpty(activity.authRequest.getBusinessToken()) &&
                    activity.authRequest.isDecodeModeEnable()) {
                isPassed = true;
            } else {
                switch (activity.authRequest.getMode()) {
                    // Modes 16 and 18 are the strictest: cert token, name, a valid ID number, and
                    // valid start and end dates are all required.
                    case 16:
                    case 18:
                        isPassed = !TextUtils.isEmpty(activity.authRequest.getCertToken())
                                && !TextUtils.isEmpty(activity.authRequest.getFullName())
                                && isValidIdNum(activity.authRequest.getIdNum())
                                && (isValidDate(activity.authRequest.getIdStartDate()) && isValidDate(activity.authRequest.getIdEndDate()));
                        break;
                    // For 64 the operation check passes the previous result through unchanged,
                    // because isOperationPassed only inspects mode 66. Name and ID number are then
                    // required, but dates are not checked.
                    case 64:
                        isPassed = !TextUtils.isEmpty(activity.authRequest.getCertToken());
                        isPassed = isOperationPassed(activity.authRequest, isPassed);
                        if (isPassed) {
                            // The name and ID number requirement is waived only when the operation
                            // type is exactly OPERATION_DECODE_TAKE_PHOTO. Example: mode 66, cert
                            // token "t", empty name and that type passes; the same request with an
                            // empty type fails.
                            if (TextUtils.isEmpty(activity.authRequest.getOperationType()) || !"OPERATION_DECODE_TAKE_PHOTO".equals(activity.authRequest.getOperationType())) {
                                isPassed = !TextUtils.isEmpty(activity.authRequest.getFullName()) && isValidIdNum(activity.authRequest.getIdNum());
                            }
                        }
                        break;
                    case 66:
                        isPassed = !TextUtils.isEmpty(activity.authRequest.getCertToken());
                        isPassed = isOperationPassed(activity.authRequest, isPassed);
                        if (isPassed) {
                            if (TextUtils.isEmpty(activity.authRequest.getOperationType()) || !"OPERATION_DECODE_TAKE_PHOTO".equals(activity.authRequest.getOperationType())) {
                                isPassed = !TextUtils.isEmpty(activity.authRequest.getFullName()) && isValidIdNum(activity.authRequest.getIdNum());
                            }
                        }
                        break;
                    // These modes need only a cert token here; the server application below
                    // carries no name or ID number.
                    case 144:
                    case 146:
                    case 160:
                    case 162:
                    case 192:
                    case 194:
                        isPassed = !TextUtils.isEmpty(activity.authRequest.getCertToken());
                        break;
                    default:
                        // Any other mode passes with a cert token, then falls through to the 4102
                        // branch further down.
                        isPassed = !TextUtils.isEmpty(activity.authRequest.getCertToken());
                        break;
                }
            }
        } else {
            // A missing request is treated as a failed check and reported below with a null cert
            // token.
            isPassed = false;
        }

        // This repeats the bypass condition from validation, so requests that skipped the per-mode
        // checks land here and never reach the mode routing.
        if (isPassed) {
            if (!TextUtils.isEmpty(activity.authRequest.getBusinessToken()) &&
                    activity.authRequest.isDecodeModeEnable()) {
                // Only the business token and a fresh verification block are sent; no cert token
                // is involved in this path.
                CheckBusTokenRequestBean busTokenBean = new CheckBusTokenRequestBean();
                busTokenBean.setBusinessToken(activity.authRequest.getBusinessToken());
                busTokenBean.setSdkVerifyInfo(new SdkVerifyInfoBean());
                ApiClient.post(activity, "https://api.example/enc/apiauth/checkbustoken",
                        busTokenBean, IDInfoCheckResp.class, new ResponseCallback() {
                            @Override
                            public void onResponse(Object response, String message, int code) {
                                IDInfoCheckResp resp = (IDInfoCheckResp) response;
                                LoadingDialog.dismiss();
                                if (code == 0) {
                                    Intent intent = new Intent(activity, DecodeActivity.class);
                                    // The whole original extras bundle is forwarded under "data".
                                    // It cannot be null here, because authRequest was read from
                                    // it.
                                    intent.putExtra("data", bundle);
                                    activity.startActivity(intent);
                                } else {
                                    // The server's message is forwarded when present. Reporting
                                    // uses a null cert token, like the rest of this path.
                                    reportToApp(null, code, resp != null ? resp.getRetMessage() : null);
                                }
                                activity.finish();
                            }

                            @Override
                            public void onFailure(Exception exception) {
                                LoadingDialog.dismiss();
                                // Transport failures map to 10004 on every server exchange in this
                                // class.
                                reportToApp(null, 10004);
                                activity.finish();
                            }
                        });
            } else {
                // These modes must match the cases the mode switch above accepts and the ones routed in
                // runSafetyCheck. A mode added in only one place would pass validation and then be
                // reported with 4102.
                if (activity.authRequest.getMode() == 144
                        || activity.authRequest.getMode() == 146
                        || activity.authRequest.getMode() == 160
                        || activity.authRequest.getMode() == 162
                        || activity.authRequest.getMode() == 192
                        || activity.authRequest.getMode() == 194
                ) {
                    // The request is captured in a local so the callback can use it without
                    // reaching back into the activity.
                    AuthRequestContent request = activity.authRequest;
                    ResponseCallback callback = new ResponseCallback() {
                        @Override
                        public void onResponse(Object response, String message, int code) {
                            NiaAuthApplResp applResp = (NiaAuthApplResp) response;
                            if (code == 0) {
                                // As on the ID path below, the request's signature is copied onto the response.
                                // Unlike the ID path, every accepted mode here goes on to fetch a
                                // license.
                                applResp.getAuthorizInfo().setCertTokenSignature(request.getCertTokenSignature());
                                activity.niaAuthResp = applResp;
                                fetchLicense(activity);
                            } else {
                                LoadingDialog.dismiss();
                                // Failures on the nia path are reported only through
                                // reportToServer, and not reportToApp.
                                reportToServer(request.getCertToken(), code, applResp != null ? applResp.getRetMessage() : null);
                                activity.finish();
                            }
                        }

                        @Override
                        public void onFailure(Exception exception) {
                            LoadingDialog.dismiss();
                            reportToServer(request.getCertToken(), 10004);
                            activity.finish();
                        }
                    };
                    // Both application paths build this request identically apart from the target:
                    // the requested mode, the liveness version from VersionUtil, a fixed reader
                    // version string, the cert token and its signature, a fixed API version and
                    // client type "sdk".
                    IDAuthApplBean bean = new IDAuthApplBean();
                    IDAuthApplBean.AuthDataBean authDataBean = new IDAuthApplBean.AuthDataBean();
                    AuthorizInfoBean authorizInfoBean = new AuthorizInfoBean();
                    authDataBean.setAuthMode(request.getMode());
                    authDataBean.setLvdtCtrlVersion(VersionUtil.getLvdtVersion());
                    authDataBean.setReaderCtrlVersion("2030");
                    authorizInfoBean.setCertToken(request.getCertToken());
                    authorizInfoBean.setCertTokenSignature(request.getCertTokenSignature());
                    bean.setApiVersion("3.2.0");
                    bean.setClientType("sdk");
                    bean.setAuthData(authDataBean);
                    bean.setAuthorizInfo(authorizInfoBean);
                    bean.setSdkVerifInfo(new SdkVerifyInfoBean());
                    ApiClient.post(activity, "https://api.example/enc/apiauth/niaidauthappl",
                            bean, NiaAuthApplResp.class, callback);
                } else if (activity.authRequest.getMode() == 18
                        || activity.authRequest.getMode() == 66
                        || activity.authRequest.getMode() == 64
                        || activity.authRequest.getMode() == 16) {
                    AuthRequestContent request = activity.authRequest;
                    // Unlike the nia path, the ID path shows its own loading dialog with the init
                    // message before posting.
                    LoadingDialog.create(activity, CallbackRegistry.get()).setMessage(activity.getString(R.string.wa_loading_init)).show();
                    ResponseCallback callback = new ResponseCallback() {
                        @Override
                        public void onResponse(Object response, String message, int code) {
                            IDAuthApplResp idAuthAppResp = (IDAuthApplResp) response;
                            if (code == 0) {
                                idAuthAppResp.getAuthorizInfo().setCertTokenSignature(request.getCertTokenSignature());
                                activity.idAuthResp = idAuthAppResp;
                                // Modes 64 and 16 go straight to handleAuthResult and skip the
                                // license download and second safety check. Modes 18 and 66 fetch
                                // a license first and reach handleAuthResult later through
                                // runSafetyCheck.
                                if (64 == request.getMode() || 16 == request.getMode()) {
                                    activity.handleAuthResult(idAuthAppResp);
                                } else {
                                    fetchLicense(activity);
                                }
                            } else {
                                LoadingDialog.dismiss();
                                // A non-zero code ends the flow. The server's message is forwarded
                                // only if a response body was parsed.
                                reportToApp(request.getCertToken(), code, idAuthAppResp != null ? idAuthAppResp.getRetMessage() : null);
                                activity.finish();
                            }
                        }

                        @Override
                        public void onFailure(Exception exception) {
                            LoadingDialog.dismiss();
                            reportToApp(request.getCertToken(), 10004);
                            activity.finish();
                        }
                    };
                    IDAuthApplBean bean = new IDAuthApplBean();
                    IDAuthApplBean.AuthDataBean authDataBean = new IDAuthApplBean.AuthDataBean();
                    AuthorizInfoBean authorizInfoBean = new AuthorizInfoBean();
                    authDataBean.setAuthMode(request.getMode());
                    authDataBean.setLvdtCtrlVersion(VersionUtil.getLvdtVersion());
                    authDataBean.setReaderCtrlVersion("2030");
                    authorizInfoBean.setCertToken(request.getCertToken());
                    authorizInfoBean.setCertTokenSignature(request.getCertTokenSignature());
                    bean.setApiVersion("3.2.0");
                    bean.setClientType("sdk");
                    bean.setAuthData(authDataBean);
                    bean.setAuthorizInfo(authorizInfoBean);
                    bean.setSdkVerifInfo(new SdkVerifyInfoBean());
                    ApiClient.post(activity, "https://api.example/enc/apiauth/idauthappl",
                            bean, IDAuthApplResp.class, callback);
                }else {
                    // Reached by modes that passed the default validation branch but belong to
                    // neither routing group. The same 4102 is sent to both the app and the server.
                    LoadingDialog.dismiss();
                    reportToApp(activity.authRequest.getCertToken(), 4102);
                    reportToServer(activity.authRequest.getCertToken(), 4102);
                    activity.finish();
                }
            }
        } else {
            LoadingDialog.dismiss();
            // Null checks are needed here because this branch also covers a request that could not
            // be read.
            reportToApp(activity.authRequest != null ? activity.authRequest.getCertToken() : null, 10006);
            reportToServer(activity.authRequest != null ? activity.authRequest.getCertToken() : null, 10006);
            activity.finish();
        }
    }

    /**
     * Combines an earlier check with an operation-type check, so a false lastCheck always yields
     * false whatever the operation type.
     */
    private static boolean isOperationPassed(AuthRequestContent request, boolean lastCheck) {
        boolean isOperationPassed = true;
        // Only mode 66 with a non-empty operation type is restricted to the three listed
        // operations. Example: mode 66 with type "OTHER" returns false, while mode 64 with "OTHER"
        // returns lastCheck unchanged.
        if (request.getMode() == 66 && !TextUtils.isEmpty(request.getOperationType())) {
            isOperationPassed = "OPERATION_INPUT_LIVENESS".equals(request.getOperationType()) ||
                    "OPERATION_DECODE_TAKE_PHOTO".equals(request.getOperationType()) ||
                    "OPERATION_INPUT_TAKE_PHOTO".equals(request.getOperationType());
        }
        return lastCheck && isOperationPassed;
    }

    static void fetchLicense(final AuthEntryActivity activity) {
        // The configured liveness type chooses both what is sent to the server and how the
        // returned license is installed.
        String lvdtType = SdkConfig.getLvdtType();
        // senseTime is sent as an empty type. The response handling re-reads the config, so it
        // still takes the senseTime branch: for example, the request carries "" while the license
        // string is saved to a file.
        if (TextUtils.equals("senseTime", lvdtType)) {
            lvdtType = "";
        }
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponse(Object response, String message, int code) {
                LicenseResp licenseResp = (LicenseResp) response;
                // A success code without a non-empty license string is treated as failure 10011.
                // The short-circuit keeps a null response from being dereferenced when the code is
                // non-zero.
                if (code == 0 && licenseResp.getLicense() != null && !TextUtils.isEmpty(licenseResp.getLicense().getLicenseStr())) {
                    switch (SdkConfig.getLvdtType()) {
                        case "lansaTec":
                            // Counters are reset before the new license is loaded, so the liveness
                            // session starts from zero.
                            LivenessManager.resetCounters();
                            LivenessManager.getInstance().loadLicence(licenseResp.getLicense().getLicenseStr());
                            break;
                        case "senseTime":
                            Logger.log("zca", "getLicense: " + licenseResp.getLicense().getLicenseStr());
                            // The senseTime license is persisted through LicenceFileUtil instead
                            // of being loaded in memory.
                            LicenceFileUtil.saveLicence(licenseResp.getLicense().getLicenseStr());
                            break;
                        // An unrecognized liveness type is reported as 10006 with the wrong-type
                        // message.
                        default:
                            LoadingDialog.dismiss();
                            reportToApp(activity.authRequest.getCertToken(), 10006,
                                    activity.getString(R.string.wa_wrong_lvdt_type));
                            reportToServer(activity.authRequest.getCertToken(), 10006,
                                    activity.getString(R.string.wa_wrong_lvdt_type));
                            activity.finish();
                            // The return keeps the flow from continuing to runSafetyCheck after
                            // the activity has been finished.
                            return;
                    }
                    Logger.log(new Object[]{"文件下载成功" + licenseResp.getLicense().getLicenseStr()});
                    // The safety check runs a second time, now just before the capture or submit
                    // step, with a callback that routes the stored application response.
                    runSafetyCheck(activity);
                } else {
                    // Reached on a non-zero code or a missing license; both are reported as 10011
                    // to the app and the server.
                    LoadingDialog.dismiss();
                    reportToApp(activity.authRequest.getCertToken(), 10011);
                    reportToServer(activity.authRequest.getCertToken(), 10011);
                    activity.finish();
                }
            }

            @Override
            public void onFailure(Exception exception) {
                LoadingDialog.dismiss();
                reportToApp(activity.authRequest.getCertToken(), 10004);
                reportToServer(activity.authRequest.getCertToken(), 10004);
                activity.finish();
            }
        };

        LicenseBean bean = new LicenseBean();
        bean.setPlatform("android");
        // The app id is the host package name taken from AppContext.SdkContext, so the license is
        // requested for the embedding app.
        bean.setAppId(AppContext.SdkContext.getPackageName());
        bean.setLvdtType(lvdtType);

        ApiClient.post(activity, "https://api.example/enc/apiauth/getlicense",
                bean, LicenseResp.class, callback);
    }

    private static void runSafetyCheck(final AuthEntryActivity activity) {
        SafetyChecker checker = SafetyChecker.InstanceHolder.getInstance();
        // This replaces the callback that onStart installed on the same singleton checker; from
        // here on, results go to the routing below.
        checker.callback = new SafetyChecker.SafetyCheckCallback() {
            @Override
            public void onSuccess() {
                activity.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only one of the two responses is set per run, because checkRequest posts
                        // either the ID or the nia application. The ID response is tried first.
                        if (activity.idAuthResp != null) {
                            activity.handleAuthResult(activity.idAuthResp);
                        } else if (activity.niaAuthResp != null) {
                            NiaAuthApplResp response = activity.niaAuthResp;
                            Intent startActivityIntent = new Intent();
                            Bundle bundle = new Bundle();
                            // As in handleAuthResult, a zero mode is replaced with the requested
                            // mode before it is read.
                            if (response.getAuthData().getAuthMode() == 0) {
                                response.getAuthData().setAuthMode(activity.authRequest.getMode());
                            }
                            final int mode = response.getAuthData().getAuthMode();
                            // Modes 144, 160 and 192 are submitted directly, 146, 162 and 194 open
                            // AuthNia66Activity, and any other mode is reported as 4102 to the
                            // server.
                            switch (mode) {
                                case 144:
                                case 160:
                                case 192:
                                    // The result is passed to finishWithResult, which also
                                    // finishes the activity; a null response body still yields a
                                    // null result string and message.
                                    ApiClient.submitResponse(activity, response, null, null, new ResponseCallback() {
                                        @Override
                                        public void onResponse(Object response, String message, int code) {
                                            NiaAuthDataResp resp = (NiaAuthDataResp) response;
                                            LoadingDialog.dismiss();
                                            finishWithResult(activity, activity.authRequest.getCertToken(),
                                                    resp != null ? resp.getResStr() : null,
                                                    code, resp != null ? resp.getRetMessage() : null);
                                        }

                                        @Override
                                        public void onFailure(Exception exception) {
                                            LoadingDialog.dismiss();
                                            reportToServer(activity.authRequest.getCertToken(), 10004);
                                            activity.finish();
                                        }
                                    });
                                    break;
                                case 146:
                                case 162:
                                case 194:
                                    LoadingDialog.dismiss();
                                    Gson gson = new Gson();
                                    // Serialized under "niaAuthAppResp", which is a different key
                                    // from the ID path, so AuthNia66Activity must read this key.
                                    bundle.putString("niaAuthAppResp", NBSGsonInstrumentation.toJson(gson, response));
                                    startActivityIntent.setClass(activity, AuthNia66Activity.class);
                                    startActivityIntent.putExtras(bundle);
                                    activity.startActivity(startActivityIntent);
                                    activity.finish();
                                    break;
                                default:
                                    LoadingDialog.dismiss();
                                    reportToServer(response.getAuthorizInfo().getCertToken(), 4102);
                                    activity.finish();
                                    break;
                            }
                        } else {
                            // Reached when the safety check succeeds but no application response
                            // was stored; this is reported as 10001.
                            LoadingDialog.dismiss();
                            reportToApp(activity.authRequest.getCertToken(), 10001);
                            reportToServer(activity.authRequest.getCertToken(), 10001);
                            activity.finish();
                        }
                    }
                });
            }

            @Override
            public void onFailure(final String message) {
                // Posted to the main thread for the same reason as in onStart; the check's message
                // is forwarded with code 110, this time with the cert token.
                activity.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.dismiss();
                        reportToApp(activity.authRequest.getCertToken(), 110, message);
                        reportToServer(activity.authRequest.getCertToken(), 110, message);
                        activity.finish();
                    }
                });
            }
        };
        // Started only after the new callback is assigned, so the result goes to this routing and
        // not to the one from onStart.
        checker.runCheckAsync();
    }

    /**
     * Ends a direct-submit flow in one of two ways chosen by SdkConfig.isLocalMode, and finishes
     * the activity in both.
     */
    static void finishWithResult(AuthEntryActivity activity, String certToken, String resStr, int retCode, String retMsg){
        if(SdkConfig.isLocalMode()) {
            // In local mode a zero code is reported as 10000 with no message, and any other code
            // is forwarded with the server message. Example: retCode 0 yields reportToApp(token,
            // 10000).
            if(retCode == 0){
                reportToApp(certToken, 10000);
                reportToServer(certToken, 10000);
            } else {
                reportToApp(certToken, retCode, retMsg);
                reportToServer(certToken, retCode, retMsg);
            }
        } else {
            // Outside local mode nothing is reported here; the four values are handed to
            // Auth64ResultActivity under the auth64Result keys for it to handle.
            Intent intent = new Intent(activity, Auth64ResultActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("auth64ResultCertToken", certToken);
            bundle.putString("auth64ResultResStr", resStr);
            bundle.putInt("auth64ResultRetCode", retCode);
            bundle.putString("auth64ResultRetMsg", retMsg);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
        activity.finish();
    }

    /**
     * Null until checkRequest reads it. The later callbacks dereference it freely, relying on
     * checkRequest having run and passed first.
     */
    AuthRequestContent authRequest;

    /**
     * Set when the ID application succeeds; runSafetyCheck checks this field first.
     */
    IDAuthApplResp idAuthResp;

    /**
     * Set when the nia application succeeds; runSafetyCheck uses it only when idAuthResp is null.
     */
    NiaAuthApplResp niaAuthResp;

    /**
     * Assigned in onCreate; the safety-check callbacks post through it, so it must exist before
     * onStart runs.
     */
    UiHandler handler;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key press is recorded before the default handling, whose result is returned
        // unchanged.
        NBSActionInstrumentation.onKeyDownAction(keyCode,this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Restart is bracketed by begin and end instrumentation calls around super.onRestart.
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        // Resume is bracketed the same way, so the measured span covers only super.onResume.
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStop() {
        // The stop is recorded with the application-state monitor before the superclass handles
        // it.
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    public NBSTraceUnit _nbs_trace;
}
