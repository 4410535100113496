/*
 * Gives one id per device install: the system id when present, else a generated one saved on first
 * use and read back afterwards.
 */
package com.app.baseframework.util;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

/**
 * A stable id of this device: the system's ANDROID_ID, or (where there is none) a random id kept in
 * the app's preferences.
 */
public class DeviceIDUtil {

    private static final String KEY_DEVICE_ID = "BASE_DEVICE_ID";

    public static String getDeviceID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A blank system id counts as missing.
        if (StringUtil.isNotBlank(id)) {
            return id;
        }
        id = PreferencesUtil.getString(KEY_DEVICE_ID);
        if (StringUtil.isEmpty(id)) {
            // 32 hex characters once the dashes are removed; it is stored with apply, so the write
            // reaches disk later.
            id = UUID.randomUUID().toString().replace("-", "");
            PreferencesUtil.putString(KEY_DEVICE_ID, id);
        }
        return id;
    }
}
