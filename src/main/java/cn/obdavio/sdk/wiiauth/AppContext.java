/*
 * Gathers static context fields and a LocalBroadcastManager for the SDK to read, plus a widget
 * callback that only logs and an HTTPS host verifier. The static fields have no setter here and
 * stay null until assigned from outside this class.
 */
package cn.obdavio.sdk.wiiauth;

import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;

import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import cn.obdavio.sdk.wiiauth.util.Logger;

/**
 * Process-wide SDK context, set up when WiiAuthService is first bound.
 */
public final class AppContext {
    public static Context appContext;
    public static Context SdkContext;
    public static Context sdkContext;
    public static Context context;
    public static LocalBroadcastManager broadcastManager;

    private AppContext() {
    }

    /** Hears the SDK widgets' dialogs coming and going. */
    public static final class WidgetCallback implements cn.obdavio.sdk.wiiauth.widget.callback.WidgetCallback {
        @Override
        public void onShown(String widget) {
            Logger.debug("widget shown: " + widget);
        }

        @Override
        public void onDismissed(String widget) {
            Logger.debug("widget dismissed: " + widget);
        }
    }

    /** HTTPS host check: only the SDK's own servers, with the certificate matching the host. */
    public static final class HostVerifier implements HostnameVerifier {
        private static final List<String> HOSTS = Arrays.asList("api.example", "auth.example");

        @Override
        public boolean verify(String hostname, SSLSession session) {
            // Both checks must pass: the name must equal a listed host exactly, so "API.example"
            // fails, and the platform's default verifier must accept the certificate for that
            // name.
            return HOSTS.contains(hostname)
                    && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }
}
