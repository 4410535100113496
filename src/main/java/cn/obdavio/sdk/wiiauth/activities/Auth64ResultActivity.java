/*
 * Shows the auth result passed in the intent extras and sends every exit from the screen through
 * report: the result button, the back key and the back listener. report tells both the host app
 * and the server, then finishes, so the outcome is always delivered before the screen closes.
 */
package cn.obdavio.sdk.wiiauth.activities;

import android.os.Bundle;
import android.view.View;

import cn.obdavio.sdk.wiiauth.base.BasePage;
import cn.obdavio.sdk.wiiauth.base.BasePageActivity;
import cn.obdavio.sdk.wiiauth.page.AuthResultPage;
import cn.obdavio.sdk.wiiauth.util.ResultReporter;

/**
 * The result of a directly submitted auth (modes 64/16, 144/160/192); the finish button reports it
 * to the host app.
 */
public class Auth64ResultActivity extends BasePageActivity {
    private String certToken;
    private String resStr;
    private int retCode;
    private String retMsg;

    @Override
    public void initData(Bundle data) {
        super.initData(data);
        // The four keys must match those the launching screen wrote; a missing int reads as 0,
        // which report treats as success.
        certToken = data.getString("auth64ResultCertToken");
        resStr = data.getString("auth64ResultResStr");
        retCode = data.getInt("auth64ResultRetCode");
        retMsg = data.getString("auth64ResultRetMsg");
    }

    @Override
    public void initView() {
        super.initView();
        titleBar.setVisibility(View.GONE);
        setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report();
            }
        });
    }

    @Override
    public void showTipsPage() {
        super.showTipsPage();
        AuthResultPage page = new AuthResultPage(this);
        page.setAuth66Result(resStr);
        // The fail reason appears only for a nonzero code; resStr is shown either way.
        if (retCode != 0) page.setAuthFailReason(retMsg);
        page.setBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report();
            }
        });
        showPage(page);
    }

    /** As the entry's local mode reports it: to the app and to the server side (the NIA channel). */
    private void report() {
        // A code of 0 is reported as 10000 with no message; any other code, such as 5, is passed
        // through with retMsg.
        if (retCode == 0) {
            ResultReporter.reportToApp(certToken, 10000);
            ResultReporter.reportToServer(certToken, 10000);
        } else {
            ResultReporter.reportToApp(certToken, retCode, retMsg);
            ResultReporter.reportToServer(certToken, retCode, retMsg);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen without reporting.
        report();
    }

    @Override
    public void onPageChanged(BasePage page) {
    }
}
