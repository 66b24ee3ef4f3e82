/*
 * Caches DBVideo rows with at most one row per videoId. Adding a video whose id is already stored
 * copies the new data onto the stored object and updates it instead of inserting another row. New
 * videos get their thumbnail loaded into the disk cache. purgeOrphans runs on TaskRunner and
 * deletes each video that has no history entry, download or playlist entry.
 */
package com.brasario.db.access;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brasario.application.BaseApplication;
import com.brasario.db.models.DBPlaylistVideo;
import com.brasario.db.models.DBVideo;
import com.brasario.download.DownloadManager;
import com.brasario.util.ImageLoader;
import com.brasario.util.TaskRunner;

import java.util.ArrayList;
import java.util.List;

public class VideoManager extends RecordManager<DBVideo> {
	private static final VideoManager instance = new VideoManager();

	public static VideoManager getInstance() {
		return instance;
	}

	/**
	 * RecordManager's constructor still registers this instance and loads every video.
	 */
	private VideoManager() {
	}

	@Override
	protected Class<DBVideo> getRecordClass() {
		return DBVideo.class;
	}

	public DBVideo findByVideoId(String videoId) {
		// A reflective search of the cached list on the field named "videoId"; the first match in
		// id order is returned.
		return findFirst("videoId", videoId);
	}

	@Override
	public void add(DBVideo record) {
		DBVideo existingVideo = findByVideoId(record.videoId);
		if (existingVideo == null) {
			super.add(record);
			// Prefetches the thumbnail at 480x270, with Glide keeping the downloaded source data
			// on disk.
			ImageLoader.load(BaseApplication.getInstance().getBaseContext(), record.getThumbnailUrl(), 480, 270)
					.cacheStrategy(DiskCacheStrategy.SOURCE)
					.start();
		} else {
			// Updating the stored object keeps the instance other code already holds.
			existingVideo.copy(record);
			update(existingVideo);
		}
	}

	// Removes videos no longer referenced by history, downloads or any playlist
	public void purgeOrphans() {
		TaskRunner.execute(new Runnable() {
			@Override
			public void run() {
				if (getCount() > 0) {
					// With a null playlist, overriding belongsToPlaylist makes this manager load
					// every playlist entry of every playlist, so the check below covers all
					// playlists.
					PlaylistVideoManager playlistVideos = new PlaylistVideoManager(null) {
						@Override
						public boolean belongsToPlaylist(DBPlaylistVideo video) {
							return true;
						}

						@Override
						public boolean isIncluded(DBPlaylistVideo record) {
							return belongsToPlaylist(record);
						}
					};

					// Iterates over a copy because remove deletes from the cached list.
					List<DBVideo> videos = new ArrayList<>(getRecords());
					for (DBVideo video : videos) {
						if (HistoryVideoManager.getInstance().findByVideoId(video.getIdentifier()) == null &&
								DownloadManager.getInstance().getByVideoId(video.getIdentifier()) == null &&
								playlistVideos.findByVideoId(video.getIdentifier()) == null) {
							remove(video);
						}
					}
				}
			}
		}, 1000);
	}
}
