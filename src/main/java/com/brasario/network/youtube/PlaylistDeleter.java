/*
 * Deletes the playlist with the given id. The delete call returns no body, so the result is null
 * and the onResult hook receives null.
 */
package com.brasario.network.youtube;

import com.google.api.services.youtube.YouTube;

import java.io.IOException;

public class PlaylistDeleter extends YouTubeClient<YouTube.Playlists.Delete, Void, Void> {

    private String playlistId;

    public PlaylistDeleter(String id) {
        this.playlistId = id;
    }

    @Override
    protected YouTube.Playlists.Delete buildRequest() throws IOException {
        // The id is read when the request is lazily built, after the constructor has stored it.
        return super.getYouTube().playlists().delete(playlistId);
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
