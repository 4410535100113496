/*
 * setLogin, setCompanyList and setCurrentCompany write through putObject or the list encoder. The
 * getters decode on every call, so each read returns a new object. A value is stored as its class
 * name, a line break and then its JSON, and an empty string means absent. isLoginStatus is just a
 * decode of the account, and setLogout clears all three keys.
 */
package com.cn.talvonia.taxtemplatebase.common.user;

import com.app.baseframework.util.PreferencesUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * The template's persistent account store: the logged-in account, the bound company list and the current company.
 * Each value is kept in preferences as its class name and Gson JSON, so it survives a restart.
 */
public class UserManager {

    private static final String KEY_ACCOUNT = "USER_MANAGER_ACCOUNT";
    private static final String KEY_COMPANY_LIST = "USER_MANAGER_COMPANY_LIST";
    private static final String KEY_CURRENT_COMPANY = "USER_MANAGER_CURRENT_COMPANY";

    private static final UserManager instance = new UserManager();

    private final Gson gson = new Gson();

    private UserManager() {
    }

    public static UserManager getInstance() {
        return instance;
    }

    public void setLogin(Object account) {
        putObject(KEY_ACCOUNT, account);
    }

    public Object getAccountInfo() {
        return getObject(KEY_ACCOUNT);
    }

    public boolean isLoginStatus() {
        // True whenever the stored account decodes; a value that no longer parses counts as logged
        // out.
        return getAccountInfo() != null;
    }

    /**
     * Clears the account, the company list and the current company.
     */
    public void setLogout() {
        putObject(KEY_ACCOUNT, null);
        setCompanyList(null);
        setCurrentCompany(null);
    }

    public void setCompanyList(List list) {
        if (list == null || list.isEmpty()) {
            // A null list is stored as "" and reads back as null. An empty list is stored as "[]",
            // which has no line break, so it reads back as an empty list.
            PreferencesUtil.putString(KEY_COMPANY_LIST, list == null ? "" : "[]");
            return;
        }
        // The class name comes from the first element, so every element is read back as that
        // class.
        PreferencesUtil.putString(KEY_COMPANY_LIST, list.get(0).getClass().getName() + "\n" + gson.toJson(list));
    }

    public List getCompanyList() {
        String value = PreferencesUtil.getString(KEY_COMPANY_LIST, "");
        if (value == null || value.isEmpty()) {
            return null;
        }
        List<Object> list = new ArrayList<>();
        int split = value.indexOf('\n');
        if (split < 0) {
            return list;
        }
        try {
            // The stored class must still load. Any failure to load it or to parse the JSON makes
            // the whole result null.
            Class<?> cls = Class.forName(value.substring(0, split));
            JsonArray array = JsonParser.parseString(value.substring(split + 1)).getAsJsonArray();
            for (JsonElement element : array) {
                list.add(gson.fromJson(element, cls));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return list;
    }

    public void setCurrentCompany(Object company) {
        putObject(KEY_CURRENT_COMPANY, company);
    }

    public Object getCurrentCompany() {
        return getObject(KEY_CURRENT_COMPANY);
    }

    private void putObject(String key, Object value) {
        // For example, an account of a class named Account is stored as that class's full name, a
        // line break and its JSON. Null becomes "", which getObject reads as absent.
        PreferencesUtil.putString(key, value == null ? "" : value.getClass().getName() + "\n" + gson.toJson(value));
    }

    private Object getObject(String key) {
        String value = PreferencesUtil.getString(key, "");
        if (value == null || value.isEmpty()) {
            return null;
        }
        int split = value.indexOf('\n');
        try {
            // Class name and JSON are split at the first line break. A failure to load the class
            // or to parse the JSON yields null.
            return gson.fromJson(value.substring(split + 1), Class.forName(value.substring(0, split)));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
