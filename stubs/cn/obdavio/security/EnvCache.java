package cn.obdavio.security;

import android.os.Build;

/**
 * Stand-in for the native library libXD (cn.obdavio.security): caches the build fingerprint the
 * other checks compare with.
 */
public final class EnvCache {
    static String fingerprint;

    private EnvCache() {
    }

    public static void load() {
        if (fingerprint == null) fingerprint = Build.FINGERPRINT;
    }
}
