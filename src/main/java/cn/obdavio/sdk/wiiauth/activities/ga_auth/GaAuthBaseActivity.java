/*
 * Shared flow of the GA auth screens. initData takes the cert-token reply and any auth data from
 * the extras; initView aliases the title bar as stepView and lets the subclass set up its steps;
 * onStartFlow calls startAuth, where the subclass shows its first page. After input, the subclass
 * calls checkPermissions and startLvdt, and liveness then calls showResult, which posts the token,
 * auth data, identity and portrait and shows the server's answer. Every exit goes through
 * finishWithResult, which reports resultStatus and resultMsg under the cert token and finishes.
 */
package cn.obdavio.sdk.wiiauth.activities.ga_auth;

import android.Manifest;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.obdavio.sdk.wiiauth.R;
import cn.obdavio.sdk.wiiauth.base.BaseLvdtActivity;
import cn.obdavio.sdk.wiiauth.net.ApiClient;
import cn.obdavio.sdk.wiiauth.net.bean.SdkVerifyInfoBean;
import cn.obdavio.sdk.wiiauth.net.bean.resp.ga_auth.BaseGaAuthResp;
import cn.obdavio.sdk.wiiauth.net.bean.resp.ga_auth.GaAuthCheckCertTokenResp;
import cn.obdavio.sdk.wiiauth.net.bean.resquest.IdInfoEntity;
import cn.obdavio.sdk.wiiauth.net.bean.resquest.ga_auth.GaAuthDataBean;
import cn.obdavio.sdk.wiiauth.net.callback.ResponseCallback;
import cn.obdavio.sdk.wiiauth.page.AuthResultPage;
import cn.obdavio.sdk.wiiauth.page.LvdtFailPage;
import cn.obdavio.sdk.wiiauth.page.LvdtSuccPage;
import cn.obdavio.sdk.wiiauth.util.ResultReporter;
import cn.obdavio.sdk.wiiauth.widget.TitleBar;
import cn.obdavio.sdk.wiiauth.widget.dialog.CallbackRegistry;
import cn.obdavio.sdk.wiiauth.widget.dialog.loading.LoadingDialog;

/**
 * Base of the GA (v3 API) auth screens: the cert-token reply and auth data from the entry screen,
 * liveness, submission to v3/api/auth and the result.
 */
public abstract class GaAuthBaseActivity extends BaseLvdtActivity {
    public TitleBar stepView;
    GaAuthCheckCertTokenResp certTokenResp;
    GaAuthDataBean authDataBean;
    /** The identity typed in or read from the card, when the flow has one. */
    IdInfoEntity idInfo;
    private LvdtFailPage failPage;
    /**
     * 10005 stays the reported status until a reply or a failure arrives, so leaving early reports
     * it.
     */
    private int resultStatus = 10005;
    private String resultMsg;
    /** What liveness needs, as the flow last checked it. */
    private String[] neededPermissions = {Manifest.permission.CAMERA};

    @Override
    public void initData(Bundle data) {
        super.initData(data);
        certTokenResp = data.getParcelable("GaAuthCertTokenExtra");
        // Falls back to a second extra key when the first is absent.
        if (certTokenResp == null) certTokenResp = data.getParcelable("authRequestContent");
        authDataBean = data.getParcelable("GaAuthIdInfoExtra");
        if (authDataBean == null) {
            authDataBean = new GaAuthDataBean();
            // The mode is copied from the reply only when no auth data came in; passed-in data
            // keeps its own mode.
            if (certTokenResp != null) authDataBean.setAuthMode(certTokenResp.getMode());
        }
    }

    @Override
    public void initView() {
        super.initView();
        stepView = titleBar;
        initPages();
        setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public void initPages() {
    }

    @Override
    protected void onStartFlow() {
        startAuth();
    }

    public void startAuth() {
    }

    /**
     * The answer to checkPermissions: liveness goes on with what was typed or read so far, or the
     * user is told it needs them.
     */
    @Override
    public void checkPermissionsAndStart() {
        super.checkPermissionsAndStart();
        // Tests the last set given to checkPermissions, not the permissions named in the answer.
        if (hasPermissions(neededPermissions)) {
            startLvdt();
        } else {
            onInitFailed(getString(R.string.wa_init_sdk_fail_need_permission));
        }
    }

    /** True when all are granted; otherwise asks for them and checkPermissionsAndStart goes on. */
    boolean checkPermissions(String... permissions) {
        // Stored before the check, so a later answer or retry tests the same set.
        neededPermissions = permissions;
        if (hasPermissions(permissions)) return true;
        // Any answer reaches checkPermissionsAndStart, because BaseActivity ignores the request
        // code.
        requestPermissions(permissions, 10012);
        return false;
    }

    void onInitFailed(String message) {
        showFailTips(message);
    }

    void startLvdt() {
        startCheck();
    }

    String certToken() {
        return certTokenResp != null ? certTokenResp.getCertToken() : null;
    }

    @Override
    protected void showResult(byte[] image, byte[] avatar, String liveInfo) {
        LvdtSuccPage page = new LvdtSuccPage(this);
        page.setAvatar(avatar);
        showPage(page);
        LoadingDialog.create(this, CallbackRegistry.getInstance()).setMessage(getString(R.string.wa_loading_default)).show();
        // A LinkedHashMap keeps the keys in this insertion order; idInfo is null when the flow
        // collected no identity.
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("certToken", certToken());
        body.put("authData", authDataBean);
        body.put("idInfo", idInfo);
        body.put("portrait", Base64.encodeToString(image, Base64.NO_WRAP));
        body.put("liveInfo", liveInfo);
        body.put("sdkVerifInfo", new SdkVerifyInfoBean());
        ApiClient.post(this, "https://api.example/v3/api/auth", body, BaseGaAuthResp.class, new ResponseCallback<BaseGaAuthResp>() {
            @Override
            public void onResponse(BaseGaAuthResp data, String response, int code) {
                LoadingDialog.dismiss();
                // Server code 0 becomes 10000, and any other code is kept; for example, 7 is
                // reported as 7.
                resultStatus = code == 0 ? 10000 : code;
                resultMsg = data != null ? data.getMsg() : null;
                AuthResultPage resultPage = new AuthResultPage(GaAuthBaseActivity.this);
                resultPage.setAuth66Result(resultMsg);
                // The message is shown as the result and, for a nonzero code, also as the fail
                // reason.
                if (code != 0) resultPage.setAuthFailReason(resultMsg);
                resultPage.setBtnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishWithResult();
                    }
                });
                showPageWithAnim(resultPage, true);
            }

            @Override
            public void onFailure(Exception exception) {
                LoadingDialog.dismiss();
                resultStatus = 10004;
                // This dialog has no cancel button and cannot be closed by back or an outside tap,
                // so confirming is the only way out, and it reports 10004 with whatever resultMsg
                // already held.
                showMessageDialog(getString(R.string.wa_network_error), null, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishWithResult();
                    }
                }, false, false);
            }
        });
    }

    @Override
    protected void showErrorCode(int errorCode) {
        openFailPage().setTvTitleHint(errorCode);
    }

    @Override
    protected void showFailTips(String failTips) {
        openFailPage().setFailTips(failTips);
    }

    private LvdtFailPage openFailPage() {
        // One fail page is reused; later calls clear its old hints before the new one is set.
        if (failPage == null) failPage = new LvdtFailPage(this);
        else failPage.resetHints();
        failPage.setBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying asks again for the last needed set and restarts liveness only when that
                // set is already granted.
                if (checkPermissions(neededPermissions)) startLvdt();
            }
        });
        showPage(failPage);
        return failPage;
    }

    private void finishWithResult() {
        ResultReporter.report(certToken(), resultStatus, resultMsg);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Confirming reports whatever status is current, such as 10005 when no reply has come;
        // cancel just closes the dialog.
        showDialog(getString(R.string.wa_exit_auth_flow), null, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        }, true, true);
    }
}
