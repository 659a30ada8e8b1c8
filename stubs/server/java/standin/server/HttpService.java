/*
 * Stand-in (not product code): the HTTP services of the vendor IM server stand-in. A plain HTTP
 * listener (user API under /usergateway/user) and an HTTP proxy listener for the fixed hosts
 * (app update, feedback, statistics, agreement pages, object storage, files): a CONNECT tunnel
 * is TLS-terminated with server.p12, and each request (tunnelled or plain absolute-URI) is passed
 * to the HTTP listener as an absolute URI, one request per connection.
 */
package standin.server;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import standin.server.Store.Account;
import standin.server.Store.Version;

final class HttpService implements HttpHandler {
    private final Store store;
    private final HttpServer http;
    private final SSLContext ssl;
    private final ServerSocket proxy;
    private final ExecutorService pool;
    private volatile boolean stopped;

    HttpService(Store store, int httpPort, int proxyPort, File keyStore) throws Exception {
        this.store = store;
        pool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "standin-http");
                t.setDaemon(true);
                return t;
            }
        });
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 50);
        http.createContext("/", this);
        http.setExecutor(pool);
        ssl = sslContext(keyStore);
        proxy = new ServerSocket(proxyPort, 50, loopback);
        http.start();
        pool.execute(new Runnable() {
            @Override
            public void run() {
                proxyLoop();
            }
        });
    }

    int httpPort() {
        return http.getAddress().getPort();
    }

    int proxyPort() {
        return proxy.getLocalPort();
    }

    void stop() {
        stopped = true;
        try {
            proxy.close();
        } catch (IOException ignored) {
        }
        http.stop(0);
        pool.shutdownNow();
    }

    static SSLContext sslContext(File keyStore) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    // ---------------------------------------------------------------- proxy

    private void proxyLoop() {
        while (!stopped) {
            try {
                final Socket client = proxy.accept();
                pool.execute(new Runnable() {
                    @Override
                    public void run() {
                        tunnel(client);
                    }
                });
            } catch (IOException e) {
                if (stopped) {
                    return;
                }
            }
        }
    }

    /**
     * CONNECT host:443: answers 200, terminates TLS and reads the request inside; other requests
     * carry an absolute URI already. Either way the request goes to the HTTP listener with an
     * absolute URI and "Connection: close".
     */
    private void tunnel(Socket client) {
        try {
            InputStream in = client.getInputStream();
            OutputStream out = client.getOutputStream();
            String line = readLine(in);
            String prefix = "";
            if (line.startsWith("CONNECT ")) {
                String host = line.split(" ")[1].replaceAll(":\\d+$", "");
                while (!readLine(in).isEmpty()) {
                    // skip the CONNECT headers
                }
                out.write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                SSLSocket tls = (SSLSocket) ssl.getSocketFactory().createSocket(client, host, 443, true);
                tls.setUseClientMode(false);
                client = tls;
                in = tls.getInputStream();
                out = tls.getOutputStream();
                line = readLine(in);
                prefix = "https://" + host;
            }
            String[] parts = line.split(" ");
            if (parts.length != 3) {
                close(client);
                return;
            }
            StringBuilder head = new StringBuilder(parts[0] + " " + prefix + parts[1] + " " + parts[2] + "\r\n");
            for (String h; !(h = readLine(in)).isEmpty(); ) {
                String lower = h.toLowerCase();
                if (!lower.startsWith("connection:") && !lower.startsWith("proxy-connection:")) {
                    head.append(h).append("\r\n");
                }
            }
            head.append("Connection: close\r\n\r\n");
            Socket target = new Socket("127.0.0.1", httpPort());
            target.getOutputStream().write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
            target.getOutputStream().flush();
            pipe(target.getInputStream(), out, target, client);
            pipe(in, target.getOutputStream(), client, target);
        } catch (IOException e) {
            close(client);
        }
    }

    private void pipe(final InputStream in, final OutputStream out, final Socket a, final Socket b) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[8192];
                try {
                    for (int n; (n = in.read(buf)) >= 0; ) {
                        out.write(buf, 0, n);
                        out.flush();
                    }
                } catch (IOException ignored) {
                } finally {
                    close(a);
                    close(b);
                }
            }
        });
    }

    private static void close(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        for (int c; (c = in.read()) >= 0 && c != '\n'; ) {
            if (c != '\r') {
                b.append((char) c);
            }
        }
        return b.toString();
    }

    // ---------------------------------------------------------------- requests

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost();
            if (host == null) {
                host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            }
            String path = uri.getPath().replaceAll("/{2,}", "/");
            byte[] body = readAll(ex.getRequestBody());
            String method = ex.getRequestMethod();
            if ("oss.example".equals(host) && path.startsWith("/im-files/")) {
                storage(ex, method, path.substring("/im-files/".length()), body);
            } else if ("files.example".equals(host)) {
                byte[] file;
                synchronized (store) {
                    file = store.files.get(path.substring(1));
                }
                send(ex, file == null ? 404 : 200, contentType(path), file == null ? new byte[0] : file);
            } else if ("agreement.example".equals(host)) {
                agreement(ex, path);
            } else if (path.endsWith("/users/getValidatePic")) {
                captcha(ex);
            } else if ("POST".equals(method)) {
                JsonObject json = parse(body);
                synchronized (store) {
                    sendJson(ex, post(path, json, ex, body));
                }
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private Map<String, Object> post(String path, JsonObject json, HttpExchange ex, byte[] body) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        switch (name) {
            case "validatePic": {
                String code = str(json, "validateCode");
                for (String c : store.captchas) {
                    if (c.equalsIgnoreCase(code)) {
                        store.captchas.remove(c);
                        return ok(null);
                    }
                }
                return fail("图片验证码错误", "85010010");
            }
            case "getPhoneVeridateCode": {
                String phone = str(json, "phoneNum");
                if (phone == null || !phone.matches("\\d{11}")) {
                    return fail("手机号码格式错误", "85010002");
                }
                store.issueCode(phone);
                return ok(null);
            }
            case "sendValidateEmail": {
                String email = str(json, "toAddress");
                if (email == null || !email.contains("@")) {
                    return fail("邮箱格式错误", "85010003");
                }
                store.issueCode(email);
                return ok(null);
            }
            case "judgeIsUserExist": {
                Account a = store.byLogin(str(json, "userKey"));
                return a == null ? fail("账号不存在", "85010004") : ok(userBean(a));
            }
            case "verifyMsg":
                return checkCode(str(json, "userPhone"), str(json, "validateCode"));
            case "jugdeEmailValidateCode":
                return checkCode(str(json, "recievEmail"), str(json, "code"));
            case "registUser":
                return register(str(json, "userPhone"), str(json, "userEmail"));
            case "getAppAndroidInfo":
                return ok(versionInfo());
            case "submitFeedbackResults":
                return feedback(ex, new String(body, StandardCharsets.UTF_8));
            case "userLogin":
                store.statistics.add(new String(body, StandardCharsets.UTF_8));
                return ok(null);
            default:
                return fail("接口不存在", "404");
        }
    }

    private Map<String, Object> checkCode(String key, String code) {
        if (!store.takeCode(key, code)) {
            return fail("验证码错误", "85010005");
        }
        store.verified.add(key);
        return ok(null);
    }

    private Map<String, Object> register(String phone, String email) {
        String key = phone != null ? phone : email;
        if (key == null || !store.verified.contains(key)) {
            return fail("请先完成验证", "85010006");
        }
        if (phone != null ? store.byPhone(phone) != null : store.byEmail(email) != null) {
            return fail("账号已存在", "85010007");
        }
        store.verified.remove(key);
        Account a = new Account();
        a.id = store.newId();
        a.sysAccount = "u" + a.id;
        a.phone = phone;
        a.email = email;
        a.nickname = phone != null ? "用户" + phone.substring(phone.length() - 4) : email.substring(0, email.indexOf('@'));
        store.add(a);
        System.out.println("http: registered " + a.sysAccount + " (" + key + ")");
        Map<String, Object> bean = userBean(a);
        bean.put("loginKey", store.loginKey(a));
        return ok(bean);
    }

    private Map<String, Object> feedback(HttpExchange ex, String body) {
        String token = ex.getRequestHeaders().getFirst("token");
        String expires = ex.getRequestHeaders().getFirst("tokenExpires");
        if (token == null || token.isEmpty()) {
            return fail("token不能为空", "8520001");
        }
        Account a = store.byToken(token);
        if (a == null || !String.valueOf(a.tokenExpires).equals(expires) || a.tokenExpires < System.currentTimeMillis()) {
            return fail("token已过期", "8520002");
        }
        store.feedbacks.add(body);
        System.out.println("http: feedback from " + a.sysAccount + ": " + body);
        return ok(null);
    }

    private Map<String, Object> userBean(Account a) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", a.id);
        m.put("sysAccount", a.sysAccount);
        m.put("loginName", a.sysAccount);
        m.put("userName", a.nickname);
        m.put("imgUrl", a.headImg);
        m.put("userPhone", a.phone);
        m.put("userEmail", a.email);
        m.put("type", a.type);
        return m;
    }

    Map<String, Object> versionInfo() {
        Version v = store.version;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("version", v.version);
        m.put("versionCode", v.versionCode);
        m.put("versionId", 1);
        m.put("appPackageId", 1);
        m.put("appName", v.appName);
        m.put("isForce", v.isForce);
        m.put("ossKey", "https://oss.example/im-files/apk/" + v.apk + ".apk");
        m.put("introduction", v.introductions == null ? "" : String.join("\n", v.introductions));
        m.put("introductions", v.introductions);
        return m;
    }

    private static Map<String, Object> ok(Object value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("statusCode", 200);
        m.put("success", 1);
        m.put("message", "成功");
        m.put("resultValue", value);
        return m;
    }

    private static Map<String, Object> fail(String message, String errorCode) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("statusCode", 200);
        m.put("success", 0);
        m.put("message", message);
        m.put("errorCode", errorCode);
        return m;
    }

    private void storage(HttpExchange ex, String method, String key, byte[] body) throws IOException {
        byte[] data;
        synchronized (store) {
            if ("PUT".equals(method) || "POST".equals(method)) {
                store.files.put(key, body);
                send(ex, 200, "text/plain", new byte[0]);
                return;
            }
            data = store.files.get(key);
            if (data == null && key.startsWith("apk/") && key.endsWith(".apk")) {
                data = apk(key);
                store.files.put(key, data);
            }
        }
        send(ex, data == null ? 404 : 200, contentType(key), data == null ? new byte[0] : data);
    }

    /** Made-up package bytes: a small zip with one text entry. */
    private static byte[] apk(String key) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("standin.txt"));
            zip.write(("stand-in package " + key).getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    private void agreement(HttpExchange ex, String path) throws IOException {
        String title = path.equals("/userPrivacy.html") ? "隐私政策" : path.equals("/userAgreement.html") ? "用户协议" : null;
        if (title == null) {
            send(ex, 404, "text/html; charset=utf-8", "<html><head><title>404</title></head><body>404</body></html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String html = "<html><head><meta charset='utf-8'><title>" + title + "</title></head><body><h1>" + title
                + "</h1><p>" + title + "（测试服务器页面）。</p></body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private void captcha(HttpExchange ex) throws IOException {
        String code;
        synchronized (store) {
            code = store.randomCaptcha();
            store.captchas.add(code);
            if (store.captchas.size() > 20) {
                store.captchas.remove(0);
            }
        }
        BufferedImage img = new BufferedImage(120, 44, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        Random random = new Random();
        g.setColor(new Color(235, 240, 245));
        g.fillRect(0, 0, 120, 44);
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(random.nextInt(200), random.nextInt(200), random.nextInt(200)));
            g.drawLine(random.nextInt(120), random.nextInt(44), random.nextInt(120), random.nextInt(44));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
        for (int i = 0; i < code.length(); i++) {
            g.setColor(new Color(random.nextInt(120), random.nextInt(120), random.nextInt(120)));
            g.drawString(String.valueOf(code.charAt(i)), 10 + i * 26, 32 + random.nextInt(6) - 3);
        }
        g.dispose();
        send(ex, 200, "image/png", png(img));
    }

    /** A plain square avatar with the account's first letter, stored under its headImg path. */
    static byte[] avatar(String letter, int seed) throws IOException {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        Random random = new Random(seed);
        g.setColor(new Color(60 + random.nextInt(150), 60 + random.nextInt(150), 60 + random.nextInt(150)));
        g.fillRect(0, 0, 96, 96);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 56));
        g.drawString(letter.toUpperCase(), 30, 66);
        g.dispose();
        return png(img);
    }

    private static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static String contentType(String path) {
        return path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") || path.endsWith(".jpeg") ? "image/jpeg"
                : path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
    }

    private static JsonObject parse(byte[] body) {
        try {
            JsonElement e = new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String str(JsonObject json, String key) {
        JsonElement e = json.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private void sendJson(HttpExchange ex, Map<String, Object> value) throws IOException {
        send(ex, 200, "application/json;charset=utf-8", new GsonBuilder().disableHtmlEscaping().create().toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) >= 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
