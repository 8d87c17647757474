// Stand-in for the HTTP library with obfuscated names (com.a.a), which no registry serves: its
// settings (timeouts in ms, cache, cookies, retries).
package com.a.a;

import android.content.Context;

public class i {
    public final int connectTimeout;
    public final int readTimeout;
    public final boolean cacheEnabled;
    public final boolean cookiesEnabled;
    public final int retry;

    private i(Builder b) {
        connectTimeout = b.connectTimeout;
        readTimeout = b.readTimeout;
        cacheEnabled = b.cache == null || b.cache.enabled;
        cookiesEnabled = b.cookies == null || b.cookies.enabled;
        retry = b.retry;
    }

    public static Builder a(Context context) {
        return new Builder();
    }

    public static class Builder {
        private int connectTimeout = 10000;
        private int readTimeout = 10000;
        private com.a.a.b.d cache;
        private com.a.a.c.d cookies;
        private int retry;

        public Builder a(int ms) {
            connectTimeout = ms;
            return this;
        }

        public Builder b(int ms) {
            readTimeout = ms;
            return this;
        }

        public Builder a(com.a.a.b.d store) {
            cache = store;
            return this;
        }

        public Builder a(com.a.a.c.d store) {
            cookies = store;
            return this;
        }

        public Builder c(int times) {
            retry = times;
            return this;
        }

        public i a() {
            return new i(this);
        }
    }
}
