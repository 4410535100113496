package stub.backend.handler;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import stub.backend.AppBackend;
import stub.backend.BackendHandler;

/**
 * Stand-in for the backend's banner area (the server behind cn.com.talvonia.banner.BannerUtil): "list" returns
 * {"bannerList":[{"title","bgColor"}]} for the requested banner type, from the seed banner-data.json beside
 * AppBackend; an unknown type gets an empty list.
 */
public class BannerHandler implements BackendHandler {

    private final JsonObject banners;

    public BannerHandler() throws IOException {
        try (InputStream in = AppBackend.class.getResourceAsStream("banner-data.json")) {
            if (in == null) {
                throw new IOException("banner-data.json not on the class path");
            }
            banners = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    @Override
    public String handle(String action, JsonObject body, AppBackend backend) {
        if (!"list".equals(action)) {
            return null;
        }
        String type = body.has("type") && !body.get("type").isJsonNull() ? body.get("type").getAsString() : "";
        JsonObject reply = new JsonObject();
        reply.add("bannerList", banners.has(type) ? banners.getAsJsonArray(type) : new JsonArray());
        return reply.toString();
    }
}
