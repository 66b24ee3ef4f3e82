/*
 * Supplies PlaylistFragment with a PlaylistVideoList built from the playlist id and title it
 * holds; the removal override only sends a rating request for the video's identifier.
 */
package com.brasario.screens;

import com.brasario.feed.BaseView;
import com.brasario.feed.PlaylistVideoList;
import com.brasario.models.api.APIPlaylistVideo;
import com.brasario.network.youtube.RateVideoClient;

/**
 * Playlist screen whose removeFromPlaylist resets the video's rating to None.
 */
public class PlaylistVideosFragment extends PlaylistFragment
{
    @Override
    protected BaseView createController()
    {
        return new PlaylistVideoList(getContext(), this.getPlaylistId(), this.getPlaylistTitle())
        {
            @Override
            protected void removeFromPlaylist(APIPlaylistVideo video)
            {
                new RateVideoClient(video.getIdentifier(), RateVideoClient.RatingType.None).reload();
            }
        };
    }
}
