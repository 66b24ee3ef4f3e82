/*
 * Creates the given playlist and asks for its id, snippet and content details back. handleResponse
 * hands the raw created playlist to onResult, and toResult wraps it as an APIPlaylist for the
 * success path.
 */
package com.brasario.network.youtube;

import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Playlist;
import com.brasario.models.api.APIPlaylist;

import java.io.IOException;

public class PlaylistInserter extends YouTubeClient<YouTube.Playlists.Insert, Playlist, APIPlaylist>{

    private Playlist playlist;

    public PlaylistInserter(Playlist playlist) {
        this.playlist = playlist;
    }

    @Override
    protected YouTube.Playlists.Insert buildRequest() throws IOException {
        return super.getYouTube().playlists().insert("id, snippet, contentDetails", playlist);
    }

    protected APIPlaylist toApiPlaylist(Playlist resultPlaylist) {
        return new APIPlaylist(resultPlaylist);
    }

    @Override
    protected APIPlaylist toResult(Playlist response) {
        return toApiPlaylist(response);
    }

    @Override
    protected void handleResponse(Playlist result) {
        onResult(result);
    }

    /**
     * Empty hook; it gets the service's Playlist, not the wrapped APIPlaylist.
     */
    protected void onResult(Playlist result) {

    }
}
