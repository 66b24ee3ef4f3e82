/*
 * A channel from search results that implements Channel and adds a username. Nothing in the class
 * assigns its fields, so each getter returns null until the fields are filled from outside.
 */
package com.brasario.models.web;

import com.brasario.models.common.Channel;

public class SearchWebChannel extends WebObject implements Channel
{
    private String channelId;

    private String channelTitle;

    private String channelUsername;

    private String subscriberCount;

    private String thumbnailUrl;

    private String videoCount;

    public String getChannelId()
    {
        return channelId;
    }

    public String getChannelTitle()
    {
        return channelTitle;
    }

    /**
     * Not part of Channel, so callers need the concrete type to read it.
     */
    public String getChannelUsername() {
        return channelUsername;
    }

    public String getSubscriberCount()
    {
        return subscriberCount;
    }

    public String getThumbnailUrl()
    {
        return thumbnailUrl;
    }

    public String getVideoCount()
    {
        return videoCount;
    }
}
