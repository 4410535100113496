// Stand-in for the identity SDK's API servers (https://api.example and https://auth.example), which can't be had
// here. A JDK HTTPS server on 127.0.0.1 (port 443, the URLs' port; hosts mapped by the jdk.net.hosts.file
// setting) with a certificate for both names made by keytool at start; trustStore() gives a store trusting it.
// Answers from the request and the seed wiiauth-api-seed.json beside this file (cert tokens with their modes,
// business tokens, the people whose identity checks out) and the cert tokens it issued to a relying party's server
// (issueCertToken: the app's backend stand-in applies for one per check order, in-process):
//   /enc/apiauth/idauthappl, /niaidauthappl  known cert token -> retCode 0 with its mode; else 10003
//   /enc/apiauth/checkbustoken               known business token -> 0; else 10003
//   /enc/apiauth/idauthdata, /niaidauthdata  the application's identity is a seeded person -> 0 + resStr; else 10013
//   /enc/apiauth/idauthbadge                 identity known and a portrait sent -> 0 + resStr; else 10013
//   /v3/api/getauthinfo                      known cert token -> code 0, mode, needInfo; else 10003
//   /v3/api/auth                             known cert token and a portrait, the token's auth code (if it has
//                                            one) and a seeded person (if an identity is sent) -> code 0; else 10013
//   /enc/apiauth/getlicense, /v3/api/getlicense  the licence server: always refuses (10011, no licence)
// An issued token's check that passed (idauthdata) is what checkPassed(token) tells the relying party's server.
package cn.obdavio.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WiiAuthApiStubServer {
    public static final File DEFAULT_SEED = new File("stubs/cn/obdavio/stub/wiiauth-api-seed.json");
    private static final String PASS = "wiiauth";

    private final Gson gson = new Gson();
    private final Map<String, JsonObject> certTokens = new HashMap<>();
    /** Cert tokens issued to relying parties' servers, by token; "passed" once their check passed. */
    private static final Map<String, JsonObject> ISSUED = new ConcurrentHashMap<>();
    private final Set<String> businessTokens = new HashSet<>();
    private final List<JsonObject> persons = new ArrayList<>();
    private final File dir;
    private HttpsServer server;

    public WiiAuthApiStubServer(File seed) throws IOException {
        JsonObject data = gson.fromJson(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8), JsonObject.class);
        for (JsonElement token : data.getAsJsonArray("certTokens")) {
            certTokens.put(token.getAsJsonObject().get("certToken").getAsString(), token.getAsJsonObject());
        }
        for (JsonElement token : data.getAsJsonArray("businessTokens")) businessTokens.add(token.getAsString());
        for (JsonElement person : data.getAsJsonArray("persons")) persons.add(person.getAsJsonObject());
        dir = Files.createTempDirectory("wiiauth-api").toFile();
    }

    public WiiAuthApiStubServer start(int port) throws Exception {
        File keys = trustStore();
        keytool("-genkeypair", "-alias", "api", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=api.example", "-ext", "SAN=dns:api.example,dns:auth.example",
                "-storetype", "PKCS12", "-keystore", keys.getPath(), "-storepass", PASS, "-keypass", PASS);
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            store.load(in, PASS.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, PASS.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    /** The server's PKCS12 key store (password "wiiauth"); as a trust store it trusts the server's certificate. */
    public File trustStore() {
        return new File(dir, "server.p12");
    }

    public static String trustStorePassword() {
        return PASS;
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    private static void keytool(String... args) throws IOException, InterruptedException {
        List<String> cmd = new ArrayList<>();
        cmd.add(new File(System.getProperty("java.home"), "bin/keytool").getPath());
        for (String arg : args) cmd.add(arg);
        Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        byte[] out = readAll(process.getInputStream());
        if (process.waitFor() != 0) throw new IOException("keytool: " + new String(out, StandardCharsets.UTF_8));
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject body = gson.fromJson(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), JsonObject.class);
        JsonObject reply = answer(exchange.getRequestURI().getPath(), body == null ? new JsonObject() : body);
        byte[] bytes = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject answer(String path, JsonObject body) {
        switch (path) {
            case "/enc/apiauth/idauthappl":
            case "/enc/apiauth/niaidauthappl": {
                JsonObject token = certToken(str(obj(body, "authorizInfo"), "certToken"));
                if (token == null) return ret(10003, "certToken无效");
                JsonObject reply = ret(0, "成功");
                JsonObject authData = new JsonObject();
                authData.addProperty(path.endsWith("niaidauthappl") ? "authMode" : "mode", token.get("mode").getAsInt());
                reply.add("authData", authData);
                JsonObject authorizInfo = new JsonObject();
                authorizInfo.addProperty("certToken", token.get("certToken").getAsString());
                reply.add("authorizInfo", authorizInfo);
                return reply;
            }
            case "/enc/apiauth/checkbustoken":
                return businessTokens.contains(str(body, "businessToken")) ? ret(0, "成功") : ret(10003, "businessToken无效");
            case "/enc/apiauth/idauthdata":
            case "/enc/apiauth/niaidauthdata": {
                JsonObject appl = obj(body, "appl");
                JsonObject person = person(obj(appl, "idInfo"));
                JsonObject token = certToken(str(obj(appl, "authorizInfo"), "certToken"));
                if (token == null || (path.endsWith("/idauthdata") && person == null)) {
                    return ret(10013, "身份信息核验不一致");
                }
                token.addProperty("passed", true);
                JsonObject reply = ret(0, "认证成功");
                reply.addProperty("resStr", "<result><code>0</code><name>" + (person != null ? str(person, "fullName") : "") + "</name></result>");
                return reply;
            }
            case "/enc/apiauth/idauthbadge": {
                JsonObject authData = obj(body, "authData");
                JsonObject person = person(obj(authData, "idInfo"));
                if (person == null || str(authData, "portrait") == null) return ret(10013, "身份信息核验不一致");
                JsonObject reply = ret(0, "认证成功");
                reply.addProperty("resStr", "<result><code>0</code><name>" + str(person, "fullName") + "</name></result>");
                return reply;
            }
            case "/v3/api/getauthinfo": {
                JsonObject token = certToken(str(obj(body, "authorizInfo"), "certToken"));
                if (token == null) return code(10003, "certToken无效");
                JsonObject reply = code(0, "成功");
                reply.addProperty("mode", token.get("mode").getAsInt());
                reply.add("needInfo", token.get("needInfo"));
                reply.addProperty("certToken", token.get("certToken").getAsString());
                return reply;
            }
            case "/v3/api/auth": {
                JsonObject token = certToken(str(body, "certToken"));
                if (token == null || str(body, "portrait") == null) return code(10013, "身份信息核验不一致");
                if (token.has("authCode") && !str(token, "authCode").equals(str(obj(body, "authData"), "authCode"))) {
                    return code(10013, "认证码错误");
                }
                if (body.has("idInfo") && person(obj(body, "idInfo")) == null) return code(10013, "身份信息核验不一致");
                return code(0, "认证成功");
            }
            case "/enc/apiauth/getlicense":
                return ret(10011, "授权获取失败");
            case "/v3/api/getlicense":
                return code(10011, "授权获取失败");
            default:
                return ret(404, "no such service");
        }
    }

    /** A relying party's server applies for a cert token for a check in this mode. */
    public static String issueCertToken(int mode) {
        JsonObject token = new JsonObject();
        token.addProperty("certToken", "CT-" + UUID.randomUUID().toString().replace("-", ""));
        token.addProperty("mode", mode);
        token.add("needInfo", new JsonArray());
        ISSUED.put(token.get("certToken").getAsString(), token);
        return token.get("certToken").getAsString();
    }

    /** A relying party's server asks whether the check of a token it was issued passed. */
    public static boolean checkPassed(String certToken) {
        JsonObject token = ISSUED.get(String.valueOf(certToken));
        return token != null && token.has("passed");
    }

    private JsonObject certToken(String token) {
        return certTokens.containsKey(token) ? certTokens.get(token) : ISSUED.get(String.valueOf(token));
    }

    private JsonObject person(JsonObject idInfo) {
        for (JsonObject person : persons) {
            if (idInfo != null && str(person, "fullName").equals(str(idInfo, "fullName"))
                    && str(person, "idNum").equalsIgnoreCase(String.valueOf(str(idInfo, "idNum")))) {
                return person;
            }
        }
        return null;
    }

    private static JsonObject ret(int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("retCode", code);
        reply.addProperty("retMessage", message);
        return reply;
    }

    private static JsonObject code(int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", message);
        return reply;
    }

    private static JsonObject obj(JsonObject parent, String name) {
        return parent != null && parent.has(name) && parent.get(name).isJsonObject() ? parent.getAsJsonObject(name) : null;
    }

    private static String str(JsonObject parent, String name) {
        return parent != null && parent.has(name) && !parent.get(name).isJsonNull() ? parent.get(name).getAsString() : null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        WiiAuthApiStubServer server = new WiiAuthApiStubServer(args.length > 0 ? new File(args[0]) : DEFAULT_SEED).start(443);
        System.out.println("trust store: " + server.trustStore());
        Thread.currentThread().join();
    }
}
