/*
 * Runs an identity check in three steps: reading an ID card through the inherited card-reading
 * flow, taking a face photo, and sending both to the badge-auth endpoint. onCardRead stores the
 * card data and card photo, then shows a tips page whose button opens the camera through a
 * TakePhoto helper. onActivityResult passes the camera result on to that helper, and onRecognized
 * posts the card info, the captured portrait and the card photo. The authSucceeded and
 * networkFailed flags, plus the inherited resultCode and resultMessage, decide which code each
 * exit path reports against certToken, which initData sets.
 */
package cn.obdavio.sdk.wiiauth.activities;

import android.Manifest;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import cn.obdavio.sdk.wiiauth.R;
import cn.obdavio.sdk.wiiauth.SdkConfig;
import cn.obdavio.sdk.wiiauth.base.BaseCloudDecodeActivity;
import cn.obdavio.sdk.wiiauth.base.BasePage;
import cn.obdavio.sdk.wiiauth.net.ApiClient;
import cn.obdavio.sdk.wiiauth.net.bean.SdkVerifyInfoBean;
import cn.obdavio.sdk.wiiauth.net.bean.resp.IDAuthApplResp;
import cn.obdavio.sdk.wiiauth.net.bean.resp.IDAuthBadgeResp;
import cn.obdavio.sdk.wiiauth.net.bean.resquest.IDAuthBageDataBean;
import cn.obdavio.sdk.wiiauth.net.bean.resquest.IdInfoEntity;
import cn.obdavio.sdk.wiiauth.net.callback.ResponseCallback;
import cn.obdavio.sdk.wiiauth.page.AuthResultPage;
import cn.obdavio.sdk.wiiauth.page.LvdtSuccPage;
import cn.obdavio.sdk.wiiauth.page.ReadIdCardBlePage;
import cn.obdavio.sdk.wiiauth.page.TakePictureTipsPage;
import cn.obdavio.sdk.wiiauth.util.Logger;
import cn.obdavio.sdk.wiiauth.util.ResultReporter;
import cn.obdavio.sdk.wiiauth.util.ble.TakePhoto;
import cn.obdavio.sdk.wiiauth.util.dkble.BadgeInfo;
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

@NBSInstrumented
public class Auth66DecAndPhotoActivity extends BaseCloudDecodeActivity implements TakePhoto.PhotoCallback {
    public NBSTraceUnit _nbs_trace;
    /**
     * Authorization response read from the saved state in initData; its authorization info
     * supplies certToken and is sent again with the badge request.
     */
    private IDAuthApplResp applResp;
    String certToken;
    /**
     * Created on the first tap of the tips page button and reused after that; it is null until
     * then, so release and onActivityResult check it first.
     */
    TakePhoto photoHelper;
    /**
     * Built on the first card read and shown again, unchanged, on any later read.
     */
    protected TakePictureTipsPage tipsPage;

    /**
     * Checked first by both dialog listeners and by the hidden-UI branch, so a success outranks a
     * network failure.
     */
    boolean authSucceeded = false;//auth success?
    /**
     * Set only in onFailure; it is reported as 10004 only when authSucceeded is false.
     */
    boolean networkFailed = false;//network request failed?

    @Override
    public final void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // initData must run before any report, since every report passes the certToken taken from
        // here.
        applResp = ResultReporter.getApplResp(savedInstanceState);
        certToken = applResp.getAuthorizInfo().getCertToken();
        Gson gson = new Gson();
        Logger.log(!(gson instanceof Gson) ? gson.toJson(applResp) : NBSGsonInstrumentation.toJson(gson, applResp));
    }

    @Override
    public final void initView() {
        super.initView();
        Resources resources = titleBar.getResources();
        // Three step titles in order: read card, face capture, result; the step states passed
        // below follow the same order.
        titleBar.setStepTitles(resources.getText(R.string.wa_label_read_idcard).toString(),
                resources.getText(R.string.wa_get_face).toString(),
                resources.getText(R.string.wa_label_auth_result).toString());
        // The lone 10 starts on the first step; onPageChanged moves it as pages change.
        titleBar.setStepStates(10,11,11);

        if (SdkConfig.isUiHidden()) {
            titleBar.setVisibility(View.GONE);//隐藏标题栏
        }
        // The title bar's back button and the system back key both go through confirmExit, so
        // leaving asks the user first.
        setBackListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                confirmExit();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @Override
    public final void onPageChanged(BasePage newPage) {

        // LvdtSuccPage uses the same states as the tips page, so the face step stays current until
        // the result page; any other page type leaves the states unchanged.
        if (newPage instanceof ReadIdCardBlePage) {
            titleBar.setStepStates(10,11,11);
        } else if (newPage instanceof TakePictureTipsPage) {
            titleBar.setStepStates(11, 10, 11);
        } else if (newPage instanceof LvdtSuccPage) {
            titleBar.setStepStates(11,10,11);
        } else if (newPage instanceof AuthResultPage) {
            titleBar.setStepStates(11, 11, 10);
        }
    }

    /**
     * Listener for the network-error dialog. Example: after onFailure, networkFailed is true and
     * authSucceeded is false, so a tap reports 10004 and finishes; with neither flag set it
     * reports the inherited resultCode and resultMessage instead.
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

    /**
     * Confirming this dialog goes through cancelListener, so leaving before a result reports a
     * cancel.
     */
    private void confirmExit() {
        //show a dialog to confirm user exit
        showMessageDialog(getString(R.string.wa_exit_auth_flow), null, null, cancelListener, true,true);
    }

    @Override
    public final void release() {
        super.release();
        if (photoHelper != null) {
            photoHelper.release();
        }
        // After this, dialogs from confirmExit and onFailure are shown with a null listener.
        cancelListener = null;
        closeListener = null;
    }

    /**
     * Card data from onCardRead; null means no card has been read yet, which
     * checkPermissionsAndStart uses to pick its branch.
     */
    private BadgeInfo cardInfo;

    /**
     * Card photo as base64 from onCardRead, sent as readImg next to the captured portrait.
     */
    protected String readImg;

    //read from id card
    @Override
    public final void onCardRead(BadgeInfo info, String photoBase64) {
        this.cardInfo = info;
        this.readImg = photoBase64;
        // Dismisses any loading dialog before the tips page is shown.
        LoadingDialog.dismiss();

        if(tipsPage == null) {
            tipsPage = new TakePictureTipsPage(this);
            tipsPage.setBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //start camera
                    if (photoHelper == null) {
                        // The activity is passed both as the context and as the callback that
                        // receives the photo result.
                        photoHelper = new TakePhoto(Auth66DecAndPhotoActivity.this, Auth66DecAndPhotoActivity.this);
                    }
                    photoHelper.openCamera();
                }
            });
        }
        showPageWithAnim(tipsPage, true);
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    /**
     * Before the card is read the answer is to the reader's location request; after it, to the
     * camera request of the tips page's button.
     */
    @Override
    public void checkPermissionsAndStart() {
        // Branch is chosen by cardInfo; photoHelper is created only by the tips button, so the
        // camera branch expects that tap to have happened.
        if (cardInfo == null) {
            super.checkPermissionsAndStart();
        } else if (hasPermissions(Manifest.permission.CAMERA)) {
            photoHelper.openCamera();
        } else {
            // onError only shows a dialog with no listener; no result is reported here.
            onError(getString(R.string.wa_init_sdk_fail_need_permission));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Before the first tap there is no helper, and the result goes only to the inherited
        // handler.
        if (photoHelper != null) {
            photoHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onRecognized(String base64) {
        // The loading dialog stays up until onResponse or onFailure dismisses it.
        LoadingDialog.create(this, CallbackRegistry.getInstance()).setMessage(getString(R.string.wa_loading_default)).show();

        // Depends on onCardRead having stored cardInfo; the card's data, not applResp, supplies
        // the id info here.
        IdInfoEntity idInfo = ResultReporter.toIdInfo(cardInfo);

        //petition idauthbadge
        IDAuthBageDataBean bean = new IDAuthBageDataBean();
        // Portrait is the newly captured face image; readImg is the card photo kept from
        // onCardRead.
        IDAuthBageDataBean.AuthData authData = new IDAuthBageDataBean.AuthData();
        authData.setIdInfo(idInfo);
        authData.setPortrait(base64);
        authData.setReadImg(this.readImg);
        bean.setAuthData(authData);
        bean.setSdkVerifInfo(new SdkVerifyInfoBean());
        bean.setAuthorizInfo(applResp.getAuthorizInfo());
        bean.setCollectionInfo(ResultReporter.getCollectionInfo());
        // Both callbacks write the activity's fields, so the flags set here are the ones the
        // dialog listeners read later.
        ApiClient.request(this, "https://auth.example/enc/apiauth/idauthbadge", bean, IDAuthBadgeResp.class, new ResponseCallback<IDAuthBadgeResp>() {
            @Override
            public final void onResponse(IDAuthBadgeResp data, String response, int status) {
                LoadingDialog.dismiss();

                // Stores the raw status and message in the inherited fields; when data is null the
                // message is null as well.
                resultCode = status;
                resultMessage = data != null ? data.getRetMessage() : null;
                // Only status 0 counts as success; any other status leaves the flag false and is
                // reported as received.
                if (status == 0) {
                    authSucceeded = true;
                }
                // With the UI hidden no result page is shown: the result is reported by the same
                // three-way choice as closeListener and the activity finishes at once.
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

                AuthResultPage authResultPage = new AuthResultPage(Auth66DecAndPhotoActivity.this);
                // The response string and, on failure, the server message fill the result page;
                // both are null when data is null.
                authResultPage.setAuth66DecAndPicture(data != null ? data.getResStr() : null);
                if (status != 0) {
                    authResultPage.setAuthFailReason(data != null ? data.getRetMessage() : null);
                }
                authResultPage.setBtnListener(new AuthResultPage.BtnListener() {
                    @Override
                    public void onClickRight(View v) {
                        // Decides from the captured status and data rather than the flags, so
                        // status 0 reports 10000 and, for example, status 5 reports 5 with the
                        // server message.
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
                Logger.log(exception.getMessage());
                // Set before the dialog appears so that closeListener, tapped later, reports
                // 10004.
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
        // The lifecycle overrides below only wrap the inherited calls in tracing hooks, with a
        // begin call before super and an end call after it.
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
