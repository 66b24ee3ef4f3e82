/*
 * A video from search results that implements Video and also exposes the channel id and username.
 * No code here assigns the fields, so each getter returns null until the fields are populated
 * externally.
 */
package com.brasario.models.web;

import com.brasario.models.common.Video;

public class SearchWebVideo extends WebObject implements Video
{
    private String channelId;

    private String channelTitle;

    private String channelUsername;

    private String title;

    private String identifier;

    private String thumbnailUrl;

    private String duration;

    private String viewCountText;

    public String getChannelId()
    {
        return channelId;
    }

    public String getChannelTitle()
    {
        return channelTitle;
    }

    public String getChannelUsername() {
        return channelUsername;
    }

    /**
     * Reads the field named duration; no field is named durationText.
     */
    public String getDurationText()
    {
        return duration;
    }

    public String getIdentifier()
    {
        return identifier;
    }

    public String getThumbnailUrl()
    {
        return thumbnailUrl;
    }

    public String getTitle()
    {
        return title;
    }

    public String getViewCountText()
    {
        return viewCountText;
    }
}
