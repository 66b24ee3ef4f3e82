/*
 * Lists records that wrap a video, using subtitle-style rows. A compact flag hides each row's
 * secondary view. Helpers open the add-to-playlist and video-load dialogs for subclasses.
 */
package com.brasario.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.View;

import com.brasario.R;
import com.brasario.db.access.VideoBasedManager;
import com.brasario.db.models.DBVideo;
import com.brasario.db.models.DBVideoBasedObject;
import com.brasario.swipe.SubtitleItemViewHolder;
import com.brasario.swipe.SwipeViewHolder;
import com.brasario.models.common.Video;
import com.brasario.dialog.AddToPlaylistDialog;
import com.brasario.dialog.VideoLoadDialog;

public class VideoListAdapter<T extends DBVideoBasedObject> extends RecordListAdapter<T> {
    private boolean compact;

    public VideoListAdapter(VideoBasedManager<T> store) {
        super(store);
    }

    @Override
    protected int getItemLayoutRes() {
        return R.layout.video_list_item;
    }

    protected void showAddToPlaylist(DBVideo video) {
        AddToPlaylistDialog.create(getContext(), video);
    }

    protected void showVideoActions(Video video) {
        VideoLoadDialog.showFromVideo(getContext(), video);
    }

    public void setCompact(boolean compact) {
        // Only holders created afterwards see the change, since it is applied in newHolder and
        // nothing is refreshed here.
        this.compact = compact;
    }

    @Override
    protected SwipeViewHolder newHolder(Context context, @LayoutRes int layoutRes, int viewType) {
        SubtitleItemViewHolder holder = new SubtitleItemViewHolder(getContext(), layoutRes);
        holder.getSecondaryView().setVisibility(compact ? View.GONE : View.VISIBLE);
        return holder;
    }
}
