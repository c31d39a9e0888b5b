// Stand-in for the maker's backend server (mobile.ashx, image.aspx, the .aspx pages) and Aliyun OSS storage, for running and testing the app on this machine.
// The HTTP side: routes mobile.ashx operations, image.aspx, the .aspx pages and OSS object PUT/GET on one port.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {
    static final String LOGIN_EXPIRED = "登录已过期，请重新登录";

    interface Op { Object run(Req r); }

    static class ApiError extends RuntimeException {
        final String code;
        ApiError(String code, String msg) { super(msg); this.code = code; }
    }

    static class Req {
        final Map<String, String> p;
        final String host;
        Store.User user;
        final Map<String, Object> top = new LinkedHashMap<>();
        Req(Map<String, String> p, String host) { this.p = p; this.host = host; }
        String p(String k) { String v = p.get(k); return v == null ? "" : v; }
        int i(String k, int def) {
            try { return Integer.parseInt(p(k).trim()); } catch (NumberFormatException e) { return def; }
        }
        Store.User me() {
            if (user == null) throw new ApiError("4", LOGIN_EXPIRED);
            return user;
        }
        String base() { return "http://" + host + "/"; }
    }

    static ApiError fail(String msg) { return new ApiError("0", msg); }

    /** An ordered JSON object; scalars become strings, booleans "1"/"0". */
    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v == null) v = "";
            else if (v instanceof Boolean) v = (Boolean) v ? "1" : "0";
            else if (v instanceof Number || v instanceof Character) v = String.valueOf(v);
            m.put((String) kv[i], v);
        }
        return m;
    }

    final Store store = new Store();
    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, Op> ops = new HashMap<>();
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer server;
    private final ExecutorService executor;
    private final Pages pages;

    private BackendServer(int port) throws IOException {
        AccountOps.register(this);
        PlantOps.register(this);
        ForumOps.register(this);
        pages = new Pages(store);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
    }

    public static BackendServer start(int port) throws IOException {
        BackendServer b = new BackendServer(port);
        b.server.start();
        return b;
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public List<String> log() {
        synchronized (log) { return new ArrayList<>(log); }
    }

    void log(String line) {
        System.out.println(line);
        log.add(line);
    }

    void op(String name, Op op) { ops.put(name, op); }

    public static void main(String[] args) throws IOException {
        BackendServer b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend stand-in listening on port " + b.port());
    }

    // ---- HTTP ----
    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path == null) path = "/";
            if (path.endsWith("/mobile.ashx")) api(ex);
            else if (path.endsWith("/image.aspx")) image(ex);
            else if (path.endsWith(".aspx")) {
                Pages.Page pg;
                synchronized (store) {
                    pg = pages.render(path.substring(path.lastIndexOf('/') + 1), query(ex), host(ex));
                }
                send(ex, pg.status, pg.type, pg.body, null);
            } else ossObject(ex, path);
        } catch (Exception e) {
            log("error " + ex.getRequestMethod() + " " + ex.getRequestURI() + ": " + e);
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex) throws IOException {
        Map<String, String> p = query(ex);
        p.putAll(form(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
        Req r = new Req(p, host(ex));
        String name = r.p("operationCode");
        Map<String, Object> env = new LinkedHashMap<>();
        Object result;
        String code = "1", msg = "";
        synchronized (store) {
            try {
                String token = r.p("userToken"), uid = r.p("userId");
                if (!token.isEmpty()) {
                    r.user = store.user(store.tokens.get(token));
                    if (r.user == null) throw new ApiError("4", LOGIN_EXPIRED);
                }
                if (!uid.isEmpty() && store.user(uid) == null) throw new ApiError("4", LOGIN_EXPIRED);
                Op op = ops.get(name);
                if (op == null) throw fail("未知的操作: " + name);
                result = op.run(r);
            } catch (ApiError e) {
                code = e.code;
                msg = e.getMessage();
                result = "";
            } catch (RuntimeException e) {
                log("error in " + name + ": " + e);
                code = "0";
                msg = "服务器错误: " + e;
                result = "";
            }
        }
        env.put("retVal", code);
        env.put("errMsg", msg);
        env.put("resultMsg", result == null ? "" : result);
        env.putAll(r.top);
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(env).getBytes(StandardCharsets.UTF_8), null);
    }

    private void image(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        Store.Image img;
        byte[] blank;
        synchronized (store) {
            img = store.images.get(q.containsKey("id") ? q.get("id").trim() : "");
            blank = img != null ? null : store.blankPng(num(q.get("width"), 1), num(q.get("height"), 1));
        }
        if (img != null) send(ex, 200, img.type == null ? "image/jpeg" : img.type, img.bytes, null);
        else send(ex, 200, "image/png", blank, null);
    }

    /** The OSS storage stand-in: objects addressed by (bucket = first label of the Host, key = path); "oss-*" hosts are path-style. */
    private void ossObject(HttpExchange ex, String path) throws IOException {
        String bucket = host(ex).replaceFirst(":.*$", "").split("\\.")[0];
        String key = path.replaceFirst("^/+", "");
        if (bucket.startsWith("oss-") && key.contains("/")) {
            bucket = key.substring(0, key.indexOf('/'));
            key = key.substring(key.indexOf('/') + 1);
        }
        // Request headers other than Host and Content-Type are ignored here. Unlike OSS, no
        // Authorization signature is checked for any bucket, and a GET with a Range header still
        // returns the whole object.
        String id = bucket + "/" + key, method = ex.getRequestMethod();
        Map<String, String> h = new LinkedHashMap<>();
        h.put("x-oss-request-id", Long.toHexString(System.nanoTime()).toUpperCase());
        h.put("Server", "AliyunOSS");
        if (method.equals("PUT")) {
            Store.OssObject o = new Store.OssObject();
            o.bytes = readAll(ex.getRequestBody());
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            // An explicit application/octet-stream, or no type at all, is replaced here by a guess
            // from the first bytes (PNG, GIF, otherwise JPEG). OSS does not inspect the bytes and
            // keeps an explicitly sent application/octet-stream as given.
            o.type = ct == null || ct.isEmpty() || ct.startsWith("application/octet-stream") ? sniff(o.bytes) : ct;
            o.etag = "\"" + md5(o.bytes) + "\"";
            o.time = System.currentTimeMillis();
            synchronized (store) { store.oss.put(id, o); }
            h.put("ETag", o.etag);
            h.put("x-oss-hash-crc64ecma", Long.toUnsignedString(crc64(o.bytes)));
            send(ex, 200, null, new byte[0], h);
            return;
        }
        Store.OssObject o;
        synchronized (store) {
            o = method.equals("DELETE") ? store.oss.remove(id) : store.oss.get(id);
        }
        if (method.equals("DELETE")) {
            send(ex, 204, null, null, h);
        } else if (o == null || !(method.equals("GET") || method.equals("HEAD"))) {
            String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>NoSuchKey</Code><Message>The specified key does not exist.</Message><BucketName>"
                    + bucket + "</BucketName><Key>" + Store.html(key) + "</Key></Error>";
            send(ex, o == null ? 404 : 405, "application/xml", xml.getBytes(StandardCharsets.UTF_8), h);
        } else {
            h.put("ETag", o.etag);
            if (method.equals("HEAD")) {
                h.put("Content-Type", o.type);
                send(ex, 200, null, null, h);
            } else send(ex, 200, o.type, o.bytes, h);
        }
    }

    // ---- helpers ----
    private static String host(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Host");
        if (h == null || h.isEmpty()) h = ex.getRequestURI().getHost();
        return h == null ? "localhost" : h;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body, Map<String, String> headers) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        if (headers != null) for (Map.Entry<String, String> e : headers.entrySet()) ex.getResponseHeaders().set(e.getKey(), e.getValue());
        if (body == null) {
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static Map<String, String> query(HttpExchange ex) {
        String q = ex.getRequestURI().getRawQuery();
        return q == null ? new LinkedHashMap<String, String>() : form(q);
    }

    /** Parses a raw x-www-form-urlencoded body; empty pairs ("a=1&&b=2", a trailing "&") are skipped. */
    static Map<String, String> form(String body) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq)).trim(), v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if (!k.isEmpty() && !m.containsKey(k)) m.put(k, v);
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static int num(String s, int def) {
        try { return Integer.parseInt(s.trim()); } catch (Exception e) { return def; }
    }

    private static String sniff(byte[] b) {
        if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P') return "image/png";
        if (b.length > 3 && b[0] == 'G' && b[1] == 'I') return "image/gif";
        return "image/jpeg";
    }

    private static String md5(byte[] b) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) s.append(String.format("%02X", x));
            return s.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** CRC-64/ECMA-182 as OSS reports it in x-oss-hash-crc64ecma. */
    private static long crc64(byte[] b) {
        long crc = -1L;
        for (byte x : b) {
            crc ^= (x & 0xff);
            for (int k = 0; k < 8; k++) crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xC96C5795D7870F42L : crc >>> 1;
        }
        return ~crc;
    }
}
