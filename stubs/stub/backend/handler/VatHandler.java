package stub.backend.handler;

import static stub.backend.Accounts.str;

import com.google.gson.JsonObject;

import stub.backend.Accounts;
import stub.backend.AppBackend;
import stub.backend.BackendHandler;

/**
 * Stand-in for the backend's VAT area (body {"tcg"}): "info" tells whether the session's selected company has
 * declared this period's VAT (sbbz "N" for a company the seed marks vatPending); "declare" gives the declaration's
 * entries (seed vatDeclareOperations: teaching video, declaration page).
 */
public class VatHandler implements BackendHandler {

    @Override
    public String handle(String action, JsonObject body, AppBackend backend) {
        JsonObject session = backend.getSessions().get(String.valueOf(str(body, "tcg")));
        if (session == null) {
            return Accounts.reply(false, "登录已失效，请重新登录").toString();
        }
        JsonObject company = backend.find("companies", "qybdid", str(session, "qybdid"));
        JsonObject reply = Accounts.reply(true, "");
        switch (action) {
            case "info":
                reply.addProperty("sbbz", company != null && company.has("vatPending")
                        && company.get("vatPending").getAsBoolean() ? "N" : "Y");
                return reply.toString();
            case "declare":
                reply.add("dataList", backend.array("vatDeclareOperations").deepCopy());
                return reply.toString();
            default:
                return null;
        }
    }
}
