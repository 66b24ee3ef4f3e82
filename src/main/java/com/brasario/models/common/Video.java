/*
 * Read-only view of a video; duration and view count come back as display text.
 */
package com.brasario.models.common;

public interface Video
{
    String getChannelTitle();

    String getDurationText();

    String getIdentifier();

    String getThumbnailUrl();

    String getTitle();

    String getViewCountText();
}
