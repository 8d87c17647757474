// Stand-in for the HTTP library with obfuscated names (com.a.a), which no registry serves: one
// request; parameters are sent form-encoded.
package com.a.a.f;

import com.a.a.i;
import com.a.a.q;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class e<T> {
    private final String url;
    private final q method;
    private final Map<String, Object> params = new LinkedHashMap<>();

    public e(String url, q method) {
        this.url = url;
        this.method = method;
    }

    public void a(Map<String, Object> values) {
        params.putAll(values);
    }

    public String a(i config) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, Object> p : params.entrySet()) {
            if (p.getValue() == null) continue;
            if (form.length() > 0) form.append('&');
            form.append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(p.getValue()), "UTF-8"));
        }
        String target = url;
        if (method == q.GET && form.length() > 0) {
            target += (url.contains("?") ? "&" : "?") + form;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
        conn.setConnectTimeout(config.connectTimeout);
        conn.setReadTimeout(config.readTimeout);
        conn.setUseCaches(config.cacheEnabled);
        conn.setRequestMethod(method.name());
        if (method == q.POST) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = conn.getResponseCode();
        try (InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) != -1; ) body.write(buf, 0, n);
            }
            if (status >= 400) throw new IOException("HTTP " + status);
            return body.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
