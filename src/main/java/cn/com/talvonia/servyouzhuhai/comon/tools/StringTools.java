/*
 * Checks user names and passwords and masks identity numbers for display. Length checks weigh each
 * character StringUtil reports as Chinese as 2 and every other counted character as 1. The masking
 * methods replace a middle stretch of the input with one asterisk per hidden character and keep
 * both ends. encryptCertificates picks the ID-card scheme or the generic scheme from the card type
 * held by UserInfoManager.
 */
package cn.com.talvonia.servyouzhuhai.comon.tools;

import android.text.TextUtils;

import cn.com.talvonia.servyouzhuhai.comon.user.UserInfoManager;

import com.app.baseframework.util.StringUtil;

public class StringTools {

    /**
     * 判断用户名长度
     *
     * @param content 被检测字符
     */
    public static int userNameLength(String content) {
        // Example: "张ab" counts 2 + 1 + 1 = 4. A null argument throws NullPointerException.
        int strLength = 0;
        char[] stArr = content.toCharArray();
        for (int i = 0; i < stArr.length; i++) {
            if (StringUtil.isChinese(stArr[i])) {
                strLength += 2;
            } else {
                strLength++;
            }
        }
        return strLength;
    }

    /**
     * 判断用户名
     *
     * @param userName  用户名
     * @param minLength 被检测字符的最小长度
     */
    public static boolean checkUserName(String userName, int minLength) {
        if (StringUtil.isNotEmpty(userName)) {
            int strLength = 0;
            char[] strArr = userName.toCharArray();
            // Returns true as soon as the running count reaches minLength, so characters after
            // that point are not checked, while a digit or symbol met earlier returns false.
            // Example with minLength 4: "ab张" reaches 4 on the third character and passes, but
            // "a1bc" fails at the 1. Null or empty input returns false.
            for (int i = 0; i < strArr.length; i++) {
                if (StringUtil.isChinese(strArr[i])) {
                    strLength += 2;
                } else if (Character.isLetter(strArr[i])) {
                    strLength++;
                } else {
                    return false;
                }
                if (strLength >= minLength) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean checkChineseAndWords(String text) {
        // An empty string passes because the loop never runs; null throws.
        char[] strArr = text.toCharArray();
        for (int i = 0; i < strArr.length; i++) {
            if (StringUtil.isChinese(strArr[i])) {
                continue;
            } else if (Character.isLetter(strArr[i])) {
                continue;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * 判断密码格式，至少包括字母大写、小写、数字
     */
    public static boolean checkPasswordContain(String password) {
        if (StringUtil.isChinese(password))
            return false;
        // All three checks must pass: a digit, an uppercase A–Z (isContainUpperCase) and a lowercase
        // a–z (isContainLowerCase).
        return isContainNumber(password) && isContainUpperCase(password) && isContainLowerCase(password);
    }

    public static boolean isContainNumber(String content) {
        char[] strArr = content.toCharArray();
        for (int i = 0; i < strArr.length; i++) {
            // Each character is tested on its own as a one-character string.
            if (StringUtil.isNumeric(String.valueOf(strArr[i])))
                return true;
        }
        return false;
    }

    public static boolean isContainUpperCase(String content) {
        char[] strArr = content.toCharArray();
        for (int i = 0; i < strArr.length; i++) {
            // Only ASCII A–Z counts here, and only a–z in isContainLowerCase; full-width or
            // accented letters do not.
            if (strArr[i] >= 'A' && strArr[i] <= 'Z')
                return true;
        }
        return false;
    }

    public static boolean isContainLowerCase(String content) {
        char[] strArr = content.toCharArray();
        for (int i = 0; i < strArr.length; i++) {
            if (strArr[i] >= 'a' && strArr[i] <= 'z')
                return true;
        }
        return false;
    }

    /**
     * 根据证件类型对证件证号进行加密
     */
    public static String encryptCertificates(String sfzhm) {
        String zjlx = UserInfoManager.getInstance().getCardType();    //证件类型
        // With no card type known, the number is returned unmasked.
        if (StringUtil.isEmpty(zjlx))
            return sfzhm;

        if (StringUtil.equals(zjlx, CertificateUtil.ID_CARD)) {
            return encryptIdNumber(sfzhm);
        } else {
            return encryptNoIdentity(sfzhm);
        }
    }

    public static String encryptIdNumber(String sfzhm) {
        if (!StringUtil.isEmpty(sfzhm) && sfzhm.length() > 4) {
            // Hides up to 8 characters just before the last 4. Example: an 18-character ID gives
            // end 14 and start 6, so the first 6 and last 4 stay with 8 asterisks between. A
            // 10-character value gives start 0 and masks its first 6. Four characters or fewer are
            // returned unchanged.
            int end = sfzhm.length() - 4;
            int start = end - 8 < 0 ? 0 : end - 8;
            String lastChars = sfzhm.substring(start, end);
            String replaceChars = "";
            for (int i = 0; i < lastChars.length(); i++) {
                replaceChars += "*";
            }
            sfzhm = sfzhm.substring(0, start) + replaceChars + sfzhm.substring(end);
        }
        return sfzhm;
    }

    public static String encryptNoIdentity(String sfzhm){
        //长度大于6位加密
        if (!StringUtil.isEmpty(sfzhm) && sfzhm.length() > 6) {
            // Hides exactly the two characters at indices 3 and 4. Example: "AB1234567" becomes
            // "AB1**4567".
            String lastChars = sfzhm.substring(3, 5);
            String replaceChars = "";
            for (int i = 0; i < lastChars.length(); i++) {
                replaceChars += "*";
            }
            sfzhm = sfzhm.substring(0, 3) + replaceChars + sfzhm.substring(5);
        }
        return sfzhm;
    }

    /**
     * 加密 纳税人识别号
     */
    public static String encryptNsrsbh(String nsrsbh) {
        //长度大于8位时，保留首尾各4位，中间加密
        if (!StringUtil.isEmpty(nsrsbh) && nsrsbh.length() > 8) {
            // Example: an 18-character number keeps 4 + 4 characters and masks the 10 between; a
            // 9-character one masks a single character.
            String lastChars = nsrsbh.substring(4, nsrsbh.length() - 4);
            String replaceChars = "";
            for (int i = 0; i < lastChars.length(); i++) {
                replaceChars += "*";
            }
            nsrsbh = nsrsbh.substring(0, 4) + replaceChars + nsrsbh.substring(nsrsbh.length() - 4);
        }
        return nsrsbh;
    }

    /**
     * 手机号码加密
     */
    public static String encryptPhone(String mphoneNumber) {
        if (TextUtils.isEmpty(mphoneNumber)) {
            return mphoneNumber;
        }

        if (mphoneNumber.length() > 4) {
            // Hides up to 4 characters before the last 4. Example: "12345678901" gives end 7 and
            // start 3, producing "123****8901". A 6-character value gives start 0 and becomes "**"
            // followed by its last 4.
            int end = mphoneNumber.length() - 4;
            int start = end - 4 < 0 ? 0 : end - 4;
            String lastChars = mphoneNumber.substring(start, end);
            String replaceChars = "";
            for (int i = 0; i < lastChars.length(); i++) {
                replaceChars += "*";
            }
            mphoneNumber = mphoneNumber.substring(0, start) + replaceChars + mphoneNumber.substring(end);
        }
        return mphoneNumber;
    }
}
