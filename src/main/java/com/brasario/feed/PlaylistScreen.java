/*
 * Shows the videos of one stored playlist and lets the user play, shuffle, download and reorder
 * them. It also keeps the toolbar title in step with the playlist. One PlaylistVideoManager, built
 * lazily by getVideoList, is shared by the adapter, the click handlers and the drag callback, so a
 * move in onMove changes the stored order and the rows together. onEnter attaches the
 * PlaylistManager listener and an ItemTouchHelper, and onExit removes the listener. A long press
 * starts the drag visuals here while ItemTouchHelper begins the drag.
 */
package com.brasario.feed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brasario.R;
import com.brasario.db.access.AppConfigManager;
import com.brasario.db.access.PlaylistManager;
import com.brasario.db.access.PlaylistVideoManager;
import com.brasario.db.access.RecordManager;
import com.brasario.db.models.DBPlaylist;
import com.brasario.db.models.DBPlaylistVideo;
import com.brasario.db.models.DBVideo;
import com.brasario.adapter.RecordListAdapter;
import com.brasario.adapter.VideoListAdapter;
import com.brasario.swipe.SwipeViewHolder;
import com.brasario.dialog.PlaylistSettingsDialog;
import com.brasario.util.DeviceUtils;
import com.brasario.util.ImageBuilder;
import com.brasario.views.widgets.buttons.SizedImageButton;
import com.brasario.watch.WatchManager;

import java.util.ArrayList;
import java.util.List;

public class PlaylistScreen extends VideoBasedListScreen<DBPlaylistVideo>
{
    /**
     * Created on the first getVideoList call, normally from buildAdapter. Code that reads this
     * field directly depends on the adapter having been built first.
     */
    private PlaylistVideoManager videoList;
    DBPlaylist playlist;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Set after the reorder hint toast is shown, so the hint appears once per screen instance.
     */
    private boolean hintShown;

    /**
     * Changes to a single item or to the whole data set both copy this screen's playlist title
     * into the toolbar, when there is one; inserts and removals are ignored.
     */
    private RecordManager.Listener dataListener = new RecordManager.Listener() {
        @Override public void onItemInserted(int index) { }
        @Override public void onItemRemoved(int index) { }
        @Override
        public void onItemChanged(int index)
        {
            if(getOwningFragment() != null && getOwningFragment().getToolbar() != null)
                getOwningFragment().getToolbar().setTitle(playlist.getTitle());
        }

        @Override public void onDataChanged()
        {
            if(getOwningFragment() != null && getOwningFragment().getToolbar() != null)
                getOwningFragment().getToolbar().setTitle(playlist.getTitle());
        }
    };

    /**
     * Uses compact rows; a tap starts playback of this playlist from the tapped row.
     */
    public class PlaylistVideoAdapter extends VideoListAdapter<DBPlaylistVideo>
    {
        public PlaylistVideoAdapter(PlaylistVideoManager list) {
            super(list);
            setCompact(true);
        }

        @Override
        public void onItemClicked(SwipeViewHolder holder)
        {
            // Passes the whole video list along with the tapped row's layout position, so playback
            // starts from that row within the playlist.
            WatchManager.fromContext(getContext()).startPlaylist(playlist, videoList.getVideos(), holder.getLayoutPosition());
        }

        @Override
        protected List<SwipeViewHolder.SwipeAction> getSwipeActions() {
            // Copies the inherited actions so the download action can be put first without
            // changing the parent's list; it is offered only at the full function level.
            List<SwipeViewHolder.SwipeAction> list = new ArrayList<>(super.getSwipeActions());
            if(AppConfigManager.hasFullFunctionLevel())
                list.add(0, SwipeViewHolder.SwipeAction.createDownload(new SwipeViewHolder.ActionListener() {
                    @Override
                    public void onAction(SwipeViewHolder holder)
                    {
                        // A null item is skipped.
                        DBPlaylistVideo video = getItemAt(holder);
                        if(video != null) {
                            // Closes the row's swipe menu before showing the download.
                            holder.setOpen(false, true);
                            showVideoActions(video);
                        }
                    }
                }, Color.DKGRAY));

            return list;
        }

        @Override
        protected boolean onItemLongPressed(SwipeViewHolder holder)
        {
            // Starts the drag feedback, then runs the inherited long-press handling and returns
            // its result.
            PlaylistScreen.this.onDragStart(holder);
            return super.onItemLongPressed(holder);
        }
    }

    public PlaylistScreen(Context context, DBPlaylist playlist)
    {
        super(context);
        this.playlist = playlist;
    }

    /**
     * Shows the reorder hint once, vibrates for 100 ms and dims the row to 70% opacity until
     * onDragEnd restores it.
     */
    private void onDragStart(SwipeViewHolder holder)
    {
        if(!hintShown) {
            Toast.makeText(getContext(), getContext().getString(R.string.drap_to_reorder_palylist), Toast.LENGTH_LONG).show();
            hintShown = true;
        }
        ((Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
        holder.itemView.setAlpha(0.7f);
    }

    private void onDragEnd(SwipeViewHolder holder)
    {
        holder.itemView.setAlpha(1.0f);
    }

    /**
     * Rows can be dragged in any of four directions but not swiped away, and a long press starts
     * the drag.
     */
    public class ReorderCallback extends ItemTouchHelper.Callback
    {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
        {
            return makeMovementFlags(
                // allow dragging in all four directions
                ItemTouchHelper.UP | ItemTouchHelper.DOWN |
                ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
        }

        @Override
        public boolean isLongPressDragEnabled() { return true; }

        @Override
        public boolean isItemViewSwipeEnabled() { return false; }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target)
        {
            // we do not support swapping between section types
            if(viewHolder.getItemViewType() != target.getItemViewType())
                return false;

            // The target index is clamped into 0..total-1. Example: with 10 videos and a target at
            // position 12, toPosition becomes 9; a target at -1 becomes 0. The manager and the
            // adapter get the same pair of positions, so the stored order and the rows stay
            // aligned.
            int total = getItemAdapter().getDataSize();
            int position = viewHolder.getAdapterPosition();
            int toPosition = Math.min(Math.max(target.getAdapterPosition(), 0), total-1);

            videoList.moveVideo(position, toPosition);
            getItemAdapter().notifyItemMoved(position, toPosition);
            return true;
        }

        /**
         * Swipe flags are 0 and swiping is disabled, so this has nothing to do.
         */
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) { }

        /**
         * We only want the active item to change it's visual appearance.
         * Let's restore item view when it is deselected after a drag
         */
        @Override
        public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive)
        {
            // onChildDraw runs on every frame, so onDragEnd may run several times while a released
            // row settles; setting alpha to 1 again changes nothing.
            if (!isCurrentlyActive) {
                onDragEnd((SwipeViewHolder) viewHolder);
            }
            super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public String getTabTitle() {
        return playlist.getTitle();
    }

    @Override
    protected void onEnter()
    {
        super.onEnter();
        // Paired with removeListener in onExit; without that, title updates would keep reaching
        // this screen after it has gone.
        PlaylistManager.getInstance().addListener(dataListener);
        itemTouchHelper = new ItemTouchHelper(new ReorderCallback());
        itemTouchHelper.attachToRecyclerView(getRecyclerView());
    }

    @Override
    public RecordListAdapter buildAdapter() {
        return new PlaylistVideoAdapter(getVideoList());
    }

    @Override
    public String getEmptyText() {
        return getContext().getString(R.string.playlist_empty);
    }

    @Override
    public void onExit()
    {
        super.onExit();
        PlaylistManager.getInstance().removeListener(dataListener);
    }

    @Override
    public View getHeaderView()
    {
        // The shuffle icon is scaled to 28 square on tablets and 22 otherwise.
        int size = DeviceUtils.isTablet() ? 28 : 22;
        SizedImageButton shuffle = new SizedImageButton(getContext(),
                ImageBuilder
                    .fromResource(R.drawable.shuffle)
                    .scale(size, size)
                    .toDrawable()
        );
        shuffle.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v)
            {
                // Example: with 5 videos, Math.random() * 5 truncates to a start index from 0 to
                // 4. An empty playlist does nothing, and shuffle is switched on right after
                // playback starts.
                List<DBVideo> list = videoList.getVideos();
                if(list.size() > 0) {
                    WatchManager.fromContext(getContext()).startPlaylist(playlist, list, (int) (Math.random() * list.size()));
                    WatchManager.fromContext(getContext()).setShuffle(true);
                }
            }
        });

        // The settings icon is smaller, 22 on tablets and 18 otherwise, with right padding of 8 dp
        // or 6 dp.
        size = DeviceUtils.isTablet() ? 22 : 18;
        SizedImageButton settings = new SizedImageButton(getContext(),
                ImageBuilder
                    .fromResource(R.drawable.playlist_settings)
                    .scale(size, size)
                    .toDrawable()
        );
        settings.setPadding(0, 0, DeviceUtils.dp(DeviceUtils.isTablet() ? 8 : 6), 0);
        settings.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v)
            {
                PlaylistSettingsDialog.show(getContext(), playlist);
            }
        });

        LinearLayout container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER_VERTICAL);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        container.addView(shuffle);
        container.addView(settings);
        return container;
    }

    /**
     * Builds the manager for this playlist once and returns the same instance after that.
     */
    public PlaylistVideoManager getVideoList()
    {
        if(videoList == null)
            videoList = new PlaylistVideoManager(playlist);
        return videoList;
    }
}
