// Stand-in for the maker's payment server (buyout /api/v1/* and subscription ISO1980001-7) on
// loopback: checks api_key, X-Signature and the DES body as the app sends them, serves the
// products of payment_products.json, accepts pre-orders and answers from the orders it holds,
// which start empty: no buyout, no subscription, check-order not paid.
package com.base.services.payment;

import com.base.http.des.DesUtil;
import com.base.http.security.Base64;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hd.wallpaper.backgrounds.purchase.config.ApiConfig;
import com.hd.wallpaper.backgrounds.purchase.config.PlaceholderApiConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.torvetec.module.common.base.model.remote.net.security.CipherUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class PaymentServer {
    public static final String DEFAULT_DATA = "stubs/com/base/services/payment/payment_products.json";

    private final HttpServer server;
    private final JsonObject data;
    /** Buyout orders (BuyoutTranOrder JSON) by account. */
    private final Map<String, List<JsonObject>> buyoutOrders = new ConcurrentHashMap<>();
    /** Subscriptions (SubTranOrder JSON) by account. */
    private final Map<String, List<JsonObject>> subscriptions = new ConcurrentHashMap<>();
    /** Pre-orders by tran_id; "paid" is true once a payment for it is known. */
    private final Map<String, JsonObject> preOrders = new ConcurrentHashMap<>();
    /** The last phone number uploaded per account. */
    private final Map<String, String> phones = new ConcurrentHashMap<>();

    private PaymentServer(int port, File dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/v1/", this::handle);
    }

    /**
     * Starts on the port (0: any free one) with the data file of system property
     * "purchase.server.data", else DEFAULT_DATA.
     */
    public static PaymentServer start(int port) throws IOException {
        PaymentServer paymentServer = new PaymentServer(port,
                new File(System.getProperty("purchase.server.data", DEFAULT_DATA)));
        paymentServer.server.start();
        return paymentServer;
    }

    public static void main(String[] args) throws IOException {
        PaymentServer paymentServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 8790);
        System.out.println("payment server: " + paymentServer.url() + " (set -Dpurchase.host=" + paymentServer.url() + ")");
    }

    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public Map<String, List<JsonObject>> buyoutOrders() {
        return buyoutOrders;
    }

    public Map<String, List<JsonObject>> subscriptions() {
        return subscriptions;
    }

    public Map<String, JsonObject> preOrders() {
        return preOrders;
    }

    public Map<String, String> phones() {
        return phones;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String code = path.substring("/api/v1/".length());
            boolean subscribe = code.startsWith("ISO");
            byte[] desKey = subscribe ? ApiConfig.INSTANCE.getSignKey().getBytes(StandardCharsets.UTF_8)
                    : DesUtil.getKey(Base64.decodeBase64(PlaceholderApiConfig.INSTANCE.getSignKey().getBytes(StandardCharsets.UTF_8)));
            String secret = subscribe ? ApiConfig.INSTANCE.getSecretKey() : PlaceholderApiConfig.INSTANCE.getSecretKey();
            String appName = subscribe ? ApiConfig.INSTANCE.getAppName() : PlaceholderApiConfig.INSTANCE.getAppName();

            String query = exchange.getRequestURI().getQuery();
            String account = exchange.getRequestHeaders().getFirst("X-Account-Id");
            String body = des(Cipher.DECRYPT_MODE, desKey, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String canonical = exchange.getRequestMethod() + "\n" + path + "\n" + (query == null ? "" : query) + "\n" + body;
            String signature = exchange.getRequestHeaders().getFirst("X-Signature");
            if (query == null || !query.contains("api_key=" + appName) || account == null || signature == null
                    || !canonical.equals(CipherUtils.decrypt(signature, secret))) {
                reply(exchange, 403, "forbidden".getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject request = JsonParser.parseString(body).getAsJsonObject();
            JsonObject envelope = new JsonObject();
            JsonElement result = answer(code, account, request);
            if (result == null) {
                envelope.addProperty("error_code", 404);
                envelope.addProperty("error_message", "unknown function " + code);
            } else {
                envelope.addProperty("error_code", 0);
                envelope.addProperty("error_message", "");
                envelope.add("data", result);
            }
            reply(exchange, 200, des(Cipher.ENCRYPT_MODE, desKey, envelope.toString()).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            reply(exchange, 400, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonElement answer(String code, String account, JsonObject request) {
        switch (code) {
            case "time": {
                JsonObject time = new JsonObject();
                time.addProperty("timestamp", System.currentTimeMillis());
                return time;
            }
            case "goods": {
                JsonObject goods = new JsonObject();
                goods.add("goods_list", data.get("buyout_goods"));
                return goods;
            }
            case "orders": {
                JsonObject orders = new JsonObject();
                orders.addProperty("cursor", "");
                orders.add("content", toArray(buyoutOrders.get(account)));
                return orders;
            }
            case "advance_order": {
                JsonObject preOrder = newPreOrder(account, request.get("product_code").getAsString());
                JsonObject wechat = new JsonObject();
                wechat.addProperty("app_id", "wx-stand-in");
                wechat.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
                wechat.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                wechat.addProperty("sign", "");
                JsonObject dto = new JsonObject();
                dto.addProperty("tran_id", preOrder.get("tran_id").getAsString());
                dto.addProperty("provider_tran_id", "wx" + preOrder.get("tran_id").getAsString());
                dto.add("provider_wechat", wechat);
                return dto;
            }
            case "verify_order": {
                JsonObject verify = new JsonObject();
                verify.addProperty("pay_success", isPaid(request.get("tran_id").getAsString()));
                return verify;
            }
            case "ISO1980001":
                return toArray(subscriptions.get(account));
            case "ISO1980002":
                return data.get("subscribe_products");
            case "ISO1980003": {
                String productId = request.get("product_id").getAsString();
                JsonObject preOrder = newPreOrder(account, productId);
                String tranId = preOrder.get("tran_id").getAsString();
                JsonObject dto = new JsonObject();
                dto.addProperty("tran_id", tranId);
                dto.addProperty("res_params", "app_id=stand-in&method=alipay.trade.app.pay&charset=utf-8"
                        + "&biz_content={\"out_trade_no\":\"" + tranId + "\",\"product_code\":\"" + productId + "\"}");
                return dto;
            }
            case "ISO1980005": {
                JsonObject check = new JsonObject();
                check.addProperty("tran_state", isPaid(request.get("tran_id").getAsString()) ? 1 : 0);
                return check;
            }
            case "ISO1980006":
                return new com.google.gson.JsonPrimitive(subscriptions.remove(account) != null);
            case "ISO1980007":
                phones.put(account, request.get("phone").getAsString());
                return JsonNull.INSTANCE;
            default:
                return null;
        }
    }

    private JsonObject newPreOrder(String account, String productId) {
        JsonObject preOrder = new JsonObject();
        preOrder.addProperty("tran_id", "T" + System.currentTimeMillis() + UUID.randomUUID().toString().substring(0, 8));
        preOrder.addProperty("account", account);
        preOrder.addProperty("product_id", productId);
        preOrder.addProperty("paid", false);
        preOrders.put(preOrder.get("tran_id").getAsString(), preOrder);
        return preOrder;
    }

    private boolean isPaid(String tranId) {
        JsonObject preOrder = preOrders.get(tranId);
        return preOrder != null && preOrder.get("paid").getAsBoolean();
    }

    private static JsonArray toArray(List<JsonObject> list) {
        JsonArray array = new JsonArray();
        for (JsonObject item : list == null ? new ArrayList<JsonObject>() : list) {
            array.add(item);
        }
        return array;
    }

    private static String des(int mode, byte[] key, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)));
        if (mode == Cipher.ENCRYPT_MODE) {
            return Base64.encodeBase64URLSafeString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        }
        return new String(cipher.doFinal(Base64.decodeBase64(text)), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        exchange.close();
    }
}
