// Stand-in for the app's backend, which cannot be had. A small working server (JDK HttpServer + Gson)
// that answers the app's endpoints under /api/ with its envelope {code, success, message, data, traceId, ts}
// and serves files under /files/. Data comes from stubs/backend/seed.json (made up) plus in-memory state.
package com.welrivo.xxp.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class StubBackend {

    // ---------- handler plumbing ----------
    interface Handler { Object handle(Req r) throws Exception; }

    /** A business error: HTTP 200 with the envelope's code != 0. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        ApiError(int code, String message) { super(message); this.code = code; }
    }

    /** A transport error: a non-2xx HTTP status (e.g. 401 for a missing/expired bearer token). */
    static final class HttpError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status, code;
        HttpError(int status, int code, String message) { super(message); this.status = status; this.code = code; }
    }

    static final class Part {
        final String name, filename, contentType; final byte[] data;
        Part(String name, String filename, String contentType, byte[] data) {
            this.name = name; this.filename = filename; this.contentType = contentType; this.data = data;
        }
        String text() { return new String(data, StandardCharsets.UTF_8); }
    }

    final class Req {
        final HttpExchange ex; final String method, path; final Map<String, String> query; String rest;
        private final byte[] raw; private JsonObject body; private Map<String, Part> parts;

        Req(HttpExchange ex, String path, byte[] raw) {
            this.ex = ex; this.method = ex.getRequestMethod(); this.path = path; this.raw = raw;
            this.query = parseQuery(ex.getRequestURI().getRawQuery());
        }

        JsonObject body() {
            if (body != null) return body;
            String s = new String(raw, StandardCharsets.UTF_8).trim();
            if (s.isEmpty()) return body = new JsonObject();
            try {
                JsonElement e = JsonParser.parseString(s);
                body = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) { throw new ApiError(1001001, "请求体不是合法的 JSON"); }
            return body;
        }

        /** The first present, non-null body field among the given names (camelCase and snake_case variants), as text. */
        String s(String... keys) {
            for (String k : keys) {
                JsonElement e = body().get(k);
                if (e != null && !e.isJsonNull()) return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            }
            return null;
        }
        String need(String... keys) {
            String v = s(keys);
            if (v == null || v.isBlank()) throw new ApiError(1001002, "缺少参数：" + keys[0]);
            return v.trim();
        }
        Long l(String... keys) { return num(s(keys), keys[0]); }
        long needL(String... keys) { return num(need(keys), keys[0]); }
        Integer i(String... keys) { Long v = l(keys); return v == null ? null : v.intValue(); }
        JsonElement el(String... keys) {
            for (String k : keys) { JsonElement e = body().get(k); if (e != null && !e.isJsonNull()) return e; }
            return null;
        }
        String q(String key) { return query.get(key); }
        Long ql(String key) { return num(query.get(key), key); }

        Map<String, Part> parts() {
            if (parts == null) parts = parseMultipart(ex.getRequestHeaders().getFirst("Content-Type"), raw);
            return parts;
        }
        String ip() { return ex.getRemoteAddress().getAddress().getHostAddress(); }
    }

    static Long num(String v, String name) {
        if (v == null || v.isBlank()) return null;
        try { return new java.math.BigDecimal(v.trim()).longValueExact(); }
        catch (RuntimeException e) { throw new ApiError(1001001, "参数格式错误：" + name); }
    }

    // ---------- state ----------
    static final ZoneId ZONE = ZoneId.systemDefault();
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZONE);
    static final DateTimeFormatter ISO = DateTimeFormatter.ISO_OFFSET_DATE_TIME.withZone(ZONE);
    static final long MINUTE = 60_000L, DAY = 86_400_000L;

    final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    final SecureRandom random = new SecureRandom();
    final JsonObject seed;
    private final HttpServer server;
    private final ExecutorService pool;
    private final Map<String, Handler> routes = new HashMap<>();        // "POST user/login"
    private final Map<String, Handler> prefixRoutes = new HashMap<>();  // "GET yxk/get_schooldetail" (+ "/{rest}")
    private final Map<String, Integer> hits = new HashMap<>(), failures = new HashMap<>();
    private final Map<String, CountDownLatch> holds = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, Integer> downloads = new HashMap<>();
    private int fileSeq = 0;

    static final class User {
        long id; String phone, salt, pwHash, name, avatar = "", email, note = "", year = "", sex = "", region = "",
                userType = "student", registerTime, registerIp = "127.0.0.1", lastLoginTime = "", lastLoginIp = "",
                openid, vipType, vipKey;
        boolean enabled = true, oneClick; long vipUntil;
    }
    static final class Token { final long userId; long expiresAt; Token(long u, long e) { userId = u; expiresAt = e; } }

    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, User> byPhone = new HashMap<>();
    final Map<String, Token> accessTokens = new HashMap<>();
    final Map<String, Long> refreshTokens = new HashMap<>();
    private long nextUserId = 10001;
    long accessTtlMs = 30 * MINUTE;

    final AccountApi account; final HomeApi home; final SchoolApi school; final PostApi post;
    final PayApi pay; final LookupApi lookup; final InterestApi interest;

    private StubBackend(int port) throws IOException {
        String seedPath = System.getProperty("xxp.stub.seed", "stubs/backend/seed.json");
        seed = JsonParser.parseString(Files.readString(Path.of(seedPath), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonObject u : list("users")) seedUser(u);
        generateSeedFiles(seed);
        account = new AccountApi(this); home = new HomeApi(this); school = new SchoolApi(this);
        post = new PostApi(this); pay = new PayApi(this); lookup = new LookupApi(this); interest = new InterestApi(this);
        // This stub listens only on the loopback address. Port 0, which start() passes, lets the
        // system pick a free port, and host() reads that port back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-backend"); t.setDaemon(true); return t; });
        server.setExecutor(pool);
        server.createContext("/api/", this::serveApi);
        server.createContext("/files/", this::serveFile);
        server.start();
    }

    // ---------- public API for tests and the README ----------
    public static StubBackend start() {
        try { return new StubBackend(0); } catch (IOException e) { throw new IllegalStateException("stub backend failed to start", e); }
    }

    public static void main(String[] args) throws IOException {
        StubBackend b = new StubBackend(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub backend running at " + b.baseUrl());
    }

    public String baseUrl() { return host() + "/api/"; }
    public void stop() { server.stop(0); pool.shutdownNow(); }
    public synchronized String lastSmsCode(String phone) { return account.lastCode.get(phone); }
    public synchronized void markOrderPaid(String outTradeNo) { pay.markPaid(outTradeNo); }
    public synchronized int hits(String path) { return hits.getOrDefault(strip(path), 0); }
    public synchronized void failNext(String path, int times) { failures.put(strip(path), times); }
    /** The answer to the next call to path waits (up to 10 s) until the returned latch is counted down: a slow answer. */
    public synchronized CountDownLatch holdNext(String path) { CountDownLatch l = new CountDownLatch(1); holds.put(strip(path), l); return l; }
    public synchronized void expireTokens() { accessTokens.values().forEach(t -> t.expiresAt = 0); }
    public synchronized void setAccessTokenTtlMillis(long ms) { accessTtlMs = ms; }

    public synchronized long userId(String phone) { User u = byPhone.get(phone); return u == null ? -1 : u.id; }

    public synchronized void addUser(String phone, String password) {
        User u = byPhone.get(phone);
        if (u == null) u = createUser(phone, "127.0.0.1");
        setPassword(u, password);
    }

    /** Marks a seeded app version as a forced update (or not), as the release desk would. */
    public synchronized void setForceUpdate(int versionCode, boolean force) {
        for (JsonObject v : list("versions")) if (v.get("versionCode").getAsInt() == versionCode) v.addProperty("forceUpdate", force ? 1 : 0);
    }

    public synchronized void makeVip(String phone, int days) {
        User u = byPhone.get(phone);
        if (u == null) throw new IllegalArgumentException("unknown phone " + phone);
        extendVip(u, days, "test");
    }

    // ---------- routing ----------
    void post(String path, Handler h) { routes.put("POST " + path, h); }
    void get(String path, Handler h) { routes.put("GET " + path, h); }
    /** A route whose last path segment is a parameter (available as Req.rest). */
    void getPrefix(String path, Handler h) { prefixRoutes.put("GET " + path, h); }

    private static String strip(String p) {
        p = p.startsWith("/") ? p.substring(1) : p;
        return p.startsWith("api/") ? p.substring(4) : p;
    }

    private void serveApi(HttpExchange ex) throws IOException {
        try (ex) {
            byte[] raw = ex.getRequestBody().readAllBytes();
            String path = strip(ex.getRequestURI().getPath());
            int status = 200; Map<String, Object> env; CountDownLatch hold;
            synchronized (this) {
                hold = holds.remove(path);
                String method = ex.getRequestMethod();
                Handler h = routes.get(method + " " + path);
                String rest = null, base = path;
                if (h == null && path.contains("/") && prefixRoutes.containsKey(method + " " + path.substring(0, path.lastIndexOf('/')))) {
                    base = path.substring(0, path.lastIndexOf('/'));
                    rest = path.substring(path.lastIndexOf('/') + 1);
                    h = prefixRoutes.get(method + " " + base);
                }
                hits.merge(path, 1, Integer::sum);
                if (!base.equals(path)) hits.merge(base, 1, Integer::sum);
                String failKey = failures.getOrDefault(path, 0) > 0 ? path : base;
                Integer fail = failures.get(failKey);
                if (fail != null && fail > 0) {
                    failures.put(failKey, fail - 1);
                    status = 500; env = envelope(9000000, "服务器繁忙（模拟故障）", null);
                } else if (h == null) {
                    boolean other = routes.keySet().stream().anyMatch(k -> k.endsWith(" " + path));
                    status = other ? 405 : 404; env = envelope(1002002, other ? "请求方法不支持" : "接口不存在：" + path, null);
                } else {
                    Req r = new Req(ex, path, raw); r.rest = rest;
                    try { env = envelope(0, "ok", h.handle(r)); }
                    catch (ApiError e) { env = envelope(e.code, e.getMessage(), null); }
                    catch (HttpError e) { status = e.status; env = envelope(e.code, e.getMessage(), null); }
                    catch (Exception e) {
                        e.printStackTrace();
                        status = 500; env = envelope(9000000, "服务器异常：" + e, null);
                    }
                }
            }
            if (hold != null) try { hold.await(10, TimeUnit.SECONDS); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
            byte[] out = gson.toJson(env).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(status, out.length);
            ex.getResponseBody().write(out);
        }
    }

    private Map<String, Object> envelope(int code, String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code); m.put("success", code == 0); m.put("message", message);
        m.put("data", absolutize(gson.toJsonTree(data)));
        // The trace id here is only random hex and is not tied to any tracing.
        m.put("traceId", "stub-" + Long.toHexString(random.nextLong() & 0xffffffffffL));
        m.put("ts", System.currentTimeMillis());
        return m;
    }

    /** Strings that name a stub file ("/files/x") become absolute URLs on this server's own address. */
    private JsonElement absolutize(JsonElement e) {
        if (e.isJsonObject()) { for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) en.setValue(absolutize(en.getValue())); }
        else if (e.isJsonArray()) { JsonArray a = e.getAsJsonArray(); for (int i = 0; i < a.size(); i++) a.set(i, absolutize(a.get(i))); }
        else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String s = e.getAsString();
            if (s.startsWith("/files/")) return new JsonPrimitive(host() + s);
            if (s.contains(",/files/")) return new JsonPrimitive(s.replace(",/files/", "," + host() + "/files/").replaceFirst("^/files/", host() + "/files/"));
        }
        return e;
    }

    String host() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    // ---------- files ----------
    private void serveFile(HttpExchange ex) throws IOException {
        try (ex) {
            String name = ex.getRequestURI().getPath().substring("/files/".length());
            byte[] data;
            synchronized (this) {
                data = files.get(name);
                if (data != null) downloads.merge(name, 1, Integer::sum);
            }
            if (data == null) { ex.sendResponseHeaders(404, -1); return; }
            ex.getResponseHeaders().set("Content-Type", contentType(name));
            if (ex.getRequestMethod().equals("HEAD")) { ex.sendResponseHeaders(200, -1); return; }
            ex.sendResponseHeaders(200, data.length);
            ex.getResponseBody().write(data);
        }
    }

    /** Keeps uploaded bytes and returns the stored file's "/files/..." path (made absolute in answers). */
    String storeFile(String prefix, String filename, byte[] data) {
        String ext = filename != null && filename.contains(".") ? filename.substring(filename.lastIndexOf('.')).toLowerCase() : ".bin";
        if (!ext.matches("\\.[a-z0-9]{1,5}")) ext = ".bin";
        String name = prefix + "_" + (++fileSeq) + "_" + Long.toString(System.currentTimeMillis(), 36) + ext;
        // Uploaded bytes in this stub are kept only in the in-memory map, so they are gone once
        // the stub stops.
        files.put(name, data);
        return "/files/" + name;
    }

    static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
        if (n.endsWith(".pdf")) return "application/pdf";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".html")) return "text/html; charset=utf-8";
        return "application/octet-stream";
    }

    /** Every "/files/x" named in the seed gets generated content: tiny PNGs for images, small bytes otherwise. */
    private void generateSeedFiles(JsonElement e) {
        if (e.isJsonObject()) e.getAsJsonObject().entrySet().forEach(en -> generateSeedFiles(en.getValue()));
        else if (e.isJsonArray()) e.getAsJsonArray().forEach(this::generateSeedFiles);
        else if (e.isJsonPrimitive() && e.getAsString().startsWith("/files/")) {
            String name = e.getAsString().substring(7);
            if (files.containsKey(name)) return;
            if (name.endsWith(".png")) files.put(name, png(name.startsWith("vr_") && !name.endsWith("_t.png") ? 16 : 8, 8, name.hashCode()));
            else if (name.endsWith(".pdf")) files.put(name, ("%PDF-1.4\n% stub policy file " + name + "\n%%EOF\n").getBytes(StandardCharsets.UTF_8));
            else files.put(name, ("stub file " + name + "\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A solid-colour RGB PNG written by hand (no AWT needed). */
    static byte[] png(int w, int h, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < h; y++) {
                raw.write(0);
                for (int x = 0; x < w; x++) { raw.write((rgb >> 16) & 0xff); raw.write((rgb >> 8) & 0xff); raw.write(rgb & 0xff); }
            }
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            try (DeflaterOutputStream d = new DeflaterOutputStream(z)) { d.write(raw.toByteArray()); }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            byte[] ihdr = java.nio.ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array();
            chunk(out, "IHDR", ihdr); chunk(out, "IDAT", z.toByteArray()); chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) { throw new IllegalStateException(e); }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t); out.write(data);
        CRC32 crc = new CRC32(); crc.update(t); crc.update(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---------- users, tokens, VIP ----------
    User createUser(String phone, String ip) {
        User u = new User();
        u.id = nextUserId++; u.phone = phone; u.name = "用户" + phone.substring(Math.max(0, phone.length() - 4));
        u.registerTime = now(); u.registerIp = ip;
        users.put(u.id, u); byPhone.put(phone, u);
        return u;
    }

    private void seedUser(JsonObject o) {
        User u = createUser(o.get("phone").getAsString(), "127.0.0.1");
        setPassword(u, o.get("password").getAsString());
        if (o.has("name")) u.name = o.get("name").getAsString();
        if (o.has("region")) u.region = o.get("region").getAsString();
        if (o.has("sex")) u.sex = o.get("sex").getAsString();
        if (o.has("year")) u.year = o.get("year").getAsString();
    }

    void setPassword(User u, String password) {
        byte[] salt = new byte[8]; random.nextBytes(salt);
        u.salt = HexFormat.of().formatHex(salt); u.pwHash = hash(u.salt + password);
    }
    boolean checkPassword(User u, String password) { return u.pwHash != null && u.pwHash.equals(hash(u.salt + password)); }

    static String hash(String s) {
        try { return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))); }
        catch (Exception e) { throw new IllegalStateException(e); }
    }

    String randomHex(int bytes) { byte[] b = new byte[bytes]; random.nextBytes(b); return HexFormat.of().formatHex(b); }

    Map<String, Object> issueTokens(User u) {
        String at = "at_" + randomHex(16), rt = "rt_" + randomHex(16);
        accessTokens.put(at, new Token(u.id, System.currentTimeMillis() + accessTtlMs));
        refreshTokens.put(rt, u.id);
        return m("accessToken", at, "refreshToken", rt);
    }

    /** The signed-in user for a protected endpoint; HTTP 401 when the bearer token is missing, unknown or expired. */
    User auth(Req r) {
        String h = r.ex.getRequestHeaders().getFirst("Authorization");
        if (h == null || h.isBlank()) throw new HttpError(401, 1002101, "未登录：缺少令牌");
        String t = h.startsWith("Bearer ") ? h.substring(7).trim() : h.trim();
        Token tok = accessTokens.get(t);
        if (tok == null) throw new HttpError(401, 1002102, "令牌无效");
        if (tok.expiresAt <= System.currentTimeMillis()) throw new HttpError(401, 1002103, "令牌已过期");
        User u = users.get(tok.userId);
        if (u == null || !u.enabled) throw new HttpError(401, 1002004, "账号不可用");
        return u;
    }

    /** The signed-in user when a valid token is present, else null (for public endpoints that personalise). */
    User optUser(Req r) { try { return auth(r); } catch (HttpError e) { return null; } }

    /** Protected endpoints that also name a user id: it must be the signed-in user's own. */
    static void sameUser(User u, Long id) {
        if (id != null && id != u.id) throw new ApiError(1002001, "无权操作其他用户的数据");
    }

    boolean isVip(User u) { return u.vipUntil > System.currentTimeMillis(); }

    void extendVip(User u, long days, String type) {
        long base = Math.max(u.vipUntil, System.currentTimeMillis());
        u.vipUntil = base + days * DAY; u.vipType = type;
        if (u.vipKey == null) u.vipKey = "vk_" + randomHex(6);
    }

    Map<String, Object> vipFields(User u, Map<String, Object> m) {
        boolean vip = isVip(u);
        m.put("vip", vip ? "YES" : "NO");
        m.put("vipType", u.vipType);
        m.put("vipExpirationTime", u.vipUntil > 0 ? TIME.format(Instant.ofEpochMilli(u.vipUntil)) : null);
        m.put("vipKey", vip ? u.vipKey : null);
        return m;
    }

    /** UserProfileResponse fields. */
    Map<String, Object> profile(User u) {
        Map<String, Object> m = m("id", u.id, "avatar", u.avatar, "name", u.name, "phone", u.phone, "email", u.email,
                "registerTime", u.registerTime, "registerIp", u.registerIp, "lastLoginTime", u.lastLoginTime,
                "lastLoginIp", u.lastLoginIp, "note", u.note, "year", u.year, "sex", u.sex, "region", u.region,
                "userType", u.userType, "openid", u.openid, "enable", u.enabled ? "正常" : "禁用");
        return vipFields(u, m);
    }

    // ---------- seed helpers ----------
    List<JsonObject> list(String key) {
        List<JsonObject> out = new ArrayList<>();
        if (seed.has(key)) seed.getAsJsonArray(key).forEach(e -> out.add(e.getAsJsonObject()));
        return out;
    }
    JsonObject schoolByCode(String code) {
        for (JsonObject s : list("schools")) if (str(s, "schoolCode").equalsIgnoreCase(code == null ? "" : code.trim())) return s;
        return null;
    }
    JsonObject schoolById(long id) {
        for (JsonObject s : list("schools")) if (s.get("id").getAsLong() == id) return s;
        return null;
    }
    static String str(JsonObject o, String k) { JsonElement e = o.get(k); return e == null || e.isJsonNull() ? null : e.getAsString(); }
    static String str(JsonObject o, String k, String def) { String s = str(o, k); return s == null ? def : s; }

    /** A copy of a seed object holding only the named keys (absent ones as null). */
    static Map<String, Object> pick(JsonObject o, String... keys) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : keys) m.put(k, o.has(k) ? o.get(k) : null);
        return m;
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String now() { return TIME.format(Instant.now()); }

    static <T> List<T> page(List<T> all, int pageNo, int pageSize) {
        int from = Math.min(all.size(), (pageNo - 1) * pageSize);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize)));
    }
    static int pageNo(Integer p) { return p == null || p < 1 ? 1 : p; }
    static int pageSize(Integer s, int def) { return s == null || s < 1 ? def : Math.min(s, 100); }

    // ---------- low-level HTTP helpers ----------
    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
            m.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    /** multipart/form-data, parsed by hand: name → part (file parts carry a filename). */
    static Map<String, Part> parseMultipart(String contentType, byte[] body) {
        Map<String, Part> parts = new LinkedHashMap<>();
        if (contentType == null || !contentType.toLowerCase().startsWith("multipart/form-data")) throw new ApiError(1001001, "需要 multipart/form-data");
        String boundary = null;
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.startsWith("boundary=")) boundary = p.substring(9).replace("\"", "");
        }
        if (boundary == null) throw new ApiError(1001001, "multipart 缺少 boundary");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || next < 0) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            String name = null, filename = null, ct = "text/plain";
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) { name = attr(line, "name"); filename = attr(line, "filename"); }
                else if (lower.startsWith("content-type:")) ct = line.substring(13).trim();
            }
            byte[] data = java.util.Arrays.copyOfRange(body, headerEnd + 4, next);
            if (name != null) parts.put(name, new Part(name, filename, ct, data));
            pos = next + 2;
        }
        return parts;
    }

    private static String attr(String header, String key) {
        for (String p : header.split(";")) {
            p = p.trim();
            if (p.startsWith(key + "=")) return p.substring(key.length() + 1).replace("\"", "");
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
