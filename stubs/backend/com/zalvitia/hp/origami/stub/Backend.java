package com.zalvitia.hp.origami.stub;

/*
 * Stand-in for the app's backend, which can't be had: a small working replacement on the JDK's
 * HttpServer for local runs and tests. It serves the endpoints of Econstants under any base path
 * (it routes on the endpoint at the end of the url), decrypts the request bodies with the app's
 * shared key, does the work on what it is sent and answers the envelope
 * {"status": "200", "message": ..., "data": ...}. Its reference data (users, clients, roles,
 * modules, lists) comes from stubs/data.json; what the app saves is kept in memory.
 * Start it alone: see README.md.
 */

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Backend {
    /** One endpoint: the decrypted request (null for a GET) and the exchange; returns the reply. */
    interface Handler {
        Reply handle(Request request) throws Exception;
    }

    /** A request: the decrypted JSON body, the raw body and the multipart files, if any. */
    static class Request {
        JsonObject json;
        byte[] raw;
        Map<String, byte[]> files = new LinkedHashMap<>();

        String str(String key) {
            JsonElement value = json == null ? null : json.get(key);
            return value == null || value.isJsonNull() ? "" : value.getAsString();
        }
    }

    /** A reply: the HTTP code, the content type and the body. */
    static class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    static final byte[] KEY = "0r1gam1-Cl1n1c-K".getBytes(StandardCharsets.UTF_8);
    static final byte[] IV = "0r1gam1-Cl1n1c-V".getBytes(StandardCharsets.UTF_8);
    static final Gson gson = new Gson();

    final JsonObject data;
    final Map<String, Handler> routes = new LinkedHashMap<>();
    private HttpServer server;

    public Backend() {
        try (InputStream in = Backend.class.getResourceAsStream("/data.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        routes.put("/login", this::login);
        routes.put("/getModulesSubModules", this::modules);
        routes.put("/getSubModules", this::subModules);
    }

    /** Starts on the port (0: a free one) of 127.0.0.1 and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = new Backend().start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Stand-in backend on http://127.0.0.1:" + port + " (set -Dorigami.server to it)");
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String path = exchange.getRequestURI().getPath();
            String endpoint = null;
            for (String key : routes.keySet()) {
                if (path.endsWith(key) && (endpoint == null || key.length() > endpoint.length())) endpoint = key;
            }
            if (endpoint == null) {
                reply = envelope(404, "404", "No such endpoint: " + path, null);
            } else {
                reply = routes.get(endpoint).handle(read(exchange));
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = envelope(500, "500", "Server error: " + e, null);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.code, reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Request read(HttpExchange exchange) throws Exception {
        Request request = new Request();
        request.raw = exchange.getRequestBody().readAllBytes();
        if (request.raw.length == 0) return request;
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String body = new String(request.raw, StandardCharsets.ISO_8859_1);
        if (type.startsWith("multipart/form-data")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
            for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) continue;
                String head = part.substring(0, split);
                String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
                if (head.contains("filename=\"")) {
                    String name = head.substring(head.indexOf("filename=\"") + 10);
                    request.files.put(name.substring(0, name.indexOf('"')), content.getBytes(StandardCharsets.ISO_8859_1));
                } else if (head.contains("name=\"param\"")) {
                    request.json = decrypt(content);
                }
            }
        } else {
            String text = new String(request.raw, StandardCharsets.UTF_8).trim();
            request.json = text.startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : decrypt(text);
        }
        return request;
    }

    static JsonObject decrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        byte[] plain = cipher.doFinal(Base64.getDecoder().decode(text.trim()));
        return JsonParser.parseString(new String(plain, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    static Reply envelope(int code, String status, String message, Object payload) {
        JsonObject json = new JsonObject();
        json.addProperty("status", status);
        json.addProperty("message", message);
        json.add("data", payload instanceof JsonElement ? (JsonElement) payload : gson.toJsonTree(payload));
        return new Reply(code, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    static Reply ok(String message, Object payload) {
        return envelope(200, "200", message, payload);
    }

    static Reply refuse(String message) {
        return envelope(200, "400", message, null);
    }

    JsonArray list(String name) {
        return data.getAsJsonArray(name);
    }

    static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement element : array) {
            JsonObject object = element.getAsJsonObject();
            if (object.has(key) && object.get(key).getAsString().equalsIgnoreCase(value)) return object;
        }
        return null;
    }

    private JsonObject role(Request request) {
        JsonObject role = find(list("roles"), "roleId", request.str("roleId"));
        return role != null && role.get("clientId").getAsString().equals(request.str("clientId")) ? role : null;
    }

    private Reply login(Request request) {
        JsonObject user = find(list("users"), "userName", request.str("userName"));
        if (user == null || !user.get("password").getAsString().equals(request.str("password"))) {
            return refuse("Invalid user name or password.");
        }
        JsonObject profile = user.deepCopy();
        profile.remove("password");
        profile.addProperty("roleName", find(list("roles"), "roleId", profile.get("roleId").getAsString()).get("roleName").getAsString());
        return ok("Login successful.", profile);
    }

    private Reply modules(Request request) {
        JsonObject role = role(request);
        if (role == null) return refuse("No modules for this role.");
        JsonArray modules = new JsonArray();
        for (JsonElement id : role.getAsJsonArray("modules")) {
            JsonObject module = find(list("modules"), "moduleId", id.getAsString()).deepCopy();
            module.remove("subModules");
            modules.add(module);
        }
        return ok("Modules found.", modules);
    }

    private Reply subModules(Request request) {
        JsonObject role = role(request);
        JsonObject module = find(list("modules"), "moduleId", request.str("moduleId"));
        if (role == null || module == null || !role.getAsJsonArray("modules").contains(module.get("moduleId"))) {
            return refuse("This module is not available for your role.");
        }
        return ok("Sub modules found.", module.getAsJsonArray("subModules"));
    }
}
