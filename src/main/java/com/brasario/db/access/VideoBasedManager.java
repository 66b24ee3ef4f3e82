/*
 * Adds videoId lookups for managers whose records point at a video, and keeps the shared DBVideo
 * table in step. Adding or updating a record also passes its video to VideoManager, which inserts
 * it or copies it onto the stored one.
 */
package com.brasario.db.access;

import com.brasario.db.models.DBVideo;
import com.brasario.db.models.DBVideoBasedObject;
import com.brasario.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class VideoBasedManager<T extends DBVideoBasedObject> extends RecordManager<T> {
	public void addWithVideo(T record, DBVideo video) {
		T item = findByVideoId(record.getVideoId());
		if (item != null) {
			// A duplicate videoId throws before the video or the record is saved.
			throw new IllegalStateException("Object with same videoId already exists!");
		}

		VideoManager.getInstance().add(video);
		add(record);
	}

	public T findByVideoId(String videoId) {
		for (T record : getRecords()) {
			// Records with a blank videoId are skipped.
			if (!StringUtils.isBlank(record.getVideoId()) && record.getVideoId().equals(videoId)) {
				return record;
			}
		}
		return null;
	}

	public void updateWithVideo(T record, DBVideo video) {
		List<T> records = getRecords();
		if (!records.contains(record)) {
			throw new IllegalStateException("Object doesn't exist!");
		}

		update(record);
		// The record is saved first; the video is written only if that does not throw.
		VideoManager.getInstance().add(video);
	}

	public List<DBVideo> getVideos() {
		List<DBVideo> videos = new ArrayList<>();
		for (T record : getRecords()) {
			videos.add(record.getVideo());
		}
		return videos;
	}
}
