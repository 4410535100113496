package stub.backend.handler;

import static stub.backend.Accounts.str;

import cn.com.talvonia.servyouzhuhai.comon.net.security.DefaultAES;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URI;
import java.util.Base64;

import stub.backend.Accounts;
import stub.backend.AppBackend;
import stub.backend.BackendHandler;

/**
 * Stand-in for the backend's scan area, the e-tax site's logins waiting on a scanned code (seed "scanLogins", one
 * per code id hhid): "certInfo" (body {"param": the scanned address}) answers the person logging in, encrypted
 * with the app's DefaultAES under the key ScanForCertInterceptor decrypts with; "result" (body ScanUserInfoBean)
 * confirms that login for its person once (confirmed, zjlx). "submit" (body {"uid", "photos":[Base64]}) keeps the photos
 * a scanned code asked for (seed "photoTasks", one per uid) as files the server hands out, named in the task's "photos".
 */
public class ScanHandler implements BackendHandler {

    /** the key the app's ScanForCertInterceptor decrypts the certInfo reply with */
    private static final String CERT_INFO_KEY = "0123456789ABCDEF";

    @Override
    public String handle(String action, JsonObject body, AppBackend backend) {
        switch (action) {
            case "certInfo": {
                JsonObject login = backend.find("scanLogins", "hhid", query(str(body, "param"), "hhid"));
                JsonObject reply;
                if (login == null || login.has("confirmed")) {
                    reply = Accounts.reply(false, "二维码已失效，请刷新后重新扫描");
                } else {
                    JsonObject person = new JsonObject();
                    for (String field : new String[]{"xm", "sfzjhm", "uuid", "userType", "sfsldl", "gndm"}) {
                        person.addProperty(field, str(login, field));
                    }
                    JsonArray list = new JsonArray();
                    list.add(person);
                    reply = Accounts.reply(true, "");
                    reply.add("body", list);
                }
                return new DefaultAES().encryptHex(reply.toString(), CERT_INFO_KEY);
            }
            case "result": {
                JsonObject login = backend.find("scanLogins", "uuid", str(body, "uuid"));
                if (login == null || login.has("confirmed") || !String.valueOf(str(login, "sfzjhm")).equals(str(body, "sfzjhm"))) {
                    return Accounts.reply(false, "扫码登录已失效").toString();
                }
                login.addProperty("confirmed", true);
                login.addProperty("zjlx", str(body, "zjlx"));
                return Accounts.reply(true, "").toString();
            }
            case "submit": {
                String uid = str(body, "uid");
                JsonObject task = backend.find("photoTasks", "uid", uid);
                JsonArray photos = body.has("photos") ? body.getAsJsonArray("photos") : new JsonArray();
                if (task == null || task.has("photos")) {
                    return Accounts.reply(false, "该业务不需要提交图片").toString();
                }
                if (photos.size() == 0) {
                    return Accounts.reply(false, "请至少提交一张图片").toString();
                }
                JsonArray names = new JsonArray();
                for (int i = 0; i < photos.size(); i++) {
                    String name = uid + "_" + (i + 1) + ".jpg";
                    backend.putFile(name, Base64.getDecoder().decode(photos.get(i).getAsString()));
                    names.add(name);
                }
                task.add("photos", names);
                return Accounts.reply(true, "").toString();
            }
            default:
                return null;
        }
    }

    /** The value of a query parameter of the address, or null. */
    private static String query(String address, String name) {
        String query = address == null ? null : URI.create(address).getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return pair.substring(name.length() + 1);
                }
            }
        }
        return null;
    }
}
