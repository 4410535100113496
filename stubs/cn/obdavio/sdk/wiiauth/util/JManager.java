package cn.obdavio.sdk.wiiauth.util;

import cn.obdavio.sdk.wiiauth.AppContext;
import cn.obdavio.sdk.wiiauth.R;

/**
 * Stand-in for the native library libXD's resource check: valid when the SDK's resources are
 * present in the app the SDK runs in.
 */
public final class JManager {
    private static final JManager INSTANCE = new JManager();

    public static JManager getInstance() {
        return INSTANCE;
    }

    public boolean isResourceValid() {
        if (AppContext.sdkContext == null) return false;
        try {
            return !AppContext.sdkContext.getString(R.string.wa_safety_checking_init).isEmpty();
        } catch (RuntimeException e) {
            return false;
        }
    }
}
