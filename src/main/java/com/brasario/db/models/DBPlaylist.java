/*
 * A stored playlist with a title, thumbnail, video count, default download quality and
 * auto-download flag. The Playlist getters for channel id, channel title and identifier return
 * null. Quality is kept as an enum name string and turned back into a VideoQuality on read.
 */
package com.brasario.db.models;

import com.orm.SugarRecord;
import com.brasario.R;
import com.brasario.application.BaseApplication;
import com.brasario.models.common.Playlist;
import com.brasario.models.url.VideoQuality;
import com.brasario.util.StringUtils;

public class DBPlaylist extends SugarRecord implements Playlist
{
	private String title;
	private String thumbnailUrl;
	/**
	 * Holds a VideoQuality name, or null before setDefaultQuality is first called.
	 */
	private String defaultQuality;
	private int videoCount;
	private boolean autoDownload;



	@Override
	public String getChannelId() {
		return null;
	}

	@Override
	public String getChannelTitle() {
		return null;
	}

	public VideoQuality getDefaultQuality() {
		// fromName returning null, as for a missing or unknown name, falls back to Q720P.
		VideoQuality q= VideoQuality.fromName(defaultQuality);
		return q==null?VideoQuality.Q720P:q;
	}

	@Override
	public String getIdentifier() {
		return null;
	}

	@Override
	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getVideoCount() {
		// The plural resource is used when the count exceeds 1, so 0 and 1 use the singular.
		return BaseApplication.getInstance().getString(videoCount>1?R.string.number_videos_count:R.string.number_video_count, StringUtils.formatCount((long) videoCount));
	}

	public boolean isAutoDownload(){
		return autoDownload;
	}

	public void setAutoDownload(boolean autoDownload){
		this.autoDownload=autoDownload;
	}
	public void setDefaultQuality(VideoQuality videoQuality) {
		// Passing null throws NullPointerException at name().
		this.defaultQuality =videoQuality.name();
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}





	public void setTitle(String title) {
		this.title = title;
	}

	public void setVideoCount(int videoCount) {
		this.videoCount = videoCount;
	}
}
