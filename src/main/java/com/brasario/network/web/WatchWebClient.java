/*
 * Loads a video's watch data through the watch script and collects playable URL lists from more
 * than one report. The script result is decoded into a WebWatchVideoInfoObject and stamped with
 * this client's videoId. Its raw URL list is built into VideoUrlInfo entries and handed to
 * onVideoUrlsFetched on the foreground, and a script error reports null there as well. A
 * WatchPageClient is created for the same video with this client and is reloaded alongside it.
 * Links are reported once, on the first non-empty list, and failure is reported only when the
 * second report is also empty.
 */
package com.brasario.network.web;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.brasario.models.web.RawVideoUrlInfo;
import com.brasario.models.web.VideoUrlInfo;
import com.brasario.models.web.WebWatchVideoInfoObject;
import com.brasario.network.NetworkClientListener;
import com.brasario.network.video.VideoUrlParser;
import com.brasario.network.video.WatchPageClient;
import com.brasario.util.TaskRunner;

import java.io.IOException;
import java.util.List;

public class WatchWebClient extends WebClient {

    public static interface WatchWebClientListener extends NetworkClientListener<WebWatchVideoInfoObject> {
        public void onVideoUrlsLoaded(List<VideoUrlInfo> result);

        public void onVideoUrlsNotLoaded();
    }

    private String videoId;
    private WatchPageClient watchPageClient;

    /**
     * Set once links have been delivered. Later reports are ignored until reload clears it.
     */
    private boolean videoUrlLoaded;
    /**
     * Counts reports since the last reload. The failure callback waits for the second one.
     */
    private int videoUrlLoadedCount = 0;

    public WatchWebClient(String videoId) {
        this.videoId = videoId;
        watchPageClient = new WatchPageClient(videoId, this);
    }

    @Override
    protected void createRhinoContext() throws IOException {
        super.createRhinoContext();
        getScope().put("videoId", getScope(), videoId);
    }

    /**
     * Casts the base listener, so the listener given must be a WatchWebClientListener.
     */
    @Override
    public WatchWebClientListener getListener() {
        return (WatchWebClientListener) super.getListener();
    }

    @Override
    protected void handleError(Error error) {
        // An error counts as an empty URL report, so the failure callback can still fire once the
        // other report arrives.
        super.handleError(error);
        TaskRunner.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                onVideoUrlsFetched(null);
            }
        });
    }

    @Override
    protected List<String> javascriptPaths() {
        List<String> list = super.javascriptPaths();
        list.add("watch");
        return list;
    }

    /**
     * Trace: a first null report makes the count 1 and does nothing. A second empty report makes
     * it 2 and calls onVideoUrlsNotLoaded. Had the second report held links, onVideoUrlsLoaded
     * would fire instead. Without a listener, a report is dropped before it is counted.
     */
    public void onVideoUrlsFetched(List<VideoUrlInfo> result) {
        if (getListener() == null) {
            return;
        }

        videoUrlLoadedCount++;
        if (!videoUrlLoaded) {
            if (result != null && result.size() > 0) {
                getListener().onVideoUrlsLoaded(result);
                videoUrlLoaded = true;
            } else {
                if (videoUrlLoadedCount == 2) {
                    getListener().onVideoUrlsNotLoaded();
                }
            }
        }
    }

    @Override
    protected Object parseJsonObject(JsonObject jsonObject) {
        WebWatchVideoInfoObject infoObject = new Gson().fromJson(jsonObject, WebWatchVideoInfoObject.class);

        // Metadata may be absent. The id comes from the constructor, not from the script output.
        if (infoObject.metadata != null) {
            infoObject.metadata.videoId = videoId;
        }

        Gson gson = new Gson();
        // A missing videoUrlInfoList is parsed as an empty array. That produces an empty list and
        // so counts as a not-loaded report.
        JsonArray jsonArray = jsonObject.getAsJsonArray("videoUrlInfoList");
        final List videoUrlInfoList = VideoUrlParser.buildVideoUrlList(gson.fromJson(jsonArray == null ? new JsonArray() : jsonArray,
                new TypeToken<List<RawVideoUrlInfo>>() {}.getType()));
        // The list is final so that the foreground task can read it after this method returns.
        runInForeground(new Runnable() {
            @Override
            public void run() {
                onVideoUrlsFetched(videoUrlInfoList);
            }
        });

        return infoObject;
    }

    @Override
    public boolean reload() {
        // Both URL sources restart together, and the links are reported anew.
        videoUrlLoaded = false;
        videoUrlLoadedCount = 0;
        watchPageClient.reload();
        return super.reload();
    }
}
