package stub.backend.handler;

import com.google.gson.JsonObject;

import stub.backend.AppBackend;
import stub.backend.BackendHandler;

/**
 * Stand-in for the backend's config area: "online" answers the online parameters (seed "onlineConfig", a list of
 * {onlineParamKey, onlineParamValue}) that the app's OnlineConfigUtils caches.
 */
public class ConfigHandler implements BackendHandler {

    @Override
    public String handle(String action, JsonObject body, AppBackend backend) {
        return "online".equals(action) ? backend.array("onlineConfig").toString() : null;
    }
}
