/*
 * Adapts an API playlist to the app's Playlist interface, reading titles, channel and thumbnail
 * from its snippet, which must be present.
 */
package com.brasario.models.api;

import com.brasario.models.common.Playlist;
import com.brasario.util.ThumbnailUtils;

public class APIPlaylist implements Playlist {
    private com.google.api.services.youtube.model.Playlist playlist;

    public APIPlaylist(com.google.api.services.youtube.model.Playlist playlist) {
        this.playlist = playlist;
    }

    @Override
    public String getChannelId() {
        return playlist.getSnippet().getChannelId();
    }

    @Override
    public String getChannelTitle() {
        return playlist.getSnippet().getChannelTitle();
    }

    @Override
    public String getIdentifier() {
        return playlist.getId();
    }

    @Override
    public String getThumbnailUrl() {
        return ThumbnailUtils.getThumbnailUrl(playlist.getSnippet().getThumbnails());
    }

    @Override
    public String getTitle() {
        return playlist.getSnippet().getTitle();
    }

    /**
     * Content details may be absent, giving an empty string; otherwise the item count becomes
     * text, such as "12".
     */
    @Override
    public String getVideoCount() {
        return playlist.getContentDetails() != null ? String.valueOf(playlist.getContentDetails().getItemCount()) : "";
    }
}
