/*
 * Builds one RecyclerView list for the watch screen. The rows are, in order: a video info row, a
 * channel row, a grid of related videos padded out to whole rows, a related load-more row, a
 * comments header and, while comments are expanded, one row per comment node followed by a
 * comments load-more row. No position is stored; each one is worked out again from watchData's
 * related list size, the span count and the comment count. For that reason every change to
 * watchData is paired with matching notifyItem calls. Three loaders (related videos, comment
 * threads, replies) return results through listeners that change watchData and then notify the
 * list. The holders and listeners use the recyclerView field, which is set only between
 * onAttachedToRecyclerView and onDetachedFromRecyclerView.
 */
package com.brasario.watch;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.api.client.util.ArrayMap;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Comment;
import com.google.api.services.youtube.model.CommentThread;
import com.brasario.R;
import com.brasario.activities.MainActivity;
import com.brasario.application.BaseApplication;
import com.brasario.db.access.AppConfigManager;
import com.brasario.db.models.DBVideo;
import com.brasario.download.DownloadManager;
import com.brasario.models.web.NetworkResponse;
import com.brasario.models.web.WebWatchRelatedVideo;
import com.brasario.network.NetworkClientListener;
import com.brasario.network.UserAuthManager;
import com.brasario.network.web.WatchRelatedVideosWebClient;
import com.brasario.network.youtube.CommentReplyLoader;
import com.brasario.network.youtube.CommentThreadLoader;
import com.brasario.network.youtube.RateVideoClient;
import com.brasario.screens.ChannelFragment;
import com.brasario.dialog.AddToPlaylistDialog;
import com.brasario.dialog.CommentEditDialog;
import com.brasario.dialog.VideoLoadDialog;
import com.brasario.swipe.SwipeItemLayout;
import com.brasario.swipe.SwipeViewHolder;
import com.brasario.swipe.VideoViewHolder;
import com.brasario.util.ResourceUtils;
import com.brasario.util.DeviceUtils;
import com.brasario.util.ImageBuilder;
import com.brasario.util.ImageLoader;
import com.brasario.util.StringUtils;
import com.brasario.util.ThumbnailUtils;
import com.brasario.views.widgets.LoadMoreViewHolder;
import com.brasario.views.widgets.buttons.BaseImageButton;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

/**
 * Example layout on a phone (span 2) with 5 related videos and 3 comments expanded: 0 info, 1
 * channel, 2–7 grid cells (6 padded), 8 related load-more, 9 comments header, 10–12 comments, 13
 * comments load-more, for 14 rows in all.
 */
public class WatchVideosAdapter extends RecyclerView.Adapter {

	/**
	 * Shared model for every row: related list, next page URL, comment nodes, sort order and
	 * rating. Any change to it must be followed by notify calls that match the changed positions.
	 */
	private WatchVideo watchData;
	/**
	 * Set in onAttachedToRecyclerView and cleared on detach. Click handlers and loader callbacks
	 * dereference it without a null check, so they rely on the adapter being attached.
	 */
	private RecyclerView recyclerView;

	/**
	 * Non-null only while a related-videos request is in flight. isLoadingRelated and
	 * hasMoreRelated read this to block overlapping requests.
	 */
	private WatchRelatedVideosWebClient relatedVideosClient;
	/**
	 * Loader for the current sort order. A new one is made on each setCommentOrder and kept for
	 * loadMore and hasNext.
	 */
	private CommentThreadLoader commentsClient;
    /**
     * Holds the most recent reply loader. Its listener is cleared when a new one is created, so
     * only the newest reply result reaches the list.
     */
    private CommentReplyLoader repliesClient;
	/**
	 * Decides whether the comment rows and the comments load-more row are counted in getItemCount.
	 * It changes only inside setCommentsExpanded, which also sends the matching insert or remove.
	 */
	private boolean commentsExpanded = false;

    /**
     * When false, getItemCount reports just the video info row. The description then starts
     * expanded, and the download and add buttons come from the rating row.
     */
    private boolean showSidebar;

	public WatchVideosAdapter(WatchVideo watchData, boolean showSidebar) {
		this.watchData = watchData;
        this.showSidebar = showSidebar;
	}

	/**
	 * Tablet portrait gives 3 columns and tablet landscape gives 1. Phones always get 2.
	 * Orientation is read from the application's resources, not the RecyclerView's.
	 */
	private int getSpanCount() {
		int spanCount;
        if (DeviceUtils.isTablet()) {
            if (BaseApplication.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				spanCount = 3;
            } else {
                spanCount = 1;
            }
        } else {
            spanCount = 2;
        }
		return spanCount;
	}

	// Related video count rounded up to fill the last grid row
	private int getPaddedVideoCount() {
		// Example: 7 videos with span 3 give 7 − 1 + 3 = 9 cells, two of them filler. An empty or
		// null list gives 0, because 0 % span is 0.
		int spanCount = getSpanCount();
        int relatedCount = watchData.relatedList != null ? watchData.relatedList.size() : 0;
		if (relatedCount % spanCount != 0) {
			return relatedCount - (relatedCount % spanCount) + spanCount;
		} else {
            return relatedCount;
        }
	}

	/**
	 * Info row and channel row sit above the grid, so related index 0 is at position 2.
	 */
	private int getHeaderCount() {
		return 2;
	}

	/**
	 * Grid position to index into relatedList. Filler cells give indices at or past
	 * relatedList.size().
	 */
	private int toRelatedIndex(int position) {
        return position - getHeaderCount();
	}

	/**
	 * First position after the last real video, ignoring padding. When the list doesn't fill whole
	 * rows this is the first filler cell, which carries the in-grid "more" footer; otherwise it is
	 * the related load-more row.
	 */
	private int getVideosEndPosition() {
		return getHeaderCount() + watchData.relatedList.size();
	}

	/**
	 * Negative for any position above the first comment row. onItemClick relies on that to ignore
	 * such positions.
	 */
	private int toCommentIndex(int position) {
		return position - getCommentsStartPosition();
	}

	/**
	 * Falls back to portrait while detached, so a tablet without a RecyclerView is treated as
	 * portrait.
	 */
	private int getOrientation() {
		return recyclerView != null ? recyclerView.getContext().getResources().getConfiguration().orientation : Configuration.ORIENTATION_PORTRAIT;
	}

    // Positions

	private int getRelatedLoadMorePosition() {
		// Comes straight after the padded grid, so it moves each time the padded count changes.
		return getHeaderCount() + getPaddedVideoCount();
	}

	private int getCommentsHeaderPosition() {
		return getRelatedLoadMorePosition() + 1;
	}

	private int getCommentsStartPosition() {
		return getCommentsHeaderPosition() + 1;
	}

	/**
	 * While comments are expanded, this is the position of the comments load-more row.
	 */
	private int getCommentsEndPosition() {
		return getCommentsStartPosition() + getCommentCount();
	}

	/**
	 * The number of comment rows is whatever watchData.getItemCount reports, including any replies
	 * already placed in its list.
	 */
	private int getCommentCount() {
		return watchData.getItemCount();
	}

	private boolean isLoadingRelated() {
		return relatedVideosClient != null;
	}

    // Related videos

	private void loadMoreRelated() {
        // Related videos already held on watchData are appended without a network call. Otherwise
        // the next page is fetched from nextUrl.
        if (watchData.relatedVideos != null){
            appendRelatedVideos(watchData.takeRelatedVideos());
        } else {
            // Keeping the client in the field until the callback runs makes hasMoreRelated return
            // false meanwhile, so repeated taps start no second request.
            relatedVideosClient = new WatchRelatedVideosWebClient(watchData.nextUrl);
            relatedVideosClient.setListener(new NetworkClientListener<List<WebWatchRelatedVideo>>() {

                @Override public void onSuccess(NetworkResponse<List<WebWatchRelatedVideo>> response) {
                    // On an empty or non-list response the loading state is cleared and the
                    // load-more row is rebound so its spinner stops. nextUrl is left as it was, so
                    // the user can try again.
                    if (response.getData() == null || !(response.getData() instanceof List)) {
                        relatedVideosClient = null;
                        notifyItemChanged(getRelatedLoadMorePosition());
                        return;
                    }
                    // The next page URL comes from the client, so it is read before the field is
                    // cleared.
                    watchData.nextUrl = relatedVideosClient.getNextUrl();
                    relatedVideosClient = null;
                    appendRelatedVideos(response.getData());
                }

                @Override public void onError(Error error) {
                    Log.e(this.getClass().toString(), "Failed to load more related videos.\n" + error.getLocalizedMessage());
                    relatedVideosClient = null;
                    // Rebinds the cell right after the last real video, so the in-grid footer
                    // swaps its spinner back to the "more" text.
                    notifyItemChanged(getVideosEndPosition());
                }
            });
            relatedVideosClient.reload();
        }
	}

    /**
     * True only when a next page URL exists and no related request is in flight. Both load-more
     * paths check it before loading.
     */
    private boolean hasMoreRelated() {
        return watchData.nextUrl != null && !isLoadingRelated();
    }

    private void appendRelatedVideos(List<WebWatchRelatedVideo> videos) {
        // Worked example, span 2, old size 5: start = 2 + 6 = 8 and updatePosition = 2 + 5 = 7.
        // Adding 4 gives size 9, padded 10, so end = 12. Positions 8–11 are inserted, position 7
        // is rebound, and the load-more row at 12 is rebound. start and updatePosition must be
        // taken before addAll changes the size.
        int start = getHeaderCount() + getPaddedVideoCount(); // prev end index
        // Position of the first filler cell; the filler cells from here to start now hold real
        // videos and must rebind. -1 when the old list filled whole rows.
        int updatePosition = getPaddedVideoCount() > watchData.relatedList.size() ? getHeaderCount() + watchData.relatedList.size() : -1;

        watchData.relatedList.addAll(videos);
        int end = getHeaderCount() + getPaddedVideoCount(); // next end index

        // When the new videos only fill existing filler cells, the padded count doesn't grow and
        // nothing is inserted.
        if (start < end) {
            notifyItemRangeInserted(start, end - start);
        }
        if (updatePosition >= 0) {
            notifyItemRangeChanged(updatePosition, start - updatePosition);
        }
        // The load-more position is recomputed after the append. Rebinding it lets updateState
        // show or hide it for the new size.
        notifyItemChanged(getRelatedLoadMorePosition());
    }

    // Comments

	private void setCommentsExpanded(boolean expanded) {
		// Does nothing when the state doesn't change, so the same rows are never inserted or
		// removed twice.
		if (commentsExpanded != expanded) {
			// The flag is set before the notify calls, so getItemCount already includes or
			// excludes the rows they describe.
			commentsExpanded = expanded;
			// The header is rebound so its expand icon turns to match the new state.
			notifyItemChanged(getCommentsHeaderPosition());
			if (commentsExpanded) {
				// The count covers every comment row plus the trailing comments load-more row,
				// matching the "+ 1" in getItemCount.
				notifyItemRangeInserted(getCommentsStartPosition(), watchData.getItemCount() + 1);
                // Scrolls so that the start of the comment rows comes into view.
                recyclerView.smoothScrollToPosition(getCommentsStartPosition() + 1);
			} else {
				notifyItemRangeRemoved(getCommentsStartPosition(), watchData.getItemCount() + 1);
			}
		}
	}

	/**
	 * Starts a fresh comment load in the given order and replaces the existing comment items when
	 * the result arrives. The header shows its spinner right away if it is on screen. The old
	 * loader's listener is detached first, so a late result for the previous order is dropped.
	 */
	public void setCommentOrder(final CommentThreadLoader.CommentOrder order) {
		// findViewHolderForAdapterPosition returns null when the header is off screen, so the
		// spinner is then shown only at the next bind. The cast assumes the holder at that
		// position is the header.
		CommentsHeaderHolder holder = ((CommentsHeaderHolder) recyclerView.findViewHolderForAdapterPosition(getCommentsHeaderPosition()));
		if (holder != null) {
			holder.expandIcon.setVisibility(View.GONE);
			holder.progressBar.setVisibility(View.VISIBLE);
		}

		watchData.setSortOrder(order);

		if (commentsClient != null) {
			commentsClient.setListener(null);
		}
		commentsClient = new CommentThreadLoader(watchData.getVideoId(), order);
		commentsClient.setListener(new NetworkClientListener<List<CommentNode>>() {

			@Override
			public void onSuccess(NetworkResponse<List<CommentNode>> response) {
				watchData.setCommentItems(response.getData());
                notifyItemChanged(getCommentsHeaderPosition());
				// An empty result leaves comments collapsed; only the header is rebound. If
				// comments are already expanded, setCommentsExpanded(true) makes no change.
				if (watchData.getItemCount() > 0) {
					setCommentsExpanded(true);
				}
			}

			@Override
			public void onError(Error error) {
                // The header is rebound so that it reflects the loader's state after the failure.
                notifyItemChanged(getCommentsHeaderPosition());
			}
		});
		commentsClient.reload();
	}

    private boolean isLoadingComments() {
        // Used by the header and the comments load-more row to choose between spinner and icon or
        // button.
        return commentsClient != null && commentsClient.isLoading();
    }

	/**
	 * Example: comments start at 10 with 3 rows, so new rows go in at 13. A page of 2 fills
	 * positions 13–14, and getCommentsEndPosition then gives 15, the load-more row that is
	 * rebound. Both positions are taken before the items are appended.
	 */
	private void loadMoreComments() {
		// Reuses the current loader and only swaps its listener. Callers must make sure
		// commentsClient is non-null (see CommentsLoadMoreHolder).
		commentsClient.setListener(new NetworkClientListener<List<CommentNode>>() {

			@Override
			public void onSuccess(NetworkResponse<List<CommentNode>> response) {
                // Only a non-empty page inserts rows. Whatever the page size, the load-more row is
                // rebound afterwards.
                if (response.getData().size() > 0) {
                    int start = getCommentsStartPosition();
                    int updatePosition = start + getCommentCount();

                    watchData.getCommentItems().addAll(response.getData());

                    notifyItemRangeInserted(updatePosition, response.getData().size());
                    recyclerView.smoothScrollToPosition(updatePosition + 1);
                }
                notifyItemChanged(getCommentsEndPosition());
			}

			@Override
			public void onError(Error error) {
                notifyItemChanged(getCommentsHeaderPosition());
			}
		});
		commentsClient.loadMore();
	}

    /**
     * Places a new top-level thread at index 0. If comments are loaded, the row is inserted at the
     * first comment position, or the whole list is expanded when collapsed. If nothing is loaded
     * yet, the thread is kept as the pinned item and a full load in the current order is started.
     */
    public void addCommentThread(CommentThread comment) {
        CommentNode newItem = new CommentNode(comment);
        if (watchData.getCommentItems() != null) {
            watchData.getCommentItems().add(0, newItem);
            if (commentsExpanded) {
                notifyItemInserted(getCommentsStartPosition());
            } else {
                setCommentsExpanded(true);
            }
        } else {
            watchData.setPinnedItem(newItem);
            setCommentOrder(watchData.getSortOrder());
        }
    }

    /**
     * Places a reply under its parent, found by a linear scan that matches the reply's parent id
     * against loaded nodes and stops at the first hit. The reply is dropped when no comments are
     * loaded or the parent isn't among them.
     */
    public void addReply(Comment reply) {
        if (watchData.getCommentItems() == null) {
            return;
        }
        CommentNode parent = null;
        for (CommentNode c : watchData.getCommentItems()) {
            if (c.getId().equals(reply.getSnippet().getParentId())) {
                parent = c;
                break;
            }
        }
        if (parent == null) {
            return;
        }
        CommentNode newItem = new CommentNode(reply);
        // Returns the reply's index in the comment list. A negative value means it wasn't placed,
        // so no row is inserted.
        int insertPosition = watchData.insertAfterItem(newItem, parent);
        // Collapsed comments have no rows to insert into.
        if (insertPosition >= 0 && commentsExpanded) {
            notifyItemInserted(insertPosition + getCommentsStartPosition());
        }
    }

    /**
     * Fetches the replies of one thread and inserts them directly under the parent row. The
     * parent's list index is read before insertItems changes the list, so parentPosition still
     * points at the parent. The request's page token is passed along with the replies.
     */
    private void loadReplies(final CommentNode parentComment) {
        if (repliesClient != null) {
            repliesClient.setListener(null);
        }
        repliesClient = new CommentReplyLoader(parentComment);
        repliesClient.setListener(new NetworkClientListener<List<CommentNode>>() {

            @Override
            public void onSuccess(NetworkResponse<List<CommentNode>> response) {

                int parentIndex = watchData.getCommentItems().indexOf(parentComment);
                int parentPosition = getCommentsStartPosition() + parentIndex;
                // The cast assumes the reply loader's request is a YouTube Comments.List call.
                watchData.insertItems(parentComment, response.getData(), ((YouTube.Comments.List) repliesClient.getRequest()).getPageToken());

                // The parent is rebound so that its reply button matches the new reply count.
                notifyItemChanged(parentPosition); // update parent holder
                notifyItemRangeInserted(parentPosition + 1, response.getData().size());
            }

            @Override
            public void onError(Error error) {
            }
        });
        repliesClient.reload();
    }

	/**
	 * When holder is null, the video info row at position 0 is looked up instead. Nothing happens
	 * if that row is off screen. A null rating is treated as None, which falls into the default
	 * branch.
	 */
	public void updateRatingButtons(VideoInfoHolder holder) {
        if (holder == null) {
            holder = (VideoInfoHolder) recyclerView.findViewHolderForAdapterPosition(0);
        }
        if (holder == null) {
            return;
        }

		RateVideoClient.RatingType currentRating = watchData.getRating() != null ? watchData.getRating() : RateVideoClient.RatingType.None;
		// Like tints the like button and count blue, and Dislike tints the dislike side with the
		// theme color. The other side is reset to the neutral tint, so leftover colors are cleared
		// on every call.
		switch (currentRating) {
			default:
				holder.likeButton.setColorFilter(ResourceUtils.getColor(R.color.watchVideoInfoTint));
				holder.dislikeButton.setColorFilter(ResourceUtils.getColor(R.color.watchVideoInfoTint));
                holder.likeCountView.setTextColor(ResourceUtils.getColor(R.color.textLightGray));
                holder.dislikeCountView.setTextColor(ResourceUtils.getColor(R.color.textLightGray));
				break;
			case Like:
				holder.likeButton.setColorFilter(ResourceUtils.getColor(R.color.blue));
				holder.dislikeButton.setColorFilter(ResourceUtils.getColor(R.color.watchVideoInfoTint));
                holder.likeCountView.setTextColor(ResourceUtils.getColor(R.color.blue));
                holder.dislikeCountView.setTextColor(ResourceUtils.getColor(R.color.textLightGray));
				break;
			case Dislike:
				holder.likeButton.setColorFilter(ResourceUtils.getColor(R.color.watchVideoInfoTint));
				holder.dislikeButton.setColorFilter(ResourceUtils.getColor(R.color.theme));
                holder.likeCountView.setTextColor(ResourceUtils.getColor(R.color.textLightGray));
                holder.dislikeCountView.setTextColor(ResourceUtils.getColor(R.color.theme));
				break;
		}
	}

	/**
	 * Returns 1 when a row should have a divider. The channel row gets none on a tablet in
	 * landscape with the sidebar, the same case in which bindVideo hides the info layout. Related
	 * cells get one only in the first grid row, e.g. with span 2 indices 0 and 1 return 1 and
	 * index 2 returns 0.
	 */
	public int getItemDividerFlag(int position) {
		switch (getItemViewType(position)) {
			case ITEM_VIEW_CHANNEL:
                return (showSidebar && DeviceUtils.isTablet() && getOrientation() != Configuration.ORIENTATION_PORTRAIT) ? 0 : 1;
			case ITEM_VIEW_RELATED_VIDEO:
                return toRelatedIndex(position) >= getSpanCount() ? 0 : 1;
            case ITEM_VIEW_COMMENT_HEADER:
                return 1;
		}
		return 0;
	}

    /**
     * Related cells take one column; every other row spans the full width, so each load-more row
     * and comment row sits on its own line.
     */
    public int getSpanSizeAt(int position) {
        switch (getItemViewType(position)) {
            case ITEM_VIEW_RELATED_VIDEO:
                return 1;
            default:
                return getSpanCount();
        }
    }

    /**
     * Builds a new grid with the current span count and a span lookup that calls back into
     * getSpanSizeAt. It runs on attach and again on each orientation broadcast, so a tablet moves
     * between 3 and 1 columns.
     */
    public void updateLayoutManager() {
        GridLayoutManager layoutManager = new GridLayoutManager(recyclerView.getContext(), getSpanCount());
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return WatchVideosAdapter.this.getSpanSizeAt(position);
            }
        });
        recyclerView.setLayoutManager(layoutManager);
    }

	public int getItemOffset(int position) {
		getItemViewType(position);
		return 0;
	}

    // Recycler view lifecycle

	private final static int ITEM_VIEW_VIDEO_INFO = 1001;
	private final static int ITEM_VIEW_CHANNEL = 1002;
    private final static int ITEM_VIEW_RELATED_VIDEO = 1003;
    private final static int ITEM_VIEW_RELATED_LOAD_MORE = 1004;
	private final static int ITEM_VIEW_COMMENT_HEADER = 1005;
    private final static int ITEM_VIEW_COMMENT = 1006;
    private final static int ITEM_VIEW_COMMENT_LOAD_MORE = 1007;

	@Override
	public int getItemCount() {
        if (!showSidebar) {
            return 1;
        }
        int count = 1 + 1 + getPaddedVideoCount() + 1 + 1;
        if (commentsExpanded) {
            count += watchData.getItemCount() + 1;
        }
        return count;
	}

	@Override
	public int getItemViewType(int position) {
        // The order of checks matters because each boundary is computed from the previous one.
        // With no related videos the padded count is 0, so position 2 is the related load-more
        // row. Any position past the comment rows is the comments load-more row.
        switch (position) {
            case 0:
                return ITEM_VIEW_VIDEO_INFO;
            case 1:
                return ITEM_VIEW_CHANNEL;
            default:
                if (position < getHeaderCount() + getPaddedVideoCount()) {
                    return ITEM_VIEW_RELATED_VIDEO;
                } else if (position == getRelatedLoadMorePosition()) {
                    return ITEM_VIEW_RELATED_LOAD_MORE;
                } else if (position == getCommentsHeaderPosition()) {
                    return ITEM_VIEW_COMMENT_HEADER;
                } else if (position < getCommentsStartPosition() + getCommentCount()) {
                    return ITEM_VIEW_COMMENT;
                } else {
                    return ITEM_VIEW_COMMENT_LOAD_MORE;
                }
        }
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		this.recyclerView = recyclerView;
        updateLayoutManager();
        recyclerView.getContext().registerReceiver(refreshReceiver, new IntentFilter("BaseActivityOrientationChangedEvent"));
	}

	/**
	 * Related cells wrap a MoreFooterView, whose more text and progress bar let a filler cell act
	 * as the in-grid load trigger. Comment rows are built with the RecyclerView's own context.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;

		switch (viewType) {

			case ITEM_VIEW_VIDEO_INFO:
				holder = new VideoInfoHolder(parent.getContext(), R.layout.watch_video_info_item);
				break;
			case ITEM_VIEW_CHANNEL:
				holder = new ChannelHolder(parent.getContext(), R.layout.watch_channel_item);
				break;
            case ITEM_VIEW_RELATED_VIDEO:
                holder = new VideoHolder(new MoreFooterView(parent.getContext(), R.layout.video_list_item));
                break;
            case ITEM_VIEW_RELATED_LOAD_MORE:
                holder = new RelatedLoadMoreHolder(parent.getContext(), R.layout.watch_load_more);
                break;
			case ITEM_VIEW_COMMENT_HEADER:
				holder = new CommentsHeaderHolder(parent.getContext(), R.layout.watch_comments_header);
				break;
            case ITEM_VIEW_COMMENT:
                holder = new CommentHolder(recyclerView.getContext(), R.layout.watch_comment_item);
                break;
            case ITEM_VIEW_COMMENT_LOAD_MORE:
                holder = new CommentsLoadMoreHolder(parent.getContext(), R.layout.watch_load_more);
                break;
		}

		return holder;
	}

	/**
	 * Each holder reads watchData when it is bound, so the notify calls elsewhere are what bring
	 * rows up to date.
	 */
	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

		switch (getItemViewType(position)) {

			case ITEM_VIEW_VIDEO_INFO:
				((VideoInfoHolder) holder).bindVideo();
				break;
			case ITEM_VIEW_CHANNEL:
                ((ChannelHolder)holder).bindChannel();
				break;
            case ITEM_VIEW_RELATED_VIDEO:
                ((VideoHolder) holder).bindVideo(position);
				break;
            case ITEM_VIEW_RELATED_LOAD_MORE:
                ((RelatedLoadMoreHolder) holder).updateState();
                break;
			case ITEM_VIEW_COMMENT_HEADER:
				((CommentsHeaderHolder) holder).bindHeader();
				break;
            case ITEM_VIEW_COMMENT:
                ((CommentHolder) holder).bindComment(position);
				break;
            case ITEM_VIEW_COMMENT_LOAD_MORE:
                ((CommentsLoadMoreHolder) holder).updateState();
                break;
		}
	}

	@Override
	public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
		super.onDetachedFromRecyclerView(recyclerView);
		recyclerView.getContext().unregisterReceiver(refreshReceiver);
		this.recyclerView = null;
		if (relatedVideosClient != null) {
			relatedVideosClient.setListener(null);
		}
		if (commentsClient != null) {
			commentsClient.setListener(null);
		}
        if (repliesClient != null) {
            repliesClient.setListener(null);
        }
	}

    /**
     * Fired by the orientation broadcast registered on attach, so the grid's column count follows
     * rotation.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateLayoutManager();
        }
    };

    // View holders

	class VideoInfoHolder extends DividerViewHolder {

		/**
		 * The info row holds the title, view count, a description that can be expanded, rating
		 * buttons, download and add-to-playlist.
		 */
		private RelativeLayout infoLayout;
		private LinearLayout headerLayout;
		private TextView titleView;
		private TextView viewCountView;
        private TextView descriptionView;
		private ImageView expandIcon;
		private ImageButton likeButton;
		private ImageButton dislikeButton;
		private TextView likeCountView;
		private TextView dislikeCountView;
		private ImageButton downloadButton;
        private ImageButton addButton;

        /**
         * Expansion state kept by this holder alone. It starts expanded without the sidebar and
         * can be toggled by tapping the header only when the sidebar is shown.
         */
        private boolean isExpanded;

        public VideoInfoHolder(Context context, @LayoutRes int layoutResId) {
            super(context, layoutResId);
            isExpanded = !showSidebar;

            infoLayout = itemView.findViewById(R.id.relative_layout);
            headerLayout = itemView.findViewById(R.id.upper_linear_layout);
			titleView = itemView.findViewById(R.id.title_textview);
			viewCountView = itemView.findViewById(R.id.view_count_textview);
            descriptionView = itemView.findViewById(R.id.description_textview);
			expandIcon = itemView.findViewById(R.id.expand_icon);
			likeButton = itemView.findViewById(R.id.like_button);
			dislikeButton = itemView.findViewById(R.id.dislike_button);
			likeCountView = itemView.findViewById(R.id.like_textview);
			dislikeCountView = itemView.findViewById(R.id.dislike_textview);
			downloadButton = itemView.findViewById(showSidebar ? R.id.download_button : R.id.rating_row_download_button);
            addButton = itemView.findViewById(showSidebar ? R.id.add_button : R.id.rating_row_add_button);

			Typeface font = Typeface.create("sans-serif-light", Typeface.NORMAL);
			titleView.setTypeface(font);
			viewCountView.setTypeface(font);
            descriptionView.setTypeface(font);
            likeCountView.setTypeface(font);
            dislikeCountView.setTypeface(font);

            // Tablets get larger icons. Only the download icon is tinted here; the like and
            // dislike tints are applied by updateRatingButtons.
            if (DeviceUtils.isTablet()) {
                likeButton.setImageDrawable(ImageBuilder.fromContextResource(itemView.getContext(), R.drawable.watch_like).scale(24, 28).toDrawable());
                dislikeButton.setImageDrawable(ImageBuilder.fromContextResource(itemView.getContext(), R.drawable.watch_dislike).scale(24, 28).toDrawable());
                downloadButton.setImageDrawable(ImageBuilder.fromContextResource(itemView.getContext(), R.drawable.watch_download).scale(24, 24).tint(R.color.watchVideoInfoTint).toDrawable());
                addButton.setImageDrawable(ImageBuilder.fromContextResource(itemView.getContext(), R.drawable.watch_add).scale(20, 24).toDrawable());
            } else {
                likeButton.setImageDrawable(ImageBuilder.fromContextResource(itemView.getContext(), R.drawable.watch_like).scale(18, 21).toDrawable());
                dislikeButton.setImageDrawable(ImageBuilder.fromContextResource(itemView.getContext(), R.drawable.watch_dislike).scale(18, 21).toDrawable());
                downloadButton.setImageDrawable(ImageBuilder.fromContextResource(itemView.getContext(), R.drawable.watch_download).scale(18, 18).tint(R.color.watchVideoInfoTint).toDrawable());
                addButton.setImageDrawable(ImageBuilder.fromContextResource(itemView.getContext(), R.drawable.watch_add).scale(15, 18).toDrawable());
            }
			// Both buttons are made visible first. Download is then hidden below unless the app is
			// at full function level.
			downloadButton.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.VISIBLE);

            if (showSidebar) {
                headerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        isExpanded = !isExpanded;
                        updateExpansion();
                    }
                });
            } else {
                expandIcon.setVisibility(View.GONE);
            }

			// Runs only after login. Tapping like when it is already set clears the rating to
			// None; otherwise the rating becomes Like, even when it was Dislike. watchData and the
			// button colors change before the request starts.
			likeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The cast assumes the RecyclerView sits inside an Activity.
					final Activity context = (Activity) recyclerView.getContext();
					UserAuthManager.getInstance().executeOnLogin(context, new Runnable() {
						@Override
						public void run() {
							RateVideoClient rateClient;
							if (watchData.getRating() == RateVideoClient.RatingType.Like) {
								rateClient = new RateVideoClient(watchData.getVideoId(), RateVideoClient.RatingType.None);
								watchData.setRating(RateVideoClient.RatingType.None);
							} else {
								rateClient = new RateVideoClient(watchData.getVideoId(), RateVideoClient.RatingType.Like);
								watchData.setRating(RateVideoClient.RatingType.Like);
							}
							updateRatingButtons(VideoInfoHolder.this);
							rateClient.reload();
						}
					});
				}
			});

			// Works like the like button: it clears an existing Dislike and otherwise sets
			// Dislike.
			dislikeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					final Activity context = (Activity) recyclerView.getContext();
					UserAuthManager.getInstance().executeOnLogin(context, new Runnable() {
						@Override
						public void run() {
							RateVideoClient rateClient;
							if (watchData.getRating() == RateVideoClient.RatingType.Dislike) {
								rateClient = new RateVideoClient(watchData.getVideoId(), RateVideoClient.RatingType.None);
								watchData.setRating(RateVideoClient.RatingType.None);
							} else {
								rateClient = new RateVideoClient(watchData.getVideoId(), RateVideoClient.RatingType.Dislike);
								watchData.setRating(RateVideoClient.RatingType.Dislike);
							}
							updateRatingButtons(VideoInfoHolder.this);
							rateClient.reload();
						}
					});
				}
			});

			downloadButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The dialog is filled from WatchManager's current video and source URL infos,
					// not from watchData.
					WatchManager watchManager = WatchManager.fromContext(recyclerView.getContext());
					VideoLoadDialog.showWithUrls(recyclerView.getContext(), watchManager.getCurrentVideo(), watchManager.getCurrentSource().getUrlInfos());
				}
			});

            if (!AppConfigManager.hasFullFunctionLevel()) {
                downloadButton.setVisibility(View.GONE);
            }

            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AddToPlaylistDialog.create(recyclerView.getContext(), watchData.getDbVideo());
                }
            });

            // Applies the rating tints once, so a new holder is colored before any tap.
            updateRatingButtons(this);
        }

        /**
         * On a tablet in landscape with the sidebar the whole info block is hidden, leaving only
         * the header row. Counts are formatted with StringUtils.format, and expansion is applied
         * again because holders are reused.
         */
        private void bindVideo() {
			DBVideo video = watchData.getDbVideo();

            if (showSidebar && DeviceUtils.isTablet() && getOrientation() != Configuration.ORIENTATION_PORTRAIT) {
                infoLayout.setVisibility(View.GONE);
            } else {
                infoLayout.setVisibility(View.VISIBLE);
            }

			titleView.setText(watchData.getTitle());
			viewCountView.setText(video.viewCountText);
            descriptionView.setText(video.timeCreatedText + " · " + video.description);
			likeCountView.setText(StringUtils.format(video.likeCount));
			dislikeCountView.setText(StringUtils.format(video.dislikeCount));

            updateExpansion();
		}

        /**
         * The 200 ms transition is installed only when expanding. Collapsing removes it before the
         * description is hidden, so the layout shrinks with no animation. The expand icon turns
         * 180° while expanded.
         */
        private void updateExpansion() {
            if (isExpanded) {
                LayoutTransition layoutTransition = new LayoutTransition();
                layoutTransition.setDuration(200);
                infoLayout.setLayoutTransition(layoutTransition);
            } else {
                infoLayout.setLayoutTransition(null);
            }
            descriptionView.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
            expandIcon.setRotation(isExpanded ? 180 : 0);
        }
	}

	/**
	 * Header above the comments. It toggles the list, shows the total count and the signed-in
	 * user's avatar, opens the compose dialog and the sort menu, and gets the chosen order back
	 * through SortMenuHost.
	 */
	private class CommentsHeaderHolder extends DividerViewHolder implements CommentSortMenu.SortMenuHost {

		private LinearLayout topLayout;
		private TextView titleView;
		private TextView commentCountView;
		private ImageView expandIcon;
		private ProgressBar progressBar;
        private ImageView thumbnailView;
		private ImageButton sortButton;
		private TextView searchInput;

		public CommentsHeaderHolder(Context context, @LayoutRes int layoutResId) {
			super(context, layoutResId);
			topLayout = itemView.findViewById(R.id.top_linear_layout);
			titleView = itemView.findViewById(R.id.title_textview);
            commentCountView = itemView.findViewById(R.id.comment_count_textview);
			expandIcon = itemView.findViewById(R.id.expand_icon);
			progressBar = itemView.findViewById(R.id.progress_bar);
            thumbnailView = itemView.findViewById(R.id.thumbnail_view);
			sortButton = itemView.findViewById(R.id.sort_button);
			searchInput = itemView.findViewById(R.id.textinput);

			// The title from the layout is shown in upper case.
			titleView.setText(titleView.getText().toString().toUpperCase());

			topLayout.setOnClickListener(new View.OnClickListener() {
				// Taps are ignored while related videos load. When collapsed with nothing loaded,
				// the first load starts and expands on success. Loaded comments are expanded, and
				// an expanded list is collapsed.
				@Override
				public void onClick(View view) {
					if (isLoadingRelated()) return;
					if (!commentsExpanded) {
						if (watchData.getCommentItems() == null) {
                            expandIcon.setVisibility(View.GONE);
                            progressBar.setVisibility(View.VISIBLE);
                            setCommentOrder(watchData.getSortOrder());
                        } else {
							setCommentsExpanded(true);
						}
					} else {
						setCommentsExpanded(false);
					}
				}
			});

			searchInput.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Passes null in place of a comment, whereas onItemClick passes the comment
					// that was tapped.
					CommentEditDialog.show(recyclerView.getContext(), watchData.getVideoId(), null);
                }
			});

			sortButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					CommentSortMenu.newInstance(recyclerView.getContext(), watchData.getSortOrder(), CommentsHeaderHolder.this);
				}
			});
		}

		/**
		 * The sort icon is 24 on tablets and 20 on phones. The count uses US grouping, e.g. 12345
		 * becomes "12,345". Spinner and expand icon are shown in turn according to
		 * isLoadingComments. The avatar is the signed-in channel's thumbnail, cached on disk only
		 * when this video is in the download manager, otherwise the default image.
		 */
		private void bindHeader() 
		{
            int iconSize;
            if (DeviceUtils.isTablet()) {
                iconSize = 24;
            } else {
                iconSize = 20;
            }
            sortButton.setImageDrawable(ImageBuilder.fromContextResource(itemView.getContext(), R.drawable.filters).scale(iconSize, iconSize).toDrawable());
            commentCountView.setText(NumberFormat.getNumberInstance(Locale.US).format(watchData.getDbVideo().commentCount));
			expandIcon.setRotation(commentsExpanded ? 180 : 0);
            expandIcon.setVisibility(isLoadingComments() ? View.GONE : View.VISIBLE);
            progressBar.setVisibility(isLoadingComments() ? View.VISIBLE : View.GONE);
            if (UserAuthManager.getInstance().getChannel() != null) {
                DiskCacheStrategy cacheStrategy = DownloadManager.getInstance().findByVideoId(watchData.getVideoId()) != null ? DiskCacheStrategy.SOURCE : DiskCacheStrategy.NONE;
				ImageLoader.load(thumbnailView, ThumbnailUtils.getBestUrl(UserAuthManager.getInstance().getChannel().getSnippet().getThumbnails())).shape(ImageLoader.ImageShape.Cirlcle).diskCacheStrategy(cacheStrategy).start();
            } else {
                ImageLoader.load(thumbnailView, R.drawable.default_user_thumbnail).shape(ImageLoader.ImageShape.Cirlcle).start();
            }
		}

		@Override
		public void onOrderSelected(CommentThreadLoader.CommentOrder order) {
			if (watchData != null) {
				// The list is collapsed before the items are cleared. notifyItemRangeRemoved
				// counts the comment rows from watchData, so clearing first would remove the wrong
				// number of rows.
				setCommentsExpanded(false);
                expandIcon.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                watchData.clearCommentItems();
				WatchVideosAdapter.this.setCommentOrder(order);
			}
		}
	}

	/**
	 * One row per comment node, whether top-level or reply, with avatar, author, text, likes, time
	 * and a more-replies button. Tapping the row opens the edit dialog.
	 */
	private class CommentHolder extends SwipeViewHolder implements SwipeViewHolder.ItemClickListener {

		private BaseImageButton thumbnailButton;
		private TextView channelTitleView;
		private TextView commentView;
		private TextView ratingView;
		private TextView timeView;
        private Button moreRepliesButton;

		public CommentHolder(Context context, @LayoutRes int layoutResId) {
			super(context, layoutResId);

            // Side divider lines are shown only on tablets.
            if (DeviceUtils.isTablet()) {
                getSwipeLayout().getLeftDividerLine().setVisibility(View.VISIBLE);
                getSwipeLayout().getRightDividerLine().setVisibility(View.VISIBLE);
            }

            thumbnailButton = itemView.findViewById(R.id.thumbnail_view);
			channelTitleView = itemView.findViewById(R.id.channel_title_textview);
			commentView = itemView.findViewById(R.id.comment_textview);
			ratingView = itemView.findViewById(R.id.rating_textview);
			timeView = itemView.findViewById(R.id.time_textview);
            moreRepliesButton = itemView.findViewById(R.id.more_button);

            thumbnailButton.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {
                     // Minimizes the player before opening the author's channel. The author
                     // channel id is read as an ArrayMap from its "value" key, and the cast to
                     // MainActivity assumes that activity hosts the list.
                     WatchManager.fromContext(recyclerView.getContext()).animateToMode(WatchManager.WatchMode.Minimized);
                     int position = toCommentIndex(getAdapterPosition());
                     ArrayMap channelId = (ArrayMap) watchData.getCommentItems().get(position).getComment().getSnippet().getAuthorChannelId();
                     ChannelFragment fragment = new ChannelFragment();
                     fragment.setChannelId(channelId.get("value").toString());
                     ((MainActivity)recyclerView.getContext()).push(fragment);
                 }
             }
            );
            // If the parent already holds hidden replies, they are expanded locally and inserted
            // right after it. Otherwise a fetch starts and "..." is added to the label as a
            // loading cue; the label is set again at the next bind.
            moreRepliesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    CommentNode parent = watchData.getCommentItems().get(toCommentIndex(position));
                    if (parent.getHiddenReplies().size() > 0) {
                        List<CommentNode> replies = watchData.expandItem(parent);
                        notifyItemChanged(position);
                        notifyItemRangeInserted(position + 1, replies.size());
                    } else {
                        loadReplies(parent);
                        moreRepliesButton.setText(moreRepliesButton.getText() + "...");
                    }
                }
            }
            );

            setItemClickListener(this);
        }

		/**
		 * The rating reads likeCount followed by "↑", e.g. "3↑", in blue when above zero. The
		 * reply button label uses the US-grouped missing count. Nodes with a thread get the
		 * top-level indent.
		 */
		private void bindComment(int position)
		{
            int commentIndex = toCommentIndex(position);
            int commentCount = getCommentCount();
			CommentNode item = watchData.getCommentItems().get(commentIndex);

			channelTitleView.setText(item.getAuthorName());

			commentView.setText(item.getText());
			
			ratingView.setText(item.getLikeCount() + "↑");
			ratingView.setTextColor(ResourceUtils.getColor(item.getLikeCount() > 0 ? R.color.blue : R.color.textLightGray));

			timeView.setText(item.getPublishedDate());

            if (item.hasThread() && item.getMissingReplyCount() > 0) {
                moreRepliesButton.setVisibility(View.VISIBLE);
                moreRepliesButton.setText(moreRepliesButton.getContext().getString(R.string.number_more_replies, NumberFormat.getNumberInstance(Locale.US).format(item.getMissingReplyCount())));
            } else {
                moreRepliesButton.setVisibility(View.GONE);
            }
            moreRepliesButton.setVisibility(item.getMissingReplyCount() > 0 ? View.VISIBLE : View.GONE);

            setAvatarIndent(item.hasThread());

            ImageLoader.load(thumbnailButton, item.getAuthorAvatarUrl(), R.drawable.default_user_thumbnail).shape(ImageLoader.ImageShape.Cirlcle).start();

            // A bottom divider is drawn only before the next thread or after the last row, so a
            // thread and its replies read as one block. Example [A thread, r1, B thread]: A
            // hidden, r1 shown, B shown.
            if (commentIndex < commentCount - 1) {
                getSwipeLayout().getBottomDividerLine().setVisibility(watchData.getCommentItems().get(commentIndex + 1).hasThread() ? View.VISIBLE : View.GONE);
            } else {
                getSwipeLayout().getBottomDividerLine().setVisibility(View.VISIBLE);
            }
		}

        /**
         * Top-level avatars are indented by the info padding. Replies are indented by twice that
         * plus one avatar width, e.g. padding 16 and avatar 40 give 72.
         */
        public void setAvatarIndent(boolean topLevel) {
            int opIndent = (int) recyclerView.getContext().getResources().getDimension(R.dimen.watch_info_padding);
            int avatarSize = (int) recyclerView.getContext().getResources().getDimension(R.dimen.watch_comment_channle_thumbnail_size);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) thumbnailButton.getLayoutParams();
            if (topLevel) {
                params.leftMargin = opIndent;
            } else {
                params.leftMargin = opIndent * 2 + avatarSize;
            }
        }

		@Override
		public void bind(@Nullable Object item) {

		}

		/**
		 * Uses the layout position. A negative index (above the comments) is ignored.
		 */
		@Override
		public void onItemClick(SwipeViewHolder holder) {
			int position = toCommentIndex(holder.getLayoutPosition());
			if (position >= 0) {
				CommentNode comment = watchData.getCommentItems().get(position);
                CommentEditDialog.show(recyclerView.getContext(), watchData.getVideoId(), comment);
			}
		}
	}

	/**
	 * Channel row with avatar, name and subscriber text. Tapping it opens the video's channel in a
	 * ChannelFragment pushed onto MainActivity.
	 */
	private class ChannelHolder extends DividerViewHolder {

        private ImageView avatarView;
		private TextView channelNameView;
		private TextView subscriberCountView;

		public ChannelHolder(Context context, @LayoutRes int layoutResId) {
			super(context, layoutResId);
            avatarView = itemView.findViewById(R.id.thumbnail_view);
			channelNameView = itemView.findViewById(R.id.title_textview);
			subscriberCountView = itemView.findViewById(R.id.subscriber_count_textview);

			Typeface font = Typeface.create("sans-serif-light", Typeface.NORMAL);
			channelNameView.setTypeface(font);
			subscriberCountView.setTypeface(font);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChannelFragment fragment = new ChannelFragment();
                    fragment.setChannelId(watchData.getDbVideo().channelId);
                    ((MainActivity)recyclerView.getContext()).push(fragment);
                }
            });
		}

		private void bindChannel()
		{
            DBVideo video = watchData.getDbVideo();
			channelNameView.setText(video.channelTitle);
			subscriberCountView.setText(video.subscriberCountText);
            ImageLoader.load(avatarView, video.channelThumbnailUrl).shape(ImageLoader.ImageShape.Cirlcle).start();
		}
	}

    /**
     * Grid cell used both for real videos and for filler cells. The first filler cell after the
     * last video doubles as an in-grid "more" trigger through its MoreFooterView.
     */
    private class VideoHolder extends VideoViewHolder {

        /**
         * Returns the same layout as a MoreFooterView so the footer views can be reached.
         */
        @Override
        public SwipeItemLayout getSwipeLayout() {
			return getFooterView();
		}

        public MoreFooterView getFooterView() {
            return (MoreFooterView) super.getSwipeLayout();
        }

        public VideoHolder(final SwipeItemLayout swipeLayout) {
			super(swipeLayout);
			// A real video is pushed to WatchManager. The first filler cell, when a next page
			// exists, switches to its spinner and loads more. Other filler cells ignore taps.
			setItemClickListener(new SwipeViewHolder.ItemClickListener() {
				@Override
				public void onItemClick(SwipeViewHolder holder) {
                    int relatedIndex = toRelatedIndex(getAdapterPosition());
                    int relatedSize = watchData.relatedList.size();
                    if (relatedIndex < relatedSize) {
                        WatchManager.fromContext(swipeLayout.getContext()).pushRelatedVideo(watchData.relatedList.get(relatedIndex));
                    } else if (relatedIndex == relatedSize && hasMoreRelated()) {
                        getFooterView().getMoreTextView().setVisibility(View.GONE);
                        getFooterView().getProgressBar().setVisibility(View.VISIBLE);
                        loadMoreRelated();
                    }
				}
			});
			// Real videos open the load dialog at full function level, or else add-to-playlist
			// with a DBVideo built from the related item. It returns true every time, so the press
			// is consumed even on filler cells.
			setLongPressFilter(new SwipeViewHolder.LongPressFilter() {
				@Override
				public boolean onLongPress(SwipeViewHolder holder) {
                    int relatedIndex = toRelatedIndex(getAdapterPosition());
                    if (relatedIndex < watchData.relatedList.size()) {
                        if (AppConfigManager.hasFullFunctionLevel()) {
                            VideoLoadDialog.showFromVideo(recyclerView.getContext(), watchData.relatedList.get(relatedIndex));
                        } else {
                            AddToPlaylistDialog.create(recyclerView.getContext(), new DBVideo(watchData.relatedList.get(relatedIndex)));
                        }
                    }
					return true;
				}
			});
        }

		/**
		 * On tablets the left divider shows only in the first column, and the top divider shows
		 * only in the first grid row. Example span 3, index 4: 4 % 3 = 1 hides the left line and 4
		 * ≥ 3 hides the top line. Filler cells bind null and show no video.
		 */
		private void bindVideo(int position) {
			int relatedIndex = toRelatedIndex(position);
            int relatedSize = watchData.relatedList.size();
            int spanCount = getSpanCount();

            if (DeviceUtils.isTablet()) {
                getFooterView().getLeftDividerLine().setVisibility(relatedIndex % spanCount == 0 ? View.VISIBLE : View.INVISIBLE);
            }
            getFooterView().getRightDividerLine().setVisibility(View.VISIBLE);
            getFooterView().getTopDividerLine().setVisibility(relatedIndex < spanCount ? View.VISIBLE : View.INVISIBLE);

            if (relatedIndex < relatedSize) {
                bind(watchData.relatedList.get(relatedIndex));

                getFooterView().getMoreTextView().setVisibility(View.GONE);
                getFooterView().getProgressBar().setVisibility(View.GONE);
            } else {
                bind(null);

                // Only the first filler cell shows the more text or spinner, and only while a next
                // page exists.
                if (relatedIndex == relatedSize && watchData.nextUrl != null) {
                    getFooterView().getMoreTextView().setVisibility(isLoadingRelated() ? View.GONE : View.VISIBLE);
                    getFooterView().getProgressBar().setVisibility(isLoadingRelated() ? View.VISIBLE : View.GONE);
                } else {
                    getFooterView().getMoreTextView().setVisibility(View.GONE);
                    getFooterView().getProgressBar().setVisibility(View.GONE);
                }
            }
        }
	}

    /**
     * Separate row under the grid, used when the videos fill whole rows, so no filler cell is left
     * to carry the "more" footer.
     */
    private class RelatedLoadMoreHolder extends LoadMoreViewHolder {

        public RelatedLoadMoreHolder(Context context, @LayoutRes int layoutResId) {
            super(context, layoutResId);

            getLoadMoreButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // hasMoreRelated keeps a tap during a load or with no next page from doing
                    // anything.
                    if (!hasMoreRelated()) return;
                    setLoading(true);
                    loadMoreRelated();
                }
            });
        }

        private void updateState() {
            int relatedSize = watchData.relatedList.size(); 

            // Example span 2: 6 videos show this row; 5 hide it because the filler at index 5
            // carries the footer instead. An empty list or a missing next page also hides it.
            if (relatedSize > 0 && relatedSize % getSpanCount() == 0 && watchData.nextUrl != null) {
                setContainerHidden(false);
                setLoading(isLoadingRelated());
            } else {
                setContainerHidden(true);
            }
        }
    }

    /**
     * Row after the comment rows that loads the next page of threads through the current loader.
     */
    private class CommentsLoadMoreHolder extends LoadMoreViewHolder {

        public CommentsLoadMoreHolder(Context context, @LayoutRes int layoutResId) {
            super(context, layoutResId);

            getLoadMoreButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // These checks meet loadMoreComments' need for a loader and keep taps from
                    // starting overlapping loads.
                    if (commentsClient == null || commentsClient.isLoading() || !commentsClient.hasNext()) return;
                    setLoading(true);
                    loadMoreComments();
                }
            });
        }

        private void updateState() {
            // Shown only while comments are expanded and the loader reports another page; the
            // loading state is taken from the loader either way.
            if (commentsExpanded && commentsClient != null && commentsClient.hasNext()) {
                setContainerHidden(false);
            } else {
                setContainerHidden(true);
            }

            setLoading(isLoadingComments());
        }
    }
}
