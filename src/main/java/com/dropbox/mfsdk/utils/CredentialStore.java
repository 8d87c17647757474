package com.dropbox.mfsdk.utils;

import android.content.Context;
import android.util.Base64;

import com.dropbox.mfsdk.log.Logger;

import java.nio.charset.StandardCharsets;

/**
 * Keeps the last account and password, encrypted, in the "info" preferences that the login screen
 * reads back ("sharep", "sharep1").
 */
public class CredentialStore {
    public static void save(Context context, String account, String password) {
        try {
            // commit writes synchronously before returning.
            context.getSharedPreferences("info", Context.MODE_PRIVATE).edit()
                    .putString("sharep", encode(account))
                    .putString("sharep1", encode(password))
                    .commit();
        } catch (Exception e) {
            Logger.log(e.getMessage());
        }
    }

    private static String encode(String value) throws Exception {
        // A null account or password throws inside save, so nothing is stored and the error is
        // only logged. Base64.DEFAULT output ends with a newline.
        return Base64.encodeToString(CryptoUtils.encrypt(value.getBytes(StandardCharsets.UTF_8)), Base64.DEFAULT);
    }
}
