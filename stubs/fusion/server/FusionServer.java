// Stand-in for the fusion game server: a small local HTTP server (JDK com.sun.net.httpserver + Gson
// only, so it also runs as a plain java program) on 127.0.0.1. It decrypts the SDK's requests,
// keeps accounts, orders and role reports in memory and answers in the SDK's encrypted envelope.
package fusion.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class FusionServer {

    private static final int APK_SIZE = 300 * 1024;

    private final HttpServer http;
    private final ExecutorService pool;
    private final byte[] apk;

    /** Everything received: ct, ac and the decrypted params. */
    private final List<Object[]> received = Collections.synchronizedList(new ArrayList<Object[]>());
    private final List<String> roles = Collections.synchronizedList(new ArrayList<String>());

    // accounts and orders, guarded by this
    private final Map<String, String> userByAccount = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> orders = new LinkedHashMap<>();
    private final Set<String> paid = new LinkedHashSet<>();
    private int orderSeq = 0;

    private final AtomicInteger initFailures = new AtomicInteger();
    private volatile JsonObject initNotice;
    private volatile JsonObject restrict;
    private volatile JsonObject slideshow;
    private volatile JsonObject update;
    private volatile String timeSlice;
    private volatile boolean chmethod = false;
    private volatile int protocolOpen = 1;
    private volatile int protocolLogin = 0;

    public FusionServer(int port) throws IOException {
        apk = new byte[APK_SIZE];
        for (int i = 0; i < APK_SIZE; i++) {
            apk[i] = (byte) ((i * 31) & 0xff);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "fusion-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public static FusionServer start(int port) throws IOException {
        return new FusionServer(port);
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        final FusionServer server = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("[server] listening on " + server.baseUrl());
    }

    // ---------------------------------------------------------------- test hooks

    /** The next n init requests fail (code 1). */
    public void failInit(int n) {
        initFailures.set(n);
    }

    /** Init answers carry this notice; notice_cfg is a JSON string of title and content. */
    public void setInitNotice(String title, String content, String typeId) {
        JsonObject cfg = new JsonObject();
        cfg.addProperty("title", title);
        cfg.addProperty("content", content);
        JsonObject n = new JsonObject();
        n.addProperty("title", title);
        n.addProperty("content", content);
        n.addProperty("notice_cfg", cfg.toString());
        n.addProperty("type_id", typeId);
        initNotice = n;
    }

    public void setRestrict(int status, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("res_status", status);
        r.addProperty("message", message);
        restrict = r;
    }

    public void setSlideshow(String imgUrl, String url, int seconds) {
        JsonObject s = new JsonObject();
        s.addProperty("img_url", imgUrl);
        s.addProperty("url", url);
        s.addProperty("open_type", 1);
        slideshow = s;
        timeSlice = String.valueOf(seconds);
    }

    /** spread/index answers this update (link, type, game_version) under "spread". */
    public void setUpdate(String link, String type, String gameVersion) {
        JsonObject u = new JsonObject();
        u.addProperty("link", link);
        u.addProperty("type", type);
        u.addProperty("game_version", gameVersion);
        update = u;
    }

    public void setChmethod(boolean h5) {
        chmethod = h5;
    }

    public void setProtocol(int isOpen, int isLogin) {
        protocolOpen = isOpen;
        protocolLogin = isLogin;
    }

    public synchronized void markPaid(String orderId) {
        paid.add(orderId);
    }

    public synchronized boolean isPaid(String orderId) {
        return paid.contains(orderId);
    }

    /** Params of the orders made so far, by order id. */
    public synchronized Map<String, Map<String, String>> orders() {
        return new LinkedHashMap<>(orders);
    }

    public List<Map<String, String>> received(String ct, String ac) {
        List<Map<String, String>> out = new ArrayList<>();
        synchronized (received) {
            for (Object[] r : received) {
                if (r[0].equals(nullToEmpty(ct)) && r[1].equals(nullToEmpty(ac))) {
                    @SuppressWarnings("unchecked")
                    Map<String, String> p = (Map<String, String>) r[2];
                    out.add(new LinkedHashMap<>(p));
                }
            }
        }
        return out;
    }

    public List<String> roleReports() {
        synchronized (roles) {
            return new ArrayList<>(roles);
        }
    }

    public byte[] apkBytes() {
        return apk.clone();
    }

    /** Forgets requests, accounts, orders and every setting. */
    public synchronized void reset() {
        received.clear();
        roles.clear();
        userByAccount.clear();
        orders.clear();
        paid.clear();
        orderSeq = 0;
        initFailures.set(0);
        initNotice = null;
        restrict = null;
        slideshow = null;
        update = null;
        timeSlice = null;
        chmethod = false;
        protocolOpen = 1;
        protocolLogin = 0;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            if ("POST".equals(ex.getRequestMethod())) {
                handlePost(ex);
            } else {
                handleGet(ex);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", bytes("error: " + e));
        } finally {
            ex.close();
        }
    }

    private void handlePost(HttpExchange ex) throws IOException {
        Map<String, String> query = split(ex.getRequestURI().getRawQuery());
        String ct = nullToEmpty(query.get("ct"));
        String ac = nullToEmpty(query.get("ac"));
        String body;
        try (InputStream in = ex.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Map<String, String> form = split(body);
        Map<String, String> params = new LinkedHashMap<>();
        String answer;
        String plain = decrypt(form.get("p"), form.get("ts"));
        if (plain == null) {
            answer = fail("bad request");
        } else {
            JsonElement el = JsonParser.parseString(plain);
            if (el.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : el.getAsJsonObject().entrySet()) {
                    params.put(e.getKey(), str(e.getValue()));
                }
            }
            received.add(new Object[]{ct, ac, params});
            answer = route(ct, ac, params);
        }
        System.out.println("[server] POST " + ct + "/" + ac + " (" + params.size() + " params) -> "
                + answer.substring(0, Math.min(answer.length(), 60)));
        send(ex, 200, "application/json; charset=utf-8", bytes(answer));
    }

    private String route(String ct, String ac, Map<String, String> p) {
        String base = baseUrl();
        switch (ct + "/" + ac) {
            case "api_url/get_setting": {
                JsonObject d = new JsonObject();
                d.addProperty("zf", base);
                d.addProperty("user", base);
                d.addProperty("hb", base);
                d.addProperty("rha", base + "api");
                d.addProperty("pfa", base);
                d.addProperty("pfp", base + "h5pay");
                d.addProperty("pfl", base);
                d.addProperty("notice_x", base + "notice");
                d.addProperty("notice_y", base + "notice");
                d.addProperty("vip_kefu", base + "kefu");
                d.addProperty("hot", base + "hot");
                d.addProperty("msg_list", base + "msg_list");
                d.addProperty("coupon", base + "coupon");
                return ok(d);
            }
            case "api_url/get_before": {
                JsonObject d = new JsonObject();
                d.addProperty("be_protocol", base + "protocol");
                d.addProperty("be_privacy", base + "privacy");
                d.addProperty("title", "用户协议与隐私政策");
                d.addProperty("desc", "请阅读并同意《用户协议》和《隐私政策》后进入游戏。");
                d.addProperty("is_open", protocolOpen);
                d.addProperty("is_login", protocolLogin);
                return ok(d);
            }
            case "init/":
                return init(p);
            case "init/restrict_package": {
                JsonObject d = new JsonObject();
                JsonObject r = restrict;
                if (r != null) {
                    d.addProperty("restrict_package", r.toString());
                }
                return ok(d);
            }
            case "user/login":
                return login(p);
            case "user/after_login": {
                JsonObject d = new JsonObject();
                JsonObject s = slideshow;
                String slice = timeSlice;
                if (s != null) {
                    d.add("slideshow", s);
                    d.addProperty("time_slice", slice);
                }
                return ok(d);
            }
            case "spread/index": {
                JsonObject u = update;
                if (u == null) {
                    return okNoData();
                }
                JsonObject d = new JsonObject();
                d.add("spread", u);
                return ok(d);
            }
            case "user/forbids":
            case "tf_log/loading_tf_log":
                return okNoData();
            case "user/channel_loginParams": {
                JsonObject d = object(p.get("data"));
                String account = str(d.get("accountid"));
                String uid;
                synchronized (this) {
                    uid = account == null ? null : userByAccount.get(account);
                }
                if (uid != null) {
                    d.addProperty("user_id", uid);
                }
                return ok(d);
            }
            case "pay/make_order":
                return makeOrder(p);
            case "order/check_h5": {
                String orderId = nullToEmpty(p.get("order_id"));
                Map<String, String> order;
                boolean done;
                synchronized (this) {
                    order = orders.get(orderId);
                    done = paid.contains(orderId);
                }
                float amount = 0;
                if (order != null) {
                    try {
                        amount = Float.parseFloat(order.get("amount"));
                    } catch (Exception ignored) {
                        amount = 0;
                    }
                }
                JsonObject d = new JsonObject();
                d.addProperty("cp_order_id", p.get("cp_order_id"));
                d.addProperty("stauts", done);
                d.addProperty("amount", amount);
                d.addProperty("money", amount / 100f);
                d.addProperty("equal_date", "");
                d.addProperty("type", "h5");
                return ok(d);
            }
            case "order/channel_order_query": {
                JsonObject d = new JsonObject();
                d.addProperty("order_id", p.get("order_id"));
                d.addProperty("paid", isPaid(nullToEmpty(p.get("order_id"))));
                return ok(d);
            }
            case "order/get_push_order": {
                String uid = nullToEmpty(p.get("user_id"));
                JsonArray list = new JsonArray();
                synchronized (this) {
                    for (String id : paid) {
                        Map<String, String> o = orders.get(id);
                        if (o != null && uid.equals(o.get("user_id"))) {
                            list.add(id);
                        }
                    }
                }
                JsonObject d = new JsonObject();
                d.add("orders", list);
                return ok(d);
            }
            case "role/add":
            case "role/login":
            case "role/level": {
                String line = ac + " role_id=" + p.get("role_id") + " role_name=" + p.get("role_name")
                        + " server_id=" + p.get("server_id") + " user_id=" + p.get("user_id");
                roles.add(line);
                System.out.println("[server] role " + line);
                return okNoData();
            }
            default:
                return fail("unknown");
        }
    }

    private String init(Map<String, String> p) {
        JsonObject d = new JsonObject();
        if (!nullToEmpty(p.get("tf_planid")).isEmpty()) {
            d.addProperty("tf_planid", p.get("tf_planid"));
        }
        if (!nullToEmpty(p.get("package_id")).isEmpty()) {
            d.addProperty("package_id", p.get("package_id"));
        }
        d.addProperty("is_debug", 0);
        d.addProperty("isBan", false);
        if (initFailures.getAndUpdate(n -> n > 0 ? n - 1 : 0) > 0) {
            // The client decrypts only code-0 answers, so a failure carries d in the clear.
            JsonObject data = new JsonObject();
            data.addProperty("d", d.toString());
            data.addProperty("ts", nonce());
            JsonObject root = new JsonObject();
            root.addProperty("code", 1);
            root.addProperty("msg", "初始化失败，请稍后重试");
            root.add("data", data);
            return root.toString();
        }
        JsonObject notice = initNotice;
        if (notice != null) {
            d.add("init_notice", notice);
        }
        return ok(d);
    }

    private String login(Map<String, String> p) {
        JsonObject data = object(p.get("data"));
        String account = str(data.get("accountid"));
        if (account == null || account.isEmpty()) {
            return fail("缺少渠道账号");
        }
        String uid;
        synchronized (this) {
            uid = userByAccount.get(account);
            if (uid == null) {
                uid = String.valueOf(100000 + userByAccount.size() + 1);
                userByAccount.put(account, uid);
            }
        }
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String guid = md5(nullToEmpty(p.get("channel")) + ":" + account);
        JsonObject d = new JsonObject();
        d.addProperty("user_id", uid);
        d.addProperty("guid", guid);
        d.addProperty("timestamp", timestamp);
        d.addProperty("new_sign", md5(uid + guid + timestamp + nullToEmpty(p.get("game_id"))));
        d.addProperty("cp_ext", "");
        return ok(d);
    }

    private String makeOrder(Map<String, String> p) {
        String uid = nullToEmpty(p.get("user_id"));
        if (uid.isEmpty()) {
            return fail("未登录");
        }
        String orderId;
        synchronized (this) {
            orderId = "FO" + (1000000 + ++orderSeq);
            orders.put(orderId, new LinkedHashMap<>(p));
        }
        JsonObject d = new JsonObject();
        d.addProperty("order_id", orderId);
        d.addProperty("order_sign",
                md5(orderId + uid + nullToEmpty(p.get("amount")) + nullToEmpty(p.get("role_id"))));
        d.addProperty("chmethod", chmethod);
        return ok(d);
    }

    private void handleGet(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        System.out.println("[server] " + ex.getRequestMethod() + " " + path);
        if (path.endsWith("/files/game.apk")) {
            sendApk(ex);
            return;
        }
        String title;
        String body;
        if (path.endsWith("/notice")) {
            JsonObject n = initNotice;
            title = n == null ? "公告" : n.get("title").getAsString();
            body = "<p>" + (n == null ? "暂无公告" : escapeHtml(n.get("content").getAsString())) + "</p>";
        } else if (path.endsWith("/h5pay")) {
            title = "H5 支付";
            body = "<p>" + escapeHtml(describeH5(ex.getRequestURI().getRawQuery())) + "</p>"
                    + "<button onclick=\"webView.payClick();webView.PayConfirm();\">确认支付</button>";
        } else if (path.endsWith("/protocol")) {
            title = "用户协议";
            body = "<p>本地测试服务器的用户协议。</p>";
        } else if (path.endsWith("/privacy")) {
            title = "隐私政策";
            body = "<p>本地测试服务器的隐私政策。</p>";
        } else {
            send(ex, 404, "text/plain; charset=utf-8", bytes("not found: " + path));
            return;
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escapeHtml(title)
                + "</title></head><body><h3>" + escapeHtml(title) + "</h3>" + body + "</body></html>";
        send(ex, 200, "text/html; charset=utf-8", bytes(html));
    }

    /** The pay page query is AES text followed by a 10-digit second timestamp (the key source). */
    private static String describeH5(String query) {
        if (query == null) {
            return "无订单信息";
        }
        String q = query.startsWith("&") ? query.substring(1) : query;
        if (q.length() <= 10) {
            return "无订单信息";
        }
        String time = q.substring(q.length() - 10);
        String key = md5(time);
        key = key + key;
        key = key + key + key + key;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < key.length() && sb.length() < 16; i += 5) {
            sb.append(key.charAt(i));
        }
        String plain = aes(Cipher.DECRYPT_MODE, q.substring(0, q.length() - 10), sb.toString());
        if (plain == null) {
            return "无订单信息";
        }
        try {
            JsonObject o = JsonParser.parseString(plain).getAsJsonObject();
            return "订单 " + str(o.get("callback_info")) + "，角色 " + str(o.get("user_name"))
                    + "，区服 " + str(o.get("server_name"));
        } catch (Exception e) {
            return "无订单信息";
        }
    }

    private void sendApk(HttpExchange ex) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = 0;
        int to = apk.length - 1;
        boolean partial = false;
        if (range != null && range.startsWith("bytes=")) {
            String[] se = range.substring(6).trim().split("-", 2);
            try {
                from = Integer.parseInt(se[0].trim());
                if (se.length > 1 && !se[1].trim().isEmpty()) {
                    to = Math.min(to, Integer.parseInt(se[1].trim()));
                }
                partial = true;
            } catch (NumberFormatException e) {
                from = 0;
            }
        }
        int len = to - from + 1;
        if (partial) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + apk.length);
        }
        ex.sendResponseHeaders(partial ? 206 : 200, len);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(apk, from, len);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    // ---------------------------------------------------------------- envelope and crypto

    private static String ok(JsonObject d) {
        String nonce = nonce();
        JsonObject data = new JsonObject();
        data.addProperty("d", aes(Cipher.ENCRYPT_MODE, d.toString(), md5(nonce).substring(0, 16)));
        data.addProperty("ts", nonce);
        JsonObject root = new JsonObject();
        root.addProperty("code", 0);
        root.addProperty("msg", "ok");
        root.add("data", data);
        return root.toString();
    }

    private static String okNoData() {
        JsonObject root = new JsonObject();
        root.addProperty("code", 0);
        root.addProperty("msg", "ok");
        return root.toString();
    }

    private static String fail(String msg) {
        JsonObject root = new JsonObject();
        root.addProperty("code", 1);
        root.addProperty("msg", msg);
        return root.toString();
    }

    private static String nonce() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** p decrypted with md5hex(ts)[0,16), or null. */
    private static String decrypt(String p, String ts) {
        if (p == null || ts == null) {
            return null;
        }
        return aes(Cipher.DECRYPT_MODE, p, md5(ts).substring(0, 16));
    }

    /** AES/ECB/PKCS5Padding; encrypt gives standard Base64, decrypt takes it. Null on failure. */
    private static String aes(int mode, String text, String key16) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(mode, new SecretKeySpec(key16.getBytes(StandardCharsets.UTF_8), "AES"));
            if (mode == Cipher.ENCRYPT_MODE) {
                return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
            }
            return new String(c.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    static String md5(String s) {
        try {
            byte[] h = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : h) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- small helpers

    /** Splits a=b&c=d on '&' and the first '=', then URL-decodes each side. */
    private static Map<String, String> split(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null) {
            return map;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            if (eq < 0) {
                map.put(URLDecoder.decode(pair, StandardCharsets.UTF_8), "");
            } else {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static JsonObject object(String json) {
        try {
            JsonElement el = JsonParser.parseString(nullToEmpty(json));
            if (el.isJsonObject()) {
                return el.getAsJsonObject();
            }
        } catch (Exception ignored) {
            // not JSON: treated as empty
        }
        return new JsonObject();
    }

    private static String str(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return null;
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static String escapeHtml(String s) {
        return nullToEmpty(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }
}
