/*
 * Carries the host's auth request between components as a Parcelable. It holds a mode number,
 * identity fields, the cert token with its signature, a business token and a decode flag. Reading
 * from a Parcel and writing to one must list the fields in exactly the same order.
 */
package cn.obdavio.sdk.wiiauth.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The host app's auth request, handed to launchAuth / launchDecode.
 */
public class AuthRequestContent implements Parcelable {
    private int mode;
    private String operationType;
    private String fullName;
    private String idNum;
    private String idStartDate;
    private String idEndDate;
    private String certToken;
    private String certTokenSignature;
    private String businessToken;
    /**
     * Parcel has no boolean call here, so this flag is stored as an int.
     */
    private boolean decodeModeEnable;

    public AuthRequestContent() {
    }

    /**
     * This must read fields in the same order writeToParcel writes them; a mismatch shifts every
     * later field.
     */
    protected AuthRequestContent(Parcel in) {
        mode = in.readInt();
        operationType = in.readString();
        fullName = in.readString();
        idNum = in.readString();
        idStartDate = in.readString();
        idEndDate = in.readString();
        certToken = in.readString();
        certTokenSignature = in.readString();
        businessToken = in.readString();
        // Any nonzero int reads back as true; writeToParcel only ever writes 1 or 0.
        decodeModeEnable = in.readInt() != 0;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getOperationType() {
        return operationType;
    }

    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getIdNum() {
        return idNum;
    }

    public void setIdNum(String idNum) {
        this.idNum = idNum;
    }

    public String getIdStartDate() {
        return idStartDate;
    }

    public void setIdStartDate(String idStartDate) {
        this.idStartDate = idStartDate;
    }

    public String getIdEndDate() {
        return idEndDate;
    }

    public void setIdEndDate(String idEndDate) {
        this.idEndDate = idEndDate;
    }

    public String getCertToken() {
        return certToken;
    }

    public void setCertToken(String certToken) {
        this.certToken = certToken;
    }

    public String getCertTokenSignature() {
        return certTokenSignature;
    }

    public void setCertTokenSignature(String certTokenSignature) {
        this.certTokenSignature = certTokenSignature;
    }

    public String getBusinessToken() {
        return businessToken;
    }

    public void setBusinessToken(String businessToken) {
        this.businessToken = businessToken;
    }

    public boolean isDecodeModeEnable() {
        return decodeModeEnable;
    }

    public void setDecodeModeEnable(boolean decodeModeEnable) {
        this.decodeModeEnable = decodeModeEnable;
    }

    /**
     * Changing the order here means changing the Parcel constructor to match.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mode);
        dest.writeString(operationType);
        dest.writeString(fullName);
        dest.writeString(idNum);
        dest.writeString(idStartDate);
        dest.writeString(idEndDate);
        dest.writeString(certToken);
        dest.writeString(certTokenSignature);
        dest.writeString(businessToken);
        dest.writeInt(decodeModeEnable ? 1 : 0);
    }

    @Override
    public int describeContents() {
        // Zero means the object holds no file descriptors.
        return 0;
    }

    /**
     * Android looks this field up by the name CREATOR to rebuild the object from a Parcel.
     */
    public static final Creator<AuthRequestContent> CREATOR = new Creator<AuthRequestContent>() {
        @Override
        public AuthRequestContent createFromParcel(Parcel in) {
            return new AuthRequestContent(in);
        }

        @Override
        public AuthRequestContent[] newArray(int size) {
            return new AuthRequestContent[size];
        }
    };
}
