/*
 * Read-only view of a channel, with its counts returned as strings.
 */
package com.brasario.models.common;

public interface Channel
{
    String getChannelId();

    String getChannelTitle();

    String getSubscriberCount();

    String getThumbnailUrl();

    String getVideoCount();
}
