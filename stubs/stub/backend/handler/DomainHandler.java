package stub.backend.handler;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import stub.backend.AppBackend;
import stub.backend.BackendHandler;

/**
 * Stand-in for the backend's domain check: [{service_pre: this server's domain, sftshcl: the switch flag}].
 */
public class DomainHandler implements BackendHandler {

    @Override
    public String handle(String action, JsonObject body, AppBackend backend) {
        if (!"check".equals(action)) {
            return null;
        }
        JsonObject item = new JsonObject();
        item.addProperty("service_pre", backend.getDomain());
        JsonObject domain = backend.getData().getAsJsonObject("domain");
        item.addProperty("sftshcl", domain != null && domain.has("sftshcl") ? domain.get("sftshcl").getAsString() : "Y");
        JsonArray reply = new JsonArray();
        reply.add(item);
        return reply.toString();
    }
}
