package com.brasario.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in support: the state that the video API, web site and sign-in stand-ins share (channels,
 * videos, playlists, subscriptions, ratings, comments, accounts), loaded from StandInData.json beside this
 * file and changed by the servers' writes; plus the small HTTP helpers they use.
 */
final class StandInData {
    static final int PAGE_SIZE = 5;

    static String baseUrl;
    static JsonArray accounts;
    static JsonArray channels;
    static JsonArray videos;
    static JsonArray playlists;
    static JsonArray subscriptions;
    static JsonArray ratings;
    static JsonArray comments;
    private static int nextId = 1;

    private StandInData() {
    }

    static synchronized void load(String base) {
        if (videos != null) {
            return;
        }
        baseUrl = base;
        String text;
        try {
            text = new String(Files.readAllBytes(Paths.get("stubs/servers/com/brasario/stubs/StandInData.json")), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        JsonObject seed = new JsonParser().parse(text).getAsJsonObject();
        accounts = seed.getAsJsonArray("accounts");
        channels = seed.getAsJsonArray("channels");
        videos = seed.getAsJsonArray("videos");
        playlists = seed.getAsJsonArray("playlists");
        subscriptions = new JsonArray();
        for (JsonElement s : seed.getAsJsonArray("subscriptions")) {
            s.getAsJsonObject().addProperty("id", newId("SUB"));
            subscriptions.add(s);
        }
        ratings = seed.getAsJsonArray("ratings");
        comments = seed.getAsJsonArray("comments");
        for (JsonElement c : comments) {
            c.getAsJsonObject().addProperty("id", newId("Ug"));
            for (JsonElement r : c.getAsJsonObject().getAsJsonArray("replies")) {
                r.getAsJsonObject().addProperty("id", newId("Ur"));
            }
        }
    }

    static synchronized String newId(String prefix) {
        return prefix + (nextId++) + Long.toString(System.nanoTime() % 100000, 36);
    }

    static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement e : array) {
            if (value != null && value.equals(str(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    static JsonObject video(String id) {
        return find(videos, "id", id);
    }

    static JsonObject channel(String id) {
        return find(channels, "id", id);
    }

    /** The videos of a channel, newest first. */
    static List<JsonObject> uploads(String channelId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : videos) {
            if (e.getAsJsonObject().get("channelId").getAsString().equals(channelId)) {
                list.add(e.getAsJsonObject());
            }
        }
        list.sort((a, b) -> b.get("published").getAsString().compareTo(a.get("published").getAsString()));
        return list;
    }

    /** Channel ids subscribed to by a user's channel. */
    static List<String> subscribedChannels(String user) {
        List<String> list = new ArrayList<>();
        for (JsonElement e : subscriptions) {
            if (e.getAsJsonObject().get("subscriber").getAsString().equals(user)) {
                list.add(e.getAsJsonObject().get("channelId").getAsString());
            }
        }
        return list;
    }

    static String rating(String user, String videoId) {
        for (JsonElement e : ratings) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("user").getAsString().equals(user) && r.get("videoId").getAsString().equals(videoId)) {
                return r.get("rating").getAsString();
            }
        }
        return "none";
    }

    static String thumbnail(String id, String size) {
        return baseUrl + "site/thumbs/vi/" + id + "/" + size + ".jpg";
    }

    // HTTP helpers

    static Map<String, String> query(HttpExchange exchange) {
        return form(exchange.getRequestURI().getRawQuery());
    }

    static Map<String, String> form(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text != null) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (pair.isEmpty()) {
                    continue;
                }
                map.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return map;
    }

    static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    static String body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new java.util.zip.GZIPInputStream(in);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    static void send(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        send(exchange, status, contentType, text.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        boolean empty = status == 204 || bytes.length == 0 || "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, empty ? -1 : bytes.length);
        if (!empty) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    static void redirect(HttpExchange exchange, String location) throws IOException {
        exchange.getResponseHeaders().set("Location", location);
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
