package stub.backend.handler;

import static stub.backend.Accounts.empty;
import static stub.backend.Accounts.str;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.UUID;

import stub.backend.Accounts;
import stub.backend.AppBackend;
import stub.backend.BackendHandler;

/**
 * Stand-in for the backend's checks around a login ("/check/<action>", see NetMethods): the SMS code of a risky
 * login's phone check, answered with a uuid (loginCertSms); whether a number may take a real-name binding
 * (certMobile); saving a real-name record after its SMS code (saveCert); binding a company that authorized the
 * user (bindAuthorized). All from the backend's data.
 */
public class CheckHandler implements BackendHandler {

    private final SecureRandom random = new SecureRandom();

    @Override
    public String handle(String action, JsonObject body, AppBackend backend) {
        switch (action) {
            case "loginCertSms": {
                JsonObject account = backend.find("accounts", "sjhm", str(body, "sjhm"));
                if (account == null) {
                    return Accounts.reply(false, "该手机号未注册").toString();
                }
                backend.recordSmsCode(str(account, "sjhm"), String.format("%06d", random.nextInt(1000000)));
                JsonObject reply = Accounts.reply(true, "");
                reply.addProperty("uuid", UUID.randomUUID().toString());
                return reply.toString();
            }
            case "certMobile": {
                String mobile = str(body, "sjhm");
                if (empty(mobile) || !mobile.matches("1\\d{10}")) {
                    return Accounts.reply(false, "手机号码格式不正确").toString();
                }
                int bound = 0;
                for (JsonElement element : backend.array("realNames")) {
                    if (mobile.equals(str(element.getAsJsonObject(), "sjhm"))) {
                        bound++;
                    }
                }
                return bound > 1 ? Accounts.reply(false, "该手机号码已被多条实名信息绑定").toString()
                        : Accounts.reply(true, "").toString();
            }
            case "saveCert":
                return saveCert(body, backend);
            case "bindAuthorized": {
                // binds the company that authorized the user (see the "authorizations" data)
                String yhid = str(body, "yhid");
                JsonObject company = backend.find("companies", "shxydm", str(body, "shxydm"));
                boolean authorized = false;
                for (JsonElement element : backend.array("authorizations")) {
                    JsonObject authorization = element.getAsJsonObject();
                    authorized |= String.valueOf(yhid).equals(str(authorization, "yhid"))
                            && String.valueOf(str(body, "shxydm")).equals(str(authorization, "shxydm"));
                }
                if (company == null || !authorized) {
                    return Accounts.reply(false, "该企业未授权给您").toString();
                }
                for (JsonElement element : backend.array("bindings")) {
                    JsonObject binding = element.getAsJsonObject();
                    if (yhid.equals(str(binding, "yhid")) && str(company, "qybdid").equals(str(binding, "qybdid"))) {
                        return Accounts.reply(true, "").toString();
                    }
                }
                JsonObject binding = new JsonObject();
                binding.addProperty("yhid", yhid);
                binding.addProperty("qybdid", str(company, "qybdid"));
                backend.array("bindings").add(binding);
                return Accounts.reply(true, "").toString();
            }
            default:
                return null;
        }
    }

    /**
     * A real-name record for the user, kept once the SMS code sent to its number matches: the record named by its
     * smxxid (one collected at a tax-hall counter, or the user's own when it is updated), else the user's record,
     * else a new one; it takes what the user confirmed, and the user's account takes its identity.
     */
    private String saveCert(JsonObject body, AppBackend backend) {
        String mobile = str(body, "sjhm");
        if (!backend.consumeSmsCode(mobile, str(body, "yzm"))) {
            return Accounts.reply(false, "短信验证码错误").toString();
        }
        if (empty(str(body, "xm")) || empty(str(body, "zjhm"))) {
            return Accounts.reply(false, "实名信息不完整").toString();
        }
        String yhid = str(body, "yhid");
        JsonObject record = !empty(str(body, "smxxid")) ? backend.find("realNames", "smxxid", str(body, "smxxid"))
                : empty(yhid) ? null : backend.find("realNames", "yhid", yhid);
        if (record == null) {
            record = new JsonObject();
            record.addProperty("smxxid", "SM" + UUID.randomUUID().toString().substring(0, 8));
            backend.array("realNames").add(record);
        }
        record.remove("needUpdate");
        for (String field : new String[]{"yhid", "xm", "zjhm", "zjlx", "sjhm", "zjyxqz", "csrq", "xb", "gjdq", "yhkh"}) {
            if (!empty(str(body, field))) {
                record.addProperty(field, str(body, field));
            }
        }
        JsonObject account = empty(yhid) ? null : backend.find("accounts", "yhid", yhid);
        if (account != null) {
            account.addProperty("xm", str(record, "xm"));
            account.addProperty("zjhm", str(record, "zjhm"));
            account.addProperty("zjlxDm", str(record, "zjlx"));
            account.addProperty("smxxid", str(record, "smxxid"));
        }
        JsonObject reply = Accounts.reply(true, "");
        reply.addProperty("smxxid", str(record, "smxxid"));
        return reply.toString();
    }
}
