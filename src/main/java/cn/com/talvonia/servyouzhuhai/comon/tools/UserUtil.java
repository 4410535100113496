/*
 * Answers questions about the current user from two sources: the sjly code of a login reply, and
 * the real-name record that LocalStorageUtil.getCertRole returns, which supplies the document
 * type, expiry and birth fields with fallbacks. setIdentityType writes a preference that the shown
 * code never reads back. getSexNameByCardNo works on the number alone and touches no stored state.
 */
package cn.com.talvonia.servyouzhuhai.comon.tools;

import cn.com.talvonia.servyouzhuhai.comon.user.bean.CertRole;

import com.app.baseframework.util.PreferencesUtil;
import com.app.baseframework.util.StringUtil;

/**
 * Facts about the logged-in user: whether a login reply is a person's account, the identity the user works
 * under (1 person, 2 company), and the type code of the user's certified document.
 */
public class UserUtil {

    /** sjly of a login reply for an account of a company (企业帐号); any other source is a person's account. */
    public static final String SJLY_COMPANY = "1";
    /** 居民身份证 */
    public static final String ZJLX_IDENTITY_CARD = "201";
    /**
     * Preference key that setIdentityType writes under.
     */
    private static final String KEY_IDENTITY_TYPE = "KEY_IDENTITY_TYPE";

    public static boolean isPersonLogin(String sjly) {
        // Only the exact code "1" counts as a company login; every other value, an unknown one
        // included, counts as a person.
        return !StringUtil.equals(sjly, SJLY_COMPANY);
    }

    public static void setIdentityType(int identityType) {
        // The int is stored as its decimal text, so 2 is stored as "2".
        PreferencesUtil.putString(KEY_IDENTITY_TYPE, String.valueOf(identityType));
    }

    /**
     * The document type of the certified user, the identity card when none is stored.
     */
    public static String getZJLXdm() {
        CertRole certRole = LocalStorageUtil.getCertRole();
        // Both a missing record and an empty zjlx fall back to "201", so callers never get an
        // empty type.
        return certRole != null && StringUtil.isNotEmpty(certRole.getZjlx()) ? certRole.getZjlx() : ZJLX_IDENTITY_CARD;
    }

    /**
     * Document expiry date of the stored real-name record, or "".
     */
    public static String getZjyxqz() {
        CertRole certRole = LocalStorageUtil.getCertRole();
        // A null record or a null field gives "", but an empty stored string is returned as it is.
        return certRole == null || certRole.getZjyxqz() == null ? "" : certRole.getZjyxqz();
    }

    /**
     * Birth date of the stored real-name record, or "".
     */
    public static String getCsrq() {
        CertRole certRole = LocalStorageUtil.getCertRole();
        return certRole == null || certRole.getCsrq() == null ? "" : certRole.getCsrq();
    }

    /**
     * "男" or "女" from the sex digit of a 15- or 18-digit ID number, otherwise "".
     */
    public static String getSexNameByCardNo(String cardNo) {
        // Any other length, e.g. a 16-character string, gives "" before any character is read.
        if (cardNo == null || (cardNo.length() != 18 && cardNo.length() != 15)) {
            return "";
        }
        // The digit is at index 16 (the 17th character) of an 18-character number and at index 14
        // (the last) of a 15-character one; Character.digit returns -1 for a non-digit such as
        // 'X'.
        int digit = Character.digit(cardNo.charAt(cardNo.length() == 18 ? 16 : 14), 10);
        if (digit < 0) {
            return "";
        }
        // An odd digit such as 7 gives "男"; an even one, 0 included, gives "女".
        return digit % 2 == 1 ? "男" : "女";
    }
}
