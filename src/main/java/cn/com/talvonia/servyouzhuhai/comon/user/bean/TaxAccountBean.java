/*
 * Stores the token with the role as a JSON string and its type code. getRole parses that JSON
 * again with a new Gson on every call, picking the class by roleType, so getUsername parses it
 * too. setRoleInfo replaces the JSON, and the type stays as given to the constructor.
 */
package cn.com.talvonia.servyouzhuhai.comon.user.bean;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * The stored account: login token (tgc), the role as JSON and its type (1 company, 2 person).
 */
public class TaxAccountBean implements Serializable {
    private String token;
    private String roleInfo;
    private int roleType;

    public TaxAccountBean(String token, String roleInfo, int roleType) {
        this.token = token;
        this.roleInfo = roleInfo;
        this.roleType = roleType;
    }

    public String getToken() {
        return token;
    }

    public void setRoleInfo(String roleInfo) {
        this.roleInfo = roleInfo;
    }

    /**
     * Rebuilds the role from its JSON by type, or null when there is none.
     */
    public IRole getRole() {
        if (roleInfo == null || roleInfo.isEmpty()) {
            return null;
        }
        // roleType 1 picks NRSRole; every other value, 0 and 2 included, picks PersonRole.
        // Malformed JSON makes Gson throw JsonSyntaxException.
        return new Gson().fromJson(roleInfo, roleType == 1 ? NRSRole.class : PersonRole.class);
    }

    public String getUsername() {
        IRole role = getRole();
        return role == null ? null : role.getUsername();
    }
}
