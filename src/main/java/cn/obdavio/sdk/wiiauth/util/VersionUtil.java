package cn.obdavio.sdk.wiiauth.util;

import cn.obdavio.sdk.wiiauth.SdkConfig;

/**
 * Versions the SDK reports to its server.
 */
public final class VersionUtil {
    public static final String SDK_VERSION = "3.2.0";

    private VersionUtil() {
    }

    /** The liveness control version: the vendor's engine version. */
    public static String getLvdtVersion() {
        return "senseTime".equals(SdkConfig.getLvdtType()) ? "1010" : "2010";
    }
}
