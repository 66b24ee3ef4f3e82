/*
 * Lists playlists. Tapping one pushes a PlaylistFragment for it onto the hosting
 * FragmentStackActivity, and the delete swipe sends a PlaylistDeleter request for that playlist
 * and animates the row away.
 */
package com.brasario.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;

import com.brasario.R;
import com.brasario.models.common.Playlist;
import com.brasario.models.web.NetworkResponse;
import com.brasario.network.NetworkClientListener;
import com.brasario.network.youtube.PlaylistDeleter;
import com.brasario.screens.PlaylistFragment;
import com.brasario.swipe.PlaylistItemViewHolder;
import com.brasario.swipe.SwipeViewHolder;

public class PlaylistAdapter extends BaseListAdapter<Playlist> {

    /**
     * Its only use is as the user-owned flag passed to the opened PlaylistFragment.
     */
    private final boolean showActionButton;

    public PlaylistAdapter(boolean showActionButton) {
        this.showActionButton = showActionButton;
    }

    @Override
    protected int getItemLayoutRes() {
        return R.layout.playlist_list_item;
    }

    @Override
    protected void onItemClicked(SwipeViewHolder holder) {
        // The playlist is looked up by the tapped row's layout position.
        Playlist playlist = getItemAt(holder.getLayoutPosition());
        PlaylistFragment fragment = new PlaylistFragment();
        fragment.setPlaylist(playlist.getIdentifier(), playlist.getTitle());
        // The user's own playlists (the ones offering delete) let their videos be removed too.
        fragment.setUserOwned(showActionButton);
        getFragmentStackActivity().push(fragment);
    }

    @Override
    protected SwipeViewHolder newHolder(Context context, @LayoutRes int layoutRes, int viewType) {
        // The context argument is not used; the holder is built with the adapter's own context.
        return new PlaylistItemViewHolder(getContext(), layoutRes);
    }

    @Override
    protected void onItemSwiped(int index) {
        Playlist playlist = getItemAt(index);

        // The request is started with reload(), and both callbacks are empty, so the outcome of
        // the deletion is not acted on here; the row is animated away immediately.
        PlaylistDeleter deleter = new PlaylistDeleter(playlist.getIdentifier());
        deleter.setListener(new NetworkClientListener() {
            @Override
            public void onSuccess(NetworkResponse response) {

            }

            @Override
            public void onError(Error error) {

            }
        });
        deleter.reload();
        animateRemoval(index);
    }


}
