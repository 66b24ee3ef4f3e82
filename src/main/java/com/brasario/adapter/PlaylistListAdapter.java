/*
 * Lists saved playlists from a record store. A tap pushes a PlaylistScreen for that playlist. A
 * swipe-delete asks for confirmation first and only then removes the record.
 */
package com.brasario.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;

import com.brasario.R;
import com.brasario.db.access.RecordManager;
import com.brasario.db.models.DBPlaylist;
import com.brasario.feed.PlaylistScreen;
import com.brasario.swipe.PlaylistViewHolder;
import com.brasario.swipe.SwipeItemLayout;
import com.brasario.swipe.SwipeViewHolder;
import com.brasario.dialog.MessageDialog;

public class PlaylistListAdapter extends RecordListAdapter<DBPlaylist> {
    public PlaylistListAdapter(RecordManager<DBPlaylist> store) {
        super(store);
    }

    @Override
    protected int getItemLayoutRes() {
        return R.layout.playlist_list_item;
    }

    @Override
    public void onItemClicked(SwipeViewHolder itemHolder) {
        DBPlaylist playlist = getItemAt(itemHolder.getLayoutPosition());
        PlaylistScreen playlistScreen = new PlaylistScreen(getContext(), playlist);
        getFragmentStackActivity().push(playlistScreen);
    }

    @Override
    protected SwipeViewHolder newHolder(Context context, @LayoutRes int layoutRes, int viewType) {
        SwipeItemLayout layout = new SwipeItemLayout(getContext(), layoutRes);
        return new PlaylistViewHolder(layout);
    }

    /**
     * The position is captured at swipe time. The inherited removal checks it against the data
     * size again after the user confirms.
     */
    @Override
    protected void onItemSwiped(final int position) {
        MessageDialog.createFromResources(getContext(), R.string.delete_dbplaylist_warning, R.string.ok, new Runnable() {
            @Override
            public void run() {
                // PlaylistListAdapter.super is needed inside the anonymous Runnable to reach
                // RecordListAdapter's removal; a plain call to this override would just show the
                // dialog again.
                PlaylistListAdapter.super.onItemSwiped(position);
            }
        });
    }
}
