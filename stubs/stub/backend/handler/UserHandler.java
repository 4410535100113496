package stub.backend.handler;

import static stub.backend.Accounts.empty;
import static stub.backend.Accounts.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import cn.com.talvonia.servyouzhuhai.comon.tools.DateCompareUtil;

import stub.backend.Accounts;
import stub.backend.AppBackend;
import stub.backend.BackendHandler;

/**
 * Stand-in for the backend's user area: person info of a session (with its contact address and mailbox), real-name update flag and document validity,
 * device id, real-name records, the user-info check, registration and password reset (both need the SMS code sent to the mobile).
 */
public class UserHandler implements BackendHandler {

    @Override
    public String handle(String action, JsonObject body, AppBackend backend) {
        switch (action) {
            case "personInfo": {
                JsonObject session = backend.getSessions().get(String.valueOf(str(body, "tcg")));
                if (session == null) {
                    return AppBackend.encrypt(Accounts.reply(false, "登录已失效，请重新登录").toString());
                }
                JsonObject account = backend.find("accounts", "yhid", str(session, "yhid"));
                JsonObject sso = new JsonObject();
                JsonObject yhxx = Accounts.userInfo(account);
                yhxx.addProperty("lxdz", str(account, "lxdz"));
                yhxx.addProperty("dzyx", str(account, "dzyx"));
                sso.add("yhxx", yhxx);
                sso.addProperty("tcg", str(body, "tcg"));
                sso.add("nsrs", Accounts.companies(backend, str(account, "yhid")));
                JsonObject reply = Accounts.reply(true, "");
                reply.add("ssoLoginInfo", sso);
                return AppBackend.encrypt(reply.toString());
            }
            case "checkRealName":
            case "dateValidity": {
                JsonObject session = backend.getSessions().get(String.valueOf(str(body, "tcg")));
                if (session == null) {
                    return Accounts.reply(false, "登录已失效，请重新登录").toString();
                }
                JsonObject account = backend.find("accounts", "yhid", str(session, "yhid"));
                JsonObject realName = Accounts.realName(backend, account);
                JsonObject reply = Accounts.reply(true, "");
                if ("checkRealName".equals(action)) {
                    boolean outdated = realName != null && realName.has("needUpdate") && realName.get("needUpdate").getAsBoolean();
                    reply.addProperty("flag", outdated ? "Y" : "N");
                } else {
                    String zjyxqz = str(realName, "zjyxqz");
                    reply.addProperty("yxbz", realName == null || DateCompareUtil.isExpired(zjyxqz) ? "N" : "Y");
                    reply.addProperty("zjyxqz", zjyxqz);
                    reply.addProperty("csrq", str(realName, "csrq"));
                }
                return reply.toString();
            }
            case "queryDeviceId": {
                JsonObject account = backend.find("accounts", "yhm", str(body, "username"));
                JsonObject reply = Accounts.reply(account != null, account == null ? "账号不存在" : "");
                reply.addProperty("device_id", account == null ? "" : str(account, "deviceId"));
                return reply.toString();
            }
            case "updateDeviceId": {
                JsonObject account = backend.find("accounts", "yhm", str(body, "username"));
                if (account == null) {
                    return Accounts.reply(false, "账号不存在").toString();
                }
                account.addProperty("deviceId", str(body, "device_id"));
                return Accounts.reply(true, "").toString();
            }
            case "realNameInfo": {
                JsonArray list = new JsonArray();
                for (JsonElement element : backend.array("realNames")) {
                    if (String.valueOf(str(body, "mobile")).equals(str(element.getAsJsonObject(), "sjhm"))) {
                        list.add(element.deepCopy());
                    }
                }
                JsonObject reply = Accounts.reply(true, "");
                reply.add("body", list);
                return reply.toString();
            }
            case "checkUser": {
                JsonObject account = backend.find("accounts", "yhid", str(body, "userId"));
                if (account == null) {
                    return Accounts.reply(false, "账号不存在").toString();
                }
                JsonObject item = new JsonObject();
                item.addProperty("sfxyh", account.has("infoIncomplete") && account.get("infoIncomplete").getAsBoolean() ? 1 : 0);
                JsonArray list = new JsonArray();
                list.add(item);
                JsonObject reply = Accounts.reply(true, "");
                reply.add("body", list);
                return reply.toString();
            }
            case "register": {
                String yhm = str(body, "yhm");
                if (empty(yhm) || empty(str(body, "password"))) {
                    return Accounts.reply(false, "用户名和密码不能为空").toString();
                }
                if (backend.find("accounts", "yhm", yhm) != null) {
                    return Accounts.reply(false, "用户名已被注册").toString();
                }
                if (backend.find("accounts", "sjhm", str(body, "sjhm")) != null) {
                    return Accounts.reply(false, "该手机号已注册").toString();
                }
                if (!backend.consumeSmsCode(str(body, "sjhm"), str(body, "sjyzm"))) {
                    return Accounts.reply(false, "短信验证码错误").toString();
                }
                JsonObject account = new JsonObject();
                account.addProperty("yhid", "U" + String.format("%04d", backend.array("accounts").size() + 1));
                for (String field : new String[]{"yhm", "password", "sjhm", "xm", "zjhm", "zjlxDm"}) {
                    account.addProperty(field, empty(str(body, field)) ? "" : str(body, field));
                }
                account.addProperty("smxxid", "");
                account.addProperty("deviceId", "");
                account.addProperty("allowLogin", true);
                backend.array("accounts").add(account);
                return Accounts.reply(true, "").toString();
            }
            case "resetPassword": {
                JsonObject account = backend.find("accounts", "sjhm", str(body, "sjhm"));
                if (account == null) {
                    return Accounts.reply(false, "该手机号未注册").toString();
                }
                if (!backend.consumeSmsCode(str(body, "sjhm"), str(body, "sjyzm"))) {
                    return Accounts.reply(false, "短信验证码错误").toString();
                }
                if (empty(str(body, "password"))) {
                    return Accounts.reply(false, "密码不能为空").toString();
                }
                account.addProperty("password", str(body, "password"));
                return Accounts.reply(true, "").toString();
            }
            default:
                return null;
        }
    }
}
