/*
 * Caches the entries of one playlist, ordered by their stored position. After an insert, move or
 * delete it renumbers the entries to 0..n-1. It then writes the first entry's thumbnail and the
 * entry count back onto the playlist through PlaylistManager. With a null playlist,
 * belongsToPlaylist rejects every entry, so the list stays empty unless a subclass overrides it.
 */
package com.brasario.db.access;

import com.brasario.db.models.DBPlaylist;
import com.brasario.db.models.DBPlaylistVideo;

import java.util.Collections;
import java.util.List;

public class PlaylistVideoManager extends VideoBasedManager<DBPlaylistVideo> {
	private DBPlaylist playlist;

	public PlaylistVideoManager(DBPlaylist playlist) {
		this.playlist = playlist;
		// The superclass constructor already ran reload while playlist was still null, which
		// matched nothing; this second reload fills the list.
		reload();
	}

	@Override
	protected Class<DBPlaylistVideo> getRecordClass() {
		return DBPlaylistVideo.class;
	}

	public int compareByPosition(DBPlaylistVideo lhs, DBPlaylistVideo rhs) {
		int leftValue = lhs.getPosition();
		int rightValue = rhs.getPosition();

		// For positions 2 and 5 this gives -1, for 5 and 5 it gives 0, and for 5 and 2 it gives 1.
		return leftValue < rightValue ? -1 : (leftValue == rightValue ? 0 : 1);
	}

	@Override
	public int compareRecords(DBPlaylistVideo o1, DBPlaylistVideo o2) {
		return compareByPosition(o1, o2);
	}

	/**
	 * RecordManager sorts with the manager itself as Comparator, so this keeps the cached list in
	 * position order.
	 */
	@Override
	public int compare(Object lhs, Object rhs) {
		return compareByPosition((DBPlaylistVideo)lhs, (DBPlaylistVideo)rhs);
	}

	@Override
	public boolean isIncluded(DBPlaylistVideo record) {
		return belongsToPlaylist(record);
	}

	public void removeAllVideos() {
		// findAll returns a new list, so removing entries from the cache inside this loop does not
		// disturb it.
		List<DBPlaylistVideo> videos = findAll("playlistId", playlist.getId());
		if (videos != null && videos.size() > 0) {
			for (DBPlaylistVideo video : videos) {
				// Passing false skips renumbering and the summary update for each entry.
				removeVideo(video, false);
			}
		}
	}

	public void addVideo(DBPlaylistVideo video) {
		// Inserts at the entry's own position instead of sorting, so that position must be within
		// 0..size. PlaylistManager passes the current count, which appends.
		getRecords().add(video.getPosition(), video);
		video.save();
		refreshPositions();
		updateSummary();

		notifyListeners(ChangeType.Add, getRecords().indexOf(video));
		ObserverRegistry.getInstance().notifyObservers(this, ChangeType.Add, video);
	}

	public void moveVideo(int startPosition, int endPosition) {
		if (startPosition <= endPosition) {
			// For [A,B,C,D] with start 1 and end 3, the sublist [B,C,D] rotates to [C,D,B], giving
			// [A,C,D,B]. Going from 3 to 1, [B,C,D] rotates to [D,B,C], giving [A,D,B,C].
			List<DBPlaylistVideo> toMove = getRecords().subList(startPosition, endPosition + 1);
			Collections.rotate(toMove, -1);
		} else {
			List<DBPlaylistVideo> toMove = getRecords().subList(endPosition, startPosition + 1);
			Collections.rotate(toMove, 1);
		}
		refreshPositions();
		updateSummary();
	}

	public void removeVideo(DBPlaylistVideo video, boolean refresh) {
		// Deletes the row, drops it from the cache and notifies listeners and observers.
		super.remove(video);

		if (refresh) {
			refreshPositions();
			updateSummary();
		}
	}

	public void saveVideo(DBPlaylistVideo video) {
		video.save();
	}

	public void deleteVideo(DBPlaylistVideo video) {
		removeVideo(video, true);
	}

	public boolean belongsToPlaylist(DBPlaylistVideo video) {
		return playlist != null && video.getPlaylistId() == playlist.getId().longValue();
	}

	@Override
	public void update(DBPlaylistVideo record) {
		saveVideo(record);
	}

	@Override
	public void remove(DBPlaylistVideo record) {
		deleteVideo(record);
	}

	@Override
	public void add(DBPlaylistVideo record) {
		addVideo(record);
	}

	/**
	 * Saves only entries whose position changed; after removing index 1 of four, the entries at
	 * indexes 2 and 3 become 1 and 2 and are saved.
	 */
	private void refreshPositions() {
		for (int i = 0; i < getRecords().size(); i++) {
			DBPlaylistVideo video = getRecords().get(i);
			if (video.getPosition() != i) {
				video.setPosition(i);
				saveVideo(video);
			}
		}
	}

	private void updateSummary() {
		if (playlist != null) {
			// An empty playlist gets a null thumbnail.
			playlist.setThumbnailUrl(getCount() > 0 ? getRecords().get(0).getThumbnailUrl() : null);
			playlist.setVideoCount(getCount());
			PlaylistManager.getInstance().update(playlist);
		}
	}
}
