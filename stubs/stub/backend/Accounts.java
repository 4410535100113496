package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cn.com.talvonia.servyouzhuhai.comon.net.security.DefaultAES;

/**
 * Stand-in backend helpers: the reply blocks built from an account (user, real-name record, bound companies).
 */
public class Accounts {

    public static String str(JsonObject object, String field) {
        return object != null && object.has(field) && !object.get(field).isJsonNull() ? object.get(field).getAsString() : null;
    }

    public static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * The user block (PersonRole): sjly "1" for a company account (the seed's sjly), "2" for a person's, whichever
     * login form was used.
     */
    public static JsonObject userInfo(JsonObject account) {
        JsonObject yhxx = new JsonObject();
        for (String field : new String[]{"yhid", "yhm", "xm", "zjhm", "zjlxDm", "sjhm", "smxxid"}) {
            yhxx.addProperty(field, str(account, field));
        }
        yhxx.addProperty("sjly", "1".equals(str(account, "sjly")) ? "1" : "2");
        return yhxx;
    }

    /**
     * The real-name record of the account, or null.
     */
    public static JsonObject realName(AppBackend backend, JsonObject account) {
        return backend.find("realNames", "yhid", str(account, "yhid"));
    }

    /**
     * The companies bound to the user.
     */
    public static JsonArray companies(AppBackend backend, String yhid) {
        JsonArray list = new JsonArray();
        for (JsonElement element : backend.array("bindings")) {
            JsonObject binding = element.getAsJsonObject();
            if (yhid != null && yhid.equals(str(binding, "yhid"))) {
                JsonObject company = backend.find("companies", "qybdid", str(binding, "qybdid"));
                if (company != null) {
                    list.add(company.deepCopy());
                }
            }
        }
        return list;
    }

    /**
     * The session a login ticket lt names (the app's UrlUtil.getRuleLt: DefaultAES hex of {"tgc","yhid","yhm","t"}),
     * or null for an unreadable ticket or a closed session.
     */
    public static JsonObject sessionOfTicket(AppBackend backend, String lt) {
        try {
            JsonObject ticket = JsonParser.parseString(new DefaultAES().decryptHex(lt, "")).getAsJsonObject();
            return backend.getSessions().get(String.valueOf(str(ticket, "tgc")));
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static JsonObject reply(boolean success, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", success);
        reply.addProperty("message", message == null ? "" : message);
        return reply;
    }
}
