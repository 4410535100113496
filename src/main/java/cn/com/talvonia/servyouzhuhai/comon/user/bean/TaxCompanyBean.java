/*
 * Holds one company as public members that are filled from outside, with a selection flag for
 * lists. Equality and hash use qybdid and the company id, where the credit code wins and the tax
 * id is the fallback.
 */
package cn.com.talvonia.servyouzhuhai.comon.user.bean;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * One taxpayer company bound to the user.
 */
public class TaxCompanyBean implements Serializable {
    public String nsrmc;
    public String shxydm;
    public String gsnsrsbh;
    public String gszdjxh;
    public String qybdid;
    public String sxqybz;
    public String yhsfdm;
    public String nsrztid;

    /**
     * Selection state only; it is left out of equals and hashCode, so ticking a company does not
     * change how it is found in lists or sets.
     */
    private boolean isChecked;

    public String getCompanyName() {
        return nsrmc;
    }

    /**
     * The unified social credit code, or the tax id when the company has none.
     */
    public String getCompanyId() {
        return TextUtils.isEmpty(shxydm) ? gsnsrsbh : shxydm;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TaxCompanyBean)) return false;
        TaxCompanyBean other = (TaxCompanyBean) o;
        // Two beans with the same qybdid but one having shxydm and the other only gsnsrsbh are
        // unequal unless both values are the same.
        return TextUtils.equals(qybdid, other.qybdid) && TextUtils.equals(getCompanyId(), other.getCompanyId());
    }

    @Override
    public int hashCode() {
        String id = getCompanyId();
        // Built from the same two values as equals, so equal beans share a hash; a null value adds
        // 0.
        return (qybdid == null ? 0 : qybdid.hashCode()) * 31 + (id == null ? 0 : id.hashCode());
    }
}
