/*
 * Stand-in for the app's backend, which can't be reached from here: a small HTTP server on loopback
 * that answers the app's actions from its data file (stubs/backend/data.json) and serves the
 * catalogue and guide files (stubs/backend/files) by GET. The app reaches it through the
 * "serviceApi.baseUrl" system property.
 *
 * Start: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=backend.BackendStub -Dbackend.port=8080
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BackendStub {

    private final File folder;
    private final HttpServer server;
    private JSONObject data;
    /** Push tokens sent by the app, by user id. */
    public final Map<Integer, String> tokens = new ConcurrentHashMap<>();
    /** Seconds each action waits before its reply, as a slow server would; reset() clears it. */
    public volatile int delay;

    /**
     * Serves the data file and files of folder (stubs/backend) on 127.0.0.1:port; port 0 takes a
     * free one.
     */
    public BackendStub(File folder, int port) throws IOException, JSONException {
        this.folder = folder;
        reset();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", this::api);
        server.createContext("/files/", exchange -> serveFile(exchange, "files/catalogue/", "/files/"));
        server.createContext("/guide/", exchange -> serveFile(exchange, "files/guide/", "/guide/"));
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
    }

    public static void main(String[] args) throws Exception {
        BackendStub stub = new BackendStub(new File("stubs/backend"), Integer.getInteger("backend.port", 8080));
        System.out.println("Backend stand-in on " + stub.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The data in use; a test may change it, and reset() reads the file again. */
    public JSONObject data() {
        return data;
    }

    public void reset() throws IOException, JSONException {
        delay = 0;
        data = new JSONObject(new String(Files.readAllBytes(new File(folder, "data.json").toPath()), StandardCharsets.UTF_8));
    }

    private void api(HttpExchange exchange) throws IOException {
        try {
            Thread.sleep(delay * 1000L);
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            Object answer = answer(request.getString("json"), request, "http://" + exchange.getRequestHeaders().getFirst("Host") + "/");
            if (answer == null) {
                send(exchange, 404, "text/plain", "unknown".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json", new JSONObject().put("data", answer).toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (InterruptedException e) {
            exchange.close();
        } catch (JSONException e) {
            send(exchange, 400, "text/plain", e.getMessage().getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The "data" of the reply to one action, or null for an unknown action, user, email or news.
     */
    synchronized Object answer(String action, JSONObject request, String base) throws JSONException {
        switch (action) {
            case "getAuth": {
                JSONObject user = find("users", "login", request.optString("login"));
                boolean auth = user != null && user.getString("password").equals(request.optString("password"));
                JSONObject reply = account(auth ? user : null);
                reply.put("auth", auth);
                reply.put("name", auth ? user.getString("name") : "");
                reply.put("surname", auth ? user.getString("surname") : "");
                reply.put("id", auth ? user.getInt("id") : 0);
                reply.put("passwordDate", auth ? user.getString("passwordDate") : "");
                return reply;
            }
            case "sendToken": {
                boolean known = find("users", "id", request.optInt("id")) != null;
                if (known) tokens.put(request.getInt("id"), request.getString("token"));
                return new JSONObject().put("result", known);
            }
            case "checkAuth": {
                JSONObject user = find("users", "id", request.optInt("id"));
                boolean auth = user != null && user.getString("passwordDate").equals(request.optString("passwordDate"));
                JSONObject reply = account(user);
                reply.put("auth", auth);
                reply.put("pf_update", user != null ? user.getString("passwordDate") : "");
                return reply;
            }
            case "forgotAuth":
                return find("users", "email", request.optString("email")) != null ? new JSONObject().put("result", true) : null;
            case "getPdf": {
                JSONArray list = new JSONArray();
                for (JSONObject entry : forPlatform("catalogue", request.optInt("pf"))) {
                    JSONObject item = new JSONObject(entry.toString());
                    item.remove("platforms");
                    item.put("pdf_file", base + "files/" + entry.getString("pdf_file_name"));
                    item.put("pdf_visuel", base + "files/" + entry.getString("pdf_visuel_name"));
                    list.put(item);
                }
                return list;
            }
            case "getNews": {
                JSONArray list = new JSONArray();
                for (JSONObject news : forPlatform("news", request.optInt("id"))) {
                    list.put(new JSONObject().put("id", news.getInt("id")).put("date_create", news.getString("date_create"))
                            .put("date_update", news.getString("date_update")).put("order", news.getInt("order")));
                }
                return list;
            }
            case "downloadNews": {
                JSONObject news = find("news", "id", request.optInt("id"));
                return news == null ? null : new JSONObject().put("html_court", news.getString("html_court"))
                        .put("html_long", news.getString("html_long")).put("html_court_img", news.getString("html_court_img"));
            }
            case "askUpdate": {
                JSONObject guide = data.getJSONObject("guide");
                long size = 0;
                JSONArray files = guide.getJSONArray("files");
                for (int i = 0; i < files.length(); i++) {
                    size += new File(folder, "files/guide/" + files.getJSONObject(i).getString("path")).length();
                }
                // Dates are "yyyy-MM-dd HH:mm:ss", so their text order is their time order.
                return new JSONObject().put("mes", "")
                        .put("result", guide.getString("date").compareTo(request.optString("date")) > 0)
                        .put("disk_space", String.format("%.1f Ko", size / 1024.0));
            }
            case "getUrls": {
                JSONObject guide = data.getJSONObject("guide");
                JSONArray files = guide.getJSONArray("files");
                JSONArray urls = new JSONArray();
                for (int i = 0; i < files.length(); i++) {
                    JSONObject file = files.getJSONObject(i);
                    urls.put(new JSONObject().put("url", guide.getString("baseUrl") + file.getString("path")).put("date", file.getString("date")));
                }
                return new JSONObject().put("urls", urls);
            }
            default:
                return null;
        }
    }

    /** The platform fields of a user's replies; all empty (pf "0") when there is no user. */
    private JSONObject account(JSONObject user) throws JSONException {
        JSONObject platform = user == null ? null : find("platforms", "id", user.getInt("platform"));
        return new JSONObject()
                .put("pf", platform == null ? "0" : String.valueOf(platform.getInt("id")))
                .put("pf_name", platform == null ? "" : platform.getString("name"))
                .put("pf_url_logo", platform == null ? "" : platform.getString("url_logo"))
                .put("pf_url_web", platform == null ? "" : platform.getString("url_web"))
                .put("extranet", platform == null ? "" : platform.getString("extranet"));
    }

    private JSONObject find(String table, String key, Object value) throws JSONException {
        JSONArray rows = data.getJSONArray(table);
        for (int i = 0; i < rows.length(); i++) {
            if (String.valueOf(value).equals(rows.getJSONObject(i).optString(key))) return rows.getJSONObject(i);
        }
        return null;
    }

    private java.util.List<JSONObject> forPlatform(String table, int platform) throws JSONException {
        java.util.List<JSONObject> found = new java.util.ArrayList<>();
        JSONArray rows = data.getJSONArray(table);
        for (int i = 0; i < rows.length(); i++) {
            JSONArray platforms = rows.getJSONObject(i).getJSONArray("platforms");
            for (int j = 0; j < platforms.length(); j++) {
                if (platforms.getInt(j) == platform) found.add(rows.getJSONObject(i));
            }
        }
        return found;
    }

    private void serveFile(HttpExchange exchange, String directory, String prefix) throws IOException {
        File root = new File(folder, directory).getCanonicalFile();
        File file = new File(root, exchange.getRequestURI().getPath().substring(prefix.length())).getCanonicalFile();
        if (!file.isFile() || !file.getPath().startsWith(root.getPath() + File.separator)) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
