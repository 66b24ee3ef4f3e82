/*
 * Read-only view of a playlist and the channel that owns it, with its count returned as a string.
 */
package com.brasario.models.common;

public interface Playlist
{
    String getChannelId();

    String getChannelTitle();

    String getIdentifier();

    String getThumbnailUrl();

    String getTitle();

    String getVideoCount();
}
