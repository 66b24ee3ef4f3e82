/*
 * Fetches the info page for one video id and turns its stream descriptions into playable links for
 * a WatchWebClient listener. reload performs the request on a background thread. parseStreamMap
 * cuts two encoded fields out of the body, and their objects are concatenated. convertAndNotify
 * maps the result through Gson and VideoUrlParser and posts the list to the listener on the
 * foreground. An HTTP failure or an exception gives the listener null instead, and an exception is
 * also sent to handleError.
 */
package com.brasario.network.video;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.brasario.application.BaseApplication;
import com.brasario.models.web.RawVideoUrlInfo;
import com.brasario.models.web.VideoUrlInfo;
import com.brasario.network.NetworkClient;
import com.brasario.network.web.WatchWebClient;
import com.brasario.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class WatchPageClient extends NetworkClient<List<RawVideoUrlInfo>> {

    /**
     * Placed into the query string as it is, without URL encoding.
     */
    String videoId;
    /**
     * Receives either the built list, which may be empty, or null when the request failed or
     * threw.
     */
    WatchWebClient listener;

    public WatchPageClient(String videoId, WatchWebClient listener) {
        this.videoId = videoId;
        this.listener = listener;
    }

    /**
     * Cuts out the value between startMarker and the first endMarker after it and URL-decodes it.
     * It then splits the value on commas into entries and each entry on & into key/value pairs. A
     * missing marker or an empty value returns an empty array; the caller reports the list once.
     */
    private JsonArray parseStreamMap(String html, String startMarker, String endMarker) {

        JsonArray array = new JsonArray();

        String encodedStreamMap = html;

        int arrayStartIdx = encodedStreamMap.indexOf(startMarker);
        if (arrayStartIdx >= 0) {
            // The +1 skips the one character after the marker, such as the '=' in
            // "adaptive_fmts=". For a 13-character marker at index 10, the value starts at index
            // 24.
            encodedStreamMap = encodedStreamMap.substring(arrayStartIdx + startMarker.length() + 1, encodedStreamMap.length());
            // The value is cut at the first endMarker while it is still encoded. Its own
            // separators are therefore percent-encoded at this point, and the decode below reveals
            // them.
            int arrayEndIdx = encodedStreamMap.indexOf(endMarker);
            if (arrayEndIdx >= 0) {
                encodedStreamMap = encodedStreamMap.substring(0, arrayEndIdx);

                String streamMap = null;
                try {
                    // If decoding fails, streamMap stays null and the method returns the empty
                    // array.
                    streamMap = URLDecoder.decode(encodedStreamMap, "UTF-8");
                } catch (UnsupportedEncodingException e) {

                }

                if (streamMap != null && streamMap.length() > 0) {
                    String[] streamEntries = streamMap.split(",");

                    if (streamEntries != null && streamEntries.length >= 0) {
                        JsonArray formatArray = new JsonArray();

                        for (String entry : streamEntries) {
                            JsonObject format = new JsonObject();

                            String[] formatParams = entry.split("&");

                            if (formatParams != null && formatParams.length > 0) {
                                for (String param : formatParams) {
                                    // A parameter without '=' or with an empty value, such as
                                    // "a=", splits into a single element and is skipped.
                                    String[] keyValue = param.split("=");
                                    if (keyValue != null && keyValue.length > 1) {
                                        try {
                                            // Keys and values are decoded a second time, because
                                            // the outer decode only revealed the per-entry pairs.
                                            String key = URLDecoder.decode(keyValue[0], "UTF-8");
                                            String value = URLDecoder.decode(keyValue[1], "UTF-8");

                                            format.addProperty(key, value);
                                        } catch (UnsupportedEncodingException e) {

                                        }

                                    }
                                }
                            }

                            // An entry without a url property is dropped entirely.
                            String url = valueOf(format, "url");

                            if (!StringUtils.isEmpty(url)) {
                                // A URL that already carries a signature parameter is kept
                                // unchanged.
                                if (url.indexOf("signature=") > 0) {
                                    formatArray.add(format);
                                }
                                else {
                                    // append the separate signature field to the stream url
                                    String signature = valueOf(format, "signature");

                                    // If there is no "signature" field, the shorter "sig" field is
                                    // used.
                                    if (StringUtils.isEmpty(signature)) {
                                        signature = valueOf(format, "sig");
                                    }

                                    // An entry with neither a signature in its URL nor a separate
                                    // signature field is dropped.
                                    if (!StringUtils.isEmpty(signature)) {
                                        // The signature is appended as one more query parameter.
                                        url += "&signature=" + signature;

                                        // Removing and adding replaces the url property, so Gson
                                        // later reads only the signed URL.
                                        format.remove("url");
                                        format.addProperty("url", url);

                                        formatArray.add(format);
                                    }
                                }
                            }

                        }

                        if (formatArray.size() > 0) {
                            for (JsonElement el : formatArray) {
                                array.add(el.getAsJsonObject());
                            }
                        }

                    }
                    else {
                        array = null;
                    }
                }
            }
        }

        return array;
    }

    /**
     * Returns null when the key is absent. Otherwise it returns the property as a string.
     */
    private static String valueOf(JsonObject format, String key) {
        return format.has(key) ? format.get(key).getAsString() : null;
    }

    /**
     * Gson binds each JSON object into a RawVideoUrlInfo. The listener call is posted to the
     * foreground, and the same list is also returned.
     */
    private List<VideoUrlInfo> convertAndNotify(JsonArray streams) {
        Gson gson = new Gson();
        List<RawVideoUrlInfo> rawUrls = gson.fromJson(streams, new TypeToken<List<RawVideoUrlInfo>>(){}.getType());
        final List<VideoUrlInfo> urls = VideoUrlParser.buildVideoUrlList(rawUrls);

        runInForeground(new Runnable() {
            @Override
            public void run() {
                listener.onVideoUrlsFetched(urls);
            }
        });

        return urls;
    }

    /**
     * null tells the listener that nothing could be fetched. An empty list means the page was read
     * but no stream qualified.
     */
    private void notifyNoUrls() {
        runInForeground(new Runnable() {
            @Override
            public void run() {
                listener.onVideoUrlsFetched(null);
            }
        });
    }

    @Override
    public boolean reload() {
        boolean result = false;

        if (super.reload()) {
            result = true;

            runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The endpoint comes from the preference "url_video_info" when set.
                        // Country and language are fixed to US and English.
                        String uri = BaseApplication.getInstance().getSharedPreferences().getString("url_video_info", "https://www.youtube.com/get_video_info") + "?&video_id=" + videoId + "&el=v&ps=default&eurl=&gl=US&hl=en";

                        OkHttpClient client = new OkHttpClient.Builder()
                                .build();

                        // Every request carries this fixed tablet browser User-Agent header.
                        Request request = new Request.Builder().url(uri).header("User-Agent", "Mozilla/5.0 (iPad; CPU iPad OS 8_3 like Mac OS X) AppleWebKit/600.1.4 (KHTML, like Gecko) Mobile/12F70")
                                .build();

                        Response response = client .newCall(request)
                                .execute();

                        // A non-successful status counts as a delivery without links.
                        if (!response.isSuccessful()) {
                            response.close();
                            notifyNoUrls();
                        } else {
                            // The whole body is read into one string, which both parse passes
                            // search.
                            String body = response.body().string();
                            JsonArray streamMap = new JsonArray();
                            // Combined streams go in before adaptive ones. buildVideoUrlList pairs
                            // video with the last audio entry and keeps the first video-only entry
                            // per quality, so this order matters. The list, empty or not, is
                            // reported once.
                            streamMap.addAll(parseStreamMap(body, "url_encoded_fmt_stream_map", "&"));
                            streamMap.addAll(parseStreamMap(body, "adaptive_fmts", "&"));

                            convertAndNotify(streamMap);
                        }
                    } catch (Exception e) {
                        // The listener is told first, so its waiting state ends even though the
                        // error also goes to handleError.
                        notifyNoUrls();
                        handleError(new Error(e.getLocalizedMessage()));
                    }
                }
            });
        }

        return result;
    }
}
