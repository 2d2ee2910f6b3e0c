/*
 * Stand-in for the app's backend: a small HTTP server on 127.0.0.1 that serves
 * every UrlConst path the app calls, with in-memory data seeded at start. It reads the request (query, form,
 * JSON or multipart), finds the user by header "token" (else parameter "token"), checks "sign" when the request
 * carries one, and answers {"code":0,"msg":"...","data":...}; data of the calls the app decrypts is encrypted
 * with the login's secretKey and iv "cooptec". Also serves the H5 pages (page/...) and uploaded files (files/...).
 * Start in-process with StubServer.start(port), or by hand with main (port 18080 unless an argument gives one).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.Api.BizException;
import stubserver.Api.Part;
import stubserver.Api.Req;
import stubserver.Api.Route;
import stubserver.Store.Upload;

public final class StubServer {

    /** 演示用户: 已登录的 token, 会话密钥和签名盐 (登录后 app 存进 user_token, secret_key, md5_salt) */
    public static final String DEMO_TOKEN = "5f2b7c9e1a4d4e0f8b3c6a7d9e1f2a3b";
    public static final String DEMO_SECRET_KEY = "Wq7Lp2Xz9Rt4Kc8N";
    public static final String DEMO_MD5_SALT = "s4Lt9Qm2Vx7Bn3Hd";
    public static final String DEMO_MOBILE = "13800138000";

    private final Store store = new Store();
    private final Api api = new Api(store);
    private final Pages pages = new Pages(store);
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer http;
    private final ExecutorService executor;

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stub-server");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    /** 在 127.0.0.1:port 启动 (port 为 0 时由系统选一个空闲端口, 见 getPort) */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** 最近一次发给该手机号的短信验证码 (未发过或已用过为null) */
    public String smsCode(String mobile) {
        synchronized (store) {
            return store.smsCodes.get(mobile);
        }
    }

    /** 收到的报修 (字段同 REPAIR_SAVE 的参数, 另有 userId 和 files: 上传文件的地址, 逗号分隔), 按提交顺序 */
    public List<Map<String, String>> repairs() {
        synchronized (store) {
            return new ArrayList<>(store.repairs);
        }
    }

    public static void main(String[] args) {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("stub server on http://127.0.0.1:" + server.getPort() + "/");
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            String host = exchange.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + getPort()) + "/";
            synchronized (store) {
                if (path.startsWith("files/")) {
                    Upload upload = store.files.get(path);
                    if (upload == null) {
                        send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                    } else {
                        send(exchange, 200, upload.contentType, upload.bytes);
                    }
                    return;
                }
                if (path.startsWith("page/")) {
                    Map<String, String> query = new HashMap<>();
                    form(exchange.getRequestURI().getRawQuery(), query);
                    String html = pages.page(path, query);
                    send(exchange, html == null ? 404 : 200, "text/html; charset=utf-8",
                            (html == null ? "not found" : html).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                Route route = api.routes.get(path);
                if (route == null) {
                    send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                JsonObject body = new JsonObject();
                try {
                    JsonElement data = call(route, read(exchange, base));
                    body.addProperty("code", 0);
                    body.addProperty("msg", "成功");
                    body.add("data", data);
                } catch (BizException e) {
                    body.addProperty("code", e.code);
                    body.addProperty("msg", e.getMessage());
                }
                send(exchange, 200, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /** token 和签名检查后调用接口, 返回 data */
    private JsonElement call(Route route, Req r) {
        String secretKey = null;
        if (!route.open) {
            r.session = r.token == null ? null : store.sessions.get(r.token);
            if (r.session == null) {
                throw new BizException(2000, "登录已失效,请重新登录");
            }
            r.user = r.session.user;
            if (r.params.containsKey("sign") && !Crypto.sign(r.params, r.session.md5Salt).equals(r.params.get("sign"))) {
                throw new BizException(1001, "签名错误");
            }
            // 绑定手机号/微信会换新的密钥, 这次的回答仍用 app 手上的旧密钥加密
            secretKey = r.session.secretKey;
        }
        Object data = route.handler.handle(r);
        switch (route.mode) {
            case E:
                String text = data instanceof String ? (String) data : gson.toJson(data);
                return new JsonPrimitive(Crypto.encrypt(text, secretKey, Crypto.DATA_IV));
            case P:
                return data instanceof String ? new JsonPrimitive((String) data) : gson.toJsonTree(data);
            default:
                return new JsonPrimitive("ok");
        }
    }

    /** 读出请求参数 (查询串, 表单, JSON 或 multipart) 和 token */
    private static Req read(HttpExchange exchange, String base) throws IOException {
        Req r = new Req();
        r.base = base;
        form(exchange.getRequestURI().getRawQuery(), r.params);
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("application/json")) {
            JsonObject json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                JsonElement value = entry.getValue();
                if (!value.isJsonNull()) {
                    r.params.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
                }
            }
        } else if (type.startsWith("multipart/form-data")) {
            Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (boundary.find()) {
                multipart(body, boundary.group(1), r);
            }
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            form(new String(body, StandardCharsets.UTF_8), r.params);
        }
        String header = exchange.getRequestHeaders().getFirst("token");
        r.token = header != null && !header.isEmpty() ? header : r.params.get("token");
        return r;
    }

    private static void form(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static final Pattern NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");
    private static final Pattern PART_TYPE = Pattern.compile("(?im)^Content-Type:\\s*(.+?)\\s*$");

    /** multipart/form-data: 文字字段进 params, 文件进 files */
    private static void multipart(byte[] body, String boundary, Req r) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length + 2;
            int next = indexOf(body, delimiter, start);
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headerEnd < 0 || headerEnd > next) {
                return;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            Matcher name = NAME.matcher(headers), filename = FILENAME.matcher(headers), type = PART_TYPE.matcher(headers);
            if (name.find()) {
                if (filename.find()) {
                    String contentType = type.find() ? type.group(1) : "application/octet-stream";
                    r.files.computeIfAbsent(name.group(1), k -> new ArrayList<>())
                            .add(new Part(filename.group(1), contentType, content));
                } else {
                    r.params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] target, int from) {
        outer:
        for (int i = from; i <= data.length - target.length; i++) {
            for (int j = 0; j < target.length; j++) {
                if (data[i + j] != target[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
