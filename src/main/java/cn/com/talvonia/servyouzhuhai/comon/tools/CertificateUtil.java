/*
 * Keeps one table of code and name pairs plus three code lists, and answers each question by
 * looking a code up in them. The list builders wrap table rows as IDataMapping items, in the order
 * given, for pickers. The predicates test list membership, while checkCertTypeValidity and
 * getCountry switch on the code with one branch per type. An unknown code gets an empty name, a
 * loose number check and an empty country rather than an error.
 */
package cn.com.talvonia.servyouzhuhai.comon.tools;

import android.content.Context;

import cn.com.talvonia.servyouzhuhai.activity.certification.bean.CountryCodeBean;
import cn.com.talvonia.servyouzhuhai.comon.view.pickview.IDataMapping;

import com.app.baseframework.util.PattenUtil;
import com.app.baseframework.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The certificate types (zjlx_dm) the real-name screens offer, and their rules: which ones are identity cards,
 * Hong Kong/Macao/Taiwan documents (GAT: the birth date is entered), which the CTID service checks (and which of
 * those through the immigration channel), the number format of each and the holder's country.
 */
public class CertificateUtil {

    public static final String ID_CARD = "201";
    public static final String FOREIGN_PASSPORT = "208";
    public static final String HK_MACAO_PASS = "210";
    public static final String TAIWAN_PASS = "213";
    public static final String FOREIGN_RESIDENCE = "233";
    public static final String HK_MACAO_RESIDENCE = "237";
    public static final String TAIWAN_RESIDENCE = "238";

    /**
     * Each row is {code, display name}, and a type needs a row here for its name to show.
     */
    private static final String[][] TYPES = {
            {ID_CARD, "居民身份证"},
            {HK_MACAO_PASS, "港澳居民来往内地通行证"},
            {TAIWAN_PASS, "台湾居民来往大陆通行证"},
            {HK_MACAO_RESIDENCE, "港澳居民居住证"},
            {TAIWAN_RESIDENCE, "台湾居民居住证"},
            {FOREIGN_RESIDENCE, "外国人永久居留身份证"},
            {FOREIGN_PASSPORT, "外国护照"},
    };

    /**
     * The lists overlap: both residence permits (237, 238) are in all three, the passes only in
     * GAT, the identity card only in CTID, 233 in both CTID lists, and the passport in none.
     */
    private static final List<String> GAT = Arrays.asList(HK_MACAO_PASS, TAIWAN_PASS, HK_MACAO_RESIDENCE,
            TAIWAN_RESIDENCE);
    private static final List<String> CTID = Arrays.asList(ID_CARD, HK_MACAO_RESIDENCE, TAIWAN_RESIDENCE,
            FOREIGN_RESIDENCE);
    private static final List<String> CTID_OUTLAND = Arrays.asList(HK_MACAO_RESIDENCE, TAIWAN_RESIDENCE,
            FOREIGN_RESIDENCE);

    /** the types of the face/CTID certification */
    public static List<IDataMapping> getCertificateTypeListOfFace() {
        // Includes the foreign passport, which isCertTypeWithCTID rejects, so callers branch on
        // the chosen type.
        return types(ID_CARD, HK_MACAO_PASS, TAIWAN_PASS, HK_MACAO_RESIDENCE, TAIWAN_RESIDENCE, FOREIGN_RESIDENCE,
                FOREIGN_PASSPORT);
    }

    /** the types whose real-name data the tax-hall counter collects */
    public static List<IDataMapping> getCertificateTypeListOfBind() {
        return types(ID_CARD, HK_MACAO_PASS, TAIWAN_PASS, HK_MACAO_RESIDENCE, TAIWAN_RESIDENCE, FOREIGN_RESIDENCE,
                FOREIGN_PASSPORT);
    }

    /** the types of the bank-card certification */
    public static List<IDataMapping> getCertificateTypeListOfUnioncard() {
        // Only the identity card, so the picker offers a single choice.
        return types(ID_CARD);
    }

    private static List<IDataMapping> types(String... codes) {
        List<IDataMapping> list = new ArrayList<>();
        for (String code : codes) {
            // The captured row is the TYPES array itself, or a fresh {code, ""} for an unknown
            // code.
            final String[] type = type(code);
            list.add(new IDataMapping() {
                @Override
                public String getMappingCode() {
                    return type[0];
                }

                @Override
                public String getMappingInfo() {
                    return type[1];
                }
            });
        }
        return list;
    }

    /**
     * A linear scan over seven rows, which always returns a two-element array.
     */
    private static String[] type(String code) {
        for (String[] type : TYPES) {
            if (type[0].equals(code)) {
                return type;
            }
        }
        return new String[]{code, ""};
    }

    public static boolean isIdentityCard(IDataMapping type) {
        // A null mapping counts as not an identity card instead of throwing.
        return type != null && isIdentityCard(type.getMappingCode());
    }

    public static boolean isIdentityCard(String code) {
        return ID_CARD.equals(code);
    }

    public static boolean isGAT(String code) {
        return GAT.contains(code);
    }

    public static boolean isCertTypeWithCTID(String code) {
        return CTID.contains(code);
    }

    /** CTID types checked through the immigration channel (no identity-card reading) */
    public static boolean isCTIDOutlandId(String code) {
        return CTID_OUTLAND.contains(code);
    }

    public static boolean checkCertTypeValidity(String code, String number) {
        // A null or empty number fails for every type before the code is looked at.
        if (StringUtil.isEmpty(number)) {
            return false;
        }
        // String.valueOf turns a null code into "null", which matches no case and so takes the
        // default rule instead of throwing in the switch.
        switch (String.valueOf(code)) {
            case ID_CARD:
                return PattenUtil.isIdCard(number);
            case HK_MACAO_PASS:
                // H or M in either case plus 8 or 10 digits: "H12345678" and "m1234567890" pass,
                // and "H1234567" fails.
                return number.matches("[HMhm]\\d{8}(\\d{2})?");
            case TAIWAN_PASS:
                return number.matches("\\d{8}(\\d{2})?");
            case HK_MACAO_RESIDENCE:
                // 18 characters starting 810000 or 820000 that must also pass the identity-number
                // check.
                return number.matches("8[12]0000\\d{11}[\\dXx]") && PattenUtil.isIdCard(number);
            case TAIWAN_RESIDENCE:
                // The same shape as the line above, but with the prefix 830000.
                return number.matches("830000\\d{11}[\\dXx]") && PattenUtil.isIdCard(number);
            case FOREIGN_RESIDENCE:
                // Either three letters plus 12 digits (15 characters, e.g. "ABC123456789012"), or
                // 18 characters starting with 9 and ending in a digit or X.
                return number.matches("[A-Za-z]{3}\\d{12}") || number.matches("9\\d{16}[\\dXx]");
            default:
                // Other and unknown codes accept any number that is not blank after trimming.
                return number.trim().length() > 0;
        }
    }

    public static String getCheckFailHint(Context context, String code) {
        // An unknown code has an empty name, which gives "请输入正确的号码".
        return "请输入正确的" + type(code)[1] + "号码";
    }

    /** the holder's country or region as the type and number tell it; an empty code when they don't */
    public static CountryCodeBean getCountry(String certType, String certNo) {
        // Upper-casing makes "m…" map like "M…", and a null number becomes empty and matches no
        // prefix.
        String number = certNo == null ? "" : certNo.toUpperCase();
        switch (String.valueOf(certType)) {
            case ID_CARD:
                return new CountryCodeBean("156", "中国");
            case HK_MACAO_PASS:
                return number.startsWith("M") ? new CountryCodeBean("446", "中国澳门")
                        : number.startsWith("H") ? new CountryCodeBean("344", "中国香港") : new CountryCodeBean("", "");
            case HK_MACAO_RESIDENCE:
                // Decided by the first two digits, 82 or 81, which are the same prefixes that
                // checkCertTypeValidity accepts.
                return number.startsWith("82") ? new CountryCodeBean("446", "中国澳门")
                        : number.startsWith("81") ? new CountryCodeBean("344", "中国香港") : new CountryCodeBean("", "");
            case TAIWAN_PASS:
            case TAIWAN_RESIDENCE:
                return new CountryCodeBean("158", "中国台湾");
            case FOREIGN_RESIDENCE:
                // Only the 15-character form carries a country: "ABC123456789012" gives ("ABC",
                // "ABC"), and the 18-character form gives an empty code.
                return number.matches("[A-Z]{3}\\d{12}") ? new CountryCodeBean(number.substring(0, 3),
                        number.substring(0, 3)) : new CountryCodeBean("", "");
            default:
                // This branch covers the foreign passport too, so its holder's country is never
                // derived here.
                return new CountryCodeBean("", "");
        }
    }
}
