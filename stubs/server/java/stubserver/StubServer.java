/*
 * Replacement for the app's backend, which is out of reach: a small HTTP server (JDK com.sun.net.httpserver +
 * fastjson) on 127.0.0.1, any free port, run in-process by the tests and the start program. It answers the app's API
 * routes at its root (see Routes) after checking the "version: v1" header and the sign the app's RequestHelper /
 * XUtilsHelper.signParams put on every request, and serves the files its data points at: /static/... (images),
 * /page/... (web pages built from the catalogue), /download/<file> (the update file) and /files/... (uploaded head
 * photos). State lives in memory, seeded from the class-path resource "seed.json"
 * at start.
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {
    private static final String SIGN_SUFFIX = "key=SIGN_KEY_PLACEHOLDER";

    private final HttpServer server;
    private final ExecutorService pool = Executors.newFixedThreadPool(4, StubServer::daemon);
    private final String baseUrl;
    private final Catalog catalog;
    private final Routes routes;

    private StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        catalog = new Catalog(baseUrl);
        routes = new Routes(catalog, baseUrl);
        server.setExecutor(pool);
        server.createContext("/", this::handle);
    }

    /** Binds 127.0.0.1 on a free port, seeds the state from "seed.json" and starts serving. */
    public static StubServer start() throws IOException {
        StubServer s = new StubServer();
        s.server.start();
        System.out.println("StubServer listening on " + s.baseUrl);
        return s;
    }

    /** "http://127.0.0.1:<port>/" */
    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** The last code sent to this phone (any type), as the SMS gateway would have delivered it; null if none. */
    public String lastSmsCode(String phone) {
        return routes.lastSmsCode(phone);
    }

    /** What the payment provider's notification would do: marks the order paid. */
    public void settleOrder(String orderId) {
        routes.settleOrder(orderId);
    }

    static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "stubserver");
        t.setDaemon(true);
        return t;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod(), path = ex.getRequestURI().getRawPath().substring(1);
            if (method.equals("GET") && path.matches("(static|page|download|files)/[^/].*") && !path.contains("..")) {
                serveFile(ex, path);
                return;
            }
            Routes.Route route = routes.find(method, path);
            if (route == null) {
                send(ex, routes.exists(path) ? 405 : 404, "application/json; charset=UTF-8", json(Routes.fail("接口不存在")));
                return;
            }
            if (!"v1".equals(ex.getRequestHeaders().getFirst("version"))) {
                sendJson(ex, Routes.fail("接口版本不支持"));
                return;
            }
            Map<String, String> params = new HashMap<>();
            Map<String, Routes.Upload> files = new HashMap<>();
            String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (method.equals("GET"))
                parseQuery(ex.getRequestURI().getRawQuery(), params);
            else if (contentType.startsWith("multipart/form-data"))
                parseMultipart(readAll(ex.getRequestBody()), contentType, params, files);
            else
                parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), params);
            String sign = params.remove("sign");
            if (!signOk(params, sign, method.equals("GET"))) {
                sendJson(ex, Routes.fail("签名错误"));
                return;
            }
            sendJson(ex, routes.call(route, params, files));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=UTF-8", json(Routes.fail("服务器错误")));
        } finally {
            ex.close();
        }
    }

    // ---------------------------------------------------------------- signature

    /** Checks the sign as signParams builds it; a GET "null" value (a null the client skipped) is tried as empty first. */
    private static boolean signOk(Map<String, String> params, String sign, boolean get) {
        if (sign == null)
            return false;
        if (get && params.containsValue("null")) {
            Map<String, String> skipped = new HashMap<>(params);
            skipped.replaceAll((k, v) -> v.equals("null") ? "" : v);
            if (sign.equalsIgnoreCase(sign(skipped))) {
                params.putAll(skipped);
                return true;
            }
        }
        return sign.equalsIgnoreCase(sign(params));
    }

    /** Keys sorted case-insensitively, "k=v&" for each non-empty value ("&" alone for no keys), then the key suffix; MD5 hex. */
    static String sign(Map<String, String> params) {
        String[] keys = params.keySet().toArray(new String[0]);
        Arrays.sort(keys, String.CASE_INSENSITIVE_ORDER);
        StringBuilder sb = new StringBuilder(keys.length == 0 ? "&" : "");
        for (String k : keys)
            if (params.get(k) != null && !params.get(k).isEmpty())
                sb.append(k).append('=').append(params.get(k)).append('&');
        return md5(sb.append(SIGN_SUFFIX).toString());
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02X", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- request parsing

    /** The client percent-encodes GET values (Uri.encode, '+' as %2B): only percent-escapes are decoded, '+' stays. */
    private static void parseQuery(String raw, Map<String, String> params) {
        if (raw == null)
            return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                params.put(percentDecode(pair.substring(0, eq)), percentDecode(pair.substring(eq + 1)));
        }
    }

    private static String percentDecode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && s.substring(i + 1, i + 3).matches("[0-9A-Fa-f]{2}")) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else if (c < 0x100) {
                out.write(c);          // raw bytes of a request line arrive as ISO-8859-1 characters
            } else {
                byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void parseForm(String body, Map<String, String> params) throws IOException {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("(?i)content-disposition:.*?\\bname=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("(?i)content-disposition:.*?\\bfilename=\"([^\"]*)\"");

    /** multipart/form-data: text parts into params (UTF-8), parts with a filename into files. */
    private static void parseMultipart(byte[] body, String contentType, Map<String, String> params, Map<String, Routes.Upload> files) {
        Matcher boundary = BOUNDARY.matcher(contentType);
        if (!boundary.find())
            return;
        String text = new String(body, StandardCharsets.ISO_8859_1);     // one char per byte
        for (String part : text.split(Pattern.quote("--" + boundary.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0)
                continue;
            String head = part.substring(0, split), data = part.substring(split + 4);
            if (data.endsWith("\r\n"))
                data = data.substring(0, data.length() - 2);
            Matcher name = NAME.matcher(head), fileName = FILE_NAME.matcher(head);
            if (!name.find())
                continue;
            byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
            if (fileName.find())
                files.put(name.group(1), new Routes.Upload(fileName.group(1), bytes));
            else
                params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- replies and files

    private static String json(JSONObject o) {
        return o.toJSONString();
    }

    private static void sendJson(HttpExchange ex, JSONObject reply) throws IOException {
        send(ex, 200, "application/json; charset=UTF-8", json(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-cache, no-store");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
        }
    }

    /** /static/<file> and /download/<update file> from the class path, /files/<upload>, /page/<kind>/<id> built from the data. */
    private void serveFile(HttpExchange ex, String path) throws IOException {
        String name = path.substring(path.indexOf('/') + 1);
        byte[] body = null;
        String type = "application/octet-stream";
        if (path.startsWith("static/")) {
            body = Catalog.resource(path);
        } else if (path.startsWith("download/") && name.equals(routes.updateFile())) {
            body = Catalog.resource("static/" + name);
            type = "application/vnd.android.package-archive";
        } else if (path.startsWith("files/")) {
            Routes.Upload upload = routes.upload(name);
            body = upload == null ? null : upload.data;
        } else {
            String[] kindAndId = name.split("/", 2);
            String html = kindAndId.length < 2 ? null
                    : kindAndId[0].equals("user") ? routes.userPage(kindAndId[1]) : catalog.page(kindAndId[0], kindAndId[1]);
            body = html == null ? null : html.getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=UTF-8";
        }
        if (body == null) {
            send(ex, 404, "text/plain; charset=UTF-8", "not found");
            return;
        }
        if (!path.startsWith("download/") && !path.startsWith("page/"))
            type = name.endsWith(".png") ? "image/png" : name.matches(".*\\.jpe?g") ? "image/jpeg" : name.endsWith(".gif") ? "image/gif"
                    : name.endsWith(".webp") ? "image/webp" : type;
        send(ex, 200, type, body);
    }
}
