// Stand-in for the face/OCR cloud that cn.lansatec.util.net.HttpManager calls (the caller passes its base URL),
// which can't be had here. A JDK HTTP server on 127.0.0.1 with two of its services, answered from the request and
// the seed file face-cloud-seed.json beside this file (apps with their secrets, ID cards known by the SHA-256 of
// their image):
//   POST /ocr (form app_id, app_secret, img=Base64 image, getFace) -> {"result":0,...card} or {"result":code,"info":..}
//   POST /ai-cloud-face/liveness/action (JSON appKey, nonceStr, param, sign=HmacSHA1 of the sorted fields and the uri)
//        -> {"code":0,"data":{"code":1,...}} when the signature checks out, else {"code":code,"message":..,"data":{}}
package cn.lansatec.stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class FaceCloudStubServer {
    public static final File DEFAULT_SEED = new File("stubs/cn/lansatec/stub/face-cloud-seed.json");

    private final Gson gson = new Gson();
    private final Map<String, String> secrets = new HashMap<>();    // appId -> secret
    private final Map<String, JsonObject> idCards = new HashMap<>(); // image SHA-256 -> card fields
    private HttpServer server;

    public FaceCloudStubServer(File seed) throws IOException {
        JsonObject data = gson.fromJson(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8), JsonObject.class);
        for (JsonElement app : data.getAsJsonArray("apps")) {
            secrets.put(app.getAsJsonObject().get("appId").getAsString(), app.getAsJsonObject().get("appSecret").getAsString());
        }
        for (JsonElement card : data.getAsJsonArray("idCards")) {
            JsonObject fields = card.getAsJsonObject().deepCopy();
            idCards.put(fields.remove("imgSha256").getAsString(), fields);
        }
    }

    public FaceCloudStubServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = read(exchange.getRequestBody());
        String path = exchange.getRequestURI().getPath();
        JsonObject reply;
        if ("/ocr".equals(path)) {
            reply = idOcr(form(body));
        } else if ("/ai-cloud-face/liveness/action".equals(path)) {
            reply = liveness(path, gson.fromJson(body, JsonObject.class));
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] out = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonObject idOcr(Map<String, String> form) {
        JsonObject reply = new JsonObject();
        String secret = secrets.get(form.get("app_id"));
        if (secret == null || !secret.equals(form.get("app_secret"))) {
            reply.addProperty("result", -1001);
            reply.addProperty("info", "app_id或app_secret错误");
            return reply;
        }
        JsonObject card = idCards.get(sha256(Base64.getDecoder().decode(form.get("img"))));
        if (card == null) {
            reply.addProperty("result", -2001);
            reply.addProperty("info", "未识别到证件");
            return reply;
        }
        reply.addProperty("result", 0);
        for (Map.Entry<String, JsonElement> field : card.entrySet()) {
            reply.add(field.getKey(), field.getValue());
        }
        if ("1".equals(form.get("getFace"))) {
            reply.addProperty("faceImg", form.get("img"));
        }
        return reply;
    }

    private JsonObject liveness(String uri, JsonObject request) {
        JsonObject reply = new JsonObject();
        String secret = secrets.get(request.get("appKey").getAsString());
        TreeMap<String, String> signed = new TreeMap<>();
        signed.put("uri", uri);
        for (Map.Entry<String, JsonElement> field : request.entrySet()) {
            if (!"sign".equals(field.getKey()) && !field.getValue().getAsString().isEmpty()) {
                signed.put(field.getKey(), field.getValue().getAsString());
            }
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> field : signed.entrySet()) {
            text.append(text.length() == 0 ? "" : "&").append(field.getKey()).append('=').append(field.getValue());
        }
        if (secret == null || !hmacSha1(secret, text.toString()).equals(request.get("sign").getAsString())) {
            reply.addProperty("code", 1001);
            reply.addProperty("message", "签名错误");
            reply.add("data", new JsonObject());
            return reply;
        }
        JsonObject data = new JsonObject();
        data.addProperty("code", request.get("param").getAsString().isEmpty() ? 0 : 1);
        data.addProperty("nonceStr", request.get("nonceStr").getAsString());
        reply.addProperty("code", 0);
        reply.add("data", data);
        return reply;
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String sha256(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hmacSha1(String key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
