package stub.backend;

import cn.com.talvonia.servyouzhuhai.comon.net.security.DefaultAES;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's HTTP backend (the server behind cn.com.talvonia.servyouzhuhai.comon.net.NetMethods).
 * A JDK HttpServer on 127.0.0.1 answers POST "/sy-app/<area>/<action>" with a JSON body: the area picks the
 * handler class stub.backend.handler.<Area>Handler, which computes the reply from the request and the data
 * (seed file backend-data.json beside this class, copied to memory so every server starts from the seed).
 * Replies the app decrypts are encrypted with the app's own DefaultAES (see encrypt). Files it keeps (uploaded
 * photos, see putFile) are handed out by GET "/sy-app/file/<name>". The app reaches the
 * server through its domain setting: LocalStorageUtil.setDomain(getDomain()) and ConstantValue.initProConfigs().
 * The bureau's web-hall pages the app opens on the same host ("/bsfwtweb/...") are answered by BureauPages.
 */
public class AppBackend {

    public static final String CONTEXT = "/sy-app";

    private final HttpServer server;
    private final JsonObject data;
    private final Map<String, BackendHandler> handlers = new ConcurrentHashMap<>();
    /** login sessions: tgc -> {"yhid", "qybdid"} */
    private final Map<String, JsonObject> sessions = new ConcurrentHashMap<>();
    /** SMS codes sent: mobile -> code */
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private volatile String lastSmsCode;
    /** files it hands out (GET /sy-app/file/<name>): name -> content */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    private AppBackend(int port) throws IOException {
        data = loadSeed();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext(CONTEXT + "/", this::dispatch);
        server.createContext(CONTEXT + "/file/", this::serveFile);
        server.createContext("/bsfwtweb/", this::page);
    }

    /**
     * Starts a server on the port (0 = a free one).
     */
    public static AppBackend start(int port) throws IOException {
        AppBackend backend = new AppBackend(port);
        backend.server.start();
        return backend;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The domain the app's setting takes to reach this server.
     */
    public String getDomain() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public JsonObject getData() {
        return data;
    }

    public Map<String, JsonObject> getSessions() {
        return sessions;
    }

    /**
     * Records an SMS code as sent to the mobile and returns it.
     */
    public String recordSmsCode(String mobile, String code) {
        smsCodes.put(mobile, code);
        lastSmsCode = code;
        return code;
    }

    /**
     * Whether code is the SMS code last sent to the mobile; a matching code is used up.
     */
    public boolean consumeSmsCode(String mobile, String code) {
        return mobile != null && code != null && smsCodes.remove(mobile, code);
    }

    public String getLastSmsCode() {
        return lastSmsCode;
    }

    /**
     * Opens a session for the user and returns its token (tgc).
     */
    public String openSession(String yhid) {
        String tgc = UUID.randomUUID().toString().replace("-", "");
        JsonObject session = new JsonObject();
        session.addProperty("yhid", yhid);
        sessions.put(tgc, session);
        return tgc;
    }

    /**
     * Keeps a file to hand out (such as an uploaded photo) and returns its address.
     */
    public String putFile(String name, byte[] content) {
        files.put(name, content);
        return getDomain() + CONTEXT + "/file/" + name;
    }

    public byte[] getFile(String name) {
        return files.get(name);
    }

    /**
     * Encrypts a reply the way the app's EncryptUtil.decryptHexLogin reads it.
     */
    public static String encrypt(String plain) {
        return new DefaultAES().encryptHex(plain, "");
    }

    public JsonArray array(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    /**
     * The first element of the data array whose field equals value, or null.
     */
    public JsonObject find(String arrayName, String field, String value) {
        if (value == null) {
            return null;
        }
        for (JsonElement element : array(arrayName)) {
            JsonObject object = element.getAsJsonObject();
            if (object.has(field) && !object.get(field).isJsonNull() && value.equals(object.get(field).getAsString())) {
                return object;
            }
        }
        return null;
    }

    private static JsonObject loadSeed() throws IOException {
        try (InputStream in = AppBackend.class.getResourceAsStream("backend-data.json")) {
            if (in == null) {
                throw new IOException("backend-data.json not on the class path");
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        int status = 200;
        String reply;
        try {
            String path = exchange.getRequestURI().getPath().substring(CONTEXT.length() + 1);
            int slash = path.indexOf('/');
            String area = slash < 0 ? path : path.substring(0, slash);
            String action = slash < 0 ? "" : path.substring(slash + 1);
            String text = readBody(exchange.getRequestBody());
            JsonObject body = text.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            BackendHandler handler = handler(area);
            reply = handler == null ? null : handler.handle(action, body, this);
            if (reply == null) {
                status = 404;
                reply = "{\"success\":false,\"message\":\"no such service\"}";
            }
        } catch (Exception e) {
            status = 500;
            reply = new Gson().toJson(e.toString());
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        byte[] content = files.get(exchange.getRequestURI().getPath().substring((CONTEXT + "/file/").length()));
        if (content == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, content.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(content);
        }
    }

    /**
     * The tax bureau's web-hall pages that the app opens on this host (ConstantValue.BUREAU_NET_ADDRESS): BureauPages
     * answers from the query and, for a form the page posts back, its fields.
     */
    private void page(HttpExchange exchange) throws IOException {
        Map<String, String> params = new ConcurrentHashMap<>();
        String query = exchange.getRequestURI().getRawQuery() + "&" + readBody(exchange.getRequestBody());
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        byte[] bytes = BureauPages.answer(params, this).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html;charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private BackendHandler handler(String area) {
        if (area.isEmpty()) {
            return null;
        }
        return handlers.computeIfAbsent(area, a -> {
            try {
                String name = "stub.backend.handler." + Character.toUpperCase(a.charAt(0)) + a.substring(1) + "Handler";
                return (BackendHandler) Class.forName(name).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                return null;
            }
        });
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buffer.write(chunk, 0, n);
        }
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Runs the server standalone: java stub.backend.AppBackend [port]; prints the domain to set in the app.
     */
    public static void main(String[] args) throws IOException {
        AppBackend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("app backend stand-in at " + backend.getDomain());
    }
}
