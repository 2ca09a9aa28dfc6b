package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the store's API server, which can't be had here. It answers the app's POSTs to
 * {@code <base>api/<name>} (a form body {@code data=<json>}) for login, auth, update_password, apps
 * and download, and serves the catalogue's icons under {@code <base>icons/}. Users and the
 * catalogue are loaded from data files (users.json, catalogue.json, files/, icons/); passwords and
 * tokens are kept in memory, one current token per user.
 */
public class StubServer {
    private final File dataDir;
    private final HttpServer server;
    private final Map<String, JSONObject> users = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final JSONObject catalogue;

    public StubServer(File dataDir) throws IOException, JSONException {
        this.dataDir = dataDir;
        JSONArray list = new JSONArray(read(new File(dataDir, "users.json")));
        for (int i = 0; i < list.length(); i++) {
            users.put(list.getJSONObject(i).getString("username"), list.getJSONObject(i));
        }
        catalogue = new JSONObject(read(new File(dataDir, "catalogue.json")));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                api(exchange);
            }
        });
        server.createContext("/icons/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File icon = new File(new File(dataDir, "icons"), new File(exchange.getRequestURI().getPath()).getName());
                send(exchange, 200, "image/png", icon.isFile() ? Files.readAllBytes(icon.toPath()) : new byte[0]);
            }
        });
        server.start();
    }

    /** The base URL, ending in "/", that App.apiPath's callers append the API name to. */
    public String apiPath() {
        return base() + "api/";
    }

    public void stop() {
        server.stop(0);
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private synchronized void api(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/api/".length());
        try {
            JSONObject request = new JSONObject();
            for (String pair : new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).split("&")) {
                if (pair.startsWith("data=")) {
                    request = new JSONObject(URLDecoder.decode(pair.substring(5), "UTF-8"));
                }
            }
            String user = userOf(request.optString("token"));
            switch (name) {
                case "login":
                    login(exchange, request);
                    return;
                case "auth":
                    answer(exchange, user != null, user != null ? "Valid token" : "Invalid token", null);
                    return;
                case "update_password":
                    updatePassword(exchange, request);
                    return;
                case "apps":
                    answer(exchange, user != null, user != null ? "Success" : "Invalid token", user != null ? apps() : null);
                    return;
                case "download":
                    File file = new File(new File(dataDir, "files"), new File(request.optString("file")).getName());
                    if (user == null || request.optString("file").isEmpty() || !file.isFile()) {
                        answer(exchange, false, user == null ? "Invalid token" : "File not found", null);
                        return;
                    }
                    exchange.getResponseHeaders().set("filename", file.getName());
                    send(exchange, 200, "application/zip", Files.readAllBytes(file.toPath()));
                    return;
                default:
                    answer(exchange, false, "Unknown API " + name, null);
            }
        } catch (JSONException e) {
            answer(exchange, false, "Bad request", null);
        }
    }

    private void login(HttpExchange exchange, JSONObject request) throws IOException, JSONException {
        JSONObject user = users.get(request.optString("username"));
        if (user == null || !user.getString("password").equals(request.optString("password"))) {
            answer(exchange, false, "Invalid username or password", null);
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.put(user.getString("username"), token);
        answer(exchange, true, "Success", new JSONObject().put("name", user.getString("name")).put("token", token));
    }

    private void updatePassword(HttpExchange exchange, JSONObject request) throws IOException, JSONException {
        for (JSONObject user : users.values()) {
            if (user.getString("ic").equals(request.optString("ic"))
                    && user.getString("child_ic").equals(request.optString("child_ic"))
                    && !request.optString("new_password").isEmpty()) {
                user.put("password", request.getString("new_password"));
                answer(exchange, true, "Password updated", null);
                return;
            }
        }
        answer(exchange, false, "IC not found", null);
    }

    private String userOf(String token) {
        for (Map.Entry<String, String> entry : tokens.entrySet()) {
            if (!token.isEmpty() && entry.getValue().equals(token)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /** The catalogue keyed by programme id, each {"programme": name, "apps": {key: app}}. */
    private JSONObject apps() throws JSONException {
        JSONObject data = new JSONObject();
        JSONObject programmes = catalogue.getJSONObject("programmes");
        for (Iterator<String> ids = programmes.keys(); ids.hasNext(); ) {
            String id = ids.next();
            data.put(id, new JSONObject().put("programme", programmes.getString(id)).put("apps", new JSONObject()));
        }
        JSONArray apps = catalogue.getJSONArray("apps");
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = new JSONObject(apps.getJSONObject(i).toString());
            app.put("photo", new JSONObject().put("thumb", base() + "icons/" + app.remove("icon")));
            data.getJSONObject(app.remove("programme").toString()).getJSONObject("apps").put("app" + i, app);
        }
        return data;
    }

    private void answer(HttpExchange exchange, boolean status, String message, Object data) throws IOException {
        try {
            JSONObject body = new JSONObject().put("status", status).put("message", message);
            if (data != null) {
                body.put("data", data);
            }
            send(exchange, 200, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
