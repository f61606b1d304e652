// Stand-in, on loopback, for the maker's face servers and the cloud storage they read:
// face detect (graphicsHost /api/v1/face/detect), photo generation (faccoreHost
// /api/v1/old/bigdata/report/generate and /api/v1/cartoon/report/generate), Aliyun OSS (PUT and
// GET /<bucket>/<key>) and Tencent Cloud FT (POST / with X-TC-Action ChangeAgePic or
// SwapGenderPic). The app's requests are checked as the request builder signs them (X-Signature)
// and their DES bodies decrypted; answers are encrypted the same way. Detection answers one face
// box computed from the uploaded picture's size; generation answers the url of a copy of the
// uploaded picture, stored under a key of its own for each answer (no model is run).
package com.base.services.face;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.torvetec.module.common.base.model.remote.net.security.CipherUtils;
import com.torvetec.module.common.base.model.remote.net.security.RequestSigner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class FaceServer {
    private static final String SIGN_KEY = "YOUR_SIGN_KEY";
    private static final String CIPHER_KEY = "YOUR_CIPHER_KEY";

    private final HttpServer server;
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final java.util.List<String> answered = new java.util.concurrent.CopyOnWriteArrayList<>();

    private FaceServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/v1/", this::api);
        server.createContext("/", this::storage);
    }

    /** Starts on the port (0: any free one). */
    public static FaceServer start(int port) throws IOException {
        FaceServer faceServer = new FaceServer(port);
        faceServer.server.start();
        return faceServer;
    }

    public static void main(String[] args) throws IOException {
        FaceServer faceServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 8793);
        System.out.println("face server: " + faceServer.url() + " (set -Dface.host=" + faceServer.url() + ")");
    }

    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Paths of the app requests answered so far. */
    public java.util.List<String> answered() {
        return answered;
    }

    /** Keys of the objects uploaded so far. */
    public java.util.Set<String> uploads() {
        return objects.keySet();
    }

    private void api(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonObject answer;
        try {
            String body = CipherUtils.decrypt(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), CIPHER_KEY);
            String signature = RequestSigner.signPost(2, SIGN_KEY, path, "", body);
            if (!signature.equals(exchange.getRequestHeaders().getFirst("X-Signature"))) {
                send(exchange, 401, "{\"message\":\"bad signature\"}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject request = JsonParser.parseString(body).getAsJsonObject();
            JsonObject image = request.getAsJsonObject("image");
            String key = image.get("key").getAsString();
            if (!objects.containsKey(key)) {
                send(exchange, 404, "{\"message\":\"no image\"}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            answer = new JsonObject();
            switch (path) {
                case "/api/v1/face/detect":
                    int width = image.get("image_width").getAsInt();
                    int height = image.get("image_height").getAsInt();
                    JsonObject face = new JsonObject();
                    face.addProperty("left", width / 4);
                    face.addProperty("top", height / 4);
                    face.addProperty("width", width / 2);
                    face.addProperty("height", height / 2);
                    face.addProperty("gender", 0);
                    face.addProperty("age", 30);
                    face.addProperty("ethnicity", 0);
                    JsonArray faces = new JsonArray();
                    faces.add(face);
                    answer.add("face_info", faces);
                    break;
                case "/api/v1/old/bigdata/report/generate":
                    JsonObject old = new JsonObject();
                    old.addProperty("old_image_url", copyUrl(key));
                    answer.add("old_report", old);
                    break;
                case "/api/v1/cartoon/report/generate":
                    JsonObject cartoon = new JsonObject();
                    cartoon.addProperty("cartoon_image_url", copyUrl(key));
                    answer.add("cartoon_report", cartoon);
                    break;
                default:
                    send(exchange, 404, new byte[0]);
                    return;
            }
            answered.add(path);
            send(exchange, 200, CipherUtils.encrypt(answer.toString(), CIPHER_KEY).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(exchange, 400, ("{\"message\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8));
        }
    }

    /** OSS objects under /<bucket>/<key>, and the Tencent Cloud FT actions posted to /. */
    private void storage(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        // Any PUT is stored without checking an Authorization header, whereas Aliyun OSS refuses
        // unsigned writes to a bucket that is not public-read-write.
        if ("PUT".equals(method)) {
            byte[] bytes = exchange.getRequestBody().readAllBytes();
            String key = path.substring(path.indexOf('/', 1) + 1);
            objects.put(key, bytes);
            try {
                StringBuilder etag = new StringBuilder();
                for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                    etag.append(String.format("%02X", b));
                }
                exchange.getResponseHeaders().set("ETag", "\"" + etag + "\"");
            } catch (Exception ignored) {
            }
            exchange.getResponseHeaders().set("x-oss-request-id", UUID.randomUUID().toString());
            send(exchange, 200, new byte[0]);
        } else if ("GET".equals(method) && path.indexOf('/', 1) > 0
                && objects.containsKey(path.substring(path.indexOf('/', 1) + 1))) {
            exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
            send(exchange, 200, objects.get(path.substring(path.indexOf('/', 1) + 1)));
        } else if ("POST".equals(method) && exchange.getRequestHeaders().containsKey("X-TC-Action")) {
            tencent(exchange);
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    /**
     * Requests are answered without checking the TC3 Authorization header, unlike Tencent Cloud,
     * which answers an AuthFailure error when the signature does not match.
     */
    private void tencent(HttpExchange exchange) throws IOException {
        JsonObject request = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                .getAsJsonObject();
        JsonObject response = new JsonObject();
        String action = exchange.getRequestHeaders().getFirst("X-TC-Action");
        if (("ChangeAgePic".equals(action) || "SwapGenderPic".equals(action)) && request.has("Image")) {
            String key = "ft/" + UUID.randomUUID() + ".jpg";
            // ChangeAgePic and SwapGenderPic give back the posted picture unchanged, either as
            // ResultImage or under a stored url, while Tencent Cloud returns a picture with the
            // age or gender changed; the AgeInfos and GenderInfos parameters are never read here.
            objects.put(key, Base64.getDecoder().decode(request.get("Image").getAsString()));
            if (request.has("RspImgType") && "url".equals(request.get("RspImgType").getAsString())) {
                response.addProperty("ResultUrl", objectUrl(key));
            } else {
                response.addProperty("ResultImage", request.get("Image").getAsString());
            }
        } else {
            JsonObject error = new JsonObject();
            error.addProperty("Code", "InvalidParameter");
            error.addProperty("Message", "no image for " + action);
            response.add("Error", error);
        }
        response.addProperty("RequestId", UUID.randomUUID().toString());
        JsonObject body = new JsonObject();
        body.add("Response", response);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        send(exchange, 200, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Stores a copy of the object under a new key: each generated picture has a url of its own. */
    private String copyUrl(String key) {
        String copy = "generated/" + UUID.randomUUID() + ".jpg";
        objects.put(copy, objects.get(key));
        return objectUrl(copy);
    }

    private String objectUrl(String key) {
        return url() + "/stored/" + key;
    }

    private static void send(HttpExchange exchange, int code, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }
}
