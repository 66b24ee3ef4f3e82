package com.brasario.db.access;

import android.content.Context;

import com.brasario.db.models.DBDownloadVideo;
import com.brasario.db.models.DBPlaylist;
import com.brasario.db.models.DBPlaylistVideo;
import com.brasario.db.models.DBVideo;
import com.brasario.download.DownloadManager;
import com.brasario.models.url.VideoQuality;
import com.brasario.models.web.NetworkResponse;
import com.brasario.models.web.VideoUrlInfo;
import com.brasario.models.web.WebWatchVideoInfoObject;
import com.brasario.network.web.WatchWebClient;
import com.brasario.settings.SettingsManager;
import com.brasario.dialog.PlaylistSettingsDialog;
import com.brasario.util.Connectivity;
import com.brasario.util.EventTracker;
import com.brasario.util.TaskRunner;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class PlaylistManager extends RecordManager<DBPlaylist> {
	/**
	 * Creating the singleton loads all playlists and starts the auto-download timer.
	 */
	private static final PlaylistManager instance = new PlaylistManager();

	public static PlaylistManager getInstance() {
		return instance;
	}

	private Timer refreshTimer;
	// The videos the timer has tried in this round, so that one that cannot be downloaded does not
	// hold up the others.
	private final Set<String> triedVideoIds = Collections.synchronizedSet(new HashSet<String>());

	private PlaylistManager() {
		startAutoDownloadTimer();
	}

	@Override
	protected Class<DBPlaylist> getRecordClass() {
		return DBPlaylist.class;
	}

	public DBPlaylist createPlaylist(Context context, String name) {
		DBPlaylist playlist = new DBPlaylist();
		playlist.setTitle(name);
		add(playlist);

		PlaylistSettingsDialog.show(context, playlist);
		EventTracker.sendEvent(EventTracker.EventCategory.playlist, "Create Playlist");

		return playlist;
	}

	public void deletePlaylist(DBPlaylist playlist) {
		// The playlist row goes first; then its videos are deleted one by one, without position
		// refresh.
		super.remove(playlist);
		new PlaylistVideoManager(playlist).removeAllVideos();
	}

	public void addVideoToPlaylist(DBPlaylist playlist, DBVideo video) {
		PlaylistVideoManager playlistVideoManager = new PlaylistVideoManager(playlist);
		// The duplicate check here ignores case, while addWithVideo's check is case-sensitive.
		if (!containsVideo(playlist, video.videoId)) {
			// Position equals the current count, so the video is appended and addVideo's index is
			// valid.
			DBPlaylistVideo playlistVideo = new DBPlaylistVideo(video.videoId, playlistVideoManager.getCount());
			// The playlist must already have an id; later reloads keep the row only when this id
			// matches.
			playlistVideo.setPlaylistId(playlist.getId());
			playlistVideoManager.addWithVideo(playlistVideo, video);

			DBDownloadVideo item = DownloadManager.getInstance().getByVideoId(playlistVideo.getVideoId());
			// Downloads only when the video is not already known to DownloadManager.
			if (playlist.isAutoDownload() && item == null) {
				downloadVideo(playlist, video);
			}
		}
		EventTracker.sendEvent(EventTracker.EventCategory.playlist, "Add Video");
	}

	private void downloadVideo(DBPlaylist playlist, DBVideo video) {
		// Runs on Wi-Fi, or on any network when the Wi-Fi-only setting is off; otherwise nothing
		// starts.
		if (Connectivity.isWifiConnected() || !SettingsManager.getInstance().get(SettingsManager.downloadWifiOnly).booleanValue()) {
			WatchWebClient client = new WatchWebClient(video.videoId);
			client.setListener(new WatchWebClient.WatchWebClientListener() {
				@Override
				public void onVideoUrlsLoaded(List<VideoUrlInfo> urls) {
					// Nothing is queued when no URL matches the playlist's quality. Failures are
					// ignored too; the timer tries the video again in its next round.
					VideoUrlInfo urlInfo = VideoUrlInfo.getVideoUrlInfo(urls, playlist.getDefaultQuality());
					if (urlInfo != null) {
						DownloadManager.getInstance().addDownload(video, urlInfo);
					}
				}

				@Override
				public void onVideoUrlsNotLoaded() {

				}

				@Override
				public void onSuccess(NetworkResponse<WebWatchVideoInfoObject> response) {
					WebWatchVideoInfoObject webVideo = response.getData();
					DBVideo refreshed = webVideo.metadata;
					VideoManager.getInstance().add(refreshed);
				}

				@Override
				public void onError(Error ex) {

				}
			});
			client.reload();
		}
	}

	// Every 10 seconds starts the next missing download, not yet tried in this round, of the first
	// auto-download playlist that has one
	private void startAutoDownloadTimer() {
		// Cancelling first keeps only one timer running.
		if (refreshTimer != null) {
			refreshTimer.cancel();
		}
		refreshTimer = new Timer();
		// First tick after 1 second, then every 10 seconds.
		refreshTimer.schedule(
				new TimerTask() {
					@Override
					public void run() {
						TaskRunner.execute(new Runnable() {
							@Override
							public void run() {
								for (DBPlaylist playlist : getRecords()) {
									// Starts only when at most one download is running. The
									// return limits each tick to one new download.
									if (playlist.isAutoDownload() && DownloadManager.getInstance().getDownloading().size() <= 1) {
										PlaylistVideoManager videoManager = new PlaylistVideoManager(playlist);
										for (DBPlaylistVideo video : videoManager.getRecords()) {
											DBDownloadVideo item = DownloadManager.getInstance().getByVideoId(video.getVideoId());
											if (item == null && triedVideoIds.add(video.getVideoId())) {
												downloadVideo(playlist, video.getVideo());
												return;
											}
										}
									}
								}
								// Every missing video has been tried: the next round tries them again.
								triedVideoIds.clear();
							}
						});
					}
				},
				1000, 10000);
	}

	public void setDefaultQuality(DBPlaylist playlist, VideoQuality quality) {
		playlist.setDefaultQuality(quality);
		update(playlist);
	}

	public void setAutoDownload(DBPlaylist playlist, boolean autoDownload) {
		playlist.setAutoDownload(autoDownload);
		update(playlist);
		// Disabling leaves the timer running; ticks then skip playlists with the flag off.
		if (autoDownload) {
			startAutoDownloadTimer();
		}
	}

	public boolean containsVideo(DBPlaylist playlist, String videoId) {
		// Builds a fresh manager, so every call reloads all playlist videos from the database.
		PlaylistVideoManager playlistVideoManager = new PlaylistVideoManager(playlist);
		List<DBPlaylistVideo> videos = playlistVideoManager.getRecords();
		if (videos != null && videos.size() > 0) {
			for (DBPlaylistVideo video : videos) {
				if (video.getVideoId().equalsIgnoreCase(videoId)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void remove(DBPlaylist record) {
		// Routes every removal through deletePlaylist so the playlist's videos go too.
		deletePlaylist(record);
	}
}
