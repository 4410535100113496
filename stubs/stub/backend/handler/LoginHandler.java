package stub.backend.handler;

import static stub.backend.Accounts.empty;
import static stub.backend.Accounts.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stub.backend.Accounts;
import stub.backend.AppBackend;
import stub.backend.BackendHandler;

/**
 * Stand-in for the backend's login area: pre-login, check allow, check login risk, login, change to company or
 * person, logout. Pre-login and login replies are encrypted like the real service's.
 */
public class LoginHandler implements BackendHandler {

    @Override
    public String handle(String action, JsonObject body, AppBackend backend) {
        switch (action) {
            case "preLogin":
                return preLogin(body, backend);
            case "checkAllow": {
                JsonObject account = backend.find("accounts", "yhm", str(body, "username"));
                JsonObject reply = new JsonObject();
                boolean allow = account != null && (!account.has("allowLogin") || account.get("allowLogin").getAsBoolean());
                reply.addProperty("allow", allow ? "Y" : "N");
                reply.addProperty("msg", allow ? "" : "该账号不允许在本应用登录");
                reply.addProperty("url", allow ? "" : backend.getDomain() + "/bsfwtweb");
                return reply.toString();
            }
            case "checkLoginRisk": {
                JsonObject account = backend.find("accounts", "yhm", str(body, "yhm"));
                if (account == null) {
                    return Accounts.reply(false, "账号不存在").toString();
                }
                JsonObject reply = Accounts.reply(true, "");
                reply.addProperty("needSms", account.has("needSmsCheck") && account.get("needSmsCheck").getAsBoolean());
                return reply.toString();
            }
            case "login":
                return login(body, backend);
            case "changeCompany": {
                JsonObject session = backend.getSessions().get(String.valueOf(str(body, "tcg")));
                if (session == null) {
                    return AppBackend.encrypt(failure("登录已失效，请重新登录"));
                }
                String qybdid = str(body, "qybdid");
                boolean bound = false;
                for (JsonElement company : Accounts.companies(backend, str(session, "yhid"))) {
                    bound |= company.getAsJsonObject().get("qybdid").getAsString().equals(qybdid);
                }
                if (!bound) {
                    return AppBackend.encrypt(failure("未绑定该企业"));
                }
                session.addProperty("qybdid", qybdid);
                return AppBackend.encrypt(loginReply(backend, backend.find("accounts", "yhid", str(session, "yhid")), str(body, "tcg")));
            }
            case "changePerson": {
                JsonObject session = backend.getSessions().get(String.valueOf(str(body, "tcg")));
                if (session == null) {
                    return AppBackend.encrypt(failure("登录已失效，请重新登录"));
                }
                session.remove("qybdid");
                return AppBackend.encrypt(loginReply(backend, backend.find("accounts", "yhid", str(session, "yhid")), str(body, "tcg")));
            }
            case "logout":
                backend.getSessions().remove(String.valueOf(str(body, "tcg")));
                return Accounts.reply(true, "").toString();
            default:
                return null;
        }
    }

    /**
     * The account a login request names: by user name (type 0), mobile (type 4), document type and number (type 5),
     * or a company's credit code with its user name.
     */
    static JsonObject findAccount(AppBackend backend, String type, JsonObject request) {
        switch (type) {
            case "4":
                return backend.find("accounts", "sjhm", str(request, "sjhm"));
            case "5": {
                JsonObject account = backend.find("accounts", "zjhm", str(request, "zjhm"));
                return account != null && String.valueOf(str(request, "zjlxDm")).equals(str(account, "zjlxDm")) ? account : null;
            }
            default:
                return backend.find("accounts", "yhm", str(request, "username"));
        }
    }

    private String preLogin(JsonObject body, AppBackend backend) {
        JsonObject request = body.getAsJsonArray("body").get(0).getAsJsonObject();
        String uuid = String.valueOf(str(request, "uuid"));
        String type = uuid.contains("_") ? uuid.substring(0, uuid.indexOf('_')) : uuid;
        JsonObject account = findAccount(backend, type, request);
        JsonObject result = new JsonObject();
        if (account == null) {
            result.addProperty("loginResCode", "1");
            result.addProperty("loginResMsg", "账号不存在");
        } else if (!empty(str(request, "password")) && !str(request, "password").equals(str(account, "password"))) {
            result.addProperty("loginResCode", "2");
            result.addProperty("loginResMsg", "用户名或密码错误");
        } else if (empty(str(request, "password")) && !(!empty(str(request, "zjhm"))
                // a phone login by SMS code gives the last characters of the holder's document number
                && String.valueOf(str(account, "zjhm")).endsWith(str(request, "zjhm")))) {
            result.addProperty("loginResCode", "3");
            result.addProperty("loginResMsg", "身份信息与账号不符");
        } else {
            result.addProperty("loginResCode", "0");
            result.addProperty("loginResMsg", "");
            JsonObject yhYhxx = new JsonObject();
            yhYhxx.addProperty("yhm", str(account, "yhm"));
            yhYhxx.addProperty("xm", str(account, "xm"));
            yhYhxx.addProperty("zjhm", str(account, "zjhm"));
            yhYhxx.addProperty("sjh", str(account, "sjhm"));
            yhYhxx.addProperty("zjlxDm", str(account, "zjlxDm"));
            result.add("yhYhxx", yhYhxx);
            JsonObject realName = Accounts.realName(backend, account);
            if (realName != null) {
                JsonObject yhSmzcj = new JsonObject();
                for (String field : new String[]{"xm", "zjhm", "sjhm", "zjlx", "zjyxqz", "csrq", "xb"}) {
                    yhSmzcj.addProperty(field, str(realName, field));
                }
                result.add("yhSmzcj", yhSmzcj);
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("rtnCode", "0");
        reply.addProperty("message", "");
        JsonArray list = new JsonArray();
        list.add(result);
        reply.add("body", list);
        return AppBackend.encrypt(reply.toString());
    }

    /**
     * Final login: the password, or the SMS code sent to the account's mobile (sjyzm), must match.
     */
    private String login(JsonObject body, AppBackend backend) {
        String type = String.valueOf(str(body, "loginType"));
        if ("6".equals(type)) {
            type = empty(str(body, "username")) ? "4" : "0";
        }
        JsonObject account = findAccount(backend, type, body);
        if (account == null) {
            return AppBackend.encrypt(failure("账号不存在"));
        }
        String sjyzm = str(body, "sjyzm");
        boolean passed = !empty(sjyzm)
                ? backend.consumeSmsCode(str(account, "sjhm"), sjyzm)
                : String.valueOf(str(account, "password")).equals(str(body, "password"));
        if (!passed) {
            return AppBackend.encrypt(failure(empty(sjyzm) ? "用户名或密码错误" : "短信验证码错误"));
        }
        String tgc = backend.openSession(str(account, "yhid"));
        return AppBackend.encrypt(loginReply(backend, account, tgc));
    }

    static String failure(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("rtnCode", "1");
        reply.addProperty("message", message);
        reply.add("body", new JsonArray());
        return reply.toString();
    }

    /**
     * {rtnCode "0", body:[{yhxx, smzxx, nsrs, tcg}]}
     */
    static String loginReply(AppBackend backend, JsonObject account, String tgc) {
        JsonObject info = new JsonObject();
        info.add("yhxx", Accounts.userInfo(account));
        JsonObject realName = Accounts.realName(backend, account);
        if (realName != null) {
            JsonObject smzxx = new JsonObject();
            for (String field : new String[]{"xm", "zjhm", "zjlx", "xb", "csrq", "sjhm", "zjyxqz"}) {
                smzxx.addProperty(field, str(realName, field));
            }
            info.add("smzxx", smzxx);
        }
        info.add("nsrs", Accounts.companies(backend, str(account, "yhid")));
        info.addProperty("tcg", tgc);
        JsonObject reply = new JsonObject();
        reply.addProperty("rtnCode", "0");
        reply.addProperty("message", "");
        JsonArray list = new JsonArray();
        list.add(info);
        reply.add("body", list);
        return reply.toString();
    }
}
