package cn.obdavio.security;

import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import cn.obdavio.sdk.wiiauth.util.WiiAuthException;

/**
 * Stand-in for the native library libXD (cn.obdavio.security): the hook check (Xposed, Substrate,
 * Frida in the process), the root check (su binaries, test-keys build) and the one-time verify.
 */
public final class EnvChecks {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        public EnvChecks getInstance() {
            return INSTANCE;
        }
    }

    private static final EnvChecks INSTANCE = new EnvChecks();
    private static final String[] HOOK_CLASSES = {
            "de.robv.android.xposed.XposedBridge", "com.saurik.substrate.MS"};
    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su", "/system/sd/xbin/su"};
    private static boolean verified;

    public static void checkRuntime() throws WiiAuthException {
        for (String name : HOOK_CLASSES) {
            try {
                Class.forName(name, false, EnvChecks.class.getClassLoader());
                throw new WiiAuthException(110, "不安全的环境（0x15）");
            } catch (ClassNotFoundException ignored) {
                // not loaded: fine
            }
        }
        try {
            String maps = new String(Files.readAllBytes(Paths.get("/proc/self/maps")), StandardCharsets.UTF_8);
            if (maps.contains("frida-agent") || maps.contains("libsubstrate")) {
                throw new WiiAuthException(110, "不安全的环境（0x15）");
            }
        } catch (IOException ignored) {
            // no maps to read
        }
    }

    public static void checkSystem() throws WiiAuthException {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) throw new WiiAuthException(110, "不安全的环境（0x16）");
        }
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            throw new WiiAuthException(110, "不安全的环境（0x16）");
        }
    }

    public static boolean isVerified() {
        return verified;
    }

    public static void verify() throws WiiAuthException {
        if (EnvCache.fingerprint == null || !EnvCache.fingerprint.equals(Build.FINGERPRINT)) {
            throw new WiiAuthException(110, "不安全的环境（0x16）");
        }
        verified = true;
    }
}
