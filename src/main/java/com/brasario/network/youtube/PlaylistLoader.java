/*
 * Lists playlists 50 at a time and wraps each one as an APIPlaylist in response order. No channel,
 * id or mine filter is set here, so any filter has to be applied through getRequest before
 * loading. After each page the next token is written back to the request, and hasNext is set from
 * it.
 */
package com.brasario.network.youtube;

import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Playlist;
import com.google.api.services.youtube.model.PlaylistListResponse;
import com.brasario.models.api.APIPlaylist;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PlaylistLoader extends YouTubeClient<YouTube.Playlists.List, PlaylistListResponse, List<APIPlaylist>> {

    @Override
    protected YouTube.Playlists.List buildRequest() throws IOException {
        return super.getYouTube().playlists().list("id, snippet, contentDetails")
                .setMaxResults(50L);
    }

    @Override
    protected List<APIPlaylist> toResult(PlaylistListResponse response) {
        return mapToPlaylists(response);
    }

    /**
     * On the last page the token is null, which clears it on the request and reports that no more
     * pages exist.
     */
    protected void applyPagination(PlaylistListResponse response) {
        // Set the page token.
        String nextPageToken = response.getNextPageToken();
        getRequest().setPageToken(nextPageToken);

        // Flag if there are more results available for later network calls.
        setHasNext(nextPageToken != null);
    }

    /**
     * Pure mapping with no filtering; an empty response gives an empty list.
     */
    protected List<APIPlaylist> mapToPlaylists(PlaylistListResponse response) {
        List<APIPlaylist> list = new ArrayList<>();

        for (Playlist playlist : response.getItems()) {
            list.add(new APIPlaylist(playlist));

        }

        return list;
    }

    @Override
    protected void handleResponse(PlaylistListResponse result) {
        applyPagination(result);
    }
}
