/*
 * Ties one video id to a playlist id at a position; title, duration and the other video data come
 * from the base class lookup by video id, and extra info is null.
 */
package com.brasario.db.models;

import com.orm.dsl.Ignore;

public class DBPlaylistVideo extends DBVideoBasedObject<DBPlaylistVideo>
{



	private long playlistId;
	private int position;
	@Ignore private DBVideo video;
	@Ignore private DBPlaylist playlist;

	public DBPlaylistVideo() {
	}
	public DBPlaylistVideo(String videoId,int position) {
		super(videoId);
		this.position=position;
	}

	@Override
	public String getExtraInfo() {
		return null;
	}

	public long getPlaylistId() {
		return playlistId;
	}

	public int getPosition() {
		return position;
	}

	public void setPlaylistId(long playlistId) {
		this.playlistId = playlistId;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
