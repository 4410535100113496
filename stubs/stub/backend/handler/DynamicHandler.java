package stub.backend.handler;

import static stub.backend.Accounts.str;

import com.google.gson.JsonObject;

import stub.backend.AppBackend;
import stub.backend.BackendHandler;

/**
 * Stand-in for the backend's dynamic-layout area: "view" returns the stored layout {"version", "layoutList"}
 * when the app's version differs from it, otherwise {} (nothing new).
 */
public class DynamicHandler implements BackendHandler {

    @Override
    public String handle(String action, JsonObject body, AppBackend backend) {
        if (!"view".equals(action)) {
            return null;
        }
        JsonObject layout = backend.getData().getAsJsonObject("dynamicLayout");
        if (layout == null || String.valueOf(str(layout, "version")).equals(str(body, "version"))) {
            return "{}";
        }
        return layout.toString();
    }
}
