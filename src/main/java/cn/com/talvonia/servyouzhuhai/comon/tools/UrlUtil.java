/*
 * getRuleLt puts the user's values and a millisecond timestamp into an insertion-ordered map,
 * serialises it with Gson and encrypts it to hex with DefaultAES. The other two methods are plain
 * string helpers for URLs.
 */
package cn.com.talvonia.servyouzhuhai.comon.tools;

import cn.com.talvonia.servyouzhuhai.comon.net.security.DefaultAES;
import cn.com.talvonia.servyouzhuhai.comon.user.UserInfoManager;

import com.app.baseframework.util.JsonUtil;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the "lt" login ticket that the tax-bureau web pages take, and joins URLs.
 */
public class UrlUtil {

    /**
     * The ticket of the logged-in user: {tgc, yhid, yhm} as JSON, AES-encrypted to hex.
     */
    public static String getRuleLt() {
        UserInfoManager uim = UserInfoManager.getInstance();
        return getRuleLt(uim.onGetTCG(), uim.getUserID(), uim.getUsername());
    }

    public static String getRuleLt(String tgc, String yhid, String yhm) {
        // LinkedHashMap keeps the JSON key order tgc, yhid, yhm, t on every call.
        Map<String, String> ticket = new LinkedHashMap<>();
        ticket.put("tgc", tgc);
        ticket.put("yhid", yhid);
        ticket.put("yhm", yhm);
        // The timestamp makes every ticket different, even for the same user.
        ticket.put("t", String.valueOf(System.currentTimeMillis()));
        return new DefaultAES().encryptHex(JsonUtil.getJsonStringByGson(ticket), "");
    }

    /**
     * Appends param (which carries its own "?" or "&") to url.
     */
    public static String urlMosaic(String url, String param) {
        // Plain concatenation with no separator added or checked: "a?x=1" + "&y=2" gives
        // "a?x=1&y=2".
        return url + param;
    }

    /**
     * The scheme and host part of a URL, e.g. "https://a.b/c?d" gives "https://a.b".
     */
    public static String getUrlAdress(String url) {
        // URI.create throws IllegalArgumentException for text that is not a valid URI, such as one
        // with inner spaces.
        URI uri = URI.create(url.trim());
        if (uri.getScheme() == null || uri.getHost() == null) {
            // A relative URL, or one without a scheme, comes back unchanged and untrimmed.
            return url;
        }
        return uri.getScheme() + "://" + uri.getHost() + (uri.getPort() > 0 ? ":" + uri.getPort() : "");
    }
}
