package stub.backend.handler;

import static stub.backend.Accounts.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stub.backend.Accounts;
import stub.backend.AppBackend;
import stub.backend.BackendHandler;

/**
 * Stand-in for the backend's invoice-signing area: "signList" gives the batches waiting for the signing key's
 * signatures ({"success", "data"}); "sign" stores the signed entries (certSn, qm) of each batch.
 */
public class InvoiceHandler implements BackendHandler {

    @Override
    public String handle(String action, JsonObject body, AppBackend backend) {
        switch (action) {
            case "signList": {
                JsonArray data = new JsonArray();
                for (JsonElement element : backend.array("invoiceSignBatches")) {
                    JsonObject batch = element.getAsJsonObject();
                    if (String.valueOf(str(body, "keyID")).equals(str(batch, "keyID")) && !batch.has("xtqmxxlb")) {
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
                    JsonObject item = element.getAsJsonObject();
                    if (item.has("xtqmxxlb")) {
                        backend.array("invoiceSigned").add(item.get("xtqmxxlb").deepCopy());
                        stored++;
                    }
                }
                return Accounts.reply(stored > 0, stored > 0 ? "" : "没有已签名的数据").toString();
            }
            default:
                return null;
        }
    }
}
