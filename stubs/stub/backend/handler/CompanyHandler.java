package stub.backend.handler;

import static stub.backend.Accounts.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cn.com.talvonia.servyouzhuhai.comon.net.security.DefaultAES;

import stub.backend.Accounts;
import stub.backend.AppBackend;
import stub.backend.BackendHandler;

/**
 * Stand-in for the backend's company area: bound company list, selecting and unbinding a company, whether the
 * selected company's registration data awaits confirmation, the selected company's e-tax document notice, the
 * user's authorisations.
 */
public class CompanyHandler implements BackendHandler {

    @Override
    public String handle(String action, JsonObject body, AppBackend backend) {
        switch (action) {
            case "list": {
                JsonObject reply = Accounts.reply(true, "");
                reply.add("body", Accounts.companies(backend, str(body, "yhid")));
                return reply.toString();
            }
            case "select": {
                JsonObject session = backend.getSessions().get(String.valueOf(str(body, "tcg")));
                if (session == null) {
                    return Accounts.reply(false, "登录已失效，请重新登录").toString();
                }
                for (JsonElement company : Accounts.companies(backend, str(session, "yhid"))) {
                    if (company.getAsJsonObject().get("qybdid").getAsString().equals(str(body, "qybdid"))) {
                        session.addProperty("qybdid", str(body, "qybdid"));
                        return Accounts.reply(true, "").toString();
                    }
                }
                return Accounts.reply(false, "未绑定该企业").toString();
            }
            case "confirmTaxpayer": {
                JsonObject session = backend.getSessions().get(String.valueOf(str(body, "tcg")));
                if (session == null) {
                    return Accounts.reply(false, "登录已失效，请重新登录").toString();
                }
                JsonObject company = backend.find("companies", "qybdid", str(session, "qybdid"));
                JsonObject reply = Accounts.reply(true, "");
                reply.addProperty("needConfirm", company != null && company.has("needConfirm")
                        && company.get("needConfirm").getAsBoolean() ? "Y" : "N");
                return reply.toString();
            }
            case "eTaxDoc": {
                // lt is the app's login ticket (UrlUtil.getRuleLt): AES hex of {"tgc", "yhid", "yhm", "t"}
                JsonObject ticket = JsonParser.parseString(String.valueOf(
                        new DefaultAES().decryptHex(String.valueOf(str(body, "lt")), ""))).getAsJsonObject();
                JsonObject session = backend.getSessions().get(String.valueOf(str(ticket, "tgc")));
                if (session == null) {
                    return Accounts.reply(false, "登录已失效，请重新登录").toString();
                }
                JsonObject company = backend.find("companies", "qybdid", str(session, "qybdid"));
                JsonArray list = new JsonArray();
                if (company != null && company.has("eTaxDoc")) {
                    list.add(company.get("eTaxDoc").deepCopy());
                }
                JsonObject reply = Accounts.reply(true, "");
                reply.add("body", list);
                return reply.toString();
            }
            case "delete": {
                JsonArray bindings = backend.array("bindings");
                for (int i = 0; i < bindings.size(); i++) {
                    JsonObject binding = bindings.get(i).getAsJsonObject();
                    if (String.valueOf(str(body, "qybdid")).equals(str(binding, "qybdid"))
                            && (str(body, "yhid") == null || str(body, "yhid").equals(str(binding, "yhid")))) {
                        bindings.remove(i);
                        return Accounts.reply(true, "").toString();
                    }
                }
                return Accounts.reply(false, "未找到该绑定关系").toString();
            }
            case "authorize": {
                JsonArray list = new JsonArray();
                for (JsonElement element : backend.array("authorizations")) {
                    if (String.valueOf(str(body, "yhid")).equals(str(element.getAsJsonObject(), "yhid"))) {
                        list.add(element.deepCopy());
                    }
                }
                JsonObject reply = Accounts.reply(true, "");
                reply.add("body", list);
                return reply.toString();
            }
            default:
                return null;
        }
    }
}
