/*
 * Carries an ID-card decode outcome (a code, a message and the ID info string) back to the host as
 * a Parcelable. It reads and writes those three fields in the same fixed order.
 */
package cn.obdavio.sdk.wiiauth.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The ID-card decode result handed back to the host app (broadcast extra "decodeResult").
 */
public class DecodeResultContent implements Parcelable {
    private int retCode;
    private String retMessage;
    private String idInfo;

    public DecodeResultContent() {
    }

    /**
     * This must match the order in writeToParcel: int, then two strings.
     */
    protected DecodeResultContent(Parcel in) {
        retCode = in.readInt();
        retMessage = in.readString();
        idInfo = in.readString();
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

    public String getIdInfo() {
        return idInfo;
    }

    public void setIdInfo(String idInfo) {
        this.idInfo = idInfo;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // If a field is added here, it must also be read at the same position in the Parcel
        // constructor.
        dest.writeInt(retCode);
        dest.writeString(retMessage);
        dest.writeString(idInfo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this through the name CREATOR.
     */
    public static final Creator<DecodeResultContent> CREATOR = new Creator<DecodeResultContent>() {
        @Override
        public DecodeResultContent createFromParcel(Parcel in) {
            return new DecodeResultContent(in);
        }

        @Override
        public DecodeResultContent[] newArray(int size) {
            return new DecodeResultContent[size];
        }
    };
}
