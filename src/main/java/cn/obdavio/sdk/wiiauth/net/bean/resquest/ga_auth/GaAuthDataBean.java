/*
 * Carries the GA flow's auth mode and typed code between Android components as a Parcelable. The
 * Parcel constructor reads exactly what writeToParcel writes, an int and then a string, so the two
 * must change together. Only setters exist, and an unset code travels as null.
 */
package cn.obdavio.sdk.wiiauth.net.bean.resquest.ga_auth;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The GA flow's auth data: its mode and, in mode 22, the auth code the user typed.
 */
public class GaAuthDataBean implements Parcelable {
    private int authMode;
    private String authCode;

    public GaAuthDataBean() {
    }

    /**
     * The reading order must match writeToParcel: the int mode first, then the code string.
     */
    protected GaAuthDataBean(Parcel in) {
        authMode = in.readInt();
        authCode = in.readString();
    }

    public void setAuthMode(int authMode) {
        this.authMode = authMode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(authMode);
        dest.writeString(authCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcelable contract looks up this static CREATOR field by name to rebuild instances and
     * arrays.
     */
    public static final Creator<GaAuthDataBean> CREATOR = new Creator<GaAuthDataBean>() {
        @Override
        public GaAuthDataBean createFromParcel(Parcel in) {
            return new GaAuthDataBean(in);
        }

        @Override
        public GaAuthDataBean[] newArray(int size) {
            return new GaAuthDataBean[size];
        }
    };
}
