/*
 * Pairs a video with the playlist item it came from, so the item's own id, separate from the video
 * id, can be read.
 */
package com.brasario.models.api;

import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.Video;
import com.brasario.models.common.PlaylistVideo;

/**
 * A video together with the playlist item it belongs to
 */
public class APIPlaylistVideo extends APIVideo implements PlaylistVideo {

    private PlaylistItem playlistItem;

    public APIPlaylistVideo(Video video, PlaylistItem playlistItem) {
        super(video);
        this.playlistItem = playlistItem;
    }

    @Override
    public String getPlaylistItemId() {
        return playlistItem.getId();
    }
}
