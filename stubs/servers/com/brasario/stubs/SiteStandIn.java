/*
 * Serves the video-site pages under /site/ as HTML fragments built from the shared seed data,
 * handling each request while holding the StandInData class lock. handle picks the page by path,
 * and an IllegalArgumentException thrown by known or feed becomes a 404 page. Search, related
 * lists and feeds gather matching items and sort them by a numeric key; for search, unless an
 * order is given, that key is the score times 1e9 minus the views. list then cuts one page of
 * StandInData.PAGE_SIZE items and adds a More link carrying the next page number. Media URLs carry
 * a signature, which media recomputes from the video id and itag before it serves any bytes.
 */
package com.brasario.stubs;

import android.content.SharedPreferences;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Stand-in for the video web site (not reachable here), under /site/, over the shared seed state
 * (StandInData): search result pages with the type, order, upload-date and length filters; watch
 * pages with the video's details, its streams and related videos, and further related pages; the
 * signed-in feeds (subscriptions, recommended, watch later) behind the SID cookie of the web
 * login; get_video_info with the two stream maps; suggestions computed from its titles; the
 * signed media files; and plain one-colour thumbnails. Lists page by five.
 */
public final class SiteStandIn {
    private static final String[][] STREAMS = {
            // itag, type, adaptive
            {"18", "video/mp4; codecs=\"avc1.42001E, mp4a.40.2\"", ""},
            {"22", "video/mp4; codecs=\"avc1.64001F, mp4a.40.2\"", ""},
            {"137", "video/mp4; codecs=\"avc1.640028\"", "a"},
            {"135", "video/mp4; codecs=\"avc1.4d401f\"", "a"},
            {"140", "audio/mp4; codecs=\"mp4a.40.2\"", "a"}};

    private SiteStandIn() {
    }

    public static void install(HttpServer server, String baseUrl) {
        StandInData.load(baseUrl);
        server.createContext("/site/", SiteStandIn::handle);
    }

    public static void configure(SharedPreferences prefs, String baseUrl) {
        prefs.edit()
                .putString("url_site", baseUrl + "site/")
                .putString("url_video_info", baseUrl + "site/get_video_info")
                .putString("url_suggestions", baseUrl + "site/complete/search")
                .putString("url_thumbnails", baseUrl + "site/thumbs/")
                .commit();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/site/".length());
        Map<String, String> q = StandInData.query(exchange);
        try {
            synchronized (StandInData.class) {
                if (path.equals("results")) {
                    page(exchange, results(q));
                } else if (path.equals("watch")) {
                    page(exchange, watch(q.get("v")));
                } else if (path.equals("related")) {
                    page(exchange, related(q.get("v"), number(q.get("page"))));
                } else if (path.startsWith("feed/")) {
                    String user = AuthStandIn.userForSession(exchange.getRequestHeaders().getFirst("Cookie"));
                    if (user == null) {
                        StandInData.send(exchange, 401, "text/html; charset=utf-8",
                                "<html><body><p class=\"login-required\">Sign in to see this feed.</p></body></html>");
                    } else {
                        page(exchange, feed(path.substring(5), user, number(q.get("page"))));
                    }
                } else if (path.equals("get_video_info")) {
                    StandInData.send(exchange, 200, "application/x-www-form-urlencoded", videoInfo(q.get("video_id")));
                } else if (path.equals("complete/search")) {
                    StandInData.send(exchange, 200, "text/javascript; charset=utf-8", suggestions(q.get("q")));
                } else if (path.startsWith("media/")) {
                    media(exchange, path.substring(6).split("/"), q.get("signature"));
                } else if (path.startsWith("thumbs/vi/")) {
                    StandInData.send(exchange, 200, "image/jpeg", thumbnail(path.split("/")[2]));
                } else {
                    StandInData.send(exchange, 404, "text/html", "<html><body>Not found</body></html>");
                }
            }
        } catch (IllegalArgumentException e) {
            StandInData.send(exchange, 404, "text/html", "<html><body>" + StandInData.html(String.valueOf(e.getMessage())) + "</body></html>");
        }
    }

    private static void page(HttpExchange exchange, String body) throws IOException {
        StandInData.send(exchange, 200, "text/html; charset=utf-8", "<!DOCTYPE html>\n<html><head><title>Videos</title></head><body>" + body + "</body></html>");
    }

    private static int number(String text) {
        return text == null ? 0 : Integer.parseInt(text);
    }

    private static String enc(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    private static String count(long n) {
        return String.format(Locale.US, "%,d", n);
    }

    private static String duration(long seconds) {
        return seconds >= 3600 ? String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
                : String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    private static String user(String channelId) {
        return channelId.substring(2, 3).toLowerCase() + channelId.substring(3);
    }

    private static String signature(String videoId, String itag) {
        return Integer.toHexString((videoId + "/" + itag).hashCode() * 31 + 7);
    }

    // Items

    private static String videoItem(JsonObject v) {
        String id = v.get("id").getAsString();
        String channelId = v.get("channelId").getAsString();
        JsonObject channel = StandInData.channel(channelId);
        return "<li class=\"item video\" data-id=\"" + id + "\" data-channel-id=\"" + channelId + "\" data-channel-user=\"" + user(channelId) + "\">"
                + "<img class=\"thumb\" src=\"" + StandInData.thumbnail(id, "mqdefault") + "\">"
                + "<a class=\"title\" href=\"watch?v=" + id + "\">" + StandInData.html(v.get("title").getAsString()) + "</a>"
                + "<a class=\"channel\" href=\"channel/" + channelId + "\">" + StandInData.html(channel.get("title").getAsString()) + "</a>"
                + "<img class=\"channel-thumb\" src=\"" + StandInData.thumbnail(channelId, "default") + "\">"
                + "<span class=\"duration\">" + duration(v.get("seconds").getAsLong()) + "</span>"
                + "<span class=\"views\">" + count(v.get("views").getAsLong()) + " views</span></li>\n";
    }

    private static String channelItem(JsonObject c) {
        String id = c.get("id").getAsString();
        return "<li class=\"item channel\" data-channel-id=\"" + id + "\" data-channel-user=\"" + user(id) + "\">"
                + "<img class=\"thumb\" src=\"" + StandInData.thumbnail(id, "default") + "\">"
                + "<a class=\"channel\" href=\"channel/" + id + "\">" + StandInData.html(c.get("title").getAsString()) + "</a>"
                + "<span class=\"subscribers\">" + count(c.get("subscribers").getAsLong()) + " subscribers</span>"
                + "<span class=\"videos\">" + StandInData.uploads(id).size() + " videos</span></li>\n";
    }

    private static String playlistItem(JsonObject p) {
        String id = p.get("id").getAsString();
        String channelId = p.get("channelId").getAsString();
        int size = p.getAsJsonArray("videos").size();
        return "<li class=\"item playlist\" data-id=\"" + id + "\" data-channel-id=\"" + channelId + "\" data-channel-user=\"" + user(channelId) + "\">"
                + "<img class=\"thumb\" src=\"" + StandInData.thumbnail(size > 0 ? p.getAsJsonArray("videos").get(0).getAsString() : channelId, "mqdefault") + "\">"
                + "<a class=\"title\" href=\"playlist?list=" + id + "\">" + StandInData.html(p.get("title").getAsString()) + "</a>"
                + "<a class=\"channel\" href=\"channel/" + channelId + "\">" + StandInData.html(StandInData.channel(channelId).get("title").getAsString()) + "</a>"
                + "<span class=\"videos\">" + size + " videos</span></li>\n";
    }

    /** One page of items and, when more follow, the link to the next page. */
    private static String list(String listClass, List<String> items, int page, String nextHref, String nextClass) {
        StringBuilder html = new StringBuilder("<ol class=\"" + listClass + "\">\n");
        int start = page * StandInData.PAGE_SIZE;
        for (int i = start; i < Math.min(items.size(), start + StandInData.PAGE_SIZE); i++) {
            html.append(items.get(i));
        }
        html.append("</ol>\n");
        if (start + StandInData.PAGE_SIZE < items.size()) {
            html.append("<a class=\"").append(nextClass).append("\" href=\"").append(StandInData.html(nextHref + (page + 1))).append("\">More</a>\n");
        }
        return html.toString();
    }

    // Search

    private static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        for (String word : text.toLowerCase(Locale.US).split("[^\\p{L}\\p{N}]+")) {
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        return words;
    }

    /** How many query words start a word of the text; -1 when one does not. */
    private static int score(List<String> query, String text) {
        List<String> words = words(text);
        int score = 0;
        for (String q : query) {
            boolean found = false;
            for (String w : words) {
                if (w.startsWith(q)) {
                    found = true;
                    score += w.equals(q) ? 2 : 1;
                }
            }
            if (!found) {
                return -1;
            }
        }
        return score;
    }

    private static String results(Map<String, String> q) {
        List<String> query = words(String.valueOf(q.get("search_query")));
        String type = q.containsKey("type") ? q.get("type") : "video";
        int page = number(q.get("page"));
        List<JsonObject> found = new ArrayList<>();
        List<Integer> scores = new ArrayList<>();
        String[] filters = {"orderby", "publishdate", "duration"};
        String next = "results?search_query=" + enc(String.valueOf(q.get("search_query"))) + "&type=" + type;
        for (String filter : filters) {
            if (q.containsKey(filter)) {
                next += "&" + filter + "=" + enc(q.get(filter));
            }
        }
        next += "&page=";

        if (type.equals("channel") || type.equals("playlist")) {
            for (JsonElement e : type.equals("channel") ? StandInData.channels : StandInData.playlists) {
                JsonObject o = e.getAsJsonObject();
                int score = score(query, o.get("title").getAsString());
                if (score >= 0 && !o.get("id").getAsString().startsWith("WL")) {
                    found.add(o);
                    scores.add(score);
                }
            }
        } else {
            long age = Long.MAX_VALUE;
            switch (String.valueOf(q.get("publishdate"))) {
                case "hour": age = 3600; break;
                case "today": age = 86400; break;
                case "week": age = 7 * 86400; break;
                case "month": age = 31 * 86400; break;
                case "year": age = 366 * 86400; break;
                default: break;
            }
            long now = Instant.now().getEpochSecond();
            for (JsonElement e : StandInData.videos) {
                JsonObject v = e.getAsJsonObject();
                long seconds = v.get("seconds").getAsLong();
                int score = score(query, v.get("title").getAsString() + " " + StandInData.channel(v.get("channelId").getAsString()).get("title").getAsString());
                boolean length = !q.containsKey("duration") || (q.get("duration").equals("short") ? seconds < 240 : seconds > 1200);
                boolean recent = now - Instant.parse(v.get("published").getAsString()).getEpochSecond() <= age;
                if (score >= 0 && length && recent) {
                    found.add(v);
                    scores.add(score);
                }
            }
        }
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < found.size(); i++) {
            order.add(i);
        }
        String orderby = String.valueOf(q.get("orderby"));
        order.sort(Comparator.comparingDouble((Integer i) -> {
            JsonObject o = found.get(i);
            switch (orderby) {
                case "video_date_uploaded": return o.has("published") ? -Instant.parse(o.get("published").getAsString()).getEpochSecond() : 0;
                case "video_view_count": return o.has("views") ? -o.get("views").getAsDouble() : 0;
                case "video_avg_rating": return o.has("likes") ? -o.get("likes").getAsDouble() / (1 + o.get("likes").getAsDouble() + o.get("dislikes").getAsDouble()) : 0;
                default: return -scores.get(i) * 1e9 - (o.has("views") ? o.get("views").getAsDouble() : 0);
            }
        }));
        List<String> items = new ArrayList<>();
        for (int i : order) {
            JsonObject o = found.get(i);
            items.add(type.equals("channel") ? channelItem(o) : type.equals("playlist") ? playlistItem(o) : videoItem(o));
        }
        return "<h1>Results</h1>" + list("results", items, page, next, "next");
    }

    // Watch

    private static List<String> relatedItems(JsonObject video) {
        List<String> query = words(video.get("title").getAsString());
        List<JsonObject> related = new ArrayList<>();
        for (JsonElement e : StandInData.videos) {
            if (!e.getAsJsonObject().get("id").equals(video.get("id"))) {
                related.add(e.getAsJsonObject());
            }
        }
        // Shared title words first, then the same channel, then views.
        related.sort(Comparator.comparingDouble((JsonObject v) -> {
            int shared = 0;
            for (String w : words(v.get("title").getAsString())) {
                shared += query.contains(w) && w.length() > 3 ? 1 : 0;
            }
            return -shared * 1e12 - (v.get("channelId").equals(video.get("channelId")) ? 1e11 : 0) - v.get("views").getAsDouble();
        }));
        List<String> items = new ArrayList<>();
        for (JsonObject v : related) {
            items.add(videoItem(v));
        }
        return items;
    }

    private static JsonObject known(String videoId) {
        JsonObject video = StandInData.video(videoId);
        if (video == null) {
            throw new IllegalArgumentException("This video is not available.");
        }
        return video;
    }

    private static String mediaUrl(String id, String itag, boolean signed) {
        return StandInData.baseUrl + "site/media/" + id + "/" + itag + "?mime=mp4" + (signed ? "&signature=" + signature(id, itag) : "");
    }

    private static String watch(String videoId) {
        JsonObject v = known(videoId);
        String channelId = v.get("channelId").getAsString();
        JsonObject channel = StandInData.channel(channelId);
        long comments = 0;
        for (JsonElement c : StandInData.comments) {
            if (c.getAsJsonObject().get("videoId").getAsString().equals(videoId)) {
                comments += 1 + c.getAsJsonObject().getAsJsonArray("replies").size();
            }
        }
        StringBuilder html = new StringBuilder("<div id=\"watch\" data-id=\"" + videoId + "\" data-channel-id=\"" + channelId
                + "\" data-seconds=\"" + v.get("seconds").getAsLong() + "\" data-likes=\"" + v.get("likes").getAsLong()
                + "\" data-dislikes=\"" + v.get("dislikes").getAsLong() + "\" data-comments=\"" + comments + "\">\n<video class=\"player\">");
        // The same streams as get_video_info, each with its signed URL.
        for (String[] stream : STREAMS) {
            html.append("<source data-itag=\"").append(stream[0]).append("\" type=\"").append(StandInData.html(stream[1]))
                    .append("\" src=\"").append(StandInData.html(mediaUrl(videoId, stream[0], true))).append("\">");
        }
        String published = DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US).withZone(ZoneOffset.UTC)
                .format(Instant.parse(v.get("published").getAsString()));
        html.append("</video>\n<h1 class=\"title\">").append(StandInData.html(v.get("title").getAsString())).append("</h1>")
                .append("<span class=\"views\">").append(count(v.get("views").getAsLong())).append(" views</span>")
                .append("<span class=\"published\">Published on ").append(published).append("</span>\n")
                .append("<a class=\"channel\" href=\"channel/").append(channelId).append("\">").append(StandInData.html(channel.get("title").getAsString())).append("</a>")
                .append("<img class=\"channel-thumb\" src=\"").append(StandInData.thumbnail(channelId, "default")).append("\">")
                .append("<span class=\"subscribers\">").append(count(channel.get("subscribers").getAsLong())).append(" subscribers</span>\n")
                .append("<p class=\"description\">").append(StandInData.html(v.get("description").getAsString())).append("</p></div>\n");
        return html.append(list("related", relatedItems(v), 0, "related?v=" + videoId + "&page=", "more-related")).toString();
    }

    private static String related(String videoId, int page) {
        return list("related", relatedItems(known(videoId)), page, "related?v=" + videoId + "&page=", "more-related");
    }

    // Signed-in feeds

    private static String feed(String type, String user, int page) {
        List<JsonObject> videos = new ArrayList<>();
        if (type.equals("subscriptions")) {
            for (String channelId : StandInData.subscribedChannels(user)) {
                videos.addAll(StandInData.uploads(channelId));
            }
            videos.sort(Comparator.comparing((JsonObject v) -> v.get("published").getAsString()).reversed());
        } else if (type.equals("recommended")) {
            // Videos of channels the user neither owns nor follows, most viewed first.
            Set<String> known = new LinkedHashSet<>(StandInData.subscribedChannels(user));
            known.add(user);
            for (JsonElement e : StandInData.videos) {
                if (!known.contains(e.getAsJsonObject().get("channelId").getAsString())) {
                    videos.add(e.getAsJsonObject());
                }
            }
            videos.sort(Comparator.comparingLong((JsonObject v) -> v.get("views").getAsLong()).reversed());
        } else if (type.equals("watchlater")) {
            JsonObject list = StandInData.find(StandInData.playlists, "id", "WL" + user.substring(2));
            if (list != null) {
                for (JsonElement e : list.getAsJsonArray("videos")) {
                    videos.add(StandInData.video(e.getAsString()));
                }
            }
        } else {
            throw new IllegalArgumentException("No such feed.");
        }
        List<String> items = new ArrayList<>();
        for (JsonObject v : videos) {
            items.add(videoItem(v));
        }
        return list("feed", items, page, "feed/" + type + "?page=", "next");
    }

    // get_video_info, suggestions, media, thumbnails

    private static String videoInfo(String videoId) {
        JsonObject v = StandInData.video(videoId);
        if (v == null) {
            return "status=fail&errorcode=100&reason=" + enc("This video does not exist.");
        }
        List<String> muxed = new ArrayList<>();
        List<String> adaptive = new ArrayList<>();
        for (String[] stream : STREAMS) {
            // Muxed streams carry the signature in their URL, adaptive ones beside it: video as
            // signature, audio as the short sig.
            String entry = "itag=" + stream[0] + "&type=" + enc(stream[1]) + "&url=" + enc(mediaUrl(videoId, stream[0], stream[2].isEmpty()));
            if (stream[2].isEmpty()) {
                muxed.add(entry);
            } else {
                adaptive.add(entry + (stream[1].startsWith("audio") ? "&sig=" : "&signature=") + signature(videoId, stream[0]));
            }
        }
        return "status=ok&video_id=" + videoId + "&title=" + enc(v.get("title").getAsString()) + "&length_seconds=" + v.get("seconds").getAsLong()
                + "&url_encoded_fmt_stream_map=" + enc(String.join(",", muxed)) + "&adaptive_fmts=" + enc(String.join(",", adaptive))
                + "&view_count=" + v.get("views").getAsLong();
    }

    private static String suggestions(String text) {
        String q = text == null ? "" : text.toLowerCase(Locale.US).trim();
        List<JsonObject> titles = new ArrayList<>();
        for (JsonElement e : StandInData.videos) {
            titles.add(e.getAsJsonObject());
        }
        titles.sort(Comparator.comparingLong((JsonObject v) -> v.get("views").getAsLong()).reversed());
        Set<String> found = new LinkedHashSet<>();
        for (JsonObject v : titles) {
            String title = v.get("title").getAsString().toLowerCase(Locale.US);
            // Suggestions are whole seed titles, lowercased, that start with the query or contain
            // a word starting with it, ordered most viewed first and capped at ten; the real
            // suggestion service offers search phrases instead of video titles.
            if (!q.isEmpty() && (title.startsWith(q) || title.contains(" " + q))) {
                found.add(title);
            }
        }
        StringBuilder reply = new StringBuilder("window.google.ac.h([\"" + q.replace("\\", "").replace("\"", "") + "\",[");
        int n = 0;
        for (String title : found) {
            if (n < 10) {
                reply.append(n++ > 0 ? "," : "").append("[\"").append(title.replace("\\", "").replace("\"", "")).append("\",0,[131]]");
            }
        }
        return reply.append("],{\"k\":1}])").toString();
    }

    private static void media(HttpExchange exchange, String[] parts, String signature) throws IOException {
        if (parts.length != 2 || StandInData.video(parts[0]) == null) {
            StandInData.send(exchange, 404, "text/plain", "no such stream");
            return;
        }
        if (!signature(parts[0], parts[1]).equals(signature)) {
            StandInData.send(exchange, 403, "text/plain", "bad signature");
            return;
        }
        // A made-up media body, its length following the stream's itag.
        byte[] bytes = new byte[16 * 1024 + Integer.parseInt(parts[1]) * 512];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (parts[0].charAt(i % parts[0].length()) + i);
        }
        // It opens with an MP4 movie header (ftyp, moov/mvhd) giving the video's length in ms.
        java.nio.ByteBuffer header = java.nio.ByteBuffer.wrap(bytes);
        header.putInt(16).put("ftypisom".getBytes()).putInt(0);
        header.putInt(116).put("moov".getBytes()).putInt(108).put("mvhd".getBytes()).putInt(0).putInt(0).putInt(0)
                .putInt(1000).putInt((int) (StandInData.video(parts[0]).get("seconds").getAsLong() * 1000));
        header.putInt(0x00010000).putShort((short) 0x0100).put(new byte[10]).put(new byte[36]).put(new byte[24]).putInt(2);
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] span = range.substring(6).split("-", -1);
            int from = Integer.parseInt(span[0]);
            int to = span[1].isEmpty() ? bytes.length - 1 : Math.min(bytes.length - 1, Integer.parseInt(span[1]));
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
            byte[] part = new byte[Math.max(0, to - from + 1)];
            System.arraycopy(bytes, from, part, 0, part.length);
            StandInData.send(exchange, 206, parts[1].equals("140") ? "audio/mp4" : "video/mp4", part);
        } else {
            StandInData.send(exchange, 200, parts[1].equals("140") ? "audio/mp4" : "video/mp4", bytes);
        }
    }

    private static byte[] thumbnail(String id) throws IOException {
        BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        // Every thumbnail is the same 160x90 JPEG in a single colour, whose hue comes from the
        // id's hash, whatever size name follows the id in the path; the real site serves a picture
        // whose dimensions depend on that name.
        int rgb = Color.HSBtoRGB((id.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }
}
