/*
 * Keeps the SDK's settings in static fields that every screen reads directly, with defaults
 * applied by reset when the class is first loaded. Several getters return the same field under
 * different names, so each group always agrees: the three lite-mode getters, the two camera
 * getters, the two vendor getters and the two check-disabled getters. No copy is kept, so a write
 * takes effect for every later read.
 */
package cn.obdavio.sdk.wiiauth;

/**
 * The SDK settings, set from the host's WiiAuthConfigBean by WiiAuthService.setWiiAuthConfig.
 */
public final class SdkConfig {
    public static String liveType;
    public static int lvdtCount;
    public static boolean playSound;
    public static boolean liteMode;
    public static boolean debugMode;
    public static boolean notSafetyCheck;
    public static int lvdtTimeout;
    public static boolean cameraFront;
    public static boolean sdkLogFileMode;
    public static boolean lvdtLogFileMode;

    static {
        // Applies the defaults once at class load, so a getter called before the host sets
        // anything still sees them.
        reset();
    }

    private SdkConfig() {
    }

    /**
     * Overwrites every field, so a later call discards the host's values; for example, lvdtCount
     * goes back to 3 and liteMode back to false.
     */
    public static void reset() {
        liveType = "lansaTec";
        lvdtCount = 3;
        playSound = true;
        liteMode = false;
        debugMode = false;
        notSafetyCheck = false;
        lvdtTimeout = 10;
        cameraFront = true;
        sdkLogFileMode = false;
        lvdtLogFileMode = false;
    }

    public static boolean isSdkLogFileMode() {
        return sdkLogFileMode;
    }

    /** Liveness vendor: "lansaTec" or "senseTime". */
    public static String getLvdtType() {
        return liveType;
    }

    public static String getLivenessVendor() {
        return liveType;
    }

    /** Lite mode: no result pages, results go straight back to the host app. */
    public static boolean isUiHidden() {
        return liteMode;
    }

    public static boolean isReportOnly() {
        return liteMode;
    }

    public static boolean isLocalMode() {
        return liteMode;
    }

    public static boolean isFrontCamera() {
        return cameraFront;
    }

    public static boolean isFrontFacing() {
        return cameraFront;
    }

    public static int getActionCount() {
        return lvdtCount;
    }

    public static int getStageTimeout() {
        return lvdtTimeout;
    }

    public static boolean isPlaySound() {
        return playSound;
    }

    /**
     * Reads lvdtLogFileMode, not the sdkLogFileMode that isSdkLogFileMode returns.
     */
    public static boolean isSaveDebugImage() {
        return lvdtLogFileMode;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static boolean isEnvironmentCheckDisabled() {
        return notSafetyCheck;
    }

    public static boolean isGuardDisabled() {
        return notSafetyCheck;
    }
}
