/*
 * Runs liveness for modes 18/66 on the base class, then submits the captured face with the
 * approved application read from the extras and hands the server's answer to showAuthResult. Both
 * callbacks dismiss the loading dialog before setting the result fields, so the dialog never
 * outlives the request.
 */
package cn.obdavio.sdk.wiiauth.activities;

import android.os.Bundle;
import android.util.Base64;

import cn.obdavio.sdk.wiiauth.R;
import cn.obdavio.sdk.wiiauth.base.BaseLvdtAuthActivity;
import cn.obdavio.sdk.wiiauth.net.ApiClient;
import cn.obdavio.sdk.wiiauth.net.bean.resp.IDAuthApplResp;
import cn.obdavio.sdk.wiiauth.net.bean.resp.IDAuthDataResp;
import cn.obdavio.sdk.wiiauth.net.callback.ResponseCallback;
import cn.obdavio.sdk.wiiauth.util.ResultReporter;
import cn.obdavio.sdk.wiiauth.widget.dialog.CallbackRegistry;
import cn.obdavio.sdk.wiiauth.widget.dialog.loading.LoadingDialog;

/**
 * Liveness auth (modes 18/66): captures the live face, submits it with the approved application and
 * shows the result.
 */
public class Auth66Activity extends BaseLvdtAuthActivity {
    private IDAuthApplResp applResp;

    @Override
    public void initData(Bundle data) {
        super.initData(data);
        applResp = ResultReporter.getApplResp(data);
        // The application's cert token is kept as requestId for the base class.
        requestId = applResp.getAuthorizInfo().getCertToken();
    }

    @Override
    protected void showResult(byte[] image, byte[] avatar, String liveInfo) {
        super.showResult(image, avatar, liveInfo);
        LoadingDialog.create(this, CallbackRegistry.getInstance()).setMessage(getString(R.string.wa_loading_default)).show();
        // The image is encoded as Base64 with NO_WRAP, so the string has no line breaks.
        ApiClient.submitResponse(this, applResp, Base64.encodeToString(image, Base64.NO_WRAP), liveInfo,
                new ResponseCallback<IDAuthDataResp>() {
                    @Override
                    public void onResponse(IDAuthDataResp data, String response, int code) {
                        LoadingDialog.dismiss();
                        errorCode = code;
                        failReason = data != null ? data.getRetMessage() : null;
                        // Only code 0 counts as success; a null reply leaves both failReason and
                        // the shown result null.
                        authSucceeded = code == 0;
                        showAuthResult(data != null ? data.getResStr() : null);
                    }

                    @Override
                    public void onFailure(Exception exception) {
                        LoadingDialog.dismiss();
                        // A transport failure is shown as a timeout with code 10004, the
                        // network-error text and no result string.
                        timeout = true;
                        errorCode = 10004;
                        failReason = getString(R.string.wa_network_error);
                        showAuthResult(null);
                    }
                });
    }
}
