// Stand-in for the HTTP library with obfuscated names (com.a.a), which no registry serves: its
// entry point. Requests are sent for real with the JDK's HttpURLConnection.
package com.a.a;

import com.a.a.f.e;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;

public class m {
    private static i config;

    public static void a(i settings) {
        config = settings;
        if (settings.cookiesEnabled && CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(new CookieManager());
        }
    }

    public static e<String> a(String url, q method) {
        return new e<>(url, method);
    }

    /** Sends the request on the calling thread, retrying as often as the settings say. */
    public static String a(e<String> request) throws IOException {
        IOException failure = null;
        for (int attempt = 0; attempt <= config.retry; attempt++) {
            try {
                return request.a(config);
            } catch (IOException ex) {
                j.log("attempt " + attempt + " failed: " + ex);
                failure = ex;
            }
        }
        throw failure;
    }
}
