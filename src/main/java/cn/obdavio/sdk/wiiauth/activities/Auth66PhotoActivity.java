/*
 * Runs a two-step check that takes a face photo and sends it, with the id info already held in the
 * authorization response, to the badge-auth endpoint; there is no card read. showTipsPage shows a
 * tips page whose button makes a fresh TakePhoto helper and opens the camera. onActivityResult
 * passes the camera result to that helper, and onRecognized builds and posts the request. The
 * authSucceeded and networkFailed flags, with the inherited resultCode and resultMessage, decide
 * the code each exit path reports against certToken, which initData sets.
 */
package cn.obdavio.sdk.wiiauth.activities;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import cn.obdavio.sdk.wiiauth.R;
import cn.obdavio.sdk.wiiauth.SdkConfig;
import cn.obdavio.sdk.wiiauth.base.BasePage;
import cn.obdavio.sdk.wiiauth.base.BasePageActivity;
import cn.obdavio.sdk.wiiauth.net.ApiClient;
import cn.obdavio.sdk.wiiauth.net.bean.SdkVerifyInfoBean;
import cn.obdavio.sdk.wiiauth.net.bean.resp.IDAuthApplResp;
import cn.obdavio.sdk.wiiauth.net.bean.resp.IDAuthBadgeResp;
import cn.obdavio.sdk.wiiauth.net.bean.resquest.IDAuthBageDataBean;
import cn.obdavio.sdk.wiiauth.net.callback.ResponseCallback;
import cn.obdavio.sdk.wiiauth.page.AuthResultPage;
import cn.obdavio.sdk.wiiauth.page.TakePictureTipsPage;
import cn.obdavio.sdk.wiiauth.util.ResultReporter;
import cn.obdavio.sdk.wiiauth.util.ble.TakePhoto;
import cn.obdavio.sdk.wiiauth.widget.dialog.CallbackRegistry;
import cn.obdavio.sdk.wiiauth.widget.dialog.loading.LoadingDialog;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class Auth66PhotoActivity extends BasePageActivity implements TakePhoto.PhotoCallback {
    public NBSTraceUnit _nbs_trace;
    /**
     * Authorization response from the saved state; it supplies both certToken and the id info sent
     * in the request.
     */
    private IDAuthApplResp applResp;
    String certToken;


    /**
     * Null until the tips button is first tapped; each later tap releases the current helper and
     * puts a new one in its place.
     */
    TakePhoto photoHelper;
    protected TakePictureTipsPage tipsPage;

    /**
     * Checked before networkFailed by both dialog listeners and by the hidden-UI branch, so a
     * success outranks a network failure.
     */
    boolean authSucceeded = false;//auth success?
    /**
     * Set only in onFailure.
     */
    boolean networkFailed = false;//network request failed?

    @Override
    public final void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        // initData must run before any report, since every report path passes certToken.
        applResp = ResultReporter.getApplResp(savedInstanceState);
        certToken = applResp.getAuthorizInfo().getCertToken();
    }

    @Override
    public final void onPageChanged(BasePage newPage) {
        // Two step states, face capture then result; any other page type leaves them unchanged.
        if (newPage instanceof TakePictureTipsPage) {
            titleBar.setStepStates(10, 11);
        } else if (newPage instanceof AuthResultPage) {
            titleBar.setStepStates(11, 10);
        }
    }

    @Override
    public final void initView() {
        super.initView();
        // Only two titles, since this flow has no card step; they are passed as resource ids.
        titleBar.setStepTitles(R.string.wa_get_face, R.string.wa_label_auth_result);
        titleBar.setStepStates(10, 11);

        if (SdkConfig.isUiHidden()) {
            titleBar.setVisibility(View.GONE);//隐藏标题栏
        }
        // The title bar's back button and the system back key both lead to confirmExit.
        setBackListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                confirmExit();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Listener for the network-error dialog. Example: after onFailure, networkFailed is true and
     * authSucceeded is false, so a tap reports 10004 and finishes; with neither flag set it
     * reports the inherited code and message.
     */
    View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            if (authSucceeded) {
                ResultReporter.reportResult(certToken, 10000);//auth success, report success
            } else if (networkFailed) {
                ResultReporter.reportResult(certToken, 10004);//report network failed
            } else {
                ResultReporter.reportResult(certToken, resultCode, resultMessage);//report auth result
            }
            finish();
            NBSActionInstrumentation.onClickEventExit();
        }
    };
    /**
     * Listener for the exit-confirmation dialog; a check that already succeeded still reports
     * 10000 rather than a cancel.
     */
    View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            if (authSucceeded) {
                ResultReporter.reportResult(certToken, 10000);//auth success, report success
            } else {
                ResultReporter.reportResult(certToken, 10005);//user cancel, report cancel
            }
            finish();
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    @Override
    public final void showTipsPage() {
        // The inherited behaviour runs first; the tips page is then built once and reused on later
        // calls.
        super.showTipsPage();
        if(tipsPage == null) {
            tipsPage = new TakePictureTipsPage(this);
            tipsPage.setBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap creates a new helper, which replaces the previous one once it is
                    // released.
                    if (photoHelper != null) {
                        photoHelper.release();
                    }
                    // The activity is both the context and the callback that receives the photo
                    // result.
                    photoHelper = new TakePhoto(Auth66PhotoActivity.this, Auth66PhotoActivity.this);
                    photoHelper.openCamera();
                }
            });
        }

        showPageWithAnim(tipsPage, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera results go to the helper; with no helper yet, code 10003 is reported instead.
        if(photoHelper != null) {
            photoHelper.onActivityResult(requestCode, resultCode, data);
            return;
        }
        ResultReporter.reportResult(certToken, 10003);
    }

    /**
     * The answer to the camera request of the tips page's button: the camera opens, or the user is
     * told it is needed.
     */
    @Override
    public void checkPermissionsAndStart() {
        // The inherited check runs first, and the camera opens only with the CAMERA permission;
        // photoHelper comes from the tips button, so this expects that tap to have happened.
        super.checkPermissionsAndStart();
        if (hasPermissions(Manifest.permission.CAMERA)) {
            photoHelper.openCamera();
        } else {
            // A denied permission only shows an error dialog; nothing is reported here.
            onError(getString(R.string.wa_init_sdk_fail_need_permission));
        }
    }

    private void confirmExit() {
        //show a dialog to confirm user exit
        showMessageDialog(getString(R.string.wa_exit_auth_flow), null, null, cancelListener, true,true);
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    /**
     * Frees the camera helper, if one was ever made, after the inherited release.
     */
    @Override
    public final void release() {
        super.release();
        if (photoHelper != null) {
            photoHelper.release();
        }
    }

    @Override
    public final void onRecognized(String base64) {
        // Stays shown until onResponse or onFailure dismisses it.
        LoadingDialog.create(this, CallbackRegistry.getInstance()).setMessage(getString((R.string.wa_loading_default))).show();

        IDAuthBageDataBean bean = new IDAuthBageDataBean();
        IDAuthBageDataBean.AuthData authData = new IDAuthBageDataBean.AuthData();
        // Id info comes from applResp, and readImg is left unset because this flow has no card
        // photo.
        authData.setIdInfo(applResp.getIdInfo());
        authData.setPortrait(base64);
        bean.setAuthData(authData);
        bean.setSdkVerifInfo(new SdkVerifyInfoBean());
        bean.setAuthorizInfo(applResp.getAuthorizInfo());
        bean.setCollectionInfo(ResultReporter.getCollectionInfo());
        // The callbacks write the shared flags that closeListener and the hidden-UI branch read.
        ApiClient.request(this, "https://auth.example/enc/apiauth/idauthbadge", bean, IDAuthBadgeResp.class, new ResponseCallback<IDAuthBadgeResp>() {
            @Override
            public final void onResponse(IDAuthBadgeResp data, String response, int status) {
                LoadingDialog.dismiss();

                // The raw status and message go to the inherited fields; a null data gives a null
                // message.
                resultCode = status;
                resultMessage = data != null ? data.getRetMessage() : null;

                // Only status 0 is success. For example, status 0 leads to 10000, while any other
                // status is passed on with its server message.
                if (status == 0) {
                    authSucceeded = true;
                }

                // With the UI hidden, the result is reported at once by the same rules as
                // closeListener, and the activity finishes without a result page.
                if (SdkConfig.isUiHidden()) {
                    if (authSucceeded) {
                        ResultReporter.reportResult(certToken, 10000);//auth success, report success
                    } else if (networkFailed) {
                        ResultReporter.reportResult(certToken, 10004);//report network failed
                    } else {
                        ResultReporter.reportResult(certToken, resultCode, resultMessage);//report auth result
                    }
                    finish();
                    return;
                }

                AuthResultPage authResultPage = new AuthResultPage(Auth66PhotoActivity.this);
                // The result page shows the response string, plus the server message as the
                // failure reason when status is not 0.
                authResultPage.setAuth66InputAndPicture(data != null ? data.getResStr() : null);
                if (status != 0) {
                    authResultPage.setAuthFailReason(data != null ? data.getRetMessage() : null);
                }
                authResultPage.setBtnListener(new AuthResultPage.BtnListener() {
                    @Override
                    public void onClickRight(View v) {
                        // Uses the status and data captured from this response, not the flags.
                        if (status == 0) {
                            ResultReporter.reportResult(certToken, 10000);
                        } else {
                            ResultReporter.reportResult(certToken, status, data != null ? data.getRetMessage() : null);
                        }
                        finish();
                    }
                });

                showPageWithAnim(authResultPage, true);
            }

            @Override
            public final void onFailure(Exception exception) {
                // Set before the dialog so that tapping it reports 10004 through closeListener.
                networkFailed = true;

                LoadingDialog.dismiss();
                showMessageDialog(getString(R.string.wa_network_error), null, null, closeListener, false, false);
            }
        });
    }

    @Override
    public final void onError(String err) {
        // The dialog gets no listener, so no result is reported here.
        LoadingDialog.dismiss();
        showMessageDialog(err, null, null, null, false,true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These lifecycle overrides only wrap the inherited calls in tracing hooks, with a begin
        // call before super and an end call after it.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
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
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
