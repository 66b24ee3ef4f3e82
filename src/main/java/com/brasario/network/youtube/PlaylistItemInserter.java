/*
 * Adds a video to a playlist. buildRequest makes a playlist item whose snippet names the playlist
 * and a video resource, then inserts it. The created item only goes to the onResult hook; the
 * result for the success path is null.
 */
package com.brasario.network.youtube;

import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.PlaylistItemSnippet;
import com.google.api.services.youtube.model.ResourceId;

import java.io.IOException;

public class PlaylistItemInserter extends YouTubeClient<YouTube.PlaylistItems.Insert, PlaylistItem, Void> {

    private String videoId;
    private String playlistId;

    public PlaylistItemInserter(String videoId, String playlistId) {
        this.videoId = videoId;
        this.playlistId = playlistId;
    }

    @Override
    protected YouTube.PlaylistItems.Insert buildRequest() throws IOException {
        PlaylistItem item = new PlaylistItem();
        PlaylistItemSnippet snippet = new PlaylistItemSnippet();
        snippet.setPlaylistId(playlistId);

        // The keys are set through the generic JSON setter, so they must match the API's field
        // names exactly. The kind marks the resource as a video.
        ResourceId resource = new ResourceId();
        resource.set("kind", "youtube#video");
        resource.set("videoId", videoId);

        snippet.setResourceId(resource);
        item.setSnippet(snippet);

        return super.getYouTube().playlistItems().insert("id, snippet", item);
    }

    @Override
    protected Void toResult(PlaylistItem result) {
        return mapResult(result);
    }

    /**
     * Discards the item; callers that need it must override onResult.
     */
    protected Void mapResult(PlaylistItem result) {
        return null;
    }

    @Override
    protected void handleResponse(PlaylistItem result) {
        onResult(result);
    }

    protected void onResult(PlaylistItem item) {

    }
}
