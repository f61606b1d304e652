// Stand-in for the maker's buy-tracker server on loopback: answers "user/info" with the channel,
// campaign and user type (status) that buytracker_users.json gives for the request's package (else
// its "default"), verified when the type is a buyer's (3), and accepts "event/upload" of events
// that each name their type, keeping them.
package com.cs.bd.buytracker.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BuyTrackerServer {
    public static final String DEFAULT_DATA = "stubs/com/cs/bd/buytracker/server/buytracker_users.json";

    private final HttpServer server;
    /** User records (channel, campaign, status) by package; "default" for any other. */
    private final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    private final List<String> userInfoRequests = new CopyOnWriteArrayList<>();
    private final List<JsonObject> events = new CopyOnWriteArrayList<>();

    private BuyTrackerServer(int port, File dataFile) throws IOException {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : data.getAsJsonObject("users").entrySet()) {
            users.put(entry.getKey(), entry.getValue().getAsJsonObject());
        }
        users.put("default", data.getAsJsonObject("default"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/user/info", this::userInfo);
        server.createContext("/event/upload", this::eventUpload);
    }

    /**
     * Starts on the port (0: any free one) with the data file of system property
     * "buytracker.server.data", else DEFAULT_DATA.
     */
    public static BuyTrackerServer start(int port) throws IOException {
        BuyTrackerServer trackerServer = new BuyTrackerServer(port,
                new File(System.getProperty("buytracker.server.data", DEFAULT_DATA)));
        trackerServer.server.start();
        return trackerServer;
    }

    public static void main(String[] args) throws IOException {
        BuyTrackerServer trackerServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 8792);
        System.out.println("buy-tracker server: " + trackerServer.url() + " (set -Dbuytracker.host=" + trackerServer.url() + ")");
    }

    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public Map<String, JsonObject> users() {
        return users;
    }

    public List<String> userInfoRequests() {
        return userInfoRequests;
    }

    public List<JsonObject> events() {
        return events;
    }

    private void userInfo(HttpExchange exchange) throws IOException {
        String body = read(exchange.getRequestBody());
        userInfoRequests.add(body);
        JsonObject request;
        try {
            request = JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            reply(exchange, 400, "{\"code\":400,\"message\":\"bad request\"}");
            return;
        }
        String pkg = request.has("package") ? request.get("package").getAsString() : "";
        JsonObject user = users.getOrDefault(pkg, users.get("default"));
        int status = user.get("status").getAsInt();
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.addProperty("campaign", user.get("campaign").getAsString());
        answer.addProperty("channel", user.get("channel").getAsString());
        answer.addProperty("verified", status == 3);
        answer.addProperty("code", 0);
        reply(exchange, 200, answer.toString());
    }

    private void eventUpload(HttpExchange exchange) throws IOException {
        JsonArray uploaded;
        try {
            uploaded = JsonParser.parseString(read(exchange.getRequestBody())).getAsJsonArray();
        } catch (RuntimeException e) {
            reply(exchange, 200, "{\"error_code\":1,\"error_message\":\"not a list of events\"}");
            return;
        }
        for (JsonElement event : uploaded) {
            if (!event.isJsonObject() || !event.getAsJsonObject().has("type")) {
                reply(exchange, 200, "{\"error_code\":2,\"error_message\":\"event without type\"}");
                return;
            }
        }
        for (JsonElement event : uploaded) {
            events.add(event.getAsJsonObject());
        }
        reply(exchange, 200, "{\"error_code\":0}");
    }

    private static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
