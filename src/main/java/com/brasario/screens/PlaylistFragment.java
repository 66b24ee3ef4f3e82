/*
 * Shows the videos of one playlist. setPlaylist and setUserOwned store the id, title and ownership
 * flag in the arguments bundle, and createController and onCreateContent read them back.
 */
package com.brasario.screens;

import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brasario.feed.BaseView;
import com.brasario.feed.PlaylistVideoList;

public class PlaylistFragment extends BaseTabFragment {
    @Override
    protected BaseView createController() {
        return new PlaylistVideoList(getContext(), getPlaylistId(), getPlaylistTitle());
    }

    public void setPlaylist(String playlistId, String playlistTitle) {
        getArguments().putString("playlistId", playlistId);
        getArguments().putString("playlistTitle", playlistTitle);
        // The title is stored twice: under "playlistTitle" for this class's getter and under
        // "title".
        getArguments().putString("title", playlistTitle);
    }

    /**
     * A playlist the user owns offers the swipe to remove its videos.
     */
    public void setUserOwned(boolean userOwned) {
        getArguments().putBoolean("userOwned", userOwned);
    }

    @Override
    protected View onCreateContent(LayoutInflater inflater, @Nullable ViewGroup container) {
        View view = super.onCreateContent(inflater, container);
        // Selection mode follows the "userOwned" flag; getBoolean gives false when setUserOwned
        // was never called.
        getViewController().setSelectionMode(getArguments().getBoolean("userOwned"));
        return view;
    }

    public String getPlaylistId() {
        return getArguments().getString("playlistId");
    }

    public String getPlaylistTitle() {
        return getArguments().getString("playlistTitle");
    }
}
