/*
 * Gson target for the v3 auth info reply, also passed between components as a Parcelable. It holds
 * the auth mode, the list of fields the user must enter and the cert token.
 */
package cn.obdavio.sdk.wiiauth.net.bean.resp.ga_auth;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Reply to the v3 auth info (getauthinfo): the auth mode and the identity fields the user must enter.
 */
public class GaAuthCheckCertTokenResp implements Parcelable {
    private int code;
    private String msg;
    private int mode;
    /**
     * This is null when the reply has no needInfo; the Parcel round trip keeps it null.
     */
    private List<String> needInfo;
    private String certToken;

    public GaAuthCheckCertTokenResp() {
    }

    /**
     * The order must match writeToParcel: int, string, int, string list, string.
     */
    protected GaAuthCheckCertTokenResp(Parcel in) {
        code = in.readInt();
        msg = in.readString();
        mode = in.readInt();
        needInfo = in.createStringArrayList();
        certToken = in.readString();
    }

    /**
     * Only these three fields have getters; code and msg survive the Parcel but cannot be read
     * outside this class.
     */
    public int getMode() {
        return mode;
    }

    public List<String> getNeedInfo() {
        return needInfo;
    }

    public String getCertToken() {
        return certToken;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(msg);
        dest.writeInt(mode);
        dest.writeStringList(needInfo);
        dest.writeString(certToken);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this through the name CREATOR.
     */
    public static final Creator<GaAuthCheckCertTokenResp> CREATOR = new Creator<GaAuthCheckCertTokenResp>() {
        @Override
        public GaAuthCheckCertTokenResp createFromParcel(Parcel in) {
            return new GaAuthCheckCertTokenResp(in);
        }

        @Override
        public GaAuthCheckCertTokenResp[] newArray(int size) {
            return new GaAuthCheckCertTokenResp[size];
        }
    };
}
