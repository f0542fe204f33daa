// Part of the QuickBlox SDK stand-in (no counterpart in the SDK): the JSON-over-HTTP client for the stand-in
// QuickBlox server at base_url + "quickblox/" (base_url from server.properties on the class path), holding the
// session token of the signed-in user.
package com.quickblox.core.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.quickblox.core.exception.QBResponseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public final class Rest {
    public static final Gson GSON = new Gson();
    private static String baseUrl;
    private static volatile String token;

    private Rest() {
    }

    public static void setToken(String newToken) {
        token = newToken;
    }

    public static String getToken() {
        return token;
    }

    private static synchronized String base() {
        if (baseUrl == null) {
            Properties p = new Properties();
            try (InputStream in = Rest.class.getClassLoader().getResourceAsStream("server.properties")) {
                if (in != null) p.load(in);
            } catch (IOException ignored) {
            }
            String b = p.getProperty("base_url", "http://127.0.0.1:8089/");
            baseUrl = (b.endsWith("/") ? b : b + "/") + "quickblox/";
        }
        return baseUrl;
    }

    public static <T> T call(String method, String path, Object body, Type resultType) throws QBResponseException {
        JsonElement json = call(method, path, body);
        return resultType == null || json == null ? null : GSON.fromJson(json, resultType);
    }

    public static JsonElement call(String method, String path, Object body) throws QBResponseException {
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL(base() + path).openConnection();
            c.setRequestMethod(method);
            c.setConnectTimeout(5000);
            c.setReadTimeout(10000);
            String t = token;
            if (t != null) c.setRequestProperty("QB-Token", t);
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = c.getResponseCode();
            InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
            String text = "";
            if (in != null) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                int n;
                while ((n = in.read(b)) > 0) buf.write(b, 0, n);
                in.close();
                text = new String(buf.toByteArray(), StandardCharsets.UTF_8);
            }
            if (code >= 400) throw new QBResponseException(code, text);
            return text.isEmpty() ? null : new JsonParser().parse(text);
        } catch (IOException e) {
            throw new QBResponseException(0, String.valueOf(e));
        } finally {
            if (c != null) c.disconnect();
        }
    }
}
