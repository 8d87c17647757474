package com.dropbox.mfsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The SDK's string store (token, statistics token) and its stored objects (the init config).
 */
public class PreferenceUtils {
    private final SharedPreferences prefs;

    private PreferenceUtils(Context context) {
        // Every instance opens the same "mfsdk" file, so a new instance per call still sees all
        // values stored earlier.
        prefs = context.getSharedPreferences("mfsdk", Context.MODE_PRIVATE);
    }

    public static PreferenceUtils getInstance(Context context) {
        return new PreferenceUtils(context);
    }

    /** The stored string, or null when there is none. */
    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public void putString(String key, String value) {
        // commit writes before it returns, so a value put here can be read at once through any
        // other instance.
        prefs.edit().putString(key, value).commit();
    }

    public void remove(String key) {
        prefs.edit().remove(key).commit();
    }

    /** The stored object, or null when there is none or it can't be read back. */
    public Object getObject(String key) {
        String stored = getString(key);
        if (stored == null) return null;
        // Anything that can't be read back, such as bad Base64 or a stream whose class no longer
        // matches, gives null instead of an exception.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(stored, Base64.DEFAULT)))) {
            return in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    public void putObject(String key, Serializable value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (Exception e) {
            // If the value can't be serialized, nothing is written and any earlier value under the
            // key stays.
            return;
        }
        putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT));
    }
}
