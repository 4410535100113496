/*
 * Keeps small pieces of app state across launches in the preference store behind PreferencesUtil,
 * each under its own fixed key. Plain strings, booleans and longs are written and read directly.
 * Role, search-history, temporary-user and to-do objects are turned into JSON with Gson on save
 * and parsed back on load, and their getters catch any parse failure. Nothing is cached in memory,
 * so each getter reads whatever the last matching setter stored.
 */
package cn.com.talvonia.servyouzhuhai.comon.tools;

import cn.com.talvonia.servyouzhuhai.activity.search.bean.HistoryItem;
import cn.com.talvonia.servyouzhuhai.comon.net.bean.subbean.AuthorizeNumBean;
import cn.com.talvonia.servyouzhuhai.comon.user.bean.CertRole;
import cn.com.talvonia.servyouzhuhai.comon.user.bean.PersonRole;

import com.app.baseframework.util.JsonUtil;
import com.app.baseframework.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class LocalStorageUtil {
    /**
     * These strings are the storage keys; renaming one leaves values already saved under the old
     * name unreadable, so existing installs fall back to defaults.
     */
    private static final String KEY_CERD_TYPE_FACE = "KEY_CERD_TYPE_FACE";
    private static final String KEY_CERD_TYPE_UNIONCARD = "KEY_CERD_TYPE_UNIONCARD";
    private static final String KEY_CERD_TYPE_BIND = "KEY_CERD_TYPE_BIND";
    private static final String KEY_CERD_ROLE = "KEY_CERD_ROLE";
    private static final String KEY_USER_TEMPORARY = "KEY_USER_TEMPORARY";
    private static final String KEY_USERINFO_SUPPLEMENT = "KEY_USERINFO_SUPPLEMENT";
    private static final String KEY_SEARCH_HISTORY = "KEY_SEARCH_HISTORY";
    private static final String KEY_DOMAIN_NAME = "KEY_DOMAIN_NAME";
    private static final String KEY_NEED_TODO = "KEY_NEED_TODO";
    private static final String BOOT_PAGE_VERSION = "BOOT_PAGE_VERSION";
    private static final String KEY_ALICERT_TIME = "KEY_ALICERT_TIME";

    public static void setBootPageVerson(String val) {
        PreferencesUtil.putString(BOOT_PAGE_VERSION, val);
    }

    public static String getBootPageVersion() {
        return PreferencesUtil.getString(BOOT_PAGE_VERSION, "");
    }

    public static boolean isShowBootPage() {
        return false;
    }

    public static void setCertTypeOfFace(String val){
        PreferencesUtil.putString(KEY_CERD_TYPE_FACE, val);
    }

    public static String getCertTypeOfFace(){
        return PreferencesUtil.getString(KEY_CERD_TYPE_FACE, "");
    }

    public static void setCertTypeOfUnioncard(String val){
        PreferencesUtil.putString(KEY_CERD_TYPE_UNIONCARD, val);
    }

    public static String getCertTypeOfUnioncard(){
        return PreferencesUtil.getString(KEY_CERD_TYPE_UNIONCARD, "");
    }

    public static void setCertTypeOfBind(String val){
        PreferencesUtil.putString(KEY_CERD_TYPE_BIND, val);
    }

    public static String getCertTypeOfBind(){
        return PreferencesUtil.getString(KEY_CERD_TYPE_BIND, "");
    }

    /**
     * A null role is ignored rather than stored, so the previously saved role stays in place and
     * cannot be cleared through this method.
     */
    public static void setCertRole(CertRole val){
        if (val != null) {
            PreferencesUtil.putString(KEY_CERD_ROLE, JsonUtil.getJsonStringByGson(val));
        }
    }

    /**
     * Any exception while parsing the stored JSON is swallowed, so a missing or malformed entry
     * makes this return null and callers must null-check the result.
     */
    public static CertRole getCertRole(){
        CertRole certRole = null;
        try {
            certRole = JsonUtil.getClazzByGson(PreferencesUtil.getString(KEY_CERD_ROLE, ""), CertRole.class);
        }catch (Exception e){

        }
        return certRole;
    }

    /**
     * The whole list is rewritten as one JSON string on each call, so callers must pass the full
     * history, not just a new item.
     */
    public static void setSearchHistory(List<HistoryItem> val){
        PreferencesUtil.putString(KEY_SEARCH_HISTORY, JsonUtil.getJsonStringByGson(val));
    }

    public static ArrayList<HistoryItem> getSearchHistory(){
        ArrayList<HistoryItem> history = null;
        try {
            history = (ArrayList<HistoryItem>) JsonUtil.getClazzByGson(PreferencesUtil.getString(KEY_SEARCH_HISTORY, ""), HistoryItem.class);
        }catch (Exception e){

        }
        // Falls back to a new empty list when nothing could be read, so callers can iterate or add
        // to the result without a null check.
        if (history == null) {
            return  new ArrayList<>();
        }
        return history;
    }

    public static void setUserinfoSupplement(boolean val) {
        PreferencesUtil.putBoolean(KEY_USERINFO_SUPPLEMENT, val);
    }

    public static boolean getUserinfoSupplement() {
        return PreferencesUtil.getBoolean(KEY_USERINFO_SUPPLEMENT, false);
    }

    /**
     * 暂存当前登录用户的信息
     */
    public static void setUserTemporary(PersonRole val) {
        PreferencesUtil.putString(KEY_USER_TEMPORARY, JsonUtil.getJsonStringByGson(val));
    }

    /**
     * Same pattern as getCertRole: parse errors are caught and null comes back when no usable user
     * was stored.
     */
    public static PersonRole getUserTemporary() {
        PersonRole personRole = null;
        try {
            personRole = JsonUtil.getClazzByGson(PreferencesUtil.getString(KEY_USER_TEMPORARY), PersonRole.class);
        }catch (Exception e){

        }
        return personRole;
    }

    public static void setDomain(String domain) {
        PreferencesUtil.putString(KEY_DOMAIN_NAME, domain);
    }

    /**
     * The caller supplies the fallback, which is returned until setDomain has stored a value.
     */
    public static String getDomain(String defValue) {
        return PreferencesUtil.getString(KEY_DOMAIN_NAME, defValue);
    }

    public static void setNeedToDo(AuthorizeNumBean authorizeNum) {
        PreferencesUtil.putString(KEY_NEED_TODO, JsonUtil.getJsonStringByGson(authorizeNum));
    }

    /**
     * Returns null when nothing was stored or the stored JSON fails to parse.
     */
    public static AuthorizeNumBean getNeedToDo() {
        AuthorizeNumBean authorize = null;
        try {
            authorize = JsonUtil.getClazzByGson(PreferencesUtil.getString(KEY_NEED_TODO), AuthorizeNumBean.class);
        }catch (Exception e){

        }
        return authorize;
    }

    public static void setAliCertTime(long time) {
        PreferencesUtil.putLong(KEY_ALICERT_TIME, time);
    }

    /**
     * 0 means no time has been saved yet; the value comes back boxed as a Long.
     */
    public static Long getAliCertTime() {
        return PreferencesUtil.getLong(KEY_ALICERT_TIME, 0l);
    }
}
