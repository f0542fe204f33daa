package com.qualevex.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the servers the app talks to and that cannot be had here: one small HTTP server on
 * this machine (the JDK's com.sun.net.httpserver, Gson, data kept in memory). It serves, under the
 * base_url of server.properties:
 * <ul>
 * <li>api/... : the app's own backend (Backend, Catalog)</li>
 * <li>twilio/protected/json/phones/verification/ : Twilio's phone verification REST (Twilio)</li>
 * <li>1.1/users/show.json : Twitter's users/show (Twitter)</li>
 * <li>weather/ : the weather service (Weather)</li>
 * <li>quickblox/ : QuickBlox's server side (written by the chat part, registered below)</li>
 * <li>files/&lt;name&gt; : the images uploaded as Base64, served back</li>
 * <li>stub/ : control for a server started in another class loader or process (reset, codes)</li>
 * </ul>
 * Codes that a real server would send by SMS or e-mail are written to the log (System.out and
 * {@link #log()}), and tests read them with {@link #lastCodeFor(String)}.
 */
public class StubServer {

    private static StubServer instance;

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** base_url of server.properties, ending in "/". */
    public final String baseUrl;
    public final int port;

    private HttpServer http;
    /** Set when the port is served by a StubServer of another class loader or process. */
    private final boolean remote;

    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final AtomicInteger fileCounter = new AtomicInteger();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    private final List<Runnable> resets = new ArrayList<>();

    final Backend backend;
    final Twilio twilio;
    final Twitter twitter;
    final Weather weather;

    private StubServer(String baseUrl, boolean remote) {
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        this.port = URI.create(this.baseUrl).getPort();
        this.remote = remote;
        if (remote) {
            backend = null;
            twilio = null;
            twitter = null;
            weather = null;
        } else {
            backend = new Backend(this);
            twilio = new Twilio(this);
            twitter = new Twitter(this);
            weather = new Weather(this);
        }
    }

    /**
     * Starts the server on the port of base_url (server.properties, read from the class path) if
     * it is not yet running in this JVM, and returns it. If the port already answers as a stub
     * server (another class loader, or the server started by the README), the returned object
     * drives that one over its stub/ paths.
     */
    public static synchronized StubServer startDefault() {
        if (instance != null) return instance;
        String base = readBaseUrl();
        StubServer server = new StubServer(base, false);
        try {
            server.startOnDaemonThread();
            instance = server;
        } catch (BindException e) {
            if (!answers(base)) throw new IllegalStateException("port of " + base + " is taken", e);
            instance = new StubServer(base, true);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return instance;
    }

    /** The README's start: runs until the process is stopped. */
    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(readBaseUrl(), false);
        server.start();
        synchronized (StubServer.class) {
            instance = server;
        }
        server.log("stub server listening at " + server.baseUrl);
    }

    static String readBaseUrl() {
        Properties p = new Properties();
        try (InputStream in = StubServer.class.getClassLoader().getResourceAsStream("server.properties")) {
            if (in == null) throw new IllegalStateException("server.properties is not on the class path");
            p.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return p.getProperty("base_url");
    }

    /** The HTTP threads take the daemon flag of the thread that starts the server. */
    private void startOnDaemonThread() throws IOException {
        final IOException[] failure = new IOException[1];
        Thread t = new Thread(() -> {
            try {
                start();
            } catch (IOException e) {
                failure[0] = e;
            }
        }, "stubserver-start");
        t.setDaemon(true);
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failure[0] != null) throw failure[0];
    }

    private void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        final boolean daemon = Thread.currentThread().isDaemon();
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(daemon);
            return t;
        }));
        mount("/api/", backend, backend::reset);
        mount("/twilio/protected/json/phones/verification/", twilio, twilio::reset);
        mount("/1.1/", twitter, twitter::reset);
        mount("/weather/", weather, null);
        // QuickBlox's server side (chat part):
        QuickBloxServer q = new QuickBloxServer(this); mount("/quickblox/", q, q::reset);
        mount("/files/", this::serveFile, null);
        mount("/stub/", this::control, null);
        http.start();
    }

    /** Serves path with handler; reset (may be null) runs on {@link #reset()}. */
    public void mount(String path, final HttpHandler handler, Runnable reset) {
        http.createContext(path, ex -> {
            try {
                handler.handle(ex);
            } catch (RuntimeException e) {
                log("error in " + ex.getRequestURI() + ": " + e);
                e.printStackTrace();
                sendJson(ex, 500, error("500", String.valueOf(e)));
            } finally {
                ex.close();
            }
        });
        if (reset != null) resets.add(reset);
    }

    /** Empties all data (accounts, files, codes, log); the data files' content stays. */
    public synchronized void reset() {
        if (remote) {
            call("stub/reset");
            return;
        }
        for (Runnable r : resets) r.run();
        files.clear();
        codes.clear();
        log.clear();
    }

    /** Stops the server (the README start ends with the process instead). */
    public void stop() {
        synchronized (StubServer.class) {
            if (instance == this) instance = null;
        }
        if (http != null) http.stop(0);
    }

    // ---------------------------------------------------------------- codes and log

    /**
     * The last code sent "by SMS or e-mail" to key: a phone number (any form, "+91 98765-43210" or
     * its digits, with or without the country code) or an e-mail address. Null if none.
     */
    public String lastCodeFor(String key) {
        if (remote) {
            String c = call("stub/code?key=" + enc(key));
            return c.isEmpty() ? null : c;
        }
        String c = codes.get(key.trim().toLowerCase(Locale.ROOT));
        if (c == null) c = codes.get(digits(key));
        return c;
    }

    /** Creates a Twitter account (screen name, name, follower and friend counts); returns its user id. */
    public String twitterAccount(String screenName, String name, int followers, int friends) {
        if (remote) throw new UnsupportedOperationException("the stub server runs in another class loader or process");
        return twitter.account(screenName, name, followers, friends);
    }

    /** Records a code sent to each of keys and writes the message to the log. */
    void sendCode(String code, String message, String... keys) {
        for (String k : keys) {
            if (k == null || k.trim().isEmpty()) continue;
            String key = k.contains("@") ? k.trim().toLowerCase(Locale.ROOT) : digits(k);
            if (!key.isEmpty()) codes.put(key, code);
        }
        log(message);
    }

    /** Lines written to the log since the start or the last reset. */
    public List<String> log() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    void log(String line) {
        log.add(line);
        System.out.println("[stubserver] " + line);
    }

    // ---------------------------------------------------------------- files

    /**
     * Stores a Base64 image (line breaks allowed) and returns the URL it is served at, or "" if
     * the text is empty or not Base64.
     */
    String storeImage(String prefix, String base64) {
        if (base64 == null || base64.trim().isEmpty()) return "";
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(base64.trim());
        } catch (IllegalArgumentException e) {
            return "";
        }
        if (bytes.length == 0) return "";
        String ext = bytes.length > 3 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8 ? "jpg" : "png";
        String name = prefix + "_" + fileCounter.incrementAndGet() + "." + ext;
        files.put(name, bytes);
        return baseUrl + "files/" + name;
    }

    private void serveFile(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/files/".length());
        byte[] bytes = files.get(name);
        if (bytes == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, name.endsWith(".jpg") ? "image/jpeg" : "image/png", bytes);
        }
    }

    // ---------------------------------------------------------------- control (stub/)

    private void control(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/stub/".length());
        Map<String, String> q = query(ex);
        String out;
        switch (path) {
            case "ping":
                out = "stubserver";
                break;
            case "reset":
                reset();
                out = "ok";
                break;
            case "code":
                String c = lastCodeFor(q.containsKey("key") ? q.get("key") : "");
                out = c == null ? "" : c;
                break;
            default:
                send(ex, 404, "text/plain", new byte[0]);
                return;
        }
        send(ex, 200, "text/plain", out.getBytes(StandardCharsets.UTF_8));
    }

    private static boolean answers(String base) {
        try {
            return "stubserver".equals(get(base + "stub/ping"));
        } catch (IOException e) {
            return false;
        }
    }

    private String call(String path) {
        try {
            return get(baseUrl + path);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String get(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(2000);
        c.setReadTimeout(5000);
        try (InputStream in = c.getInputStream()) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } finally {
            c.disconnect();
        }
    }

    // ---------------------------------------------------------------- HTTP helpers (used by all parts)

    /** The query string's and, for a form-encoded body, the body's fields (body wins). */
    public static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> m = query(ex);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0 && (type == null || type.startsWith("application/x-www-form-urlencoded"))) {
            parse(new String(body, StandardCharsets.UTF_8), m);
        }
        return m;
    }

    public static Map<String, String> query(HttpExchange ex) {
        Map<String, String> m = new LinkedHashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) parse(raw, m);
        return m;
    }

    private static void parse(String s, Map<String, String> into) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    public static void sendJson(HttpExchange ex, int status, Object body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    static Map<String, Object> error(String code, String status) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("responsecode", code);
        m.put("status", status);
        m.put("responsedetails", status);
        return m;
    }

    // ---------------------------------------------------------------- data files and small helpers

    /**
     * Reads a data file of stubs/server/data: from the project folder (the working directory of
     * Maven runs is /work/main) or, failing that, from the class path under data/.
     */
    static JsonObject dataFile(String name) {
        File f = new File("stubs/server/data/" + name);
        try (Reader r = f.isFile()
                ? new InputStreamReader(Files.newInputStream(f.toPath()), StandardCharsets.UTF_8)
                : classPathReader("data/" + name)) {
            JsonElement e = new JsonParser().parse(r);
            return e.getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read data file " + name, e);
        }
    }

    private static Reader classPathReader(String path) throws IOException {
        InputStream in = StubServer.class.getClassLoader().getResourceAsStream(path);
        if (in == null) throw new IOException(path + " not found");
        return new InputStreamReader(in, StandardCharsets.UTF_8);
    }

    static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** "yyyy-MM-dd HH:mm:ss" in UTC, the form the app parses. */
    static String utc(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    /** Great-circle distance in km. */
    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static double num(String s, double fallback) {
        try {
            return s == null ? fallback : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
