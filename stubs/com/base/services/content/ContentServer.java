// Stand-in for the maker's content server (lztHost: /launcherzthemestore/rest/store/module,
// /module/search by tag and /resource/search) on loopback. Checks the phead and X-Signature the
// app sends, pages modules and tag searches from content_data.json and serves each wallpaper as
// a generated placeholder JPEG under /img/ and each video wallpaper as placeholder bytes under /video/.
package com.base.services.content;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class ContentServer {
    public static final String DEFAULT_DATA = "stubs/com/base/services/content/content_data.json";
    private static final String BASE = "/launcherzthemestore/rest/store";

    /** Mould art at the height to width that the mould detail and gallery size their boxes by (1.355). */
    private static final int MOULD_WIDTH = 200;
    private static final int MOULD_HEIGHT = 271;
    private static final Pattern MOULD = Pattern.compile("/mould/(\\d+)\\.(zip|gif)");
    private static final Pattern IMAGE = Pattern.compile("/img/(\\d+)(?:\\.jpg)?(?:_w(\\d+)\\.\\w+)?");

    /** Item type of a content: a wallpaper image, a banner with a link, a video wallpaper. */
    static final int TYPE_WALLPAPER = 1;
    static final int TYPE_LINK = 2;
    static final int TYPE_VIDEO = 3;
    /** The resource type that the app sends: static and video wallpapers alike. */
    static final int QUERY_ALL_WALLPAPERS = 4;

    private final HttpServer server;
    private final JsonObject data;
    private final int pageSize;

    private ContentServer(int port, File dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
        pageSize = data.has("pageSize") ? data.get("pageSize").getAsInt() : 3;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(BASE + "/", this::handle);
        server.createContext("/img/", this::image);
        server.createContext("/mould/", this::mould);
        server.createContext("/video/", this::video);
    }

    /**
     * Starts on the port (0: any free one) with the data file of system property
     * "lzt.server.data", else DEFAULT_DATA.
     */
    public static ContentServer start(int port) throws IOException {
        ContentServer contentServer = new ContentServer(port,
                new File(System.getProperty("lzt.server.data", DEFAULT_DATA)));
        contentServer.server.start();
        return contentServer;
    }

    public static void main(String[] args) throws IOException {
        ContentServer contentServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 8791);
        System.out.println("content server: " + contentServer.url() + " (set -Dlzt.host=" + contentServer.url() + ")");
    }

    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            Map<String, String> query = parseQuery(rawQuery);
            if (!"GET".equals(exchange.getRequestMethod())) {
                send(exchange, 405, error("method"));
            } else if (!checkPhead(query.get("phead"))) {
                send(exchange, 400, error("phead"));
            } else if (!checkSignature(path, query, exchange.getRequestHeaders().getFirst("X-Signature"))) {
                send(exchange, 403, error("signature"));
            } else if (path.equals(BASE + "/module")) {
                send(exchange, 200, module(intParam(query, "moduleId"), intParam(query, "pageid")));
            } else if (path.equals(BASE + "/module/search")) {
                send(exchange, 200, tagSearch(query.get("tagid"), intParam(query, "pageId"), intParam(query, "type")));
            } else if (path.equals(BASE + "/resource/search")) {
                send(exchange, 200, resource(intParam(query, "mapid"), intParam(query, "type")));
            } else {
                send(exchange, 404, error("path"));
            }
        } catch (RuntimeException e) {
            send(exchange, 400, error(String.valueOf(e.getMessage())));
        }
    }

    /** The query exactly as sent: the client signs the raw values in the order it sends them. */
    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) return query;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(key, value.contains("%") ? URLDecoder.decode(value.replace("+", "%2B"), StandardCharsets.UTF_8) : value);
        }
        return query;
    }

    /** The phead is the Base64 text (standard or url-safe) of the device JSON. */
    private static boolean checkPhead(String phead) {
        if (phead == null || phead.isEmpty()) return false;
        try {
            String json = new String(Base64.getMimeDecoder().decode(phead.replace('-', '+').replace('_', '/')),
                    StandardCharsets.UTF_8);
            JsonObject head = JsonParser.parseString(json).getAsJsonObject();
            return head.has("pname") && head.has("cid") && head.has("pversion");
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * X-Signature = lower-case hex MD5 of "GET\n" + path + "\n" + query + "\n", the query as
     * "k=v&..." with the unescaped values in the order sent.
     */
    private static boolean checkSignature(String path, Map<String, String> query, String signature) {
        if (signature == null) return false;
        StringBuilder queryString = new StringBuilder();
        for (Map.Entry<String, String> entry : query.entrySet()) {
            if (queryString.length() > 0) queryString.append('&');
            queryString.append(entry.getKey()).append('=').append(entry.getValue());
        }
        String toSign = "GET\n" + path + "\n" + queryString + "\n";
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(toSign.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString().equals(signature);
        } catch (Exception e) {
            return false;
        }
    }

    private static int intParam(Map<String, String> query, String key) {
        String value = query.get(key);
        return value == null || value.isEmpty() ? 0 : Integer.parseInt(value);
    }

    /**
     * {"data":{"<moduleId>":{...}}}. A module with child modules lists them a page at a time
     * (page 0: all), each with its contents; pageid/pages tell the paging.
     */
    private JsonObject module(int moduleId, int page) {
        JsonObject modules = data.getAsJsonObject("modules");
        if (!modules.has(String.valueOf(moduleId))) {
            return error("no module " + moduleId);
        }
        JsonObject module = moduleBean(moduleId, 0);
        JsonArray children = modules.getAsJsonObject(String.valueOf(moduleId)).getAsJsonArray("childmodules");
        if (children != null) {
            List<JsonElement> all = new ArrayList<>();
            children.forEach(all::add);
            int pages = Math.max(1, (all.size() + pageSize - 1) / pageSize);
            JsonArray shown = new JsonArray();
            int from = page <= 0 ? 0 : (page - 1) * pageSize;
            int to = page <= 0 ? all.size() : Math.min(all.size(), from + pageSize);
            for (int i = from; i < to; i++) {
                shown.add(moduleBean(all.get(i).getAsInt(), 1));
            }
            module.add("childmodules", shown);
            module.addProperty("pageid", page <= 0 ? 1 : page);
            module.addProperty("pages", page <= 0 ? 1 : pages);
        }
        JsonObject byId = new JsonObject();
        byId.add(String.valueOf(moduleId), module);
        JsonObject result = ok();
        result.add("data", byId);
        return result;
    }

    /** A module with its contents and tags, and its child modules down to depth levels. */
    private JsonObject moduleBean(int moduleId, int depth) {
        JsonObject source = data.getAsJsonObject("modules").getAsJsonObject(String.valueOf(moduleId));
        JsonObject module = new JsonObject();
        module.addProperty("moduleId", moduleId);
        module.addProperty("moduleName", source.get("moduleName").getAsString());
        module.addProperty("moduleLayout", source.get("moduleLayout").getAsInt());
        module.addProperty("dataType", source.has("childmodules") ? 1 : 2);
        module.addProperty("pageid", 1);
        module.addProperty("pages", 1);
        if (source.has("contents")) {
            JsonArray contents = new JsonArray();
            for (JsonElement entry : source.getAsJsonArray("contents")) {
                contents.add(content(entry));
            }
            module.add("contents", contents);
        }
        if (source.has("designers")) {
            JsonArray designers = new JsonArray();
            for (JsonElement id : source.getAsJsonArray("designers")) {
                designers.add(designer(id.getAsString(), true));
            }
            module.add("designers", designers);
        }
        if (source.has("tags")) {
            module.add("tags", tags(source.getAsJsonArray("tags")));
        }
        if (source.has("bannerImage")) {
            JsonObject banner = new JsonObject();
            banner.addProperty("icon", url() + "/img/" + source.get("bannerImage").getAsInt());
            banner.addProperty("backImage", url() + "/img/" + source.get("bannerImage").getAsInt());
            module.add("bannerInfo", banner);
        }
        if (source.has("childmodules")) {
            JsonArray children = new JsonArray();
            if (depth > 0) {
                for (JsonElement child : source.getAsJsonArray("childmodules")) {
                    children.add(moduleBean(child.getAsInt(), depth - 1));
                }
            }
            module.add("childmodules", children);
        }
        return module;
    }

    /**
     * A content entry is a map id, or {"mapid", "href"} for a banner that links elsewhere: an
     * http URL (a path starting with "/" is served here), "tag_<id>#<id>", "<page>-<moduleId>" or
     * an app package. Its type follows from the data.
     */
    private JsonObject content(JsonElement entry) {
        JsonObject source = entry.isJsonObject() ? entry.getAsJsonObject() : null;
        int mapId = source != null ? source.get("mapid").getAsInt() : entry.getAsInt();
        JsonObject info = contentInfo(mapId);
        JsonObject content = new JsonObject();
        if (source != null && source.has("href")) {
            String href = source.get("href").getAsString();
            content.addProperty("type", TYPE_LINK);
            content.addProperty("banner", info.get("preview").getAsString());
            content.addProperty("bannerHref", href.startsWith("/") ? url() + href : href);
            JsonObject copywriting = new JsonObject();
            copywriting.addProperty("title", info.get("name").getAsString());
            content.add("copywriting", copywriting);
        } else {
            JsonObject item = data.getAsJsonObject("contents").getAsJsonObject(String.valueOf(mapId));
            content.addProperty("type", item != null && item.has("type") ? item.get("type").getAsInt() : typeOf(info));
        }
        content.add("contentInfo", info);
        return content;
    }

    private static int typeOf(JsonObject contentInfo) {
        return contentInfo.has("videoUrl") ? TYPE_VIDEO : TYPE_WALLPAPER;
    }

    /** Type 4, as the app sends it, takes every wallpaper; 1 or 3 only images or only videos. */
    private static boolean typeWanted(int type, JsonObject contentInfo) {
        if (type != QUERY_ALL_WALLPAPERS && type != TYPE_WALLPAPER && type != TYPE_VIDEO) {
            throw new IllegalArgumentException("type " + type);
        }
        return type == QUERY_ALL_WALLPAPERS || type == typeOf(contentInfo);
    }

    /** A designer with the counts of their works; withWorks adds the works themselves. */
    private JsonObject designer(String id, boolean withWorks) {
        JsonObject source = data.getAsJsonObject("designers").getAsJsonObject(id);
        JsonArray works = source.getAsJsonArray("works");
        JsonObject designer = new JsonObject();
        designer.addProperty("tagId", source.get("tagId").getAsInt());
        designer.addProperty("name", source.get("name").getAsString());
        designer.addProperty("sign", source.get("sign").getAsString());
        designer.addProperty("headUrl", url() + "/img/" + works.get(0).getAsInt());
        designer.addProperty("banner", url() + "/img/" + works.get(works.size() - 1).getAsInt());
        int likes = 0;
        int downs = 0;
        JsonArray resources = new JsonArray();
        for (JsonElement mapId : works) {
            JsonObject work = data.getAsJsonObject("contents").getAsJsonObject(mapId.getAsString());
            likes += work.get("likeCount").getAsInt();
            downs += work.get("downCount").getAsInt();
            if (withWorks) resources.add(contentInfo(mapId.getAsInt()));
        }
        JsonObject count = new JsonObject();
        count.addProperty("likeCount", likes);
        count.addProperty("downCount", downs);
        count.addProperty("resourceCount", works.size());
        designer.add("count", count);
        if (withWorks) designer.add("resourceList", resources);
        return designer;
    }

    private JsonObject contentInfo(int mapId) {
        JsonObject source = data.getAsJsonObject("contents").getAsJsonObject(String.valueOf(mapId));
        if (source == null) throw new IllegalArgumentException("no content " + mapId);
        String image = url() + "/img/" + mapId + ".jpg";
        JsonObject info = new JsonObject();
        info.addProperty("mapid", mapId);
        info.addProperty("name", source.get("name").getAsString());
        info.addProperty("icon", image);
        info.addProperty("preview", image);
        info.addProperty("dpreview", image);
        info.addProperty("downurl", image);
        if (source.has("pkgname")) info.addProperty("pkgname", source.get("pkgname").getAsString());
        if (source.has("developer")) info.addProperty("developer", source.get("developer").getAsString());
        info.addProperty("chargetype", source.has("chargetype") ? source.get("chargetype").getAsInt() : 0);
        info.addProperty("newStatus", source.has("newStatus") ? source.get("newStatus").getAsInt() : 0);
        if (source.has("video")) {
            info.addProperty("videoUrl", url() + "/video/" + mapId + ".mp4");
        }
        JsonObject config = new JsonObject();
        config.addProperty("likeCount", source.get("likeCount").getAsInt());
        config.addProperty("downCount", source.get("downCount").getAsInt());
        JsonArray tags = tags(source.getAsJsonArray("tags"));
        config.add("tagList", tags);
        if (tags.size() > 0) config.add("tagInfo", tags.get(0));
        if (source.has("designer")) {
            JsonArray designers = new JsonArray();
            designers.add(designer(source.get("designer").getAsString(), false));
            config.add("designerList", designers);
        }
        info.add("contentConfigInfo", config);
        if (source.has("mould")) mouldUrls(info, mapId, source);
        return info;
    }

    private JsonArray tags(JsonArray ids) {
        JsonArray tags = new JsonArray();
        for (JsonElement id : ids) {
            tags.add(data.getAsJsonObject("tags").getAsJsonObject(id.getAsString()).deepCopy());
        }
        return tags;
    }

    /** TagResourceResult: datas, tagBanner, pageid, pages; tagid may list several ids ("a,b"): any of them. */
    private JsonObject tagSearch(String tagIds, int page, int type) {
        if (tagIds == null || tagIds.isEmpty()) throw new IllegalArgumentException("tagid");
        List<String> wanted = List.of(tagIds.split("[,#]"));
        List<Integer> found = new ArrayList<>();
        for (Map.Entry<String, JsonElement> entry : data.getAsJsonObject("contents").entrySet()) {
            for (JsonElement tag : entry.getValue().getAsJsonObject().getAsJsonArray("tags")) {
                if (wanted.contains(tag.getAsString()) && typeWanted(type, contentInfo(Integer.parseInt(entry.getKey())))) {
                    found.add(Integer.parseInt(entry.getKey()));
                    break;
                }
            }
        }
        int pages = Math.max(1, (found.size() + pageSize - 1) / pageSize);
        int pageId = Math.max(1, page);
        JsonArray datas = new JsonArray();
        for (int i = (pageId - 1) * pageSize; i < Math.min(found.size(), pageId * pageSize); i++) {
            datas.add(contentInfo(found.get(i)));
        }
        JsonArray banner = new JsonArray();
        for (String id : wanted) {
            if (data.getAsJsonObject("tags").has(id)) {
                banner.add(data.getAsJsonObject("tags").getAsJsonObject(id).deepCopy());
            }
        }
        JsonObject result = ok();
        result.add("datas", datas);
        result.add("tagBanner", banner);
        result.addProperty("pageid", pageId);
        result.addProperty("pages", pages);
        return result;
    }

    private JsonObject resource(int mapId, int type) {
        JsonObject info = contentInfo(mapId);
        if (!typeWanted(type, info)) {
            return error("no " + type + " resource " + mapId);
        }
        JsonObject result = ok();
        result.add("data", info);
        return result;
    }

    private static JsonObject ok() {
        JsonObject result = new JsonObject();
        result.addProperty("status", 1);
        return result;
    }

    private static JsonObject error(String message) {
        JsonObject result = new JsonObject();
        result.addProperty("status", 0);
        result.addProperty("message", message);
        return result;
    }

    private static void send(HttpExchange exchange, int code, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * /img/<mapid>[.jpg][_w<width>.<ext>], as the app asks for sized previews and downloads from a
     * content's /img/<mapid>.jpg (e.g. /img/30001.jpg_w1080.jpg): a JPEG in the content's colour, 9:16
     * (a mould's at the mould detail's height to width, MouldBean's 1.355).
     */
    private void image(HttpExchange exchange) throws IOException {
        Matcher matcher = IMAGE.matcher(exchange.getRequestURI().getPath());
        JsonObject source = matcher.matches() ? data.getAsJsonObject("contents").getAsJsonObject(matcher.group(1)) : null;
        if (source == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        int width = Math.min(1080, matcher.group(2) != null ? Integer.parseInt(matcher.group(2)) / 4 : 90);
        int height = source.has("mould") ? width * MOULD_HEIGHT / MOULD_WIDTH : width * 16 / 9;
        BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = picture.createGraphics();
        graphics.setColor(new Color(Integer.parseInt(source.get("color").getAsString(), 16)));
        graphics.fillRect(0, 0, width, height);
        graphics.setColor(Color.WHITE);
        graphics.fillOval(width / 4, height / 3, width / 2, width / 2);
        graphics.dispose();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(picture, "jpg", jpeg);
        exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
        exchange.sendResponseHeaders(200, jpeg.size());
        try (OutputStream out = exchange.getResponseBody()) {
            jpeg.writeTo(out);
        }
    }

    /**
     * A figure mould ("mould": "still" or "gif") downloads as /mould/<mapid>.zip; a GIF mould
     * also previews as /mould/<mapid>.gif.
     */
    private void mouldUrls(JsonObject info, int mapId, JsonObject source) {
        info.addProperty("downurl", url() + "/mould/" + mapId + ".zip");
        info.addProperty("dpreview", "gif".equals(source.get("mould").getAsString()) ? url() + "/mould/" + mapId + ".gif" : "");
    }

    /**
     * The zip holds background.png (background.gif for a GIF mould), the content's colour with a
     * light band, and foreground.png, transparent but for a white frame at the bottom, both
     * MOULD_WIDTH x MOULD_HEIGHT.
     */
    private void mould(HttpExchange exchange) throws IOException {
        Matcher matcher = MOULD.matcher(exchange.getRequestURI().getPath());
        JsonObject source = matcher.matches() ? data.getAsJsonObject("contents").getAsJsonObject(matcher.group(1)) : null;
        if (source == null || !source.has("mould")) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        Color color = new Color(Integer.parseInt(source.get("color").getAsString(), 16));
        boolean gif = "gif".equals(source.get("mould").getAsString());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (matcher.group(2).equals("gif")) {
            if (!gif) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            writeGif(color, body);
        } else {
            try (ZipOutputStream zip = new ZipOutputStream(body)) {
                zip.putNextEntry(new ZipEntry(gif ? "background.gif" : "background.png"));
                if (gif) {
                    writeGif(color, zip);
                } else {
                    ImageIO.write(mouldFrame(color, 0), "png", zip);
                }
                zip.closeEntry();
                zip.putNextEntry(new ZipEntry("foreground.png"));
                BufferedImage foreground = new BufferedImage(MOULD_WIDTH, MOULD_HEIGHT, BufferedImage.TYPE_INT_ARGB);
                Graphics2D graphics = foreground.createGraphics();
                graphics.setColor(Color.WHITE);
                graphics.fillRect(0, MOULD_HEIGHT - 40, MOULD_WIDTH, 40);
                graphics.dispose();
                ImageIO.write(foreground, "png", zip);
                zip.closeEntry();
            }
        }
        exchange.getResponseHeaders().set("Content-Type", gif && matcher.group(2).equals("gif") ? "image/gif" : "application/zip");
        exchange.sendResponseHeaders(200, body.size());
        try (OutputStream out = exchange.getResponseBody()) {
            body.writeTo(out);
        }
    }

    private static BufferedImage mouldFrame(Color color, int frame) {
        BufferedImage picture = new BufferedImage(MOULD_WIDTH, MOULD_HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = picture.createGraphics();
        graphics.setColor(color);
        graphics.fillRect(0, 0, MOULD_WIDTH, MOULD_HEIGHT);
        graphics.setColor(color.brighter());
        graphics.fillRect(0, 40 + frame * 60, MOULD_WIDTH, 40);
        graphics.dispose();
        return picture;
    }

    /** Two frames of the mould background, the light band moving. */
    private static void writeGif(Color color, OutputStream out) throws IOException {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        ImageOutputStream stream = ImageIO.createImageOutputStream(out);
        writer.setOutput(stream);
        writer.prepareWriteSequence(null);
        for (int frame = 0; frame < 2; frame++) {
            writer.writeToSequence(new IIOImage(mouldFrame(color, frame), null, null), null);
        }
        writer.endWriteSequence();
        stream.flush();
        writer.dispose();
    }

    /** /video/<mapid>.mp4: a few placeholder bytes (no video can be made here) for a video wallpaper. */
    private void video(HttpExchange exchange) throws IOException {
        Matcher matcher = Pattern.compile("/video/(\\d+)\\.mp4").matcher(exchange.getRequestURI().getPath());
        JsonObject source = matcher.matches() ? data.getAsJsonObject("contents").getAsJsonObject(matcher.group(1)) : null;
        if (source == null || !source.has("video")) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = ("placeholder video of " + source.get("name").getAsString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "video/mp4");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
