/*
 * Shows the watch history held by the shared history repository as a tab, with a clear button as
 * the list header. Tapping a row plays its video. Swiping a row offers add to playlist, plus a
 * download action at full function level, and a long press opens the same choices. The adapter and
 * the clear dialog both go through getRepository, so they act on the same singleton manager.
 */
package com.brasario.feed;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.brasario.R;
import com.brasario.db.access.AppConfigManager;
import com.brasario.db.access.HistoryVideoManager;
import com.brasario.db.access.VideoBasedManager;
import com.brasario.db.models.DBHistoryVideo;
import com.brasario.db.models.DBVideo;
import com.brasario.adapter.RecordListAdapter;
import com.brasario.adapter.VideoListAdapter;
import com.brasario.swipe.SwipeViewHolder;
import com.brasario.models.common.Video;
import com.brasario.dialog.MessageDialog;
import com.brasario.util.ResourceUtils;
import com.brasario.views.widgets.buttons.TextButton;
import com.brasario.watch.WatchManager;

import java.util.ArrayList;
import java.util.List;

public class HistoryList extends VideoBasedListScreen<DBHistoryVideo> {

	public HistoryList(Context context) {
		super(context);
	}

	@Override
	public String getTabTitle() {
		return getContext().getString(R.string.history);
	}

	@Override
	public RecordListAdapter buildAdapter() {
		return new HistoryAdapter(getRepository());
	}

	@Override
	public String getEmptyText() {
		return getContext().getString(R.string.no_results);
	}

	@Override
	public View getHeaderView() {
		TextButton clearButton = new TextButton(getContext());
		clearButton.setText(R.string.clear);
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The tap only opens the confirmation dialog. The repository is cleared by the
				// Runnable handed to it, not by the click itself.
				MessageDialog.createFromResources(getContext(), R.string.clear_watch_history, R.string.clear, new Runnable() {
					@Override
					public void run() {
						getRepository().clear();
					}
				});
			}
		});
		return clearButton;
	}

	public class HistoryAdapter extends VideoListAdapter<DBHistoryVideo> {

		public HistoryAdapter(VideoBasedManager<DBHistoryVideo> manager) {
			super(manager);
		}

		@Override
		protected void onItemClicked(SwipeViewHolder holder) {
			// The inherited click handling runs first. The record is then looked up by layout
			// position, and a record whose video is null is skipped without starting playback.
			super.onItemClicked(holder);
			DBHistoryVideo history = getItemAt(holder.getLayoutPosition());
			DBVideo video = history.getVideo();
			if (video != null) {
				WatchManager.fromContext(getContext()).startVideo(video);
			}
		}

		@Override
		protected List<SwipeViewHolder.SwipeAction> getSwipeActions() {
			// Each action is inserted at index 0. With full function level the order is download,
			// then add to playlist, then the inherited ones.
			List<SwipeViewHolder.SwipeAction> actions = new ArrayList<>(super.getSwipeActions());

			actions.add(0, SwipeViewHolder.SwipeAction.createAdd(new SwipeViewHolder.ActionListener() {
				@Override
				public void onAction(SwipeViewHolder holder) {
					// This row is read from getItems() by layout position. The row is closed with
					// animation before the playlist picker opens for a new DBVideo built from that
					// Video.
					Video video = getItems().get(holder.getLayoutPosition());
					holder.setOpen(false, true);
					showAddToPlaylist(new DBVideo(video));
				}
			}, Color.LTGRAY));

			if (AppConfigManager.hasFullFunctionLevel()) {
				actions.add(0, SwipeViewHolder.SwipeAction.createDownload(new SwipeViewHolder.ActionListener() {
							@Override
							public void onAction(SwipeViewHolder holder) {
								// RecyclerView reports -1 (NO_POSITION) for a holder that is no
								// longer bound, so the check drops the action in that case.
								int position = holder.getAdapterPosition();
								if (position >= 0) {
									holder.setOpen(false, true);
									showVideoActions(getItemAt(position));
								}
							}
						}, ResourceUtils.getAppColor(R.color.swipeActionOrange))
				);
			}

			return actions;
		}

		/**
		 * Besides answering, this opens the actions (full level) or add to playlist for the item. It
		 * always returns true.
		 */
		@Override
		protected boolean onItemLongPressed(SwipeViewHolder holder) {
			// When this lookup gives null, nothing opens, but the press is still reported as
			// handled.
			DBHistoryVideo item = getItemAt(holder);
			if (item != null) {
				if (AppConfigManager.hasFullFunctionLevel()) {
					showVideoActions(item);
				} else {
					showAddToPlaylist(item.getVideo());
				}
			}
			return true;
		}
	}

	/**
	 * Every call returns the same singleton, so the adapter, the header and subclasses share one
	 * data source.
	 */
	public VideoBasedManager<DBHistoryVideo> getRepository() {
		return HistoryVideoManager.getInstance();
	}

}
