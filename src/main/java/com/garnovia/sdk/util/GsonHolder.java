/*
 * Built eagerly when the class loads, so every getGson() call returns the same Gson instance.
 */
package com.garnovia.sdk.util;

import com.google.gson.Gson;

/**
 * One Gson instance shared by the SDK.
 */
public class GsonHolder {
    private static final GsonHolder INSTANCE = new GsonHolder();

    private final Gson gson = new Gson();

    public static GsonHolder getInstance() {
        return INSTANCE;
    }

    public Gson getGson() {
        return gson;
    }
}
