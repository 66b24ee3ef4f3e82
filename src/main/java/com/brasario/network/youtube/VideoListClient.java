/*
 * Lists videos from the YouTube Data API in pages of up to 50, with the id, snippet,
 * contentDetails and statistics parts, and turns each page into APIVideo objects. handleResponse
 * writes the response's next-page token back onto the same request object, so the next run of that
 * request fetches the following page. It also sets hasNext by whether a token came back.
 */
package com.brasario.network.youtube;

import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;
import com.brasario.models.api.APIVideo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VideoListClient extends YouTubeClient<YouTube.Videos.List, VideoListResponse, List<APIVideo>> {

    protected YouTube.Videos.List buildListRequest() throws IOException {
        return getYouTube().videos()
                .list("id, snippet, contentDetails, statistics")
                .setMaxResults(50L);
    }

    @Override
    protected List<APIVideo> toResult(VideoListResponse videoListResponse) {
        return extractVideos(videoListResponse);
    }

    protected void handleResult(VideoListResponse response) {
        String pageToken = response.getNextPageToken();
        // On the last page the token is null, which clears the page token and makes hasNext false.
        getRequest().setPageToken(pageToken);

        setHasNext(pageToken != null);
    }

    @Override
    protected YouTube.Videos.List buildRequest() throws IOException {
        return buildListRequest();
    }

    protected List<APIVideo> extractVideos(VideoListResponse videoListResponse) {
        List<APIVideo> videos = new ArrayList<>();
        // One APIVideo is built for each returned item, in response order.
        for (Video video : videoListResponse.getItems()) {
            videos.add(new APIVideo(video));
        }

        return videos;
    }

    @Override
    protected void handleResponse(VideoListResponse result) {
        handleResult(result);
    }
}
