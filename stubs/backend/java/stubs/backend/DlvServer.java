/*
 * Stand-in for the delivery app's backend, which can't be had here. Not the real server: a small
 * HTTP server (the JDK's com.sun.net.httpserver and Gson) that follows the wire contract in
 * stubs/WIRE.md, keeps its state in memory, seeded at start from the JSON files in
 * stubs/backend/data/, and does the work of each endpoint. The endpoints of each area are in the
 * *Api classes beside this one.
 */
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class DlvServer {

    /** One endpoint: answers a call with the JSON it sends back. */
    public interface Endpoint {
        JsonObject handle(Call call) throws Exception;
    }

    /** One request: its form fields and the logged-in user (null on an open endpoint). */
    public static class Call {
        public final Map<String, String> form;
        public final JsonObject user;
        public final String token;

        Call(Map<String, String> form, JsonObject user, String token) {
            this.form = form;
            this.user = user;
            this.token = token;
        }

        public String get(String key) {
            String v = form.get(key);
            return v == null ? "" : v;
        }

        public String account() {
            return user.get("account").getAsString();
        }
    }

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** The whole state: the seed files' top-level keys, changed by the calls. */
    public final JsonObject db = new JsonObject();
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<String, Boolean> needLogin = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private HttpServer server;

    public DlvServer(File dataDir) throws IOException {
        File[] seeds = dataDir.listFiles((d, n) -> n.endsWith(".json"));
        if (seeds == null) throw new IOException("no seed data in " + dataDir);
        for (File f : seeds) {
            JsonObject o = JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : o.entrySet()) db.add(e.getKey(), e.getValue());
        }
        CoreApi.register(this);
        DeliverApi.register(this);
        ShipDeliveryApi.register(this);
        LowTempCageApi.register(this);
        CarApi.register(this);
        StackerApi.register(this);
    }

    public void open(String name, Endpoint e) {
        endpoints.put(name, e);
        needLogin.put(name, false);
    }

    public void secured(String name, Endpoint e) {
        endpoints.put(name, e);
        needLogin.put(name, true);
    }

    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    // ---- state helpers for the *Api classes ----

    public JsonArray table(String name) {
        if (!db.has(name)) db.add(name, new JsonArray());
        return db.getAsJsonArray(name);
    }

    public String issueToken(String account) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, account);
        return t;
    }

    public void revokeToken(String token) {
        tokens.remove(token);
    }

    /** Stores an uploaded image (base64) and answers the URL it is served back at. */
    public String saveFile(String name, String base64) {
        String key = UUID.randomUUID().toString().substring(0, 8) + "_" + name.replaceAll("[^A-Za-z0-9_.-]", "_");
        files.put(key, Base64.getMimeDecoder().decode(base64));
        return url() + "files/" + key;
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static JsonObject ok(Object data) {
        JsonObject o = result(true, "");
        o.add("data", GSON.toJsonTree(data));
        return o;
    }

    public static JsonObject fail(String message) {
        return result(false, message);
    }

    private static JsonObject result(boolean status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("logout", false);
        o.addProperty("message", message);
        o.addProperty("code", status ? "200" : "400");
        return o;
    }

    public static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        try {
            if (path.startsWith("files/")) {
                byte[] b;
                synchronized (this) {
                    b = files.get(path.substring(6));
                }
                send(ex, b == null ? 404 : 200, b == null ? new byte[0] : b, "image/png");
                return;
            }
            Endpoint e = endpoints.get(path);
            if (e == null) {
                send(ex, 404, ("no endpoint " + path).getBytes(StandardCharsets.UTF_8), "text/plain");
                return;
            }
            Map<String, String> form = parseForm(readAll(ex.getRequestBody()));
            JsonObject answer;
            synchronized (this) {
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                String token = auth == null ? "" : auth.substring(auth.indexOf(' ') + 1).trim();
                JsonObject user = userOf(tokens.get(token));
                if (needLogin.get(path) && user == null) {
                    answer = result(false, "登入逾時，請重新登入");
                    answer.addProperty("logout", true);
                } else {
                    answer = e.handle(new Call(form, user, token));
                }
            }
            send(ex, 200, GSON.toJson(answer).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        } catch (Exception err) {
            err.printStackTrace();
            send(ex, 500, String.valueOf(err).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    private JsonObject userOf(String account) {
        if (account == null) return null;
        for (JsonElement u : table("users")) {
            if (account.equals(str(u.getAsJsonObject(), "account"))) return u.getAsJsonObject();
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static Map<String, String> parseForm(byte[] body) throws IOException {
        Map<String, String> m = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            m.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** Starts the stand-in on the given port (default 8080) of 127.0.0.1 until the process ends. */
    public static void main(String[] args) throws IOException {
        DlvServer s = new DlvServer(new File(args.length > 1 ? args[1] : "stubs/backend/data"));
        s.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in backend at " + s.url());
    }
}
