/*
 * Stores each history as a Gson JSON array of strings under a fixed key, and each organisation's
 * digest under a prefix key with its id appended, all through PreferencesUtil. Adding reads the
 * stored list, moves the value to the front, trims it and writes it back. Reading always returns a
 * fresh mutable list and never null.
 */
package cn.com.talvonia.servyouzhuhai.comon.preferences;

import com.app.baseframework.util.JsonUtil;
import com.app.baseframework.util.PreferencesUtil;
import com.app.baseframework.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * App preferences: the login input history (user names, company credit codes; newest first, at most 5 each) and
 * the invoice-signing state per organisation (the SM3 digest of its signing PIN; signing is needed once a digest
 * is stored).
 */
public class PreferencesDataManager {

    private static final String KEY_LOGIN_USERNAME_LIST = "KEY_LOGIN_USERNAME_LIST";
    private static final String KEY_LOGIN_COMPANY_SHXYDM_LIST = "KEY_LOGIN_COMPANY_SHXYDM_LIST";
    /**
     * Only a prefix: the organisation id is appended, so each organisation has its own entry.
     */
    private static final String KEY_INVOICE_CERT_SIGN_SM3 = "KEY_INVOICE_CERT_SIGN_SM3_";
    private static final int HISTORY_SIZE = 5;

    private static final PreferencesDataManager instance = new PreferencesDataManager();

    public static PreferencesDataManager getInstance() {
        return instance;
    }

    public void addLoginUsername(String username) {
        addToList(KEY_LOGIN_USERNAME_LIST, username);
    }

    public List<String> getLoginUsernameList() {
        return getList(KEY_LOGIN_USERNAME_LIST);
    }

    public void addLoginCompanyShxydm(String shxydm) {
        addToList(KEY_LOGIN_COMPANY_SHXYDM_LIST, shxydm);
    }

    public List<String> getLoginCompanyShxydmList() {
        return getList(KEY_LOGIN_COMPANY_SHXYDM_LIST);
    }

    /**
     * True only when a non-empty digest is stored for this id, because an unset key reads as the
     * empty default.
     */
    public boolean isInvoiceNeedCertSign(String taxId) {
        return StringUtil.isNotEmpty(getInvoiceCertSignSM3Digest(taxId));
    }

    public String getInvoiceCertSignSM3Digest(String orgIdNum) {
        return PreferencesUtil.getString(KEY_INVOICE_CERT_SIGN_SM3 + orgIdNum, "");
    }

    public void setInvoiceCertSignSM3Digest(String orgIdNum, String digest) {
        PreferencesUtil.putString(KEY_INVOICE_CERT_SIGN_SM3 + orgIdNum, digest);
    }

    private void addToList(String key, String value) {
        // Null or empty values are dropped, so the history never holds blank entries.
        if (StringUtil.isEmpty(value)) {
            return;
        }
        List<String> list = getList(key);
        // Removing first keeps each value once: adding B to [A, B, C] gives [B, A, C].
        list.remove(value);
        list.add(0, value);
        // Drops the oldest entries from the end: adding F to [A, B, C, D, E] leaves [F, A, B, C,
        // D].
        while (list.size() > HISTORY_SIZE) {
            list.remove(list.size() - 1);
        }
        PreferencesUtil.putString(key, JsonUtil.getJsonStringByGson(list));
    }

    private List<String> getList(String key) {
        List<String> list = null;
        try {
            String value = PreferencesUtil.getString(key, "");
            if (StringUtil.isNotEmpty(value)) {
                // When parsing throws, the error is printed and an empty list is returned.
                list = JsonUtil.getClazzByGson(value, String.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Copying gives the caller a mutable list that addToList can reorder without touching the
        // parsed one.
        return list == null ? new ArrayList<String>() : new ArrayList<>(list);
    }
}
