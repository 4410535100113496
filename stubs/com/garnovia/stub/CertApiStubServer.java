// Stand-in for the signing SDK's cert API server (RetrofitClient.BASE_URL, https://api.sign-sdk.example:1443),
// which can't be had here. A JDK HTTP server on 127.0.0.1 that answers every delegate endpoint that CertService,
// CertApi2 and api.CertApi call, from the request, its seed file (cert-seed.json beside this file: server SM2 key,
// accepted app ids, known people and organisations) and what earlier requests stored: accounts with their PIN and
// certificate, organisation certificates with their own PIN, pending challenges and grants.
// A PIN reaches it SM2-encrypted for its key ("p") or plain ("pin", api.CertApi); a challenge goes out SM4-encrypted
// under the PIN ("c1") and comes back decrypted ("d", "xy"). Replies are {"code":..,"message":..,"content":..} with the
// SDK's codes (SdkError): 10005 missing parameter, 20004 wrong PIN, 20003 no certificate, 30005 unknown person,
// 1000 unknown app. Point the SDK at it with RetrofitClient.BASE_URL = server.baseUrl() and
// RetrofitClient.SERVER_PUBLIC_KEY = server.publicKey() before the client is first built.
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
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.PlainDSAEncoding;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.math.ec.ECPoint;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class CertApiStubServer {
    public static final File DEFAULT_SEED = new File("stubs/com/garnovia/stub/cert-seed.json");

    // parameters each endpoint needs (besides the proof of the PIN, checked per flow)
    private static final Map<String, String[]> REQUIRED = new HashMap<>();
    // endpoints that work on an organisation certificate rather than on the account itself
    private static final Set<String> ORG_ENDPOINTS = new HashSet<>(Arrays.asList("getChangeOrgPinChallenge", "changeOrgPin",
            "resetOrgPin", "getOrgSignChallenge", "signOrg", "applyOrganizationSign", "organizationSign",
            "updateOrganizationPin", "resetOrganizationPin", "updateOrganizationCertValidPeriod"));

    static {
        String[][] table = {
                {"checkIdentity", "userId", "idNum"}, {"register", "userId", "name", "idNum", "p"},
                {"applyIndividualCert", "userId", "name", "idNum", "pin"}, {"bindPin", "userId", "p"},
                {"registerLegal", "userId", "name", "idNum", "legalName", "p"}, {"queryCert", "userId", "idNum"},
                {"getIssueCertChallenge", "userId"}, {"getChangePinChallenge", "userId"}, {"getSignChallenge", "userId"},
                {"applySign", "userId"}, {"getGrantChallenge", "userId"}, {"applyGrantOrganizationCert", "userId"},
                {"getOrgCertChallenge", "userId", "orgNum"}, {"getChangeOrgPinChallenge", "userId", "orgNum"},
                {"getOrgSignChallenge", "userId", "orgNum"}, {"applyOrganizationSign", "userId", "orgNum"},
                {"issueCert", "userId", "xy", "p"}, {"changePin", "userId", "d", "p"}, {"queryOrgCert", "userId", "d", "p"},
                {"changeOrgPin", "userId", "orgNum", "d", "p"}, {"resetOrgPin", "userId", "orgNum", "p"},
                {"updatePin", "userId", "oldPin", "newPin"}, {"resetPin", "userId", "pin"}, {"updateCert", "userId", "pin"},
                {"applyOrganizationCert", "userId", "name", "idNum", "pin"},
                {"updateOrganizationPin", "userId", "idNum", "oldPin", "newPin"},
                {"resetOrganizationPin", "userId", "idNum", "pin"},
                {"updateOrganizationCertValidPeriod", "userId", "idNum", "pin"},
                {"sign", "userId", "toSign"}, {"signOrg", "userId", "orgNum", "toSign"}, {"organizationSign", "userId", "toSign"},
                {"grant", "userId", "grantForUserId"}, {"grantOrganizationCert", "userId", "grantForUserId"},
                {"registerAcceptor", "userId", "acceptorName", "grantCode", "p"},
                {"acceptOrganizationCert", "userId", "acceptorName", "grantCode"}};
        for (String[] row : table) {
            String[] keys = new String[row.length - 1];
            System.arraycopy(row, 1, keys, 0, keys.length);
            REQUIRED.put(row[0], keys);
        }
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final ECPrivateKeyParameters serverKey;
    private final Set<String> appIds = new HashSet<>();
    private final Map<String, String> people = new HashMap<>();              // idNum -> name
    private final Map<String, String> organizations = new HashMap<>();       // orgNum -> name
    private final Map<String, Map<String, String>> users = new HashMap<>();  // userId -> name, idNum, pin, certSn, legalName
    private final Map<String, Map<String, String>> orgCerts = new HashMap<>(); // userId/orgNum -> pin, certSn
    private final Map<String, String[]> challenges = new HashMap<>();        // userId -> challenge, orgNum
    private final Map<String, String[]> grants = new HashMap<>();            // grantCode -> grantor, challenge
    private int serial;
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
            data.getAsJsonArray("organizations").forEach(e -> organizations.put(e.getAsJsonObject().get("orgNum").getAsString(),
                    e.getAsJsonObject().get("name").getAsString()));
        }
    }

    public synchronized CertApiStubServer start() throws IOException {
        // Serves plain HTTP on loopback, unlike the SDK's HTTPS base URL. Port 0 lets the system
        // pick a free port, so baseUrl() is valid only after start() and changes with every start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/", this::handle);
        server.start();
        return this;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The server's SM2 public key, x and y as 64 hex digits each. */
    public String publicKey() {
        ECPoint q = serverKey.getParameters().getG().multiply(serverKey.getD()).normalize();
        return Hex.toHexString(q.getEncoded(false)).substring(2).toUpperCase();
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
            body.values().removeIf(Objects::isNull);
        }
        Object[] reply;
        if (!REQUIRED.containsKey(endpoint)) {
            reply = null;
        } else if (!appIds.contains(exchange.getRequestHeaders().getFirst("appid"))) {
            reply = fail(1000, "非法访问");
        } else {
            reply = missing(body, REQUIRED.get(endpoint));
            if (reply == null) {
                synchronized (this) {
                    reply = answer(endpoint, body);
                }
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
        // organisation endpoints name the organisation orgNum (CertService, CertApi2) or idNum (api.CertApi)
        String orgNum = req.containsKey("orgNum") ? req.get("orgNum") : req.get("idNum");
        Map<String, String> user = users.get(userId);
        switch (endpoint) {
            case "checkIdentity":
                return people.containsKey(req.get("idNum")) ? ok("name", people.get(req.get("idNum"))) : fail(30005, "未实名错误");
            case "register":
            case "applyIndividualCert":
            case "registerLegal":
                if (!req.get("name").equals(people.get(req.get("idNum")))) {
                    return fail(30005, "未实名错误");
                }
                user = account(userId, req.get("name"), req.get("idNum"), pin(req));
                user.put("legalName", req.get("legalName"));
                return "applyIndividualCert".equals(endpoint) ? ok("certSn", issue(user)) : ok("userId", userId);
            case "queryCert":
                if (user == null || user.get("certSn") == null || !req.get("idNum").equals(user.get("idNum"))) {
                    return fail(20003, "用户未申请证书");
                }
                return ok("certSn", user.get("certSn"));
            case "applyOrganizationCert":
                if (!req.get("name").equals(organizations.get(orgNum))) {
                    return fail(30005, "未实名错误");
                }
                return ok("certSn", issue(orgCert(userId, orgNum, req.get("pin"))));
            case "registerAcceptor":
            case "acceptOrganizationCert":
                return accept(req);
        }
        // the rest work on an account, or on one of its organisation certificates
        boolean onOrg = ORG_ENDPOINTS.contains(endpoint);
        Map<String, String> holder = onOrg ? orgCerts.get(userId + "/" + orgNum) : user;
        if (holder == null) {
            return onOrg ? fail(20003, "用户未申请证书") : fail(30005, "未实名错误");
        }
        if ("bindPin".equals(endpoint)) {
            holder.put("pin", pin(req));
            return ok("userId", userId);
        }
        if (endpoint.startsWith("get") || endpoint.startsWith("apply")) {
            String challenge = Hex.toHexString(bytes(16));
            challenges.put(userId, new String[]{challenge, orgNum});
            return ok("c1", sm4Encrypt(holder.get("pin"), challenge));
        }
        // the PIN is proven by the answer to the last challenge, or given plainly (api.CertApi); a reset needs neither
        String[] challenge = challenges.remove(userId);
        String plain = req.containsKey("pin") ? req.get("pin") : req.get("oldPin");
        boolean proven = plain != null ? plain.equals(holder.get("pin"))
                : challenge != null && challenge[0].equals(req.get("issueCert".equals(endpoint) ? "xy" : "d"));
        if (!proven && !endpoint.startsWith("reset")) {
            return fail(20004, "签署密码不正确");
        }
        switch (endpoint) {
            case "issueCert":
                holder.put("pin", pin(req));
                return ok("certSn", issue(holder));
            case "queryOrgCert":
                orgNum = challenge[1];
                if (organizations.get(orgNum) == null || !organizations.get(orgNum).equals(user.get("legalName"))) {
                    return fail(30005, "未实名错误");
                }
                Map<String, String> org = orgCerts.get(userId + "/" + orgNum);
                if (org == null) {
                    org = orgCert(userId, orgNum, pin(req));
                    issue(org);
                }
                return ok("orgNum", orgNum, "certSn", org.get("certSn"));
            case "changePin":
            case "changeOrgPin":
            case "resetOrgPin":
            case "resetPin":
            case "resetOrganizationPin":
                holder.put("pin", pin(req));
                return ok("userId", userId);
            case "updatePin":
            case "updateOrganizationPin":
                holder.put("pin", req.get("newPin"));
                return ok("userId", userId);
            case "updateCert":
            case "updateOrganizationCertValidPeriod":
                return ok("certSn", issue(holder));
            case "grant":
            case "grantOrganizationCert":
                // the grantee proves the grant with the nonce r: sent encrypted by the grantor, or made here
                String r = req.containsKey("p") ? sm2Decrypt(req.get("p")) : Hex.toHexString(bytes(16));
                String code = Hex.toHexString(bytes(8));
                grants.put(code, new String[]{userId, Hex.toHexString(bytes(16))});
                String c1 = sm4Encrypt(r, grants.get(code)[1]);
                return req.containsKey("p") ? ok("grantCode", code, "c1", c1) : ok("grantCode", code, "c1", c1, "r", r);
            default: // sign, signOrg, organizationSign
                if (holder.get("certSn") == null) {
                    return fail(20003, "用户未申请证书");
                }
                return ok("signature", sign(holder.get("key"), req.get("toSign")));
        }
    }

    /**
     * A grantee takes up a grant: it answers the grant's challenge (d, or the nonce r with the c1 it decrypts) and
     * gets an account with its own certificate.
     */
    private Object[] accept(Map<String, String> req) {
        String[] grant = grants.get(req.get("grantCode"));
        String r = req.get("r");
        boolean proven = grant != null && (req.containsKey("d") ? grant[1].equals(req.get("d"))
                : r != null && sm4Encrypt(r, grant[1]).equals(req.get("c1")));
        if (!proven) {
            return fail(20004, "签署密码不正确");
        }
        String name = req.get("acceptorName");
        String idNum = req.get("acceptorIdNum");
        if (idNum == null ? !people.containsValue(name) : !name.equals(people.get(idNum))) {
            return fail(30005, "未实名错误");
        }
        grants.remove(req.get("grantCode"));
        return ok("certSn", issue(account(req.get("userId"), name, idNum, pin(req))), "grantor", grant[0]);
    }

    private Map<String, String> account(String userId, String name, String idNum, String pin) {
        Map<String, String> user = new HashMap<>();
        user.put("name", name);
        user.put("idNum", idNum);
        user.put("pin", pin);
        users.put(userId, user);
        return user;
    }

    private Map<String, String> orgCert(String userId, String orgNum, String pin) {
        Map<String, String> org = new HashMap<>();
        org.put("pin", pin);
        orgCerts.put(userId + "/" + orgNum, org);
        return org;
    }

    /** The PIN of a request: SM2-encrypted for this server ("p") or plain ("pin"). */
    private String pin(Map<String, String> req) {
        return req.containsKey("p") ? sm2Decrypt(req.get("p")) : req.get("pin");
    }

    /**
     * A new certificate for the holder: its own SM2 key, kept here for signing, and a serial from what it holds
     * and the server's running serial.
     */
    private String issue(Map<String, String> holder) {
        holder.put("key", new BigInteger(1, bytes(32)).mod(serverKey.getParameters().getN().subtract(BigInteger.ONE))
                .add(BigInteger.ONE).toString(16));
        holder.put("certSn", Hex.toHexString(sm3(holder + "|" + (++serial))).substring(0, 32));
        return holder.get("certSn");
    }

    /** An SM2 signature (r and s, 64 hex digits each) of the text with the holder's key. */
    private String sign(String key, String text) {
        try {
            SM2Signer signer = new SM2Signer(PlainDSAEncoding.INSTANCE);
            signer.init(true, new ParametersWithRandom(new ECPrivateKeyParameters(new BigInteger(key, 16),
                    serverKey.getParameters()), random));
            byte[] data = String.valueOf(text).getBytes(StandardCharsets.UTF_8);
            signer.update(data, 0, data.length);
            return Hex.toHexString(signer.generateSignature());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object[] missing(Map<String, String> req, String[] keys) {
        for (String key : keys) {
            if (req.get(key) == null || req.get(key).isEmpty()) {
                return fail(10005, key + "参数不能为空");
            }
        }
        return null;
    }

    private Object[] ok(String... keyValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return new Object[]{0, "成功", gson.toJson(map)};
    }

    private static Object[] fail(int code, String message) {
        return new Object[]{code, message, null};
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
