package stub.backend.handler;

import static stub.backend.Accounts.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stub.backend.Accounts;
import stub.backend.AppBackend;
import stub.backend.BackendHandler;

/**
 * Stand-in for the backend's message area: "list" gives the session user's messages (body {"tcg"}); "resend" queues
 * the user's unread messages for the push alias (counted on the account as "resent").
 */
public class MessageHandler implements BackendHandler {

    @Override
    public String handle(String action, JsonObject body, AppBackend backend) {
        if ("list".equals(action)) {
            JsonObject session = backend.getSessions().get(String.valueOf(str(body, "tcg")));
            if (session == null) {
                return Accounts.reply(false, "登录已失效，请重新登录").toString();
            }
            JsonArray list = new JsonArray();
            for (JsonElement element : backend.array("messages")) {
                if (str(session, "yhid").equals(str(element.getAsJsonObject(), "yhid"))) {
                    list.add(element.deepCopy());
                }
            }
            JsonObject reply = Accounts.reply(true, "");
            reply.add("body", list);
            return reply.toString();
        }
        if (!"resend".equals(action)) {
            return null;
        }
        JsonObject account = backend.find("accounts", "yhm", str(body, "yhm"));
        if (account == null) {
            return Accounts.reply(false, "账号不存在").toString();
        }
        int resent = account.has("resent") ? account.get("resent").getAsInt() : 0;
        account.addProperty("resent", resent + 1);
        return Accounts.reply(true, "").toString();
    }
}
