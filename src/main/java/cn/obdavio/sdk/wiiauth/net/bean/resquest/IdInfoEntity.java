/*
 * Plain holder of the identity sent for checking, which ResultReporter.toIdInfo fills from a read
 * badge. Strings are stored as given with no check; the ID-number and date rules live in
 * ResultReporter.isValidIdNum and isValidDate.
 */
package cn.obdavio.sdk.wiiauth.net.bean.resquest;

/**
 * The identity being checked: name, ID number and validity dates (yyyyMMdd).
 */
public class IdInfoEntity {
    private String fullName;
    private String idNum;
    private String idStartDate;
    private String idEndDate;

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
}
