package cn.obdavio.sdk.wiiauth.util.dkble;

import java.nio.charset.StandardCharsets;

/**
 * The resident ID card's text as the card holds it: 256 bytes UCS-2LE in fixed fields (name 15,
 * sex 1, nation 2, birth 8, address 35, ID number 18, issuer 15, valid from 8, valid to 8 characters).
 */
public class BadgeInfo {
    public final String name;
    public final String sex;
    public final String nation;
    public final String birth;
    public final String address;
    public final String idNum;
    public final String issuer;
    public final String startDate;
    public final String endDate;

    public BadgeInfo(byte[] data) {
        String text = new String(data, 0, Math.min(256, data.length), StandardCharsets.UTF_16LE);
        int[] widths = {15, 1, 2, 8, 35, 18, 15, 8, 8};
        String[] fields = new String[widths.length];
        int at = 0;
        for (int i = 0; i < widths.length; i++) {
            int end = Math.min(text.length(), at + widths[i]);
            fields[i] = at < end ? text.substring(at, end).trim() : "";
            at += widths[i];
        }
        name = fields[0];
        sex = fields[1];
        nation = fields[2];
        birth = fields[3];
        address = fields[4];
        idNum = fields[5];
        issuer = fields[6];
        startDate = fields[7];
        endDate = "长期".equals(fields[8]) ? "00000000" : fields[8];
    }

    @Override
    public String toString() {
        return "BadgeInfo{name=" + name + ", sex=" + sex + ", nation=" + nation + ", birth=" + birth
                + ", address=" + address + ", idNum=" + idNum + ", issuer=" + issuer
                + ", startDate=" + startDate + ", endDate=" + endDate + "}";
    }
}
