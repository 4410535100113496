/*
 * Builds the auth screen on top of the liveness base. initView wires the title bar and four click
 * handlers, and onStartFlow asks for camera and storage permission or starts the safety check. The
 * liveness outcome appears as a new success page or as one reused fail page whose retry button
 * runs the check again. authSucceeded, timeout and the inherited errorCode and failReason decide
 * which code ResultReporter receives when the user leaves through the result page, the exit dialog
 * or showAuthResult in report-only mode. Each of these exit paths reports first and then finishes
 * the activity.
 */
package cn.obdavio.sdk.wiiauth.base;

import android.Manifest;
import android.os.Process;
import android.view.View;

import cn.obdavio.sdk.wiiauth.R;
import cn.obdavio.sdk.wiiauth.SdkConfig;
import cn.obdavio.sdk.wiiauth.page.AuthResultPage;
import cn.obdavio.sdk.wiiauth.page.LvdtFailPage;
import cn.obdavio.sdk.wiiauth.page.LvdtSuccPage;
import cn.obdavio.sdk.wiiauth.util.Logger;
import cn.obdavio.sdk.wiiauth.util.ResultReporter;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public abstract class BaseLvdtAuthActivity extends BaseLvdtActivity {

    /**
     * Sent with every report from this class; starts empty.
     */
    public String requestId = "";
    /**
     * Checked before timeout everywhere it is read, so a success is reported as 10000 even when
     * timeout is also true.
     */
    public boolean authSucceeded = false;
    public boolean timeout;
    /**
     * 跳转报告
     */
    public View.OnClickListener finishListener;
    /**
     * 点击退出
     */
    protected View.OnClickListener exitListener;
    /**
     * Shared by every fail page. It starts a new check only when both permissions are held;
     * otherwise it shows the permission tip on the fail page again.
     */
    private View.OnClickListener retryListener;
    /**
     * Created lazily and reused; each later showing calls resetHints before it sets new hints.
     */
    private LvdtFailPage failPage;

    @Override
    public final void initView() {
        super.initView();

        this.titleBar.setTitles(R.string.wa_label_capture_portrait, R.string.wa_label_auth_result);
        // onPageChanged keeps these states in step with the page: capture pages use (10, 11) and
        // the result page uses (11, 10).
        this.titleBar.setState(10, 11);
        // Report-only mode hides the title bar, and showAuthResult then skips the result page as
        // well.
        if (SdkConfig.isReportOnly()) {
            this.titleBar.setVisibility(View.GONE);
        }

        // Report precedence: auth success (10000) beats timeout (10004), which beats the stored
        // errorCode and failReason. showAuthResult uses the same order.
        finishListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                Process.myPid();
                if (authSucceeded) {
                    ResultReporter.report(requestId, 10000);
                    ResultReporter.log(requestId, 10000);
                } else if (timeout) {
                    ResultReporter.report(requestId, 10004);
                    ResultReporter.log(requestId, 10004);
                } else {
                    ResultReporter.report(requestId, errorCode, failReason);
                    ResultReporter.log(requestId, errorCode, failReason);
                }

                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        };

        // Confirmed exit reports 10000 if the auth already succeeded, otherwise 10005.
        exitListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                if (authSucceeded) {
                    ResultReporter.report(requestId, 10000);
                    ResultReporter.log(requestId, 10000);
                } else {
                    ResultReporter.report(requestId, 10005);
                    ResultReporter.log(requestId, 10005);
                }
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        };

        //重试
        retryListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (hasPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    startCheck();
                } else {
                    Logger.d("start lvdt fail");
                    String failTips = BaseLvdtAuthActivity.this.getString(R.string.wa_init_sdk_fail_need_permission);
                    showFailTips(failTips);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        };

        /**
         * 点击返回出确认对话框
         */
        setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                confirmExit();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @Override
    public final void checkPermissionsAndStart() {
        // This runs after the permission request made in onStartFlow. It checks again, so a denial
        // shows the permission tip on the fail page instead of starting the check.
        super.checkPermissionsAndStart();
        if (hasPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            startCheck();
            return;
        }
        Logger.d("start lvdt fail");
        String failTips = BaseLvdtAuthActivity.this.getString(R.string.wa_init_sdk_fail_need_permission);
        showFailTips(failTips);
    }

    @Override
    protected final void onStartFlow() {
        super.onStartFlow();
        // Without the camera and storage the user is asked first; checkPermissionsAndStart goes on
        // with the answer.
        if (!hasPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10012);
            return;
        }
        startCheck();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a pause with no page shown, onPause has hidden the container, so coming back shows
        // the fail page with its retry button.
        if (this.pageLayout.getVisibility() != View.VISIBLE) {
            showFailPage();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only an empty container is hidden; a page already shown stays visible across pause and
        // resume.
        if (this.pageLayout.getChildCount() == 0) {
            this.pageLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void showResult(byte[] image, byte[] avatar, String liveInfo) {
        super.showResult(image, avatar, liveInfo);
        // A new success page is built for each result and shows the avatar bytes.
        LvdtSuccPage successPage = new LvdtSuccPage(this);
        successPage.setAvatar(avatar);
        this.showPage(successPage);
    }

    @Override
    public final void showFailPage() {
        super.showFailPage();
        if (failPage == null) {
            failPage = new LvdtFailPage(this);
        } else {
            failPage.resetHints();
        }
        failPage.setBtnListener(retryListener);
        this.showPage(failPage);
    }

    @Override
    protected final void showErrorCode(int errorCode) {
        super.showErrorCode(errorCode);
        if (failPage == null) {
            failPage = new LvdtFailPage(this);
        } else {
            failPage.resetHints();
        }
        // The error code is passed to the page for its title hint, for example the -3 or -4 codes
        // raised by startCheck.
        failPage.setTvTitleHint(errorCode);
        failPage.setBtnListener(retryListener);
        this.showPage(failPage);
    }

    @Override
    public final void showFailTips(String failTips) {
        // Shows the same reused fail page as showErrorCode, but with a text tip in place of a
        // code.
        super.showFailPage();
        if (failPage == null) {
            failPage = new LvdtFailPage(this);
        } else {
            failPage.resetHints();
        }
        failPage.setFailTips(failTips);
        failPage.setBtnListener(retryListener);
        this.showPage(failPage);
    }

    @Override
    public final void onPageChanged(BasePage newPage) {
        // Both liveness pages keep the capture state and only AuthResultPage flips it; any other
        // page leaves the title bar unchanged.
        if (newPage instanceof LvdtFailPage) {
            this.titleBar.setState(10, 11);
            return;
        }
        if (newPage instanceof LvdtSuccPage) {
            this.titleBar.setState(10, 11);
            return;
        }
        if (newPage instanceof AuthResultPage) {
            this.titleBar.setState(11, 10);
        }
    }

    /**
     * 按返回键出确认对话框
     */
    @Override
    public void onBackPressed() {
        confirmExit();
    }

    private void confirmExit() {
        String exitTips = BaseLvdtAuthActivity.this.getString(R.string.wa_exit_auth_flow);
        // Only exitListener is attached, and it reports and finishes; the back button and the back
        // key both lead here.
        showDialog(exitTips, null, null, exitListener, true, true);
    }

    public final void showAuthResult(String result66XML) {
        // 不显示跳转报告 即结束页
        if (SdkConfig.isReportOnly()) {
            // 如果不显示认证结果页面，则直接返回结果并finish当前界面
            if (authSucceeded) {
                ResultReporter.report(requestId, 10000);
                ResultReporter.log(requestId, 10000);
            } else if (timeout) {
                ResultReporter.report(requestId, 10004);
                ResultReporter.log(requestId, 10004);
            } else {
                ResultReporter.report(requestId, errorCode, failReason);
                ResultReporter.log(requestId, errorCode, failReason);
            }
            finish();
            return;
        }
        AuthResultPage authResultPage = new AuthResultPage(this);
        authResultPage.setAuth66Result(result66XML);
        // The fail reason is shown only when errorCode is non-zero. The page button reports
        // through finishListener using the same precedence as report-only mode.
        if (errorCode != 0) {
            authResultPage.setAuthFailReason(failReason);
        }
        authResultPage.setBtnListener(finishListener);
        // The page slides in with no extra delay once the outer transition on the page parent has
        // ended.
        this.showPageWithAnim(authResultPage, true);
    }

    @Override
    public final void release() {
        // super.release first unbinds the service and clears the LivenessManager listener; only
        // after that are these listeners dropped.
        super.release();
        finishListener = null;
        exitListener = null;
    }
}
