package cn.obdavio.sdk.wiiauth.activities.ga_auth;

import cn.obdavio.sdk.wiiauth.callback.ValueCallback;

final class GaAuth22Activity$1 implements ValueCallback {
    private final GaAuth22Activity activity;

    GaAuth22Activity$1(GaAuth22Activity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onValue(Object value) {
        // The value must be a String. It is stored before the permission check, so the code is
        // kept even if detection does not start.
        String authCode = (String) value;
        activity.authDataBean.setAuthCode(authCode);
        if (this.activity.checkPermissions(new String[]{"android.permission.CAMERA"})) {
            this.activity.startLvdt();
        }

    }
}
