// Stand-in for the signing SDK's cert API server (RetrofitClient.BASE_URL, https://api.sign-sdk.example:1443),
// which can't be had here. A JDK HTTP server on 127.0.0.1 that answers the delegate endpoints from the request,
// its seed file (cert-seed.json beside this file: server SM2 key, accepted app ids, known people) and what earlier
// requests stored. Replies are {"code":..,"message":..,"content":..}. Point the SDK at it with
// RetrofitClient.BASE_URL = server.baseUrl() before the client is first built.
package com.garnovia.stub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Hex;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CertApiStubServer {
    public static final File DEFAULT_SEED = new File("stubs/com/garnovia/stub/cert-seed.json");

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final ECPrivateKeyParameters serverKey;
    private final Set<String> appIds = new HashSet<>();
    private final Map<String, String> people = new HashMap<>();          // idNum -> name
    private final Map<String, Map<String, String>> users = new HashMap<>(); // userId -> name, idNum, pin, certSn
    private final Map<String, String> challenges = new HashMap<>();      // userId -> challenge
    private HttpServer server;

    public CertApiStubServer(File seed) throws IOException {
        try (Reader reader = new InputStreamReader(Files.newInputStream(seed.toPath()), StandardCharsets.UTF_8)) {
            JsonObject data = gson.fromJson(reader, JsonObject.class);
            X9ECParameters sm2 = GMNamedCurves.getByName("sm2p256v1");
            serverKey = new ECPrivateKeyParameters(new BigInteger(data.get("serverPrivateKey").getAsString(), 16),
                    new ECDomainParameters(sm2.getCurve(), sm2.getG(), sm2.getN()));
            data.getAsJsonArray("appIds").forEach(e -> appIds.add(e.getAsString()));
            data.getAsJsonArray("people").forEach(e -> people.put(e.getAsJsonObject().get("idNum").getAsString(),
                    e.getAsJsonObject().get("name").getAsString()));
        }
    }

    public synchronized CertApiStubServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/", this::handle);
        server.start();
        return this;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String endpoint = exchange.getRequestURI().getPath().replaceFirst(".*/", "");
        Map<String, String> body;
        try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            @SuppressWarnings("unchecked")
            Map<String, String> parsed = gson.fromJson(reader, HashMap.class);
            body = parsed == null ? new HashMap<String, String>() : parsed;
        }
        Object[] reply;
        if (!appIds.contains(exchange.getRequestHeaders().getFirst("appid"))) {
            reply = fail(1000, "非法访问");
        } else {
            synchronized (this) {
                reply = answer(endpoint, body);
            }
        }
        if (reply == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        Map<String, Object> json = new HashMap<>();
        json.put("code", reply[0]);
        json.put("message", reply[1]);
        json.put("content", reply[2]);
        byte[] out = gson.toJson(json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private Object[] answer(String endpoint, Map<String, String> req) {
        String userId = req.get("userId");
        Map<String, String> user = users.get(userId);
        switch (endpoint) {
            case "checkIdentity":
                return people.containsKey(req.get("idNum")) ? ok(content("name", people.get(req.get("idNum"))))
                        : fail(30005, "未实名错误");
            case "register":
                if (!req.get("name").equals(people.get(req.get("idNum")))) {
                    return fail(30005, "未实名错误");
                }
                user = new HashMap<>();
                user.put("name", req.get("name"));
                user.put("idNum", req.get("idNum"));
                user.put("pin", sm2Decrypt(req.get("p")));
                users.put(userId, user);
                return ok(content("userId", userId));
            case "bindPin":
                if (user == null) {
                    return fail(30005, "未实名错误");
                }
                user.put("pin", sm2Decrypt(req.get("p")));
                return ok(content("userId", userId));
            case "getIssueCertChallenge":
            case "getChangePinChallenge":
            case "getSignChallenge":
                if (user == null) {
                    return fail(30005, "未实名错误");
                }
                String challenge = Hex.toHexString(bytes(16));
                challenges.put(userId, challenge);
                return ok(content("c1", sm4Encrypt(user.get("pin"), challenge)));
            case "issueCert":
            case "changePin":
            case "sign":
                String expected = user == null ? null : challenges.remove(userId);
                String answered = "issueCert".equals(endpoint) ? req.get("xy") : req.get("d");
                if (expected == null || !expected.equals(answered)) {
                    return fail(20004, "签署密码不正确");
                }
                String pin = sm2Decrypt(req.get("p"));
                if ("issueCert".equals(endpoint)) {
                    user.put("pin", pin);
                    user.put("certSn", Hex.toHexString(sm3(userId + "|" + user.get("idNum") + "|" + req.get("certType"))).substring(0, 32));
                    return ok(content("certSn", user.get("certSn")));
                }
                if ("changePin".equals(endpoint)) {
                    user.put("pin", pin);
                    return ok(content("userId", userId));
                }
                if (user.get("certSn") == null) {
                    return fail(20003, "用户未申请证书");
                }
                return ok(content("signature", Hex.toHexString(sm3(user.get("certSn") + "|" + req.get("toSign")))));
            case "queryCert":
                if (user == null || user.get("certSn") == null || !user.get("idNum").equals(req.get("idNum"))) {
                    return fail(20003, "用户未申请证书");
                }
                return ok(content("certSn", user.get("certSn")));
            default:
                return null;
        }
    }

    private static Object[] ok(Object content) {
        return new Object[]{0, "成功", content};
    }

    private static Object[] fail(int code, String message) {
        return new Object[]{code, message, null};
    }

    private String content(String key, String value) {
        Map<String, String> map = new HashMap<>();
        map.put(key, value);
        return gson.toJson(map);
    }

    private byte[] bytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    private static byte[] sm3(String text) {
        byte[] in = text.getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[32];
        SM3Digest digest = new SM3Digest();
        digest.update(in, 0, in.length);
        digest.doFinal(out, 0);
        return out;
    }

    private String sm2Decrypt(String hex) {
        try {
            SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
            engine.init(false, serverKey);
            byte[] in = Hex.decode(hex);
            return new String(engine.processBlock(in, 0, in.length), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    // text: whole 16-byte blocks (the challenges are 32 hex digits)
    private static String sm4Encrypt(String key, String text) {
        try {
            BufferedBlockCipher sm4 = new BufferedBlockCipher(new SM4Engine());
            sm4.init(true, new KeyParameter(sm3(key), 0, 16));
            byte[] in = text.getBytes(StandardCharsets.UTF_8);
            byte[] out = new byte[sm4.getOutputSize(in.length)];
            int length = sm4.processBytes(in, 0, in.length, out, 0);
            length += sm4.doFinal(out, length);
            return Hex.toHexString(out, 0, length);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
