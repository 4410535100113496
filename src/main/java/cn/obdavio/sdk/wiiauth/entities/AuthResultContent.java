/*
 * Carries an auth outcome (a code, a message and a cert token) back to the host as a Parcelable.
 * It reads and writes those three fields in the same fixed order.
 */
package cn.obdavio.sdk.wiiauth.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The auth result handed back to the host app (broadcast extra "authResultContent").
 */
public class AuthResultContent implements Parcelable {
    private int retCode;
    private String retMessage;
    private String certToken;

    public AuthResultContent() {
    }

    /**
     * This must match the order in writeToParcel: int, then two strings.
     */
    protected AuthResultContent(Parcel in) {
        retCode = in.readInt();
        retMessage = in.readString();
        certToken = in.readString();
    }

    public int getRetCode() {
        return retCode;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public String getRetMessage() {
        return retMessage;
    }

    public void setRetMessage(String retMessage) {
        this.retMessage = retMessage;
    }

    public String getCertToken() {
        return certToken;
    }

    public void setCertToken(String certToken) {
        this.certToken = certToken;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // If a field is added here, it must also be read at the same position in the Parcel
        // constructor.
        dest.writeInt(retCode);
        dest.writeString(retMessage);
        dest.writeString(certToken);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this through the name CREATOR.
     */
    public static final Creator<AuthResultContent> CREATOR = new Creator<AuthResultContent>() {
        @Override
        public AuthResultContent createFromParcel(Parcel in) {
            return new AuthResultContent(in);
        }

        @Override
        public AuthResultContent[] newArray(int size) {
            return new AuthResultContent[size];
        }
    };
}
