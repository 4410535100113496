package cn.com.talvonia.servyouzhuhai.comon.tools;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import cn.com.talvonia.servyouzhuhai.comon.user.UserInfoManager;

import com.app.baseframework.util.JsonUtil;
import com.app.baseframework.util.StringUtil;

/**
 * Web-page addresses of a logged-in user: the login ticket (lt) that the tax-bureau pages take, and joining a
 * parameter onto an address.
 */
public class UrlUtil {

    /**
     * The login ticket of a session: its token (tgc), the user id and user name, as URL-safe Base64 of their JSON.
     */
    public static String getRuleLt(String tcg, String yhid, String yhm) {
        Map<String, String> ticket = new LinkedHashMap<>();
        ticket.put("tgc", tcg);
        ticket.put("yhid", yhid);
        ticket.put("yhm", yhm);
        return Base64.encodeToString(JsonUtil.getJsonStringByGson(ticket).getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /**
     * The login ticket of the logged-in user; throws IllegalStateException when nobody is logged in.
     */
    public static String getRuleLt() {
        UserInfoManager manager = UserInfoManager.getInstance();
        if (!manager.onGetLoginStatus() || StringUtil.isEmpty(manager.onGetTCG())) {
            throw new IllegalStateException("not logged in");
        }
        return getRuleLt(manager.onGetTCG(), manager.getUserID(), manager.getUsername());
    }

    /**
     * The address with the parameter text (e.g. "&lt=...") appended to its query, before any "#" fragment.
     */
    public static String urlMosaic(String url, String param) {
        int hash = url.indexOf('#');
        return hash < 0 ? url + param : url.substring(0, hash) + param + url.substring(hash);
    }
}
