package stub.backend.handler;

import static stub.backend.Accounts.empty;
import static stub.backend.Accounts.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import cn.obdavio.stub.WiiAuthApiStubServer;
import stub.backend.Accounts;
import stub.backend.AppBackend;
import stub.backend.BackendHandler;

/**
 * Stand-in for the backend's real-name area: the user a certificate number is bound to, the real-name record
 * of a certificate, bank-card checks (an order for a card number with a valid check digit), CTID check orders (a
 * cert token per order, issued by the identity platform's stand-in WiiAuthApiStubServer; the result is confirmed,
 * once, for a token of an order whose check the platform passed),
 * the photo of a certified person's document (kept with the record, "zjzp") and the report of a certification.
 */
public class CertHandler implements BackendHandler {

    /** CTID tokens issued: token -> the person's certificate number */
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();

    @Override
    public String handle(String action, JsonObject body, AppBackend backend) {
        switch (action) {
            case "userByCardNum": {
                JsonObject account = empty(str(body, "zjhm")) ? null
                        : backend.find("accounts", "zjhm", str(body, "zjhm").toUpperCase());
                JsonArray list = new JsonArray();
                if (account != null) {
                    JsonObject user = new JsonObject();
                    user.addProperty("yhid", str(account, "yhid"));
                    user.addProperty("yhm", str(account, "yhm"));
                    list.add(user);
                }
                return withBody(list).toString();
            }
            case "check": {
                JsonArray list = new JsonArray();
                for (JsonElement element : backend.array("realNames")) {
                    JsonObject record = element.getAsJsonObject();
                    if (String.valueOf(str(body, "zjhm")).equalsIgnoreCase(str(record, "zjhm"))
                            && String.valueOf(str(body, "zjlx_dm")).equals(str(record, "zjlx"))) {
                        list.add(record.deepCopy());
                    }
                }
                return withBody(list).toString();
            }
            case "ctidInfo": {
                if (empty(str(body, "xm")) || empty(str(body, "zjhm")) || empty(str(body, "zjlx"))) {
                    return Accounts.reply(false, "认证信息不完整").toString();
                }
                String token = WiiAuthApiStubServer.issueCertToken(66);
                TOKENS.put(token, str(body, "zjhm"));
                JsonObject order = new JsonObject();
                order.addProperty("certToken", token);
                order.addProperty("certTokenSignature", Integer.toHexString(token.hashCode()));
                order.addProperty("mode", "66");
                JsonArray list = new JsonArray();
                list.add(order);
                return withBody(list).toString();
            }
            case "ctidResult": {
                String token = String.valueOf(str(body, "certToken"));
                if (!WiiAuthApiStubServer.checkPassed(token) || TOKENS.remove(token) == null) {
                    return Accounts.reply(false, "认证结果不存在").toString();
                }
                JsonArray list = new JsonArray();
                list.add(new JsonObject());
                return withBody(list).toString();
            }
            case "card": {
                String card = String.valueOf(str(body, "yhkh"));
                if (empty(str(body, "xm")) || empty(str(body, "zjhm")) || !card.matches("\\d{16,19}") || !luhn(card)) {
                    return Accounts.reply(false, "银行卡信息校验不通过").toString();
                }
                JsonObject order = new JsonObject();
                order.addProperty("orderId", UUID.randomUUID().toString().replace("-", ""));
                JsonArray list = new JsonArray();
                list.add(order);
                return withBody(list).toString();
            }
            case "image": {
                // the photo of a certified person's document is kept with the real-name record
                JsonObject record = null;
                for (JsonElement element : backend.array("realNames")) {
                    JsonObject candidate = element.getAsJsonObject();
                    if (String.valueOf(str(body, "zjhm")).equalsIgnoreCase(str(candidate, "zjhm"))
                            && String.valueOf(str(body, "zjlx")).equals(str(candidate, "zjlx"))) {
                        record = candidate;
                    }
                }
                if (record == null || empty(str(body, "image"))) {
                    return Accounts.reply(false, record == null ? "未查询到实名信息" : "请选择证件照片").toString();
                }
                record.addProperty("zjzp", str(body, "image"));
                return Accounts.reply(true, "").toString();
            }
            case "report":
                return Accounts.reply(backend.getSessions().containsKey(String.valueOf(str(body, "tgc"))), "").toString();
            default:
                return null;
        }
    }

    /** the check digit of a bank card number */
    private static boolean luhn(String card) {
        int sum = 0;
        for (int i = 0; i < card.length(); i++) {
            int digit = card.charAt(card.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    private static JsonObject withBody(JsonArray list) {
        JsonObject reply = Accounts.reply(true, "");
        reply.add("body", list);
        return reply;
    }
}
