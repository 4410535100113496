package stub.backend.handler;

import static stub.backend.Accounts.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selvarel.ec.helper.EcCurveConstants;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.util.encoders.Hex;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import stub.backend.Accounts;
import stub.backend.AppBackend;
import stub.backend.BackendHandler;

/**
 * Stand-in for the backend's invoice-signing area. A batch of invoice summaries (seed invoiceSignBatches) waits for
 * the signatures of the company whose organisation certificate is on file with it ("cert": the certificate the
 * signing library issued, Base64 of "orgName|orgIdNum|name|idNum|publicKeyHex"). "signList" gives the batches still
 * waiting for the key the app names (keyID: the first 40 hex digits of the SM3 digest of the certificate's public
 * key, as the library identifies its keys), {"success", "data"}; "sign" checks every signed entry (qm: Base64 SM2
 * signature of zy) with the certificate's key and keeps a batch's signed entries (xtqmxxlb) only when all verify.
 */
public class InvoiceHandler implements BackendHandler {

    @Override
    public String handle(String action, JsonObject body, AppBackend backend) {
        switch (action) {
            case "signList": {
                JsonArray data = new JsonArray();
                for (JsonElement element : backend.array("invoiceSignBatches")) {
                    JsonObject batch = element.getAsJsonObject();
                    ECPublicKeyParameters key = publicKey(batch);
                    if (key != null && !batch.has("xtqmxxlb") && String.valueOf(str(body, "keyID")).equals(keyId(key))) {
                        JsonObject item = new JsonObject();
                        item.add("zyxxlb", batch.get("zyxxlb").deepCopy());
                        data.add(item);
                    }
                }
                JsonObject reply = Accounts.reply(true, "");
                reply.add("data", data);
                return reply.toString();
            }
            case "sign": {
                JsonArray signed = body.getAsJsonArray("body");
                int stored = 0;
                for (JsonElement element : signed == null ? new JsonArray() : signed) {
                    JsonArray entries = element.getAsJsonObject().getAsJsonArray("xtqmxxlb");
                    JsonObject batch = entries == null || entries.size() == 0 ? null : batchOf(backend, str(entries.get(0).getAsJsonObject(), "zy"));
                    if (batch != null && verified(publicKey(batch), entries)) {
                        batch.add("xtqmxxlb", entries.deepCopy());
                        stored++;
                    }
                }
                return Accounts.reply(stored > 0, stored > 0 ? "" : "没有验证通过的签名").toString();
            }
            default:
                return null;
        }
    }

    private static JsonObject batchOf(AppBackend backend, String zy) {
        for (JsonElement element : backend.array("invoiceSignBatches")) {
            for (JsonElement entry : element.getAsJsonObject().getAsJsonArray("zyxxlb")) {
                if (String.valueOf(zy).equals(str(entry.getAsJsonObject(), "zy"))) {
                    return element.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static boolean verified(ECPublicKeyParameters key, JsonArray entries) {
        for (JsonElement element : entries) {
            JsonObject entry = element.getAsJsonObject();
            if (key == null || str(entry, "zy") == null || str(entry, "qm") == null) {
                return false;
            }
            SM2Signer verifier = new SM2Signer();
            verifier.init(false, key);
            byte[] zy = str(entry, "zy").getBytes(StandardCharsets.UTF_8);
            verifier.update(zy, 0, zy.length);
            if (!verifier.verifySignature(Base64.getDecoder().decode(str(entry, "qm")))) {
                return false;
            }
        }
        return true;
    }

    private static ECPublicKeyParameters publicKey(JsonObject batch) {
        if (str(batch, "cert") == null) {
            return null;
        }
        String cert = new String(Base64.getDecoder().decode(str(batch, "cert")), StandardCharsets.UTF_8);
        return new ECPublicKeyParameters(EcCurveConstants.CURVE.decodePoint(Hex.decode(cert.substring(cert.lastIndexOf('|') + 1))),
                EcCurveConstants.DOMAIN_PARAMS);
    }

    private static String keyId(ECPublicKeyParameters key) {
        byte[] point = key.getQ().getEncoded(false);
        SM3Digest sm3 = new SM3Digest();
        sm3.update(point, 0, point.length);
        byte[] digest = new byte[32];
        sm3.doFinal(digest, 0);
        return Hex.toHexString(digest).substring(0, 40);
    }
}
