/*
 * Stand-in for the platform's servers (account, real-name, pay, cashier and statistics), which
 * no machine here reaches. A JDK HttpsServer on 127.0.0.1:443; the SDK's fixed host names reach
 * it through -Djdk.net.hosts.file=stubs/hosts and trust its certificate through
 * -Djavax.net.ssl.trustStore=stubs/platform.p12. Every answer is made from what was sent and
 * what was stored; a request that carries a sign is checked with the manifest's pay sign key.
 * Orders stay unpaid unless a test's own call marks them paid.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

/**
 * Holds accounts, real-name records, orders and statistics events only in memory, in concurrent
 * collections. The constructor reads the pay sign key and the served game id from the manifest by
 * regex, and start must run before any request is served. Each body is parsed as a URL-encoded
 * form, routed by path, and answered with status 200 and JSON whose ret is 0 with content or 1
 * with msg. An exception closes the exchange without a reply.
 */
public final class PlatformServer {
    private static final char[] PASSWORD = "changeit".toCharArray();

    private final String paySignKey;
    private final Map<String, Boolean> servedGames = new ConcurrentHashMap<>();
    private HttpsServer server;
    private volatile int paySwitch = 0;
    private final List<Map<String, String>> events = new CopyOnWriteArrayList<>();
    private final Map<String, String[]> realNames = new ConcurrentHashMap<>();
    private final Map<String, String> accounts = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
    private final Map<String, Boolean> cashierOrders = new ConcurrentHashMap<>();

    public PlatformServer() throws Exception {
        String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("\"YHC_PAY_SIGN\"\\s+android:value=\"([^\"]*)\"").matcher(manifest);
        paySignKey = m.find() ? m.group(1) : "";
        Matcher game = Pattern.compile("\"YHC_GAME_ID\"\\s+android:value=\"([^\"]*)\"").matcher(manifest);
        if (game.find()) {
            servedGames.put(game.group(1), true);
        }
    }

    /** An HttpsServer on 127.0.0.1:443 with the certificate of stubs/platform.p12. */
    public static HttpsServer bind() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/platform.p12")) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        return https;
    }

    public void start() throws Exception {
        server = bind();
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) {
                PlatformServer.this.handle(exchange);
            }
        });
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Whether /app/init serves a game; the manifest's game is served from the start. */
    public void setServing(String gameId, boolean serving) {
        servedGames.put(gameId, serving);
    }

    /** The pay switch /api/init answers: 1 sends the game to the web cashier, 0 to its channel. */
    public void setPaySwitch(int value) {
        paySwitch = value;
    }

    /** Marks a cashier order paid; only a test calls this. */
    public void markPaid(String bnOrderId) {
        cashierOrders.put(bnOrderId, true);
    }

    /** The statistics events received, in order, each with its decoded fields. */
    public List<Map<String, String>> events() {
        return events;
    }

    public Map<String, Map<String, String>> orders() {
        return orders;
    }

    private void handle(HttpExchange exchange) {
        try {
            Map<String, String> form = readForm(exchange);
            JSONObject reply = route(exchange.getRequestURI().getPath(), form);
            byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            exchange.close();
        }
    }

    private JSONObject route(String path, Map<String, String> form) throws Exception {
        // The sign is checked only when the form carries one, so unsigned requests skip it. A
        // mismatched sign fails every path, unknown ones included.
        if (form.containsKey("sign") && !form.get("sign").equals(sign(form))) {
            return fail("签名错误");
        }
        switch (path) {
            case "/app/init":
                if (!Boolean.TRUE.equals(servedGames.get(form.get("gameId")))) {
                    return fail("该游戏未开通服务");
                }
                return ok(new JSONObject().put("gameId", form.get("gameId")).put("gameVersion", form.get("gameVersion")));
            case "/fxapp":
                events.add(form);
                return ok(new JSONObject());
            case "/user/info": {
                String[] known = realNames.get(form.get("userId"));
                return ok(new JSONObject().put("userId", form.get("userId"))
                        .put("name", known == null ? "" : known[0])
                        .put("idCard", known == null ? "" : known[1]));
            }
            case "/user/bind":
                if (isEmpty(form.get("userId")) || isEmpty(form.get("name")) || isEmpty(form.get("idCard"))) {
                    return fail("姓名 和 身份证 不能为 空");
                }
                realNames.put(form.get("userId"), new String[] {form.get("name"), form.get("idCard")});
                return ok(new JSONObject());
            case "/api/init":
                return ok(new JSONObject().put("switch", paySwitch));
            case "/api/request": {
                if (!isAmount(form.get("amount"))) {
                    return fail("金额错误");
                }
                String orderId = "YH" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                orders.put(orderId, form);
                return ok(new JSONObject().put("orderId", orderId)
                        .put("sign", md5(orderId + form.get("amount") + paySignKey))
                        .put("notifyUrl", "https://pay.nimbus.example/api/notify"));
            }
            case "/pay/request": {
                if (!isAmount(form.get("amount"))) {
                    return fail("金额错误");
                }
                String bnOrderId = "BN" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                cashierOrders.put(bnOrderId, false);
                // Pay type 2 is WeChat, whose pay page is the WeChat app itself.
                String url = "2".equals(form.get("payType")) ? "weixin://wap/pay?prepayid=" + bnOrderId
                        : "https://pay.sdk.example/pay/page?order=" + bnOrderId;
                return ok(new JSONObject().put("bnOrderId", bnOrderId).put("url", url));
            }
            case "/api/getOrderInfo": {
                Boolean paid = cashierOrders.get(form.get("orderId"));
                if (paid == null) {
                    return fail("订单不存在");
                }
                return ok(new JSONObject().put("orderId", form.get("orderId")).put("status", paid ? 2 : 0));
            }
            case "/account/register":
                if (isEmpty(form.get("username")) || isEmpty(form.get("password"))) {
                    return fail("账号 和 密码 不能为 空");
                }
                // putIfAbsent lets only the first of two sign-ups for one name store its password.
                if (accounts.putIfAbsent(form.get("username"), form.get("password")) != null) {
                    return fail("账号已存在");
                }
                return ok(new JSONObject());
            case "/account/login":
                if (isEmpty(form.get("password")) || !form.get("password").equals(accounts.get(form.get("username")))) {
                    return fail("账号或密码错误");
                }
                return ok(new JSONObject().put("sid", UUID.randomUUID().toString()));
            default:
                return fail("unknown path " + path);
        }
    }

    /** As the SDK signs: the other fields sorted by key, key=value joined, the key, MD5. */
    private String sign(Map<String, String> form) throws Exception {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(form).entrySet()) {
            if (!e.getKey().equals("sign")) {
                text.append(e.getKey()).append('=').append(e.getValue());
            }
        }
        return md5(text.append(paySignKey).toString());
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        // Signum 1 keeps the digest positive and %032x pads leading zeros, so the hex is always 32
        // characters.
        return String.format("%032x", new BigInteger(1, digest));
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
        }
        Map<String, String> form = new TreeMap<>();
        for (String pair : body.toString("UTF-8").split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                // A pair without '=' keeps its key with an empty value, and a repeated key keeps
                // its last value.
                form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static boolean isAmount(String s) {
        // Only positive whole numbers without leading zeros pass, e.g. 6 or 30, but not 0, 06 or
        // 6.5.
        return s != null && s.matches("[1-9][0-9]*");
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static JSONObject ok(JSONObject content) throws Exception {
        return new JSONObject().put("ret", 0).put("msg", "").put("content", content);
    }

    private static JSONObject fail(String msg) throws Exception {
        return new JSONObject().put("ret", 1).put("msg", msg);
    }
}
