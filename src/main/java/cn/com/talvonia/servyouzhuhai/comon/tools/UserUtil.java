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
    private static final String KEY_IDENTITY_TYPE = "KEY_IDENTITY_TYPE";

    public static boolean isPersonLogin(String sjly) {
        return !StringUtil.equals(sjly, SJLY_COMPANY);
    }

    public static void setIdentityType(int identityType) {
        PreferencesUtil.putString(KEY_IDENTITY_TYPE, String.valueOf(identityType));
    }

    /**
     * The document type of the certified user, the identity card when none is stored.
     */
    public static String getZJLXdm() {
        CertRole certRole = LocalStorageUtil.getCertRole();
        return certRole != null && StringUtil.isNotEmpty(certRole.getZjlx()) ? certRole.getZjlx() : ZJLX_IDENTITY_CARD;
    }
}
