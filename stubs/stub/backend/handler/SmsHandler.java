package stub.backend.handler;

import static stub.backend.Accounts.empty;
import static stub.backend.Accounts.str;

import com.google.gson.JsonObject;

import java.security.SecureRandom;

import stub.backend.Accounts;
import stub.backend.AppBackend;
import stub.backend.BackendHandler;

/**
 * Stand-in for the backend's SMS area: "send" draws a 6-digit code and records it for the mobile (nothing is
 * sent; tests read AppBackend.getLastSmsCode()); "check" compares a code with the recorded one. Codes of type
 * "register" go to numbers without an account, every other type to an account's number; "login" sends to the
 * mobile of the account named by mobile or document number.
 */
public class SmsHandler implements BackendHandler {

    private final SecureRandom random = new SecureRandom();

    @Override
    public String handle(String action, JsonObject body, AppBackend backend) {
        String mobile = str(body, "sjhm");
        switch (action) {
            case "send": {
                if (empty(mobile) || !mobile.matches("1\\d{10}")) {
                    return Accounts.reply(false, "手机号码格式不正确").toString();
                }
                boolean registered = backend.find("accounts", "sjhm", mobile) != null;
                if ("register".equals(str(body, "type")) == registered) {
                    return Accounts.reply(false, registered ? "该手机号已注册" : "该手机号未注册").toString();
                }
                backend.recordSmsCode(mobile, String.format("%06d", random.nextInt(1000000)));
                return Accounts.reply(true, "").toString();
            }
            case "login": {
                JsonObject account = empty(str(body, "zjhm")) ? backend.find("accounts", "sjhm", mobile)
                        : backend.find("accounts", "zjhm", str(body, "zjhm"));
                if (account == null || empty(str(account, "sjhm"))) {
                    return Accounts.reply(false, "该号码未注册").toString();
                }
                if (!empty(mobile) && !mobile.equals(str(account, "sjhm"))) {
                    return Accounts.reply(false, "手机号码与证件登记的不符").toString();
                }
                backend.recordSmsCode(str(account, "sjhm"), String.format("%06d", random.nextInt(1000000)));
                return Accounts.reply(true, "").toString();
            }
            case "check":
                // a matching code stays recorded: the registration or password change that follows uses it up
                return backend.consumeSmsCode(mobile, str(body, "sjyzm"))
                        && backend.recordSmsCode(mobile, str(body, "sjyzm")) != null
                        ? Accounts.reply(true, "").toString()
                        : Accounts.reply(false, "短信验证码错误").toString();
            default:
                return null;
        }
    }
}
