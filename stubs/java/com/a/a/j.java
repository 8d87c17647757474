// Stand-in for the HTTP library with obfuscated names (com.a.a), which no registry serves: its logger.
package com.a.a;

import android.util.Log;

public class j {
    private static boolean debug;
    private static String tag = "HTTP";

    public static void a(boolean enabled) {
        debug = enabled;
    }

    public static void a(String logTag) {
        tag = logTag;
    }

    static void log(String message) {
        if (debug) {
            Log.d(tag, message);
        }
    }
}
