/*
 * Lists playlists through a PlaylistLoader whose request is limited either to the user's own
 * playlists or to one channel. The loader reads mine and channelId only when it is built, so
 * setMine and setChannelId must be called before createClient runs. When both are set, mine wins.
 */
package com.brasario.feed;

import android.content.Context;

import com.brasario.adapter.GridAdapter;
import com.brasario.network.NetworkClient;
import com.brasario.network.youtube.PlaylistLoader;

public class PlaylistsList extends NetworkListBase {

	private String channelId;
	private boolean mine;

	public PlaylistsList(Context context) {
		super(context);
		setContentType(ContentKind.Playlist);
	}

	@Override
	protected NetworkClient createClient() {
		return createPlaylistsClient();
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public void setMine(boolean mine) {
		this.mine = mine;
		// The user's own playlists can be deleted by a swipe.
		setSelectionMode(mine);
	}

	@Override
	protected GridAdapter setUp() {
		return super.setUp();
	}

	protected PlaylistLoader createPlaylistsClient() {
		PlaylistLoader client = new PlaylistLoader();
		// With mine false and no channel id, neither filter is added to the request.
		if (mine)
			client.getRequest().setMine(mine);
		else if (channelId != null)
			client.getRequest().setChannelId(channelId);
		return client;
	}
}
