// Stand-in for the face/OCR cloud that cn.lansatec.util.net.HttpManager calls (the caller passes its base URL),
// which can't be had here. A JDK HTTP server on 127.0.0.1 answering each service from the request and the seed file
// face-cloud-seed.json beside this file (apps with their secrets, ID and bank cards known by the SHA-256 of their
// image). Form calls (app_id, app_secret checked) answer {"result":0,...} or {"result":code,"info":..}:
//   /ocr (img, getFace) -> the ID card's fields (and faceImg when getFace is 1); /ocr/bankcard (img) -> the bank card;
//   /tool/digitalwater/detectString (imgSrc, strMask) -> detected: whether the image's bytes carry the mark;
//   /faceliveness, /liveness/action (param) -> live when param is a Base64 JPEG or PNG picture, else refused.
// Signed JSON calls under /ai-cloud-face (appKey, nonceStr, ..., sign = HmacSHA1 with the app's secret over the sorted
// fields and the uri) reach the same /ocr and /liveness/action and answer {"code":0,"data":{"code":1,...}}, data.code 0
// with the refusal as message, or {"code":1001,"message":"签名错误"} when the signature does not check out.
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
    private final Map<String, String> secrets = new HashMap<>();      // appId -> secret
    private final Map<String, JsonObject> idCards = new HashMap<>();   // image SHA-256 -> card fields
    private final Map<String, JsonObject> bankCards = new HashMap<>(); // image SHA-256 -> card fields
    private HttpServer server;

    public FaceCloudStubServer(File seed) throws IOException {
        JsonObject data = gson.fromJson(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8), JsonObject.class);
        for (JsonElement app : data.getAsJsonArray("apps")) {
            secrets.put(app.getAsJsonObject().get("appId").getAsString(), app.getAsJsonObject().get("appSecret").getAsString());
        }
        for (String kind : new String[]{"idCards", "bankCards"}) {
            for (JsonElement card : data.getAsJsonArray(kind)) {
                JsonObject fields = card.getAsJsonObject().deepCopy();
                ("idCards".equals(kind) ? idCards : bankCards).put(fields.remove("imgSha256").getAsString(), fields);
            }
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
        boolean signed = path.startsWith("/ai-cloud-face/");
        String service = signed ? path.substring("/ai-cloud-face".length()) : path;
        JsonObject reply = null;
        if (signed && (service.equals("/ocr") || service.equals("/liveness/action"))) {
            Map<String, String> request = new HashMap<>();
            for (Map.Entry<String, JsonElement> field : gson.fromJson(body, JsonObject.class).entrySet()) {
                request.put(field.getKey(), field.getValue().getAsString());
            }
            reply = signedReply(path, request, service);
        } else if (!signed) {
            Map<String, String> form = form(body);
            String secret = secrets.get(form.get("app_id"));
            reply = secret != null && secret.equals(form.get("app_secret")) ? answer(service, form)
                    : refusal(-1001, "app_id或app_secret错误");
        }
        if (reply == null) {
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

    /** A service's answer in the form calls' shape, null for a path it does not serve. */
    private JsonObject answer(String service, Map<String, String> request) {
        JsonObject reply = new JsonObject();
        switch (service) {
            case "/ocr":
            case "/ocr/bankcard":
                JsonObject card = ("/ocr".equals(service) ? idCards : bankCards).get(sha256(decode(request.get("img"))));
                if (card == null) {
                    return refusal(-2001, "未识别到证件");
                }
                reply.addProperty("result", 0);
                for (Map.Entry<String, JsonElement> field : card.entrySet()) {
                    reply.add(field.getKey(), field.getValue());
                }
                if ("1".equals(request.get("getFace"))) {
                    reply.addProperty("faceImg", request.get("img"));
                }
                return reply;
            case "/tool/digitalwater/detectString":
                String image = new String(decode(request.get("imgSrc")), StandardCharsets.ISO_8859_1);
                String mark = new String(request.get("strMask").getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
                reply.addProperty("result", 0);
                reply.addProperty("detected", !mark.isEmpty() && image.contains(mark));
                return reply;
            case "/faceliveness":
            case "/liveness/action":
                byte[] picture = decode(request.get("param"));
                boolean jpeg = picture.length > 2 && (picture[0] & 0xFF) == 0xFF && (picture[1] & 0xFF) == 0xD8;
                boolean png = picture.length > 3 && (picture[0] & 0xFF) == 0x89 && picture[1] == 'P' && picture[2] == 'N' && picture[3] == 'G';
                if (!jpeg && !png) {
                    return refusal(-3001, "活体检测未通过");
                }
                reply.addProperty("result", 0);
                reply.addProperty("live", 1);
                return reply;
            default:
                return null;
        }
    }

    private JsonObject signedReply(String uri, Map<String, String> request, String service) {
        String secret = secrets.get(request.get("appKey"));
        TreeMap<String, String> signed = new TreeMap<>(request);
        signed.put("uri", uri);
        signed.remove("sign");
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> field : signed.entrySet()) {
            if (!field.getValue().isEmpty()) {
                text.append(text.length() == 0 ? "" : "&").append(field.getKey()).append('=').append(field.getValue());
            }
        }
        JsonObject reply = new JsonObject();
        if (secret == null || !hmacSha1(secret, text.toString()).equals(request.get("sign"))) {
            reply.addProperty("code", 1001);
            reply.addProperty("message", "签名错误");
            reply.add("data", new JsonObject());
            return reply;
        }
        JsonObject data = answer(service, request);
        data.addProperty("code", data.remove("result").getAsInt() == 0 ? 1 : 0);
        reply.addProperty("code", 0);
        if (data.has("info")) {
            reply.add("message", data.remove("info"));
        }
        reply.add("data", data);
        return reply;
    }

    private static JsonObject refusal(int code, String info) {
        JsonObject reply = new JsonObject();
        reply.addProperty("result", code);
        reply.addProperty("info", info);
        return reply;
    }

    private static byte[] decode(String base64) {
        try {
            return Base64.getMimeDecoder().decode(base64 == null ? "" : base64);
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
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
