/*
 * A Video that also exposes the identifier of its playlist item.
 */
package com.brasario.models.common;

public interface PlaylistVideo extends Video
{
    String getPlaylistItemId();
}
