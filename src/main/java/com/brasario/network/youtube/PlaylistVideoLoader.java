/*
 * Turns one page of a playlist's items into videos with full details. The constructor targets
 * playlistId, and each page stores its next token on the request first. mapToVideos then sends
 * every item's video id to a separate videos request in one synchronous call and pairs each item
 * with its matching video in playlist order. Any failure in that second call yields an empty page.
 */
package com.brasario.network.youtube;

import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.PlaylistItemListResponse;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;
import com.google.common.base.Joiner;
import com.brasario.models.api.APIPlaylistVideo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PlaylistVideoLoader extends YouTubeClient<YouTube.PlaylistItems.List, PlaylistItemListResponse, List<APIPlaylistVideo>> {

    /**
     * A new client is created per page and used only for that page's details call.
     */
    private VideoListClient videoDetailsClient;

    public PlaylistVideoLoader(String playlistId) {
        super();
        super.getRequest().setPlaylistId(playlistId);
    }

    @Override
    protected YouTube.PlaylistItems.List buildRequest() throws IOException {
        return super.getYouTube().playlistItems().list("id, contentDetails")
                .setMaxResults(50L);
    }

    @Override
    protected List<APIPlaylistVideo> toResult(PlaylistItemListResponse response) {
        return mapToVideos(response);
    }

    /**
     * Takes every item's video id without filtering; repeated videos stay repeated.
     */
    protected String joinVideoIds(List<PlaylistItem> items) {
        List<String> ids = new ArrayList<>();
        for (PlaylistItem item : items) {
            ids.add(item.getContentDetails().getVideoId());
        }

        return Joiner.on(',').join(ids);
    }

    protected void applyPagination(PlaylistItemListResponse response) {
        // Set the page token.
        String nextPageToken = response.getNextPageToken();
        getRequest().setPageToken(nextPageToken);

        // Flag if there are more results available for later network calls.
        setHasNext(nextPageToken != null);
    }

    protected List<APIPlaylistVideo> mapToVideos(PlaylistItemListResponse response) {
        List<PlaylistItem> items = response.getItems();
        // Get video details
        videoDetailsClient = new VideoListClient();
        videoDetailsClient.getRequest().setId(joinVideoIds(items));

        List<APIPlaylistVideo> videos;
        try {
            VideoListResponse videoDetailsResponse = videoDetailsClient.execute();
            videos = new ArrayList<>();

            // Example: items X, Y, X with details returned for X only give two entries, each
            // pairing video X with its own playlist item, and Y is dropped.
            for (PlaylistItem item : items) {

                for (Video vid : videoDetailsResponse.getItems()) {
                    if (vid.getId().equals(item.getContentDetails().getVideoId())) {
                        videos.add(new APIPlaylistVideo(vid, item));
                        break;
                    }
                }
            }

        } catch (Exception e) {
            // Partial results are discarded on any exception, though the page token has already
            // moved on.
            videos = new ArrayList<>();
        }

        return videos;
    }

    @Override
    protected void handleResponse(PlaylistItemListResponse result) {
        applyPagination(result);
    }
}
