package stub.backend.handler;

import static stub.backend.Accounts.str;

import cn.com.talvonia.servyouzhuhai.comon.net.security.DefaultAES;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import stub.backend.Accounts;
import stub.backend.AppBackend;
import stub.backend.BackendHandler;

/**
 * Stand-in for the backend's count area (badges of the tax and my tabs): "message" counts the session user's
 * unread messages and feedback replies (body {"tcg"}); "authorize" reads the login ticket lt (the app's
 * DefaultAES hex of {"tgc","yhid","yhm","t"}) and counts the user's pending authorisations (sqzt "1") and, of
 * those, the companies not yet bound to the user, with the user's tax office (zgswjgDm).
 */
public class CountHandler implements BackendHandler {

    @Override
    public String handle(String action, JsonObject body, AppBackend backend) {
        switch (action) {
            case "message": {
                JsonObject session = backend.getSessions().get(String.valueOf(str(body, "tcg")));
                String yhid = session == null ? null : str(session, "yhid");
                JsonObject reply = new JsonObject();
                reply.addProperty("messageCount", count(backend, "messages", yhid));
                reply.addProperty("feedbackCount", count(backend, "feedbacks", yhid));
                return reply.toString();
            }
            case "authorize": {
                String yhid = null;
                try {
                    JsonObject ticket = JsonParser.parseString(new DefaultAES().decryptHex(str(body, "lt"), "")).getAsJsonObject();
                    if (backend.getSessions().containsKey(String.valueOf(str(ticket, "tgc")))) {
                        yhid = str(ticket, "yhid");
                    }
                } catch (RuntimeException e) {
                    // an unreadable ticket counts nothing
                }
                int size = 0;
                int qybdSize = 0;
                for (JsonElement element : backend.array("authorizations")) {
                    JsonObject authorization = element.getAsJsonObject();
                    if (yhid != null && yhid.equals(str(authorization, "yhid")) && "1".equals(str(authorization, "sqzt"))) {
                        size++;
                        if (!bound(backend, yhid, str(authorization, "shxydm"))) {
                            qybdSize++;
                        }
                    }
                }
                JsonObject reply = new JsonObject();
                reply.addProperty("size", String.valueOf(size));
                reply.addProperty("qybdSize", String.valueOf(qybdSize));
                reply.addProperty("zgswjgDm", Accounts.str(backend.find("accounts", "yhid", yhid), "zgswjgDm"));
                return reply.toString();
            }
            default:
                return null;
        }
    }

    private static int count(AppBackend backend, String arrayName, String yhid) {
        int count = 0;
        for (JsonElement element : backend.array(arrayName)) {
            JsonObject item = element.getAsJsonObject();
            if (yhid != null && yhid.equals(str(item, "yhid")) && !(item.has("read") && item.get("read").getAsBoolean())) {
                count++;
            }
        }
        return count;
    }

    private static boolean bound(AppBackend backend, String yhid, String shxydm) {
        JsonObject company = backend.find("companies", "shxydm", shxydm);
        if (company == null) {
            return false;
        }
        for (JsonElement element : backend.array("bindings")) {
            JsonObject binding = element.getAsJsonObject();
            if (yhid.equals(str(binding, "yhid")) && String.valueOf(str(company, "qybdid")).equals(str(binding, "qybdid"))) {
                return true;
            }
        }
        return false;
    }
}
