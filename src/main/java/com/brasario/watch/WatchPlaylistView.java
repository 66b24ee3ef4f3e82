/*
 * Shows a playback queue as a one-column list and pages the rest of its playlist in from YouTube.
 * setQueue seeds the list with a copy of the queue's items and starts a PlaylistPageRequest from
 * the queue's page token. Each successful page triggers the next, until no page is left or the
 * list holds 500 items. Rows highlight the queue's current index, and a click on another row asks
 * the activity's watch manager to skip there.
 */
package com.brasario.watch;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.PlaylistItemListResponse;
import com.brasario.R;
import com.brasario.activities.MainActivity;
import com.brasario.adapter.BaseListAdapter;
import com.brasario.adapter.GridAdapter;
import com.brasario.feed.NetworkListBase;
import com.brasario.models.web.NetworkResponse;
import com.brasario.network.NetworkClient;
import com.brasario.network.youtube.YouTubeClient;
import com.brasario.swipe.SwipeItemLayout;
import com.brasario.swipe.SwipeViewHolder;
import com.brasario.util.ResourceUtils;
import com.brasario.util.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class WatchPlaylistView extends NetworkListBase {
    private PlaybackQueue queue;

    public WatchPlaylistView(Context context) {
        super(context);
    }

    @Override
    protected NetworkClient createClient() {
        // Paging starts from the queue's page token.
        return new PlaylistPageRequest(queue.getPageToken());
    }

    /**
     * Paging starts only when the queue already has items and its playlist has an identifier. With
     * no items but a playlist, the list is reloaded from the start. A null queue just stops
     * refreshing.
     */
    public void setQueue(PlaybackQueue queue) {
        this.queue = queue;
        // Any refresh in progress is stopped before the list is replaced.
        stopRefreshing();
        if (queue != null) {
            if (queue.getItemCount() > 0) {
                // A copy: the adapter appends each page to its list and the queue gets the page
                // through onItemsAppended.
                setItems(new ArrayList<>(queue.getItems()));
                if (queue.getPlaylist() != null && queue.getPlaylist().getIdentifier() != null) {
                    // A new client is made for each queue, so paging starts from this queue's
                    // token rather than from an earlier request's.
                    setClient(createClient());
                    // This view is the listener, and its onSuccess keeps paging going.
                    getClient().setListener(this);
                    loadMore();
                }
            } else if (queue.getPlaylist() != null) {
                reload();
            }
        }
    }

    @Override
    protected GridAdapter setUp() {
        return new BaseListAdapter<WatchVideo>() {
            @Override
            public int getColumnCount() {
                // One column gives a single vertical list.
                return 1;
            }

            @Override
            protected boolean hasBottomDivider() {
                return false;
            }

            @Override
            protected int getItemLayoutRes() {
                return R.layout.watch_playlist_item;
            }

            @Override
            protected void onItemClicked(SwipeViewHolder holder) {
                // Clicking the row that is already current does nothing. Otherwise the watch
                // manager skips to that row, and every row is rebound so the highlight moves.
                if (queue.getIndex() != holder.getLayoutPosition()) {
                    ((MainActivity) getActivity()).getWatchManager().skipToIndex(holder.getLayoutPosition());
                    this.notifyDataSetChanged();
                }
            }

            @Override
            protected void bindItem(SwipeViewHolder holder, WatchVideo item) {
                PlaylistItemHolder playlistHolder = (PlaylistItemHolder) holder;
                // A row is highlighted when the queue's index equals its adapter position; a null
                // queue highlights none.
                boolean isSelected = queue != null && queue.getIndex() == holder.getAdapterPosition();

                playlistHolder.selectionView.setVisibility(isSelected ? View.VISIBLE : View.GONE);
                playlistHolder.titleView.setTextColor(isSelected ? Color.WHITE : ResourceUtils.getColor(R.color.sideMenuText));

                super.bindItem(holder, item);
            }

            @Override
            protected SwipeViewHolder newHolder(Context context, @LayoutRes int layoutRes, int itemType) {
                // Always returns a PlaylistItemHolder with the playlist row layout, whatever
                // layoutRes and itemType are passed. The cast in bindItem relies on this.
                return new PlaylistItemHolder(getContext(), R.layout.watch_playlist_item);
            }
        };
    }

    @Override
    protected boolean isRefreshEnabled() {
        return false;
    }

    @Override
    public void onSuccess(NetworkResponse response) {
        super.onSuccess(response);
        // Paging continues after each success while more pages exist, until the list reaches 500
        // items. Example: 450 items after a page leads to another fetch, while 500 stops it.
        if (hasMore() && getItems().size() < 500) {
            loadMore();
        }
    }

    /**
     * queue.getPlaylist() must be non-null here. A non-null token is set on the request and
     * hasNext is forced on, so the first load fetches that page.
     */
    private class PlaylistPageRequest extends YouTubeClient {
        public PlaylistPageRequest(String pageToken) {
            ((YouTube.PlaylistItems.List) getRequest()).setPlaylistId(queue.getPlaylist().getIdentifier());

            // With a null token no page token is set, so the request asks for the first page.
            if (pageToken != null) {
                ((YouTube.PlaylistItems.List) getRequest()).setPageToken(pageToken);
                this.setHasNext(true);
            }
        }

        protected YouTube.PlaylistItems.List buildRequest() throws IOException {
            // WatchVideo reads the video id from contentDetails and the title and thumbnails from
            // snippet, so both parts are requested; each page holds at most 50 items.
            return getYouTube().playlistItems()
                    .list("id, snippet, contentDetails")
                    .setMaxResults(50L);
        }

        @Override
        protected Object toResult(Object data) {
            return mapToItems((PlaylistItemListResponse) data);
        }

        @Override
        protected void handleResponse(Object data) {
            applyPagination((PlaylistItemListResponse) data);
        }

        protected List<WatchVideo> mapToItems(PlaylistItemListResponse data) {
            // One WatchVideo per playlist item, in the order the response lists them.
            List<WatchVideo> objects = new ArrayList<>();
            for (PlaylistItem item : data.getItems()) {
                objects.add(new WatchVideo(item));
            }
            return objects;
        }

        protected void applyPagination(PlaylistItemListResponse data) {
            // The next page token replaces the request's token, so the same request object fetches
            // the following page. A null token marks the last page and clears hasNext.
            String pageToken = data.getNextPageToken();
            ((YouTube.PlaylistItems.List) getRequest()).setPageToken(pageToken);
            this.setHasNext(pageToken != null);
        }
    }

    private static class PlaylistItemHolder extends SwipeViewHolder<WatchVideo> {
        private ImageView thumbnailView;
        private TextView titleView;
        private View selectionView;

        public PlaylistItemHolder(Context context, @LayoutRes int layoutRes) {
            super(context, layoutRes);
            this.thumbnailView = getSwipeLayout().findViewById(R.id.thumbnail_view);
            this.titleView = getSwipeLayout().findViewById(R.id.title_textview);
            this.selectionView = getSwipeLayout().findViewById(R.id.selection_backgroud);
            this.titleView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        }

        @Override
        public void bind(@Nullable WatchVideo data) {
            // With null data, the title is cleared and the loader is called with no URL.
            if (data != null) {
                titleView.setText(data.getTitle());
                ImageLoader.load(thumbnailView, data.getThumbnailUrl(), R.drawable.default_thumbnail).start();
            } else {
                titleView.setText(null);
                ImageLoader.load(thumbnailView, (String) null).start();
            }
        }

        @Override
        public SwipeItemLayout getSwipeLayout() {
            return super.getSwipeLayout();
        }
    }
}
