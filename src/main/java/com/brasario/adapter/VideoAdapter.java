/*
 * Lists videos: a tap starts the video through the context's WatchManager, and each row gets a
 * swipe action that opens an AddToPlaylistDialog and, with the full function level, one that shows
 * a VideoLoadDialog. A long press runs one of those same two actions, chosen by the same
 * function-level check. Both actions read the video from the holder's current adapter position.
 */
package com.brasario.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.LayoutRes;
import android.view.View;

import com.brasario.R;
import com.brasario.db.access.AppConfigManager;
import com.brasario.db.models.DBVideo;
import com.brasario.models.common.Video;
import com.brasario.dialog.AddToPlaylistDialog;
import com.brasario.dialog.VideoLoadDialog;
import com.brasario.swipe.SwipeViewHolder;
import com.brasario.swipe.VideoViewHolder;
import com.brasario.util.ResourceUtils;
import com.brasario.watch.WatchManager;

import java.util.ArrayList;
import java.util.List;

public class VideoAdapter<T extends Video> extends BaseListAdapter<T> implements SwipeViewHolder.ItemClickListener {

    /**
     * Subclasses return true to hide the getSecondaryView() view on each holder.
     */
    protected boolean shouldHideDetails() {
        return false;
    }

    @Override
    protected int getItemLayoutRes() {
        return R.layout.video_list_item;
    }

    @Override
    public void onItemClicked(SwipeViewHolder holder) {
        // This is null when the holder has no adapter position, and nothing starts then or when
        // the context yields no WatchManager.
        Video video = getItemAt(holder);

        if (video != null) {
            WatchManager manager = WatchManager.fromContext(getContext());

            if (manager != null) {
                manager.startVideoModel(video);
            }
        }
    }

    @Override
    protected SwipeViewHolder newHolder(Context context, @LayoutRes int layoutRes, int viewType) {
        VideoViewHolder holder = new VideoViewHolder(getContext(), layoutRes);
        holder.setLongPressFilter(this);

        // Visibility is decided once, when the holder is created, so a later change in
        // shouldHideDetails only affects holders created afterwards.
        holder.getSecondaryView().setVisibility(shouldHideDetails() ? View.GONE : View.VISIBLE);
        return holder;
    }



    @Override
    protected List<SwipeViewHolder.SwipeAction> getSwipeActions() {
        // The inherited list is copied so it is not altered. Each insert at index 0 goes in front,
        // so with the full function level the order is the VideoLoadDialog action, then the
        // AddToPlaylistDialog action, then the inherited actions.
        List<SwipeViewHolder.SwipeAction> actions = new ArrayList<>(super.getSwipeActions());

        actions.add(0, SwipeViewHolder.SwipeAction.createAdd(new SwipeViewHolder.ActionListener() {
            @Override
            public void onAction(SwipeViewHolder holder) {
                saveForLater(holder);
                holder.setOpen(false, true);
            }
        }, Color.LTGRAY));

        //Download action only with the full function level
        if (AppConfigManager.hasFullFunctionLevel()) {
            actions.add(0, SwipeViewHolder.SwipeAction.createDownload(new SwipeViewHolder.ActionListener() {
                @Override
                public void onAction(SwipeViewHolder holder) {
                    holder.setOpen(false, true);
                    addToLibrary(holder);
                }
            }, ResourceUtils.getColor(R.color.swipeActionOrange)));
        }


        return actions;
    }

    @Override
    public boolean onItemLongPressed(SwipeViewHolder holder) {
        if (AppConfigManager.hasFullFunctionLevel()) {
            addToLibrary(holder);
        } else {
            saveForLater(holder);
        }
        // Always returns true, so the long press counts as handled whichever action ran.
        return true;
    }

    private void saveForLater(SwipeViewHolder holder) {
        int adapterPosition = holder.getAdapterPosition();

        if (adapterPosition >= 0) {
            // The dialog receives the video wrapped in a DBVideo; a holder without an adapter
            // position is skipped.
            AddToPlaylistDialog.create(getContext(), new DBVideo(getItemAt(adapterPosition)));
        }
    }

    private void addToLibrary(SwipeViewHolder holder) {
        // A holder without a row (negative adapter position) gives null, and nothing is shown.
        Video video = getItemAt(holder);
        if (video != null) {
            VideoLoadDialog.showFromVideo(getContext(), video);
        }
    }

}
