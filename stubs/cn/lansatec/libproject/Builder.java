package cn.lansatec.libproject;

import android.content.Context;

import cn.lansatec.libproject.config.CwLiveConfig;

/**
 * Stand-in for the LansaTec liveness engine: holds the configuration of the run and records its
 * last result code.
 */
public final class Builder {
    private static CwLiveConfig cwLiveConfig;
    private static int lastFaceResult;

    private Builder() {
    }

    public static void setCwLiveConfig(CwLiveConfig config) {
        cwLiveConfig = config;
    }

    public static CwLiveConfig getCwLiveConfig() {
        return cwLiveConfig;
    }

    public static void setFaceResult(Context context, int code) {
        lastFaceResult = code;
    }

    public static int getFaceResult() {
        return lastFaceResult;
    }
}
