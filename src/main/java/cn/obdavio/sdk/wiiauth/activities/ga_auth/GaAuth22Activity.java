/*
 * Runs GA mode 22 in three steps. A page collects the auth code; AuthCodeEntered stores it in the
 * shared auth data and starts liveness if the camera is granted; the base class then submits and
 * shows the result. If the camera has to be requested, the base checkPermissionsAndStart resumes
 * liveness once the user answers.
 */
package cn.obdavio.sdk.wiiauth.activities.ga_auth;

import cn.obdavio.sdk.wiiauth.R;
import cn.obdavio.sdk.wiiauth.base.BasePage;
import cn.obdavio.sdk.wiiauth.callback.InputCallback;
import cn.obdavio.sdk.wiiauth.callback.ValueCallback;
import cn.obdavio.sdk.wiiauth.page.AuthResultPage;
import cn.obdavio.sdk.wiiauth.page.InputRzmPage;

/**
 * GA mode 22: the user types the auth code (认证码) twice, then does liveness.
 */
public class GaAuth22Activity extends GaAuthBaseActivity {

    @Override
    public void initPages() {
        super.initPages();
        stepView.setLabels(R.string.wa_label_capture_portrait, R.string.wa_label_auth_result);
        // onPageChanged swaps these two states once the result page is shown.
        stepView.setStates(10, 11);
    }

    @Override
    public void startAuth() {
        super.startAuth();
        InputRzmPage page = new InputRzmPage(this);
        if (keyboardHelper != null) page.setKeyboardHelper(keyboardHelper);
        // A new handler is made on each startAuth and holds the activity so it can write to
        // authDataBean.
        final AuthCodeEntered codeEntered = new AuthCodeEntered(this);
        page.setNextListener(new InputCallback<String>() {
            @Override
            public void onValue(String code) {
                codeEntered.onValue(code);
            }
        });
        showPage(page);
    }

    @Override
    public void onPageChanged(BasePage page) {
        stepView.setStates(page instanceof AuthResultPage ? 11 : 10, page instanceof AuthResultPage ? 10 : 11);
    }

    /** The auth code typed twice: kept in the auth data, then liveness starts once the camera may be used. */
    private static final class AuthCodeEntered implements ValueCallback {
        /**
         * Held strongly, so this callback keeps the activity alive for as long as the page keeps
         * the callback.
         */
        private final GaAuth22Activity activity;

        AuthCodeEntered(GaAuth22Activity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public final void onValue(Object value) {
            // The value must be a String. It is stored before the permission check, so the code is
            // kept even if detection does not start.
            String authCode = (String) value;
            activity.authDataBean.setAuthCode(authCode);
            // Asks only for the camera, and this set is what the retry button and the permission
            // answer check afterwards.
            if (this.activity.checkPermissions(new String[]{"android.permission.CAMERA"})) {
                this.activity.startLvdt();
            }

        }
    }
}
