/*
 * A watch-history entry for one video id, holding when it was watched and a playback position; its
 * extra info is the timestamp formatted by StringUtils.
 */
package com.brasario.db.models;

import com.brasario.util.StringUtils;

public class DBHistoryVideo extends DBVideoBasedObject<DBHistoryVideo>
{

	private long timestamp;
	private long position;



	public DBHistoryVideo() {
	}
	public DBHistoryVideo(String videoId, long timestamp) {
		super(videoId);
		this.timestamp=timestamp;
	}

	@Override
	public String getExtraInfo() {
		return StringUtils.formatTimestamp(timestamp);
	}


	public long getPosition() {
		return position;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setPosition(long position) {
		this.position = position;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
