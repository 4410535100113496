/*
 * Holds the SDK's runtime settings with their default values and passes them across components as
 * a Parcelable. Only the debug flag can be changed after creation. All ten fields go through the
 * Parcel in one fixed order.
 */
package cn.obdavio.sdk.wiiauth.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The SDK configuration the host app passes to setWiiAuthConfig.
 */
public class WiiAuthConfigBean implements Parcelable {
    /**
     * The no-arg constructor keeps these initializer values. The Parcel constructor overwrites
     * every one of them with the values the sender had.
     */
    private String liveType = "lansaTec";
    private int lvdtCount = 3;
    private boolean playSound = true;
    private boolean liteMode;
    private boolean debugMode;
    private boolean notSafetyCheck;
    private int lvdtTimeout = 10;
    private boolean cameraFront = true;
    private boolean sdkLogFileMode;
    private boolean lvdtLogFileMode;

    public WiiAuthConfigBean() {
    }

    protected WiiAuthConfigBean(Parcel in) {
        liveType = in.readString();
        lvdtCount = in.readInt();
        playSound = in.readInt() != 0;
        liteMode = in.readInt() != 0;
        debugMode = in.readInt() != 0;
        notSafetyCheck = in.readInt() != 0;
        lvdtTimeout = in.readInt();
        cameraFront = in.readInt() != 0;
        sdkLogFileMode = in.readInt() != 0;
        lvdtLogFileMode = in.readInt() != 0;
    }

    public String getLiveType() {
        return liveType;
    }

    public int getLvdtCount() {
        return lvdtCount;
    }

    public boolean isPlaySound() {
        return playSound;
    }

    public boolean isLiteMode() {
        return liteMode;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public boolean isNotSafetyCheck() {
        return notSafetyCheck;
    }

    public int getLvdtTimeout() {
        return lvdtTimeout;
    }

    public boolean isCameraFront() {
        return cameraFront;
    }

    public boolean isSdkLogFileMode() {
        return sdkLogFileMode;
    }

    public boolean isLvdtLogFileMode() {
        return lvdtLogFileMode;
    }
    /**
     * This is the only setter; it returns this so calls can be chained. The other fields keep
     * their defaults unless a bean arrives through a Parcel.
     */
    public WiiAuthConfigBean setIsDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order: string, count, four flags, timeout, three flags. The Parcel constructor must read
        // them in exactly this sequence.
        dest.writeString(liveType);
        dest.writeInt(lvdtCount);
        // Booleans are written as 1 or 0; the reader treats any nonzero value as true.
        dest.writeInt(playSound ? 1 : 0);
        dest.writeInt(liteMode ? 1 : 0);
        dest.writeInt(debugMode ? 1 : 0);
        dest.writeInt(notSafetyCheck ? 1 : 0);
        dest.writeInt(lvdtTimeout);
        dest.writeInt(cameraFront ? 1 : 0);
        dest.writeInt(sdkLogFileMode ? 1 : 0);
        dest.writeInt(lvdtLogFileMode ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this through the name CREATOR.
     */
    public static final Creator<WiiAuthConfigBean> CREATOR = new Creator<WiiAuthConfigBean>() {
        @Override
        public WiiAuthConfigBean createFromParcel(Parcel in) {
            return new WiiAuthConfigBean(in);
        }

        @Override
        public WiiAuthConfigBean[] newArray(int size) {
            return new WiiAuthConfigBean[size];
        }
    };
}
