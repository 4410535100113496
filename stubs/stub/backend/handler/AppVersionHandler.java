package stub.backend.handler;

import static stub.backend.Accounts.str;

import com.google.gson.JsonObject;

import stub.backend.Accounts;
import stub.backend.AppBackend;
import stub.backend.BackendHandler;

/**
 * Stand-in for the backend's app-version area: "check" (body {"versionName"}) compares the app's version with the
 * seed's latest release (appVersion {"version", "url"}), part by dotted part; hasUpdate "Y" when the seed's is newer.
 */
public class AppVersionHandler implements BackendHandler {

    @Override
    public String handle(String action, JsonObject body, AppBackend backend) {
        if (!"check".equals(action)) {
            return null;
        }
        JsonObject latest = backend.getData().getAsJsonObject("appVersion");
        String version = str(latest, "version");
        JsonObject reply = Accounts.reply(true, "");
        reply.addProperty("hasUpdate", newer(version, str(body, "versionName")) ? "Y" : "N");
        reply.addProperty("version", version);
        reply.addProperty("url", str(latest, "url"));
        return reply.toString();
    }

    private static boolean newer(String latest, String current) {
        String[] a = String.valueOf(latest).split("\\.");
        String[] b = current == null || current.isEmpty() ? new String[0] : current.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? number(a[i]) : 0;
            int y = i < b.length ? number(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    private static int number(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
