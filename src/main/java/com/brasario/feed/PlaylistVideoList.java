/*
 * Lists the videos of one playlist, loaded by a PlaylistVideoLoader built from the stored playlist
 * id. Tapping a row starts playlist playback at that row, passing the items loaded so far and the
 * loader's current page token. Swiping a row starts a PlaylistItemDeleter for it and then removes
 * the row from the local list. The stored id and title feed both the loader and a minimal Playlist
 * object used for playback.
 */
package com.brasario.feed;

import android.content.Context;

import com.brasario.adapter.GridAdapter;
import com.brasario.adapter.PlaylistVideoAdapter;
import com.brasario.swipe.SwipeViewHolder;
import com.brasario.models.api.APIPlaylistVideo;
import com.brasario.models.common.Playlist;
import com.brasario.models.common.PlaylistVideo;
import com.brasario.network.NetworkClient;
import com.brasario.network.youtube.PlaylistItemDeleter;
import com.brasario.network.youtube.PlaylistVideoLoader;
import com.brasario.watch.WatchManager;

import java.util.List;

public class PlaylistVideoList extends NetworkListBase {

	private String playlistId;
	private String playlistTitle;

	public PlaylistVideoList(Context context, String playlistId, String playlistTitle) {
		super(context);
		setContentType(ContentKind.Video);

		this.playlistId = playlistId;
		this.playlistTitle = playlistTitle;
	}

	/**
	 * Only the identifier and the title carry data. The channel, thumbnail and video count all
	 * return null, so whatever receives this Playlist must accept those nulls.
	 */
	private Playlist createPlaylist(final String playListId, final String title) {
		return new Playlist() {

			@Override
			public String getChannelId() {
				return null;
			}

			@Override
			public String getChannelTitle() {
				return null;
			}

			@Override
			public String getIdentifier() {
				return playListId;
			}

			@Override
			public String getThumbnailUrl() {
				return null;
			}

			@Override
			public String getTitle() {
				return title;
			}

			@Override
			public String getVideoCount() {
				return null;
			}
		};
	}

	@Override
	protected NetworkClient createClient() {
		return createVideoClient();
	}

	/**
	 * The item is read before removeItemAt, because removal shifts the later rows. The local row
	 * is removed right after the delete request starts, without waiting for its result. The cast
	 * assumes every row is an APIPlaylistVideo.
	 */
	protected void removeVideoAt(int index) {
		APIPlaylistVideo video = (APIPlaylistVideo) getListAdapter().getItemAt(index);
		removeFromPlaylist(video);
		removeItemAt(index);
	}

	protected void removeFromPlaylist(APIPlaylistVideo video) {
		// The delete is keyed by the item's playlist item id, not by the video id.
		new PlaylistItemDeleter(video.getPlaylistItemId()).reload();
	}

	@Override
	protected GridAdapter setUp() {
		return new PlaylistVideoAdapter() {

			@Override
			public void onItemClicked(SwipeViewHolder listRow) {
				int position = listRow.getAdapterPosition();
				List<PlaylistVideo> videos = getItems();
				// The cast holds because createClient returns the loader from createVideoClient.
				// Returning any other client type there would make this line throw
				// ClassCastException.
				WatchManager.fromContext(getContext()).startPlaylistFromVideos(createPlaylist(playlistId, playlistTitle), videos, position, ((PlaylistVideoLoader) PlaylistVideoList.this.getClient()).getRequest().getPageToken());
			}

			@Override
			protected void onItemSwiped(int position) {
				PlaylistVideoList.this.removeVideoAt(position);
			}
		};
	}

	protected PlaylistVideoLoader createVideoClient() {
		return new PlaylistVideoLoader(playlistId);
	}
}
