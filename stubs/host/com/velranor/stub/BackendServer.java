// Backend replacement (stubs/): stands in on this machine for the app's V2/*.php servers at the *.example hosts.
// One HTTP server, keeping its data in memory, seeded from stubs/backend-data.json. Each endpoint answers the
// POST form fields that the app sends with JSON computed from them and from what it stores. The app reaches it
// when the setting velranor.backend (VelraNorController.BACKEND_SETTING) holds url().
package com.velranor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BackendServer {

    public static final Path DATA_FILE = Path.of("stubs", "backend-data.json");

    /** One endpoint: the form fields in, the JSON answer out. */
    public interface Endpoint {
        JSONObject answer(Map<String, String> params) throws Exception;
    }

    private final HttpServer server;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    final JSONObject data;
    final List<Map<String, String>> events = new ArrayList<>();
    private final AuthCodes authCodes;
    private final Payments payments;

    private BackendServer(int port) throws Exception {
        data = new JSONObject(Files.readString(DATA_FILE));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        Users.register(this);
        CarMaker.register(this);
        authCodes = AuthCodes.register(this);
        Comments comments = Comments.register(this);
        Search.register(this, Stations.register(this, comments));
        Settings.register(this, comments);
        Plus.register(this);
        News.register(this);
        Journeys.register(this);
        EvToday.register(this);
        Badges.register(this);
        Home.register(this);
        payments = Payments.register(this, server);
    }

    /** Starts the server on the given port (0: a free one). */
    public static BackendServer start(int port) throws Exception {
        BackendServer backend = new BackendServer(port);
        backend.server.start();
        return backend;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Serves the files of the folder at GET <prefix><file>: the images and animations whose URLs the answers give. */
    void serveFiles(String prefix, Path folder) {
        Path root = folder.toAbsolutePath().normalize();
        server.createContext(prefix, exchange -> {
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(prefix.length())).normalize();
            boolean found = file.startsWith(root) && Files.isRegularFile(file);
            byte[] body = found ? Files.readAllBytes(file) : new byte[0];
            System.out.println("[backend] " + exchange.getRequestURI().getPath() + " -> " + body.length + " bytes");
            String name = file.getFileName().toString();
            exchange.getResponseHeaders().set("Content-Type", name.endsWith(".json") ? "application/json"
                    : name.endsWith(".png") ? "image/png" : "application/octet-stream");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    void register(String name, Endpoint endpoint) {
        endpoints.put(name, endpoint);
    }

    /** The events that the app sent to Event/SetEventTracker.php, in order. */
    public synchronized List<Map<String, String>> events() {
        return new ArrayList<>(events);
    }

    /** The stored user with this e-mail, or null. */
    public synchronized JSONObject user(String email) {
        return find("users", "user_email", email);
    }

    /** The first object of the named data list whose field holds the value, or null (a test may change it). */
    public synchronized JSONObject record(String list, String field, String value) {
        return find(list, field, value);
    }

    /** The last SMS or e-mail code sent to the phone number (digits only) or e-mail, as the log shows it. */
    public synchronized String lastAuthCode(String to) {
        return authCodes.lastCode(to);
    }

    /** The named data list (bills, cards, invoices...), added empty when the data has none. */
    public synchronized JSONArray list(String name) {
        JSONArray list = data.optJSONArray(name);
        if (list == null) {
            list = new JSONArray();
            try {
                data.put(name, list);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return list;
    }

    /** Makes the billing stand-in answer later charges paid (true) or unpaid: only test code calls this. */
    public synchronized void billingAnswersPaid(boolean paid) {
        payments.chargesPaid = paid;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1).replace(".php", "");
        Map<String, String> params = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        if (exchange.getRequestURI().getRawQuery() != null) {
            params.putAll(parseForm(exchange.getRequestURI().getRawQuery()));
        }
        Endpoint endpoint = endpoints.get(name);
        int code = 200;
        JSONObject answer;
        try {
            synchronized (this) {
                answer = endpoint == null ? status("NotFound") : endpoint.answer(params);
            }
            if (endpoint == null) {
                code = 404;
            }
        } catch (Exception e) {
            code = 500;
            answer = status("Error");
        }
        System.out.println("[backend] " + name + " " + params + " -> " + answer);
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    static JSONObject status(String status) {
        return new JSONObject(Map.of("Status", status));
    }

    /** The first object of the named data list whose field holds the value, or null. */
    JSONObject find(String list, String field, String value) {
        JSONArray array = data.optJSONArray(list);
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null && value != null && value.equals(item.optString(field))) {
                return item;
            }
        }
        return null;
    }
}
