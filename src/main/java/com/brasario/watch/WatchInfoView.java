/*
 * Shows the info area below the player: a playlist header with title, position, repeat and shuffle
 * buttons, a pull-to-refresh list of details for the current video, and an embedded playlist view.
 * createView inflates the layout, wires the header buttons and the refresh gesture to WatchManager
 * actions, and attaches an ad banner if one was handed over earlier. bindQueue must follow
 * createView because reset works on views created there; refresh, updateAdapter and loadRating
 * then read the bound queue's current item. Expanding or collapsing the header moves the info
 * layout's top margin between the header height and the root height.
 */
package com.brasario.watch;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.api.services.youtube.model.VideoRating;
import com.brasario.R;
import com.brasario.ads.AdBannerOwnerListener;
import com.brasario.feed.BaseView;
import com.brasario.models.web.NetworkResponse;
import com.brasario.network.NetworkClientListener;
import com.brasario.network.UserAuthManager;
import com.brasario.network.youtube.VideoRatingClient;
import com.brasario.util.ResourceUtils;
import com.brasario.util.DeviceUtils;
import com.brasario.util.ImageBuilder;
import com.brasario.views.animations.MarginAnimation;

public class WatchInfoView extends BaseView implements AdBannerOwnerListener {
    /**
     * Top and bottom offsets are whole multiples of one section spacing: with spacing 8px, divider
     * flag 1 and offset 2 give top 8 and bottom 16.
     */
    private class SpacingDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(rect, view, parent, state);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
            int position = layoutParams.getViewAdapterPosition();
            int spacing = (int)WatchInfoView.this.getContext().getResources().getDimension(R.dimen.watch_info_section_space);
            // The cast holds because updateAdapter only ever sets a WatchVideosAdapter or null.
            rect.top = ((WatchVideosAdapter)WatchInfoView.this.recyclerView.getAdapter()).getItemDividerFlag(position) * spacing;
            rect.bottom = ((WatchVideosAdapter)WatchInfoView.this.recyclerView.getAdapter()).getItemOffset(position) * spacing;
        }
    }

    private RelativeLayout rootLayout;
    private WatchPlaylistHeader header;
    private ProgressBar progressBar;
    private FrameLayout recyclerContainer;
    private RelativeLayout videoInfoLayout;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TextView infoTextView;
    private WatchPlaylistView contentView;
    private AdView adBannerView;
    /**
     * Starts expanded, the same state reset restores.
     */
    private boolean expanded = true;
    private PlaybackQueue queue;
    /**
     * Fixed at construction; decides whether the header shows a title, whether tablets get right
     * padding, and the info layout's top margin.
     */
    private boolean playlistMode;

    public WatchInfoView(Context context, boolean playlistMode) {
        super(context);
        this.playlistMode = playlistMode;
    }

    private void attachAdBanner() {
        // A view can have only one parent, so adding a banner already under rootLayout again would
        // throw.
        if(this.adBannerView == null) return;
        else if(adBannerView.getParent() == this.rootLayout) return;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        // Pins the banner to the bottom center of the root.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        adBannerView.setLayoutParams(params);
        this.rootLayout.addView(adBannerView);
    }

    private void updatePadding() {
        // Runs before createView has made the list when the banner layout changes early.
        if(recyclerView == null) return;
        int spacing = (int)getContext().getResources().getDimension(R.dimen.watch_info_padding);

        if (DeviceUtils.isTablet()) {
            // Bottom padding adds the banner height so the last rows can scroll clear of it; with
            // spacing 16 and a 50px banner the bottom padding is 66. Right padding on tablets is
            // set only in playlist mode.
            recyclerView.setPadding(spacing, spacing, this.playlistMode ? spacing : 0, spacing + getBaseActivity().getAdBannerHeight(this));
        } else {
            recyclerView.setPadding(0, spacing, 0, spacing + getBaseActivity().getAdBannerHeight(this));
        }
    }

    @Override
    public View getView() {
        return getRootLayout();
    }

    public void bindQueue(PlaybackQueue queue) {
        // reset clears the old adapter, header and the playlist view's queue before the new queue is stored.
        this.reset();
        this.queue = queue;
        contentView.setQueue(queue);
        RelativeLayout.LayoutParams videoInfoParams = (RelativeLayout.LayoutParams)this.videoInfoLayout.getLayoutParams();
        // The header space is kept only when the queue comes from a playlist and this view is in
        // playlist mode; otherwise the info sits at the top.
        if(queue.getSourceType() == PlaybackQueue.SourceType.Playlist && this.playlistMode) {
            videoInfoParams.topMargin = this.getContext().getResources().getDimensionPixelSize(R.dimen.playlist_header_height);
        } else {
            videoInfoParams.topMargin = DeviceUtils.dpToPx(0);
        }
        this.videoInfoLayout.setLayoutParams(videoInfoParams);
        this.videoInfoLayout.requestLayout();
    }

    /**
     * Stops the spinner and shows the message; the current adapter is left in place.
     */
    public void showError(Error value) {
        this.refreshLayout.setRefreshing(false);
        recyclerView.setBackgroundColor(Color.WHITE);
        infoTextView.setText(value.getLocalizedMessage());
    }

    public void setLoading(boolean value) {
        if(value) {
            this.recyclerView.setBackgroundColor(Color.WHITE);
            this.refreshLayout.setRefreshing(true);
        } else {
            // The form background marks loaded content; white is used while loading or empty.
            this.recyclerView.setBackgroundResource(R.color.formBackground);
            this.refreshLayout.setRefreshing(false);
        }
    }

    // Moves the video info below the playlist header (expanded) or to the bottom (collapsed).
    public void setExpanded(boolean value, boolean animated) {
        expanded = value;
        // Stays 0 for a missing or single-video queue, so the info layout then sits at the top
        // either way.
        float end = 0.0f;
        if (queue != null && queue.getSourceType() == PlaybackQueue.SourceType.Playlist) {
            if (expanded) {
                end = this.getContext().getResources().getDimensionPixelSize(R.dimen.playlist_header_height);
            } else {
                // Uses the root's current height, which is 0 before the first layout pass.
                end = getRootLayout().getHeight();
            }
        }
        if(animated) {
            MarginAnimation animation = new MarginAnimation(videoInfoLayout);
            animation.setEndTop(end);
            // Cancels any animation still running on the layout before starting the new one.
            this.videoInfoLayout.clearAnimation();
            this.videoInfoLayout.startAnimation(animation);
        } else {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.videoInfoLayout.getLayoutParams();
            // Without animation the margin is set directly and a layout pass is requested.
            layoutParams.topMargin = (int) end;
            this.videoInfoLayout.requestLayout();
        }
        // The expand icon is turned 180 degrees while collapsed.
        header.getExpandIcon().setRotation(expanded ? 0.0f : 180.0f);
    }

    public WatchVideosAdapter getAdapter() {
        return (WatchVideosAdapter) this.recyclerView.getAdapter();
    }

    public RelativeLayout getRootLayout() {
        // The root built by createView, held by the base class.
        return (RelativeLayout) super.getView();
    }

    public void refresh() {
        // Clears any earlier error message before the list is rebuilt.
        infoTextView.setText(null);
        updateTitle();
        updateAdapter();
    }

    @Override
    protected void onExit() {
        super.onExit();
        // contentView is null if createView never ran.
        if(contentView != null) {
            contentView.release();
        }
    }

    /**
     * Runs while the previous queue is still bound, so title and expansion here are computed from
     * that queue.
     */
    public void reset() {
        recyclerView.setBackgroundColor(Color.WHITE);
        recyclerView.setAdapter(null);
        updateTitle();
        setExpanded(true, false);
        contentView.setQueue(null);
    }

    public void updateAdapter() {
        // With no current item or no loaded info the list is emptied; otherwise a fresh adapter is
        // built on each call.
        if(queue.getCurrentItem() == null || !queue.getCurrentItem().hasInfo()) {
            recyclerView.setAdapter(null);
            recyclerView.setBackgroundColor(Color.WHITE);
        } else {
            this.recyclerView.setAdapter(new WatchVideosAdapter(queue.getCurrentItem(), playlistMode));
            this.recyclerView.setBackgroundResource(R.color.formBackground);
            this.setLoading(false);
        }
    }

    public void updateTitle() {
        // The header is blank without a queue or playlist, or outside playlist mode.
        if(this.queue == null || this.queue.getPlaylist() == null || !playlistMode) {
            this.header.getTitleTextView().setText(null);
            this.header.getIndexTextView().setText(null);
        } else {
            this.header.getTitleTextView().setText(this.queue.getPlaylist().getTitle());
            if(this.queue.getItemCount() > 0){
                // One-based display: index 0 in a 12-item queue shows "1/12".
                this.header.getIndexTextView().setText("" + (queue.getIndex() + 1) + "/" + this.queue.getItemCount());
            } else {
                header.getIndexTextView().setText(null);
            }
        }
    }

    public WatchPlaylistView getContentView() {
        return contentView;
    }

    @Override
    protected View createView() {
        rootLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.watch_info_layout, null);
        header = rootLayout.findViewById(R.id.playlist_header);
        progressBar = rootLayout.findViewById(R.id.playlist_progress_bar);
        recyclerContainer = rootLayout.findViewById(R.id.playlist_recyclerview_container);
        videoInfoLayout = rootLayout.findViewById(R.id.video_info_layout);

        refreshLayout = rootLayout.findViewById(R.id.swipe_refresh_layout);
        recyclerView = rootLayout.findViewById(R.id.recyclerview);
        infoTextView = rootLayout.findViewById(R.id.info_textview);
        // The decoration is added only here; a second add would apply the offsets twice.
        recyclerView.addItemDecoration(new SpacingDecoration());
        // Lets rows draw into the padding, so content scrolls under the banner area.
        recyclerView.setClipToPadding(false);

        updatePadding();

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                WatchManager wm = WatchManager.fromContext(WatchInfoView.this.getContext());
                // Pull-to-refresh asks WatchManager to load the video info again.
                wm.loadVideoInfo();
            }
        });

        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setExpanded(!expanded, true);
            }
        });

        header.getRepeatButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WatchManager wm = WatchManager.fromContext(WatchInfoView.this.getContext());
                // The icon changes only when updateRepeatButton is called.
                wm.cycleRepeatMode();
            }
        });

        header.getShuffleButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WatchManager wm = WatchManager.fromContext(WatchInfoView.this.getContext());
                // The tint changes only when updateShuffleButton is called.
                wm.toggleShuffle();
            }
        });

        // Sets the initial button states from WatchManager.
        updateRepeatButton();
        updateShuffleButton();

        contentView = new WatchPlaylistView(getContext());
        contentView.getView().setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));
        // The playlist view fills the recycler container.
        recyclerContainer.addView(contentView.getView());

        // A banner this view was given before its layout existed goes in now.
        attachAdBanner();

        return rootLayout;
    }

    public void updateRepeatButton() {
        WatchManager wm = WatchManager.fromContext(WatchInfoView.this.getContext());

        // None uses the plain icon in the menu text color, All the same icon in the theme color,
        // One the repeat-one icon in the theme color; any other mode leaves the button unchanged.
        switch (wm.getRepeatMode()) {
            case None:
                header.getRepeatButton().setImageDrawable(
                        ImageBuilder.fromContextResource(getContext(), R.drawable.watch_repeat).scale(22, 22).toDrawable()
                );
                header.getRepeatButton().setColorFilter(ResourceUtils.getColor(R.color.sideMenuText));
                break;
            case All:
                header.getRepeatButton().setImageDrawable(
                        ImageBuilder.fromContextResource(getContext(), R.drawable.watch_repeat).scale(22, 22).toDrawable()
                );
                header.getRepeatButton().setColorFilter(ResourceUtils.getColor(R.color.theme));
                break;
            case One:
                header.getRepeatButton().setImageDrawable(
                        ImageBuilder.fromContextResource(getContext(), R.drawable.watch_repeat_one).scale(22, 22).toDrawable()
                );
                header.getRepeatButton().setColorFilter(ResourceUtils.getColor(R.color.theme));
                break;
        }
    }

    public void updateShuffleButton() {
        // Theme color marks shuffle as on, menu text color as off.
        if(WatchManager.fromContext(WatchInfoView.this.getContext()).isShuffleEnabled()) {
            header.getShuffleButton().setColorFilter(ResourceUtils.getColor(R.color.theme));
        }else {
            header.getShuffleButton().setColorFilter(ResourceUtils.getColor(R.color.sideMenuText));
        }
    }

    public void loadRating() {
        // The rating is fetched when signed in and none is cached for the current item.
        if(UserAuthManager.getInstance().isSignIn() && queue.getCurrentItem().getRating() == null) {
            // Captured once so the response is stored on the item that was current when the
            // request began.
            final WatchVideo video = queue.requireCurrentItem();
            VideoRatingClient client = new VideoRatingClient(video.getVideoId());
            client.setListener(new NetworkClientListener<VideoRating>() {
                @Override
                public void onSuccess(NetworkResponse<VideoRating> response) {
                    // No data: the video is not found or rated.
                    if(response.getData() == null) return;
                    // The rating is kept on that item even if the queue has since moved to another
                    // one.
                    video.setRatingFrom(response.getData());
                    if(WatchInfoView.this.getAdapter() != null) {
                        // Only an existing adapter is told to redraw its rating buttons.
                        WatchInfoView.this.getAdapter().updateRatingButtons(null);
                    }
                }

                @Override
                public void onError(Error e) {}
            });
            // Starts the request.
            client.reload();
        }
    }

    @Override
    public void onBecomeAdBannerOwner(AdView adView) {
        this.adBannerView = adView;
        // Before createView runs, the banner is only stored here; createView attaches it.
        if(this.rootLayout != null) {
            this.attachAdBanner();
        }
    }

    @Override
    public void onLayoutAdBanner(AdView view) {
        updatePadding();
        // Needs createView to have run, since contentView is created there.
        contentView.onLayoutAdBanner(view);
    }

    @Override
    public void onResignAdBannerOwner() {
        // A banner not attached to this root keeps its reference here.
        if(this.adBannerView != null && this.adBannerView.getParent() == this.rootLayout) {
            this.rootLayout.removeView(this.adBannerView);
            this.adBannerView = null;
        }
    }
}
