/*
 * Removes one playlist item by its item id, which identifies the entry within a playlist rather
 * than the video. The empty response maps to a null result and a null onResult argument.
 */
package com.brasario.network.youtube;

import com.google.api.services.youtube.YouTube;

import java.io.IOException;

public class PlaylistItemDeleter extends YouTubeClient<YouTube.PlaylistItems.Delete, Void, Void> {

    private String itemId;

    public PlaylistItemDeleter(String itemId) {
        this.itemId = itemId;
    }

    @Override
    protected YouTube.PlaylistItems.Delete buildRequest() throws IOException {
        return super.getYouTube().playlistItems().delete(itemId);
    }

    @Override
    protected Void toResult(Void response) {
        return mapResult(response);
    }

    protected Void mapResult(Void response) {
        return null;
    }

    @Override
    protected void handleResponse(Void response) {
        onResult(response);
    }

    protected void onResult(Void response) {

    }
}
