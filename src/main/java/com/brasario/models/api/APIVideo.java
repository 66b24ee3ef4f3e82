/*
 * Adapts an API video to the app's Video interface, reading text from its snippet and passing
 * duration, view count and thumbnails through ThumbnailUtils for display.
 */
package com.brasario.models.api;

import com.brasario.models.common.Video;
import com.brasario.util.ThumbnailUtils;

/**
 * Wrapper class for video
 */
public class APIVideo implements Video {

    private com.google.api.services.youtube.model.Video video;

    public APIVideo(com.google.api.services.youtube.model.Video video) {
        this.video = video;
    }

    @Override
    public String getChannelTitle() {
        return video.getSnippet().getChannelTitle();
    }

    @Override
    public String getDurationText() {
        // Without content details there is no duration, so an empty string is shown.
        return video.getContentDetails() != null ? ThumbnailUtils.formatDuration(video.getContentDetails().getDuration()) : "";
    }

    @Override
    public String getIdentifier() {
        return video.getId();
    }

    @Override
    public String getThumbnailUrl() {
        return ThumbnailUtils.getThumbnailUrl(video.getSnippet().getThumbnails());
    }

    @Override
    public String getTitle() {
        return video.getSnippet().getTitle();
    }

    @Override
    public String getViewCountText() {
        // Statistics may be absent; the view count text is then empty.
        return video.getStatistics() != null ? ThumbnailUtils.formatViewCount(video.getStatistics().getViewCount()) : "";
    }
}
