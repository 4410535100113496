/*
 * Turns objects into JSON and back with one shared Gson, and reads JSON text from app assets.
 */
package com.app.baseframework.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * JSON through Gson.
 */
public class JsonUtil {

    private static final Gson GSON = new Gson();

    public static String getJsonStringByGson(Object obj) {
        return GSON.toJson(obj);
    }

    /**
     * Reads {@code json} as a {@code cls}, or as an ArrayList of {@code cls} when it is a JSON array.
     * Null, empty or malformed input gives null.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getClazzByGson(String json, Class<?> cls) {
        // Blank text (only whitespace) is treated like null.
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        try {
            JsonElement element = JsonParser.parseString(json);
            // The top-level shape decides the result type: a two-element array gives an ArrayList
            // of two cls objects, while an object gives one. The cast to T is unchecked, so a
            // caller expecting the other shape gets a ClassCastException at its own assignment.
            if (element.isJsonArray()) {
                return (T) GSON.fromJson(element, TypeToken.getParameterized(java.util.ArrayList.class, cls).getType());
            }
            return (T) GSON.fromJson(element, cls);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The text of an asset file (UTF-8), or null when it cannot be read.
     */
    public static String getJsonFile(Context context, String assetName) {
        try (InputStream in = context.getAssets().open(assetName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // The whole asset is held in memory before it is turned into text.
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
