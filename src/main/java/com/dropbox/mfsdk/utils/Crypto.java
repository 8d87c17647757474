package com.dropbox.mfsdk.utils;

import com.dropbox.mfsdk.MFSdk;
import com.renlerel.gp.Singnature;

import java.util.Arrays;
import java.util.Map;

/**
 * Request signatures: the values in sorted key order, then the app key given to MFInit, as
 * lower-case MD5 hex.
 */
public class Crypto {
    public static String signMap(Map<String, ?> params) {
        Object[] names = params.keySet().toArray();
        // Keys are sorted as strings; a null value appends "null".
        Arrays.sort(names);
        StringBuilder plain = new StringBuilder();
        for (Object name : names) {
            plain.append(params.get(name));
        }
        plain.append(MFSdk.sdkConfig.appKey);
        // Example: {version "1.0", app_id "7"} signs the MD5 of "71.0" followed by the app key.
        return Singnature.md5(plain.toString()).toLowerCase();
    }

    public static String signParams(Map<String, String> params) {
        return signMap(params);
    }
}
