package stub.backend.handler;

import static stub.backend.Accounts.empty;
import static stub.backend.Accounts.str;

import com.google.gson.JsonObject;

import stub.backend.Accounts;
import stub.backend.AppBackend;
import stub.backend.BackendHandler;

/**
 * Stand-in for the backend's account area: contact address and mailbox of the session's user, a new mobile
 * (the SMS codes sent to the old and the new number; only the new one for a real-name certified user), and the
 * cancellation of an account (the SMS code sent to its number; the real-name record goes too unless kept).
 */
public class AccountHandler implements BackendHandler {

    @Override
    public String handle(String action, JsonObject body, AppBackend backend) {
        if ("cancel".equals(action)) {
            return cancel(body, backend).toString();
        }
        JsonObject session = backend.getSessions().get(String.valueOf(str(body, "tcg")));
        JsonObject account = session == null ? null : backend.find("accounts", "yhid", str(session, "yhid"));
        if (account == null) {
            return Accounts.reply(false, "登录已失效，请重新登录").toString();
        }
        switch (action) {
            case "modifyAddress":
                if (empty(str(body, "lxdz")) || str(body, "lxdz").trim().isEmpty()) {
                    return Accounts.reply(false, "联系地址不能为空").toString();
                }
                account.addProperty("lxdz", str(body, "lxdz").trim());
                return Accounts.reply(true, "").toString();
            case "modifyMailbox":
                if (empty(str(body, "dzyx")) || !str(body, "dzyx").matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
                    return Accounts.reply(false, "邮箱地址格式不正确").toString();
                }
                account.addProperty("dzyx", str(body, "dzyx"));
                return Accounts.reply(true, "").toString();
            case "modifyMobile":
                return modifyMobile(body, backend, account).toString();
            default:
                return null;
        }
    }

    private JsonObject modifyMobile(JsonObject body, AppBackend backend, JsonObject account) {
        String oldMobile = str(body, "jsjhm");
        String newMobile = str(body, "xsjhm");
        if (empty(newMobile) || !newMobile.matches("1\\d{10}")) {
            return Accounts.reply(false, "新手机号码格式不正确");
        }
        if (backend.find("accounts", "sjhm", newMobile) != null) {
            return Accounts.reply(false, "该手机号已注册");
        }
        if (empty(oldMobile)) {
            if (empty(str(account, "smxxid"))) {
                return Accounts.reply(false, "请先验证原手机号码");
            }
        } else if (!oldMobile.equals(str(account, "sjhm"))) {
            return Accounts.reply(false, "原手机号码不正确");
        } else if (!backend.consumeSmsCode(oldMobile, str(body, "jyzm"))) {
            return Accounts.reply(false, "原手机号码的短信验证码错误");
        }
        if (!backend.consumeSmsCode(newMobile, str(body, "xyzm"))) {
            return Accounts.reply(false, "新手机号码的短信验证码错误");
        }
        account.addProperty("sjhm", newMobile);
        return Accounts.reply(true, "");
    }

    private JsonObject cancel(JsonObject body, AppBackend backend) {
        JsonObject account = backend.find("accounts", "yhid", str(body, "userId"));
        if (account == null || !String.valueOf(str(body, "sjhm")).equals(str(account, "sjhm"))) {
            return Accounts.reply(false, "用户信息不正确");
        }
        if (!backend.consumeSmsCode(str(account, "sjhm"), str(body, "yzm"))) {
            return Accounts.reply(false, "短信验证码错误");
        }
        backend.array("accounts").remove(account);
        JsonObject realName = backend.find("realNames", "smxxid", str(body, "smxxid"));
        if (realName != null && !"Y".equals(str(body, "sfbcsm"))) {
            backend.array("realNames").remove(realName);
        }
        backend.getSessions().values().removeIf(session -> str(account, "yhid").equals(str(session, "yhid")));
        return Accounts.reply(true, "");
    }
}
