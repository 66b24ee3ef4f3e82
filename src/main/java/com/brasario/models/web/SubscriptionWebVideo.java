/*
 * A video from the subscriptions feed that implements Video and adds the channel id, thumbnail URL
 * and thumbnail id. Apart from channelTitle, nothing in the class assigns its fields, so those
 * getters return null until the fields are filled from outside.
 */
package com.brasario.models.web;

import com.brasario.models.common.Video;

public class SubscriptionWebVideo extends WebObject implements Video
{
    private String title;

    private String identifier;

    private String channelTitle;

    private String channelId;

    private String channelThumbnailUrl;

    private String channelThumbnailId;

    private String duration;

    private String thumbnailUrl;

    private String viewCount;

    public String getChannelId()
    {
        return channelId;
    }

    public String getChannelThumbnailId()
    {
        return channelThumbnailId;
    }

    public String getChannelThumbnailUrl()
    {
        return channelThumbnailUrl;
    }

    public String getChannelTitle()
    {
        return channelTitle;
    }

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

    /**
     * Reads the field viewCount.
     */
    public String getViewCountText()
    {
        return viewCount;
    }

    /**
     * channelTitle is the only field with a setter, so it can be overwritten after the object is
     * created.
     */
    public void setChannelTitle(String channelTitle)
    {
        this.channelTitle = channelTitle;
    }

}
