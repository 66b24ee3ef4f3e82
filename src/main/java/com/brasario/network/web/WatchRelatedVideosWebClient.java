/*
 * Fetches more related videos for a watch page. The given URL goes into the scope as loadMoreUrl,
 * the watch script is added, and a reload calls loadMoreRelatedVideos instead of the default
 * reload function. Returned feed arrays are decoded as WebWatchRelatedVideo lists, while loadMore
 * keeps the base function and passes the next URL.
 */
package com.brasario.network.web;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.brasario.models.web.WebWatchRelatedVideo;

import java.io.IOException;
import java.util.List;

public class WatchRelatedVideosWebClient extends WebClient<List<WebWatchRelatedVideo>> {
    private String url;

    public WatchRelatedVideosWebClient(String url) {
        this.url = url;
    }

    @Override
    protected void createRhinoContext() throws IOException {
        super.createRhinoContext();
        getScope().put("loadMoreUrl", getScope(), url);
    }

    @Override
    protected List<String> javascriptPaths() {
        List<String> list = super.javascriptPaths();
        list.add("watch");
        return list;
    }

    @Override
    protected String functionOfReload() {
        return "loadMoreRelatedVideos";
    }

    @Override
    @SuppressWarnings("unchecked")
    protected List parseJsonArray(JsonArray jsonArray) {
        Gson gson = new Gson();
        return gson.fromJson(jsonArray, new TypeToken<List<WebWatchRelatedVideo>>() {}.getType());
    }
}
