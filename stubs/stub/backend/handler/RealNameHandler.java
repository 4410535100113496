package stub.backend.handler;

import static stub.backend.Accounts.str;

import com.google.gson.JsonObject;

import stub.backend.Accounts;
import stub.backend.AppBackend;
import stub.backend.BackendHandler;

/**
 * Stand-in for the backend's real-name area: "confirm" (body {"tcg"}) tells whether the session user has a
 * real-name record (isSmyh "Y"/"N") and, if so, its name (xm) and certificate number (zjhm).
 */
public class RealNameHandler implements BackendHandler {

    @Override
    public String handle(String action, JsonObject body, AppBackend backend) {
        if (!"confirm".equals(action)) {
            return null;
        }
        JsonObject session = backend.getSessions().get(String.valueOf(str(body, "tcg")));
        if (session == null) {
            return Accounts.reply(false, "登录已失效，请重新登录").toString();
        }
        JsonObject realName = Accounts.realName(backend, backend.find("accounts", "yhid", str(session, "yhid")));
        JsonObject reply = Accounts.reply(true, "");
        reply.addProperty("isSmyh", realName == null ? "N" : "Y");
        if (realName != null) {
            reply.addProperty("xm", str(realName, "xm"));
            reply.addProperty("zjhm", str(realName, "zjhm"));
        }
        return reply.toString();
    }
}
