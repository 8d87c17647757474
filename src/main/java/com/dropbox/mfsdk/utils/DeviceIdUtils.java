package com.dropbox.mfsdk.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * The device id sent to the server.
 */
public class DeviceIdUtils {
    public static String getAndroidId(Context context) {
        // Null when the setting is absent.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
