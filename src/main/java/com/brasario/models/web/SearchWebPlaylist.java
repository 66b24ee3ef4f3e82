/*
 * A playlist from search results that implements Playlist and adds the channel username. The class
 * has no constructor or setters, so every getter returns null until the fields are filled from
 * outside.
 */
package com.brasario.models.web;

import com.brasario.models.common.Playlist;

public class SearchWebPlaylist extends WebObject implements Playlist
{
    private String channelId;

    private String channelTitle;

    private String channelUsername;

    private String title;

    private String identifier;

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
     * Outside the Playlist interface, so it is reachable only through this concrete type.
     */
    public String getChannelUsername() {
        return channelUsername;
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

    public String getVideoCount()
    {
        return videoCount;
    }
}
