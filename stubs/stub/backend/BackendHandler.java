package stub.backend;

import com.google.gson.JsonObject;

/**
 * Stand-in for one area of the app's backend (see AppBackend): answers the actions under "/sy-app/<area>/".
 * A handler for area "foo" is the class stub.backend.handler.FooHandler with a no-argument constructor.
 */
public interface BackendHandler {

    /**
     * The reply text for one action, or null when the area has no such action (404).
     */
    String handle(String action, JsonObject body, AppBackend backend) throws Exception;
}
