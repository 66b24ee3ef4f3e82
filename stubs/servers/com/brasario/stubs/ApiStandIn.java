/*
 * Answers the app's YouTube Data API calls from the in-memory JSON lists that StandInData holds.
 * handle works out the caller from the token and checks sign-in. It parses a POST body, then runs
 * route while holding a lock on StandInData.class, so no two route calls overlap. Each call builds
 * the API's response shapes with the helpers here, page cuts the lists into pages, and each
 * ApiError becomes an error reply.
 */
package com.brasario.stubs;

import android.content.SharedPreferences;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the YouTube Data API v3 server (not reachable here): the list, insert, delete, rate
 * and getRating calls that the app's clients make, under /api/youtube/v3/, over the shared seed
 * state (StandInData). Lists page by at most five items with pageToken; mine=true and every write
 * act for the channel of the OAuth token (oauth_token parameter or Bearer header) that the sign-in
 * stand-in issued; an unknown or expired token gets 401.
 */
public final class ApiStandIn {

    private ApiStandIn() {
    }

    public static void install(HttpServer server, String baseUrl) {
        StandInData.load(baseUrl);
        server.createContext("/api/", ApiStandIn::handle);
    }

    public static void configure(SharedPreferences prefs, String baseUrl) {
        prefs.edit().putString("url_api_root", baseUrl + "api/").commit();
    }

    /** Thrown to answer with a Google JSON error. */
    private static final class ApiError extends Exception {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /**
     * No API key is checked: a request without a token is served for any read that needs no
     * sign-in, where the real service requires a key or OAuth.
     */
    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/api/youtube/v3/", "");
        String method = exchange.getRequestMethod();
        Map<String, String> q = StandInData.query(exchange);
        try {
            String token = q.get("oauth_token");
            String header = exchange.getRequestHeaders().getFirst("Authorization");
            if (token == null && header != null && header.startsWith("Bearer ")) {
                token = header.substring(7);
            }
            String user = AuthStandIn.userForToken(token);
            if (token != null && user == null) {
                throw new ApiError(401, "Invalid Credentials");
            }
            if (("true".equals(q.get("mine")) || !"GET".equals(method) || path.equals("videos/getRating")) && user == null) {
                throw new ApiError(401, "Login Required");
            }
            JsonObject body = "POST".equals(method) && !path.equals("videos/rate")
                    ? new JsonParser().parse(StandInData.body(exchange)).getAsJsonObject() : null;
            JsonElement reply;
            synchronized (StandInData.class) {
                reply = route(method + " " + path, q, body, user);
            }
            if (reply == null) {
                StandInData.send(exchange, 204, "application/json", "");
            } else {
                StandInData.send(exchange, 200, "application/json; charset=UTF-8", reply.toString());
            }
        } catch (ApiError e) {
            // The real service's error also carries an errors array with domain and reason; here
            // only code and message are sent.
            JsonObject error = new JsonObject();
            error.addProperty("code", e.code);
            error.addProperty("message", e.getMessage());
            JsonObject reply = new JsonObject();
            reply.add("error", error);
            StandInData.send(exchange, e.code, "application/json; charset=UTF-8", reply.toString());
        } catch (RuntimeException e) {
            // Any other failure, such as a missing snippet or a maxResults that is not a number,
            // becomes a generic 400 here, without the service's per-parameter reasons.
            StandInData.send(exchange, 400, "application/json", "{\"error\": {\"code\": 400, \"message\": \"Bad Request\"}}");
        }
    }

    private static JsonElement route(String call, Map<String, String> q, JsonObject body, String user) throws ApiError {
        switch (call) {
            case "GET channels":
                return channels(q, user);
            case "GET videos":
                return videos(q);
            case "GET videos/getRating":
                return getRating(q, user);
            case "POST videos/rate":
                return rate(q, user);
            case "GET activities":
                return activities(q);
            case "GET playlists":
                return playlists(q, user);
            case "POST playlists":
                return insertPlaylist(body, user);
            case "DELETE playlists":
                return deletePlaylist(q, user);
            case "GET playlistItems":
                return playlistItems(q);
            case "POST playlistItems":
                return insertPlaylistItem(body, user);
            case "DELETE playlistItems":
                return deletePlaylistItem(q, user);
            case "GET subscriptions":
                return subscriptions(q, user);
            case "POST subscriptions":
                return insertSubscription(body, user);
            case "DELETE subscriptions":
                return deleteSubscription(q, user);
            case "GET commentThreads":
                return commentThreads(q);
            case "POST commentThreads":
                return insertThread(body, user);
            case "GET comments":
                return replies(q);
            case "POST comments":
                return insertReply(body, user);
            default:
                throw new ApiError(404, "Not Found");
        }
    }

    // Shapes

    private static JsonObject thumbnails(String id) {
        JsonObject thumbnails = new JsonObject();
        String[][] sizes = {{"default", "default", "120", "90"}, {"medium", "mqdefault", "320", "180"}, {"high", "hqdefault", "480", "360"}};
        for (String[] size : sizes) {
            JsonObject thumbnail = new JsonObject();
            thumbnail.addProperty("url", StandInData.thumbnail(id, size[1]));
            thumbnail.addProperty("width", Integer.parseInt(size[2]));
            thumbnail.addProperty("height", Integer.parseInt(size[3]));
            thumbnails.add(size[0], thumbnail);
        }
        return thumbnails;
    }

    private static JsonObject object(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            if (v instanceof JsonElement) {
                o.add((String) pairs[i], (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty((String) pairs[i], (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty((String) pairs[i], (Boolean) v);
            } else if (v != null) {
                o.addProperty((String) pairs[i], v.toString());
            }
        }
        return o;
    }

    private static String title(String channelId) {
        JsonObject channel = StandInData.channel(channelId);
        return channel != null ? channel.get("title").getAsString() : channelId;
    }

    private static JsonObject channelJson(JsonObject c) {
        String id = c.get("id").getAsString();
        String suffix = id.substring(2);
        long subscribers = c.get("subscribers").getAsLong();
        for (JsonElement s : StandInData.subscriptions) {
            if (s.getAsJsonObject().get("channelId").getAsString().equals(id)) {
                subscribers++;
            }
        }
        long views = 0;
        List<JsonObject> uploads = StandInData.uploads(id);
        for (JsonObject v : uploads) {
            views += v.get("views").getAsLong();
        }
        return object("kind", "youtube#channel", "id", id,
                "snippet", object("title", c.get("title"), "description", c.get("description"), "thumbnails", thumbnails(id)),
                "contentDetails", object("relatedPlaylists", object("uploads", "UU" + suffix, "likes", "LL" + suffix, "watchLater", "WL" + suffix)),
                "statistics", object("subscriberCount", String.valueOf(subscribers), "videoCount", String.valueOf(uploads.size()),
                        "viewCount", String.valueOf(views)),
                "status", object("privacyStatus", "public"),
                "brandingSettings", object("channel", object("title", c.get("title")),
                        "image", object("bannerMobileImageUrl", StandInData.thumbnail(id, "hqdefault"),
                                "bannerTvMediumImageUrl", StandInData.thumbnail(id, "maxresdefault"))));
    }

    private static String duration(long seconds) {
        return "PT" + (seconds >= 3600 ? seconds / 3600 + "H" : "") + (seconds % 3600 / 60) + "M" + (seconds % 60) + "S";
    }

    private static JsonObject videoJson(JsonObject v) {
        String id = v.get("id").getAsString();
        String channelId = v.get("channelId").getAsString();
        long comments = 0;
        for (JsonElement c : StandInData.comments) {
            if (c.getAsJsonObject().get("videoId").getAsString().equals(id)) {
                comments += 1 + c.getAsJsonObject().getAsJsonArray("replies").size();
            }
        }
        return object("kind", "youtube#video", "id", id,
                "snippet", object("publishedAt", v.get("published"), "channelId", channelId, "title", v.get("title"),
                        "description", v.get("description"), "channelTitle", title(channelId), "categoryId", v.get("categoryId"),
                        "thumbnails", thumbnails(id)),
                "contentDetails", object("duration", duration(v.get("seconds").getAsLong())),
                "statistics", object("viewCount", v.get("views").getAsString(), "likeCount", v.get("likes").getAsString(),
                        "dislikeCount", v.get("dislikes").getAsString(), "commentCount", String.valueOf(comments)));
    }

    private static JsonObject commentJson(JsonObject c, String videoId, String parentId) {
        String author = c.get("author").getAsString();
        return object("kind", "youtube#comment", "id", c.get("id"),
                "snippet", object("authorDisplayName", title(author), "authorProfileImageUrl", StandInData.thumbnail(author, "default"),
                        "authorChannelUrl", StandInData.baseUrl + "site/channel/" + author, "authorChannelId", object("value", author), "videoId", videoId,
                        "textDisplay", c.get("text"), "textOriginal", c.get("text"), "parentId", parentId,
                        "canRate", true, "viewerRating", "none", "likeCount", c.get("likes").getAsLong(),
                        "publishedAt", c.get("published"), "updatedAt", c.get("published")));
    }

    private static JsonObject threadJson(JsonObject t) {
        String videoId = t.get("videoId").getAsString();
        JsonArray replies = new JsonArray();
        JsonArray all = t.getAsJsonArray("replies");
        // Replies come newest first, and a thread carries only the first few of them.
        for (int i = all.size() - 1; i >= Math.max(0, all.size() - 2); i--) {
            replies.add(commentJson(all.get(i).getAsJsonObject(), videoId, t.get("id").getAsString()));
        }
        return object("kind", "youtube#commentThread", "id", t.get("id"),
                "snippet", object("videoId", videoId, "topLevelComment", commentJson(t, videoId, null), "canReply", true,
                        "totalReplyCount", all.size(), "isPublic", true),
                "replies", object("comments", replies));
    }

    private static JsonObject playlistJson(JsonObject p) {
        JsonArray videos = p.getAsJsonArray("videos");
        String channelId = p.get("channelId").getAsString();
        return object("kind", "youtube#playlist", "id", p.get("id"),
                "snippet", object("channelId", channelId, "channelTitle", title(channelId), "title", p.get("title"),
                        "description", "", "thumbnails", thumbnails(videos.size() > 0 ? videos.get(0).getAsString() : channelId)),
                "contentDetails", object("itemCount", videos.size()));
    }

    private static JsonObject itemJson(String playlistId, String videoId, int position) {
        JsonObject v = StandInData.video(videoId);
        // Item ids here are the playlist id, a tilde and the video id, which deletePlaylistItem
        // splits apart again; the service issues opaque ids instead.
        return object("kind", "youtube#playlistItem", "id", playlistId + "~" + videoId,
                "snippet", object("playlistId", playlistId, "position", position, "title", v != null ? v.get("title") : null,
                        "thumbnails", thumbnails(videoId), "resourceId", object("kind", "youtube#video", "videoId", videoId)),
                "contentDetails", object("videoId", videoId));
    }

    private static JsonObject subscriptionJson(JsonObject s) {
        String channelId = s.get("channelId").getAsString();
        JsonObject channel = StandInData.channel(channelId);
        return object("kind", "youtube#subscription", "id", s.get("id"),
                "snippet", object("title", channel.get("title"), "description", channel.get("description"),
                        "channelId", s.get("subscriber"), "resourceId", object("kind", "youtube#channel", "channelId", channelId),
                        "thumbnails", thumbnails(channelId)));
    }

    /** One page of items, from the offset that pageToken holds; a list by ids comes whole. */
    private static JsonObject page(String kind, List<JsonObject> items, Map<String, String> q) throws ApiError {
        // Page tokens here are the letter P plus the next offset (P5 after a first page of five),
        // not the service's opaque tokens. A maxResults above the page size is cut down to it,
        // where the service allows up to 50.
        int size = q.containsKey("id") ? Math.max(1, items.size())
                : Math.min(StandInData.PAGE_SIZE, q.containsKey("maxResults") ? Integer.parseInt(q.get("maxResults")) : StandInData.PAGE_SIZE);
        int start;
        try {
            start = q.containsKey("pageToken") ? Integer.parseInt(q.get("pageToken").substring(1)) : 0;
        } catch (RuntimeException e) {
            throw new ApiError(400, "Invalid page token");
        }
        JsonArray array = new JsonArray();
        for (int i = start; i < Math.min(items.size(), start + size); i++) {
            array.add(items.get(i));
        }
        return object("kind", kind, "nextPageToken", start + size < items.size() ? "P" + (start + size) : null,
                "pageInfo", object("totalResults", items.size(), "resultsPerPage", size), "items", array);
    }

    private static String need(String value, String name) throws ApiError {
        if (value == null || value.isEmpty()) {
            throw new ApiError(400, "Required parameter: " + name);
        }
        return value;
    }

    // Calls

    private static JsonElement channels(Map<String, String> q, String user) throws ApiError {
        List<JsonObject> list = new ArrayList<>();
        // Only mine and id select channels here; the service's forUsername and other filters are
        // not read, so without mine an id is required.
        List<String> ids = "true".equals(q.get("mine")) ? Arrays.asList(user) : Arrays.asList(need(q.get("id"), "id").split(","));
        for (String id : ids) {
            JsonObject c = StandInData.channel(id.trim());
            if (c != null) {
                list.add(channelJson(c));
            }
        }
        return page("youtube#channelListResponse", list, q);
    }

    private static JsonElement videos(Map<String, String> q) throws ApiError {
        List<JsonObject> list = new ArrayList<>();
        if ("mostPopular".equals(q.get("chart"))) {
            String category = q.get("videoCategoryId");
            String region = q.get("regionCode");
            List<JsonObject> popular = new ArrayList<>();
            for (JsonElement e : StandInData.videos) {
                JsonObject v = e.getAsJsonObject();
                boolean inRegion = region == null || !v.has("regions") || v.getAsJsonArray("regions").toString().contains("\"" + region + "\"");
                if ((category == null || category.equals("0") || category.equals(v.get("categoryId").getAsString())) && inRegion) {
                    popular.add(v);
                }
            }
            popular.sort(Comparator.comparingLong((JsonObject v) -> v.get("views").getAsLong()).reversed());
            for (JsonObject v : popular) {
                list.add(videoJson(v));
            }
        } else {
            for (String id : need(q.get("id"), "id").split(",")) {
                JsonObject v = StandInData.video(id.trim());
                if (v != null) {
                    list.add(videoJson(v));
                }
            }
        }
        return page("youtube#videoListResponse", list, q);
    }

    private static JsonElement getRating(Map<String, String> q, String user) throws ApiError {
        JsonArray items = new JsonArray();
        for (String id : need(q.get("id"), "id").split(",")) {
            if (StandInData.video(id) != null) {
                items.add(object("videoId", id, "rating", StandInData.rating(user, id)));
            }
        }
        return object("kind", "youtube#videoGetRatingResponse", "items", items);
    }

    private static JsonElement rate(Map<String, String> q, String user) throws ApiError {
        JsonObject v = StandInData.video(need(q.get("id"), "id"));
        String rating = need(q.get("rating"), "rating");
        if (v == null) {
            throw new ApiError(404, "Video not found");
        }
        if (!Arrays.asList("like", "dislike", "none").contains(rating)) {
            throw new ApiError(400, "Invalid rating");
        }
        String old = StandInData.rating(user, v.get("id").getAsString());
        for (int i = 0; i < StandInData.ratings.size(); i++) {
            JsonObject r = StandInData.ratings.get(i).getAsJsonObject();
            if (r.get("user").getAsString().equals(user) && r.get("videoId").equals(v.get("id"))) {
                StandInData.ratings.remove(i);
                break;
            }
        }
        if (!old.equals("none")) {
            v.addProperty(old + "s", v.get(old + "s").getAsLong() - 1);
        }
        if (!rating.equals("none")) {
            StandInData.ratings.add(object("user", user, "videoId", v.get("id"), "rating", rating));
            v.addProperty(rating + "s", v.get(rating + "s").getAsLong() + 1);
        }
        return null;
    }

    private static JsonElement activities(Map<String, String> q) throws ApiError {
        // The service also takes mine=true; here channelId is always required.
        String channelId = need(q.get("channelId"), "channelId");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject v : StandInData.uploads(channelId)) {
            list.add(object("kind", "youtube#activity", "id", "act" + v.get("id").getAsString(),
                    "snippet", object("publishedAt", v.get("published"), "channelId", channelId, "title", v.get("title"), "type", "upload"),
                    "contentDetails", object("upload", object("videoId", v.get("id")))));
        }
        for (JsonElement e : StandInData.ratings) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("user").getAsString().equals(channelId) && r.get("rating").getAsString().equals("like")) {
                list.add(object("kind", "youtube#activity", "id", "like" + r.get("videoId").getAsString(),
                        "snippet", object("channelId", channelId, "type", "like"),
                        "contentDetails", object("like", object("resourceId", object("kind", "youtube#video", "videoId", r.get("videoId"))))));
            }
        }
        return page("youtube#activityListResponse", list, q);
    }

    /** A playlist by id; a channel's watch-later list is there from its first use. */
    private static JsonObject playlist(String id) {
        JsonObject p = StandInData.find(StandInData.playlists, "id", id);
        if (p == null && id != null && id.startsWith("WL") && StandInData.channel("UC" + id.substring(2)) != null) {
            p = object("id", id, "channelId", "UC" + id.substring(2), "title", "Watch later", "videos", new JsonArray());
            StandInData.playlists.add(p);
        }
        return p;
    }

    private static JsonObject ownPlaylist(String id, String user) throws ApiError {
        JsonObject p = playlist(id);
        if (p == null) {
            throw new ApiError(404, "Playlist not found");
        }
        if (!p.get("channelId").getAsString().equals(user)) {
            throw new ApiError(403, "Forbidden");
        }
        return p;
    }

    private static JsonElement playlists(Map<String, String> q, String user) throws ApiError {
        String owner = "true".equals(q.get("mine")) ? user : q.get("channelId");
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : StandInData.playlists) {
            JsonObject p = e.getAsJsonObject();
            String id = p.get("id").getAsString();
            // The id filter is matched whole, so a comma-separated list of ids, which the service
            // accepts, finds nothing here.
            if (owner != null ? p.get("channelId").getAsString().equals(owner) && id.startsWith("PL") : id.equals(q.get("id"))) {
                list.add(playlistJson(p));
            }
        }
        return page("youtube#playlistListResponse", list, q);
    }

    private static JsonElement insertPlaylist(JsonObject body, String user) throws ApiError {
        String title = StandInData.str(body.getAsJsonObject("snippet"), "title");
        JsonObject p = object("id", StandInData.newId("PL"), "channelId", user, "title", need(title, "snippet.title"), "videos", new JsonArray());
        StandInData.playlists.add(p);
        return playlistJson(p);
    }

    private static JsonElement deletePlaylist(Map<String, String> q, String user) throws ApiError {
        StandInData.playlists.remove(ownPlaylist(need(q.get("id"), "id"), user));
        return null;
    }

    private static JsonElement playlistItems(Map<String, String> q) throws ApiError {
        String playlistId = need(q.get("playlistId"), "playlistId");
        List<String> videoIds = new ArrayList<>();
        if (playlistId.startsWith("UU")) {
            for (JsonObject v : StandInData.uploads("UC" + playlistId.substring(2))) {
                videoIds.add(v.get("id").getAsString());
            }
        } else if (playlistId.startsWith("LL")) {
            for (JsonElement e : StandInData.ratings) {
                JsonObject r = e.getAsJsonObject();
                if (r.get("user").getAsString().equals("UC" + playlistId.substring(2)) && r.get("rating").getAsString().equals("like")) {
                    videoIds.add(0, r.get("videoId").getAsString());
                }
            }
        } else {
            JsonObject p = playlist(playlistId);
            if (p == null) {
                throw new ApiError(404, "Playlist not found");
            }
            for (JsonElement e : p.getAsJsonArray("videos")) {
                videoIds.add(e.getAsString());
            }
        }
        List<JsonObject> list = new ArrayList<>();
        for (int i = 0; i < videoIds.size(); i++) {
            list.add(itemJson(playlistId, videoIds.get(i), i));
        }
        return page("youtube#playlistItemListResponse", list, q);
    }

    private static JsonElement insertPlaylistItem(JsonObject body, String user) throws ApiError {
        JsonObject snippet = body.getAsJsonObject("snippet");
        JsonObject p = ownPlaylist(StandInData.str(snippet, "playlistId"), user);
        String videoId = StandInData.str(snippet.getAsJsonObject("resourceId"), "videoId");
        if (StandInData.video(videoId) == null) {
            throw new ApiError(404, "Video not found");
        }
        JsonArray videos = p.getAsJsonArray("videos");
        // The snippet's position is not read: the video always goes to the end, where the service
        // inserts it at a given position.
        videos.add(videoId);
        return itemJson(p.get("id").getAsString(), videoId, videos.size() - 1);
    }

    private static JsonElement deletePlaylistItem(Map<String, String> q, String user) throws ApiError {
        String[] id = need(q.get("id"), "id").split("~", 2);
        JsonObject p = ownPlaylist(id[0], user);
        JsonArray videos = p.getAsJsonArray("videos");
        for (int i = 0; i < videos.size(); i++) {
            if (id.length == 2 && videos.get(i).getAsString().equals(id[1])) {
                videos.remove(i);
                return null;
            }
        }
        throw new ApiError(404, "Playlist item not found");
    }

    private static JsonElement subscriptions(Map<String, String> q, String user) throws ApiError {
        // Listing by subscription id, which the service supports, is not handled here; without
        // mine a channelId is required.
        String owner = "true".equals(q.get("mine")) ? user : need(q.get("channelId"), "channelId");
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : StandInData.subscriptions) {
            if (e.getAsJsonObject().get("subscriber").getAsString().equals(owner)) {
                list.add(subscriptionJson(e.getAsJsonObject()));
            }
        }
        return page("youtube#subscriptionListResponse", list, q);
    }

    private static JsonElement insertSubscription(JsonObject body, String user) throws ApiError {
        String channelId = StandInData.str(body.getAsJsonObject("snippet").getAsJsonObject("resourceId"), "channelId");
        if (StandInData.channel(channelId) == null) {
            throw new ApiError(404, "Channel not found");
        }
        if (channelId.equals(user) || StandInData.subscribedChannels(user).contains(channelId)) {
            throw new ApiError(400, "Subscription already exists or is to the user's own channel");
        }
        JsonObject s = object("id", StandInData.newId("SUB"), "subscriber", user, "channelId", channelId);
        StandInData.subscriptions.add(s);
        return subscriptionJson(s);
    }

    private static JsonElement deleteSubscription(Map<String, String> q, String user) throws ApiError {
        JsonObject s = StandInData.find(StandInData.subscriptions, "id", need(q.get("id"), "id"));
        if (s == null || !s.get("subscriber").getAsString().equals(user)) {
            throw new ApiError(404, "Subscription not found");
        }
        StandInData.subscriptions.remove(s);
        return null;
    }

    private static JsonElement commentThreads(Map<String, String> q) throws ApiError {
        String videoId = need(q.get("videoId"), "videoId");
        List<JsonObject> threads = new ArrayList<>();
        for (JsonElement e : StandInData.comments) {
            if (e.getAsJsonObject().get("videoId").getAsString().equals(videoId)) {
                threads.add(e.getAsJsonObject());
            }
        }
        if ("time".equals(q.get("order"))) {
            threads.sort(Comparator.comparing((JsonObject t) -> t.get("published").getAsString()).reversed());
        } else {
            // The service's own relevance ranking is not reproduced; threads here rank by likes
            // plus reply count.
            threads.sort(Comparator.comparingLong((JsonObject t) -> t.get("likes").getAsLong()
                    + t.getAsJsonArray("replies").size()).reversed());
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject t : threads) {
            list.add(threadJson(t));
        }
        return page("youtube#commentThreadListResponse", list, q);
    }

    private static JsonElement replies(Map<String, String> q) throws ApiError {
        JsonObject thread = StandInData.find(StandInData.comments, "id", need(q.get("parentId"), "parentId"));
        if (thread == null) {
            throw new ApiError(404, "Comment not found");
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : thread.getAsJsonArray("replies")) {
            list.add(0, commentJson(e.getAsJsonObject(), thread.get("videoId").getAsString(), thread.get("id").getAsString()));
        }
        return page("youtube#commentListResponse", list, q);
    }

    private static JsonObject newComment(String user, String text) throws ApiError {
        return object("id", StandInData.newId("Ug"), "author", user, "text", need(text, "textOriginal"), "likes", 0,
                "published", java.time.Instant.now().toString(), "replies", new JsonArray());
    }

    private static JsonElement insertThread(JsonObject body, String user) throws ApiError {
        JsonObject snippet = body.getAsJsonObject("snippet");
        String videoId = StandInData.str(snippet, "videoId");
        if (StandInData.video(videoId) == null) {
            throw new ApiError(404, "Video not found");
        }
        JsonObject thread = newComment(user, StandInData.str(snippet.getAsJsonObject("topLevelComment").getAsJsonObject("snippet"), "textOriginal"));
        thread.addProperty("videoId", videoId);
        StandInData.comments.add(thread);
        return threadJson(thread);
    }

    private static JsonElement insertReply(JsonObject body, String user) throws ApiError {
        JsonObject snippet = body.getAsJsonObject("snippet");
        JsonObject thread = StandInData.find(StandInData.comments, "id", StandInData.str(snippet, "parentId"));
        if (thread == null) {
            throw new ApiError(404, "Comment not found");
        }
        JsonObject reply = newComment(user, StandInData.str(snippet, "textOriginal"));
        reply.remove("replies");
        thread.getAsJsonArray("replies").add(reply);
        return commentJson(reply, thread.get("videoId").getAsString(), thread.get("id").getAsString());
    }
}
