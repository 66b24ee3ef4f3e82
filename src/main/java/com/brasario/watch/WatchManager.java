/*
 * Runs the in-activity video watcher: it builds the video view, seek bar, info panels, controls
 * and picture-in-picture helper inside a container, and drives a VideoPlayer through loading,
 * play, pause, completion and release. Playback sources are kept as a stack of PlaybackQueue
 * entries whose last element is the current one. Starting a video or playlist replaces the stack,
 * related videos are pushed onto it, and back navigation pops it. Each change of entry or item
 * goes through reloadCurrent or selectEntryIndex to refreshUi, which shows the thumbnail, fetches
 * info and URLs through a WatchWebClient, and plays a completed download or a stream. Player
 * callbacks then seek to the saved position, start a three-second progress timer that writes
 * positions to history, and pick the next item from the repeat and shuffle settings. The
 * constructor must be followed by init before any playback call, because init creates the views,
 * controls and analytics those calls use.
 */
package com.brasario.watch;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brasario.R;
import com.brasario.activities.MainActivity;
import com.brasario.ads.InterstitialAdManager;
import com.brasario.db.access.HistoryVideoManager;
import com.brasario.db.access.VideoManager;
import com.brasario.db.models.DBDownloadVideo;
import com.brasario.db.models.DBVideo;
import com.brasario.download.DownloadManager;
import com.brasario.models.common.Playlist;
import com.brasario.models.common.Video;
import com.brasario.models.web.NetworkResponse;
import com.brasario.models.web.VideoUrlInfo;
import com.brasario.models.web.WebWatchRelatedVideo;
import com.brasario.models.web.WebWatchVideoInfoObject;
import com.brasario.network.web.WatchWebClient;
import com.brasario.feed.NetworkListScreen;
import com.brasario.util.DeviceUtils;
import com.brasario.util.DialogHelper;
import com.brasario.util.TaskRunner;
import com.brasario.views.widgets.WatchSeekBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives callbacks from the container's layout changes, the video layout, the resizer, the
 * controls and the player, so each of them reports back into this one object.
 */
public class WatchManager
    implements View.OnLayoutChangeListener,
        WatchVideoLayout.WatchVideoLayoutListener,
        WatchResizer.ResizeListener,
        WatchControls.Listener,
        VideoPlayer.PlayerListener {

  /**
   * Views created by init are added to this layout, and its size changes are forwarded to the
   * resizer.
   */
  RelativeLayout container;
  MainActivity activity;

  /**
   * Null whenever nothing is loaded; stopPlayback releases and clears it, and startPlayer creates
   * a new one for each source.
   */
  VideoPlayer player;

  WatchInfoView embeddedPanel;
  /**
   * Created only on tablets and null otherwise, so each use is preceded by a null check.
   */
  WatchInfoView secondaryPanel;

  WatchVideoLayout videoLayout;
  WatchResizer resizer;

  WatchControls controls;
  WatchSeekBar seekBar;

  PipController pipController;

  /**
   * Limits the error toast to one per player; only stopPlayback resets it.
   */
  private boolean errorShown;
  /**
   * True from onPlayerPrepared until stopPlayback. Until then resumePlayer does nothing, and
   * duration and position fall back to stored values.
   */
  private boolean prepared;
  private boolean suspended;
  /**
   * Set when playback has ended, so the next togglePlayback restarts the entry instead of
   * resuming.
   */
  private boolean finished;
  /**
   * Position in milliseconds to seek to once the next player is prepared. It is read from history
   * for single videos, taken from the old player when the stream URL changes, and cleared after
   * the seek.
   */
  private int resumePosition;
  /**
   * The info loader for the current item. Its listener is detached whenever it is replaced or
   * dropped, so late answers for an older item are ignored.
   */
  private WatchWebClient webClient;

  private WatchMode mode = WatchMode.Idle;
  /**
   * Stack of sources: the last element is the current entry, and earlier ones are what back
   * navigation returns to.
   */
  private List<PlaybackQueue> entries = new ArrayList<>();
  // Playback state codes: 0 none, 1 stopped, 2 paused, 3 playing, 8 connecting
  private long playerState = PlaybackStateCompat.STATE_NONE;
  private RepeatMode repeatMode = RepeatMode.None;
  private boolean shuffleEnabled = false;

  /**
   * Created in init. stopPlayback and setPlayerState call it, so neither may run before init.
   */
  private PlaybackAnalytics analytics;

  /**
   * Inflated without a parent, so the container's addView assigns RelativeLayout params, which are
   * then given zero width and height.
   */
  private void addVideoLayout() {
    videoLayout =
        (WatchVideoLayout)
            LayoutInflater.from(activity).inflate(R.layout.watch_video_layout, null);
    videoLayout.setListener(this);
    container.addView(videoLayout);
    ViewGroup.LayoutParams params = videoLayout.getLayoutParams();

    videoLayout.getLayoutParams().height = 0;
    params.width = 0;
  }

  private void addSeekBar() {
    // Inflated without a parent; the container supplies its layout params on addView.
    seekBar = (WatchSeekBar) LayoutInflater.from(activity).inflate(R.layout.watch_seek_bar, null);
    container.addView(seekBar);
  }

  /**
   * Both panels start at zero size, and tablets get a second panel. The embedded panel's listener
   * fills the current entry from list data the first time it arrives and starts playback then;
   * later pages are appended.
   */
  private void createPanels() {

    embeddedPanel = new WatchInfoView(activity, true);
    embeddedPanel
        .getRootLayout()
        .setLayoutParams(
            new RelativeLayout.LayoutParams(0, 0)
            );

    embeddedPanel
        .getContentView()
        .setDataListener(
            new NetworkListScreen.DataListener() {

              @Override
              public void onItemsSet(List items) {

                // Items are taken only while the entry is empty, so a playlist started with its
                // videos is not overwritten. For a playlist started empty, this is where its
                // current item begins to play, through refreshUi.
                if (items != null && getCurrentEntry().getItemCount() == 0) {

                  getCurrentEntry().setItems(items);
                  analytics.update();

                  refreshUi();
                }

                embeddedPanel.updateTitle();
              }

              @Override
              public void onItemsAppended(List items) {
                // Later pages extend the queue without restarting playback.
                getCurrentEntry().addItems(items);
                analytics.update();
                embeddedPanel.updateTitle();
              }
            });

    container.addView(embeddedPanel.getRootLayout());

    if (DeviceUtils.isTablet()) {

      secondaryPanel = new WatchInfoView(activity, false);
      secondaryPanel
          .getRootLayout()
          .setLayoutParams(
              new RelativeLayout.LayoutParams(0, 0)
              );

      container.addView(secondaryPanel.getRootLayout());
    }
  }

  /**
   * Phones in landscape go straight to Maximized; tablets and portrait phones use Embedded.
   */
  private void applyOrientationMode() {

    if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
        && !DeviceUtils.isTablet()) {
      animateToMode(WatchMode.Maximized);
    } else {
      animateToMode(WatchMode.Embedded);
    }
  }

  /**
   * resetPlayback runs first and also sets repeat to None and shuffle off, so every reload starts
   * from default play settings. With an empty stack only this reset happens. Otherwise the top
   * entry is bound to the panels, and its current item is shown and played.
   */
  private void reloadCurrent() {

    resetPlayback();

    if (entries.size() > 0) {

      onEntryChanged(entries.get(entries.size() - 1));

      stopPlayback();
      refreshUi();
    }
  }

  /**
   * Requires at least one entry, since entries.get throws on an empty list. It stops the old
   * player before the panels, thumbnail and controls switch to the current item. It then asks for
   * video info when the item has none and tries to play at once. If no download or URL is known
   * yet, playback starts later from onVideoUrlsLoaded.
   */
  private void refreshUi() {

    stopPlayback();

    WatchVideo video = entries.get(entries.size() - 1).getCurrentItem();

    embeddedPanel.refresh();
    embeddedPanel.getContentView().getListAdapter().notifyDataSetChanged();

    if (secondaryPanel != null) {
      secondaryPanel.refresh();
      secondaryPanel.getContentView().getListAdapter().notifyDataSetChanged();
    }

    videoLayout.loadThumbnail(video);

    if (!video.hasInfo()) {
      loadVideoInfo();
    }

    controls.updateState();
    controls.setActive(true);

    playOrLoad();

    // Analytics is started only while it reports not started; on later item changes it is just
    // updated.
    if (!analytics.isStarted()) {
      analytics.start();
    }

    analytics.update();
  }

  private void createResizer() {

    resizer = new WatchResizer(this);
    resizer.setDragListener(this);
  }

  /**
   * Returns null for any context that is not MainActivity, so callers must check.
   */
  public static WatchManager fromContext(Context context) {

    return context instanceof MainActivity
        ? ((MainActivity) context).getWatchManager()
        : null;
  }

  /**
   * Releases any previous player first. For entries that are not playlists, the history position
   * replaces resumePosition, including a value set by setVideoUrlInfo; playlist items keep
   * whatever resumePosition holds. The new player reports back through the PlayerListener methods,
   * starting with onPlayerPrepared.
   */
  private void startPlayer(Uri videoUri, Uri audioUri, boolean local) {
    stopPlayback();

    analytics.begin();
    setPlayerState(PlaybackStateCompat.STATE_CONNECTING);

    if (getCurrentEntry().getSourceType() != PlaybackQueue.SourceType.Playlist) {

      resumePosition =
          HistoryVideoManager.getInstance().getSavedPosition(getCurrentSource().getVideoId());
    }

    player = new VideoPlayer(activity, videoLayout.playerView, videoUri, audioUri, local);
    player.setListener(this);
  }

  /**
   * Applies the fetched info to the item, ends the panels' loading state, refreshes their adapters
   * and records a view in history.
   */
  private void onVideoInfoLoaded(WatchVideo video, WebWatchVideoInfoObject info) {

    video.applyInfo(info);

    setPanelsLoading(false);
    refreshPanels();

    HistoryVideoManager.getInstance().recordView(info.metadata);

    analytics.update();
  }

  /**
   * The audio file is optional; with none, the video file alone is played.
   */
  private void playLocalFiles(String videoFile, String audioFile) {

    if (audioFile != null) {
      startPlayer(Uri.fromFile(new File(videoFile)), Uri.fromFile(new File(audioFile)), true);
    } else {
      startPlayer(Uri.fromFile(new File(videoFile)), null, true);
    }
  }

  /**
   * Can run with no player; it still ends analytics, marks the state stopped and shows the
   * thumbnail. Clearing errorShown and prepared lets the next player show its own error and gate
   * play on its own preparation.
   */
  private void stopPlayback() {

    analytics.end();

    setPlayerState(PlaybackStateCompat.STATE_STOPPED);

    controls.hide();
    videoLayout.fadeInThumbnail();

    if (player != null) {
      player.release();
      player = null;
    }

    errorShown = false;
    prepared = false;

    cancelProgressTimer();
  }

  private Timer progressTimer;

  /**
   * Runs every three seconds, starting three seconds after the call, and posts each tick to the UI
   * thread, where the player is used. Example: a 300000 ms video at position 250000 gives progress
   * 0.83 and 50 s remaining, so an interstitial is preloaded if none is loaded. Positions are
   * saved only after 10 s and below 98 percent. At 590000 of 600000 (0.983), the saved position is
   * reset to 0, so the video starts over next time.
   */
  private void startProgressTimer() {

    // Cancelling first keeps at most one timer from this method running.
    cancelProgressTimer();

    // A non-daemon timer thread; it keeps running until cancelProgressTimer, which stopPlayback
    // calls.
    progressTimer = new Timer(false);

    progressTimer.schedule(
        new TimerTask() {

          @Override
          public void run() {

            activity.runOnUiThread(
                new Runnable() {

                  @Override
                  public void run() {

                    if (player != null
                        && player.getDuration() > 0
                        && player.isPlaying()) {

                      float progress =
                          (float) player.getPosition() / (float) player.getDuration();
                      float remaining = (float) (player.getDuration() - player.getPosition()) / 1000;

                      // Preload an interstitial when the video is close to its end
                      if ((progress > 0.9 || remaining < 60)
                          && activity
                                  .getAdInterstitialManager()
                                  .getState()
                              == InterstitialAdManager.InterstitialState.Unloaded) {

                        activity.getAdInterstitialManager().loadIfNeeded();
                      }

                      if (progress < 0.98) {

                        if (player.getPosition() >= 10000L) {
                          saveProgress((int) player.getPosition());
                        }

                      } else {

                        HistoryVideoManager.getInstance()
                            .savePosition(getCurrentVideo(), 0L);
                        saveProgress(0);
                      }
                    }
                  }
                });
          }
        },
        3000,
        3000);
  }

  private void cancelProgressTimer() {

    if (progressTimer != null) {

      progressTimer.cancel();
      progressTimer = null;
    }
  }

  private void createControls() {

    controls = new WatchControls(this, videoLayout.getControlsLayout());
  }

  private void createPipController() {

    pipController = new PipController(this);
  }

  public enum WatchMode {
    Idle,
    Embedded,
    Minimized,
    Maximized
  }

  /**
   * State changes made here reach analytics as well as the field.
   */
  private void setPlayerState(long state) {

    this.playerState = state;
    analytics.setState(state);
  }

  /**
   * A URL info with no video URL starts nothing and leaves the player null.
   */
  private void playUrlInfo(VideoUrlInfo urlInfo) {

    String videoUrl = urlInfo.getVideoUrl();
    String audioUrl = urlInfo.getAudioUrl();

    if (videoUrl != null && audioUrl != null) {
      startPlayer(Uri.parse(videoUrl), Uri.parse(audioUrl), false);
    } else if (videoUrl != null) {
      startPlayer(Uri.parse(videoUrl), null, false);
    }
  }

  private void saveProgress(int position) {
    HistoryVideoManager.getInstance().savePosition(getCurrentVideo(), position);
  }

  /**
   * Marks the entry finished so togglePlayback restarts it, zeroes the seek bar and releases the
   * player. It then shows an interstitial if one is ready.
   */
  public void onPlaybackEnded() {

    pausePlayer();

    finished = true;

    controls.setVisible(false);

    seekBar.setTime(0);
    seekBar.setBuffer(0);

    analytics.setState(PlaybackStateCompat.STATE_STOPPED);

    stopPlayback();

    activity.getAdInterstitialManager().showIfReady();
  }

  public long getPlayerState() {
    return playerState;
  }

  public boolean isPlaying() {
    return player != null && player.isPlaying();
  }

  /**
   * Uses the player's millisecond duration once prepared; otherwise it takes the stored duration
   * in seconds times 1000, so 125 becomes 125000. Returns 0 with neither.
   */
  public long getDuration() {

    long duration = 0;

    DBVideo video = getCurrentVideo();

    if (prepared && player != null && player.getDuration() > 0) {
      duration = player.getDuration();
    } else if (video != null) {
      duration = (long) video.duration * 1000;
    }

    return duration;
  }

  /**
   * Before preparation this reports resumePosition, so the seek bar can show where playback will
   * resume.
   */
  public long getCurrentPosition() {
    return (long) (prepared && player != null ? (float) player.getPosition() : resumePosition);
  }

  /**
   * After playback has ended, a playlist restarts from its first item, or from the first item of a
   * fresh shuffle order. A single video reloads after one second. Otherwise this only resumes.
   */
  public void togglePlayback() {

    if (finished) {

      PlaybackQueue entry = getCurrentEntry();

      if (entry.getSourceType() == PlaybackQueue.SourceType.Playlist) {

        if (shuffleEnabled) {

          entry.shuffleItems(-1);
          selectEntryIndex(entry.getOriginalIndex(0));

        } else {
          selectEntryIndex(0);
        }

      } else {
        reloadAfterDelay();
      }

      finished = false;

    } else {
      resumePlayer();
    }
  }

  /**
   * Seeks to the pending position before playing, then clears it so the next prepare does not
   * reuse it. The progress timer starts only here.
   */
  @Override
  public void onPlayerPrepared() {

    player.seekTo(resumePosition);
    resumePosition = 0;

    prepared = true;
    resumePlayer();

    analytics.update();

    controls.showControls();

    startProgressTimer();
  }

  @Override
  public void onPlaybackStarted() {

    controls.setActive(true);
  }

  /**
   * The saved position is cleared first, so a finished video opens from the start. Repeat One
   * replays the same item in either source type. Otherwise a single video ends, and a playlist
   * advances, ending only when playNext finds no next item.
   */
  @Override
  public void onPlaybackCompleted() {

    saveProgress(0);

    switch (getCurrentEntry().getSourceType()) {

      case Video:
        switch (repeatMode) {

          case One:
            reloadAfterDelay();
            break;

          default:
            onPlaybackEnded();
            break;
        }
        break;

      case Playlist:
        switch (repeatMode) {

          case One:
            reloadAfterDelay();
            break;

          default:

            if (!playNext()) {
              onPlaybackEnded();
            }

            break;
        }
        break;
    }
  }

  public boolean isVideoLoaded() {
    return prepared;
  }

  public void onSuspend() {
    suspended = true;
    pausePlayer();
  }

  public void onResume() {
    suspended = false;
    resumePlayer();
  }

  public boolean isSuspended() {
    return suspended;
  }

  /**
   * While animating, the overlay is allowed only when heading to Minimized or Idle. When settled,
   * Embedded allows it only once the video layout's Y, converted by DeviceUtils.toDp, exceeds 10;
   * Maximized never allows it, and Minimized and Idle always do.
   */
  public boolean canShowOverlay() {

    boolean showOverlay = true;

    if (resizer.getDragState() == WatchResizer.ResizeState.Animating) {

      WatchMode toMode = resizer.getCurrentAnimation().toState;
      showOverlay = (toMode != WatchMode.Embedded && toMode != WatchMode.Maximized);

    } else if (mode == WatchManager.WatchMode.Embedded) {

      showOverlay = (DeviceUtils.toDp((int) videoLayout.getY()) > 10);

    } else if (mode == WatchManager.WatchMode.Maximized) {
      showOverlay = false;
    }

    return showOverlay;
  }

  /**
   * Cycles None, All, One, None. With shuffle on, All goes back to None, since One is not kept
   * together with shuffle.
   */
  void cycleRepeatMode() {

    switch (repeatMode) {

      case One:
        setRepeatMode(RepeatMode.None);
        break;

      case None:
        setRepeatMode(RepeatMode.All);
        break;

      case All:

        if (!shuffleEnabled) {
          setRepeatMode(RepeatMode.One);
        } else {
          setRepeatMode(RepeatMode.None);
        }
        break;
    }
  }

  RepeatMode getRepeatMode() {
    return repeatMode;
  }

  void toggleShuffle() {
    setShuffle(!shuffleEnabled);
  }

  public boolean isShuffleEnabled() {
    return shuffleEnabled;
  }

  /**
   * The null checks in setRepeatMode and setShuffle let this run from the constructor, before the
   * panels exist; with shuffle off, no entry is needed.
   */
  void resetState() {

    setRepeatMode(RepeatMode.None);
    setShuffle(false);
  }

  @Override
  public void onControlsTapped() {
    controls.onTap();
  }

  public void selectEntryIndex(int index) {

    // A client still loading for the item being left no longer reports, also when the new item
    // already has its info and loads none.
    if (webClient != null) {
      webClient.setListener(null);
      webClient = null;
    }

    // Changing the index and calling refreshUi stops the current player and starts loading the
    // item at that index.
    getCurrentEntry().setIndex(index);
    refreshUi();
  }

  @Override
  public void updateProgress(long progress) {
    controls.setProgress(progress);
  }

  /**
   * The bitmap is kept on the current item. It fades in only while no player is prepared, so a
   * prepared video is not covered by it.
   */
  @Override
  public void onThumbnailLoaded(Bitmap bitmap) {

    getCurrentSource().setThumbnail(bitmap);
    videoLayout.thumbnailView.setImageBitmap(bitmap);

    analytics.update();

    if (!prepared) {
      videoLayout.fadeInThumbnail();
    }
  }

  /**
   * Replaces the whole stack with one entry, reloads it, and picks Embedded or Maximized from the
   * orientation. The two playlist starters below follow the same steps.
   */
  public void startVideo(DBVideo video) {

    PlaybackQueue entry = new PlaybackQueue(video);

    entries = new ArrayList<PlaybackQueue>(Arrays.asList(entry));

    reloadCurrent();
    applyOrientationMode();
  }

  /**
   * startingIndex selects the item that plays first.
   */
  public void startPlaylist(Playlist playlist, List<DBVideo> videos, int startingIndex) {

    PlaybackQueue entry =
        new PlaybackQueue(playlist, WatchVideo.wrapDbVideos(videos), startingIndex);

    entries = new ArrayList<PlaybackQueue>(Arrays.asList(entry));

    reloadCurrent();
    applyOrientationMode();
  }

  /**
   * Same steps as startPlaylist, but from model videos, with pageToken handed to the queue along
   * with the loaded items.
   */
  public void startPlaylistFromVideos(Playlist playlist, List<? extends Video> videos,
      int startingIndex, String pageToken) {

    PlaybackQueue entry = new PlaybackQueue(playlist,
        WatchVideo.wrapVideos(videos), startingIndex, pageToken);

    entries = new ArrayList<PlaybackQueue>(Arrays.asList(entry));

    reloadCurrent();
    applyOrientationMode();
  }

  public void startVideoModel(Video video) {
    startVideo(new DBVideo(video));
  }

  /**
   * Compares by reference, so selecting the current URL info again does nothing. The old player's
   * position is saved before playUrlInfo, because startPlayer releases that player and the new one
   * seeks to resumePosition once prepared.
   */
  void setVideoUrlInfo(VideoUrlInfo videoUrlInfo) {

    WatchVideo video = getCurrentSource();

    if (video.getSelectedUrl() != videoUrlInfo) {

      video.selectUrl(videoUrlInfo);

      if (player != null) {
        resumePosition = (int) player.getPosition();
      }

      playUrlInfo(videoUrlInfo);
    }
  }

  /**
   * The related video goes on top of the stack, so popEntry or back returns to the entry below it.
   */
  public void pushRelatedVideo(WebWatchRelatedVideo video) {
    entries.add(new PlaybackQueue(video));
    reloadCurrent();
  }

  /**
   * A playlist with no items yet shows the panels loading until onItemsSet fills it.
   */
  public void onEntryChanged(PlaybackQueue entry) {

    embeddedPanel.bindQueue(entry);

    if (secondaryPanel != null) {
      secondaryPanel.bindQueue(entry);
    }

    if (entry.getSourceType() == PlaybackQueue.SourceType.Playlist && entry.getItemCount() == 0) {
      setPanelsLoading(true);
    }
  }

  /**
   * Idle stops playback, clears analytics and empties the stack. Idle and Minimized enter
   * picture-in-picture unless it is already active. Expanded controls go with Embedded and
   * Maximized, and Fit scaling with Embedded. Each change is reported to the activity and by
   * broadcast.
   */
  public void setMode(WatchMode mode) {

    this.mode = mode;
    resizer.relayoutToMeasured();

    if (mode == WatchMode.Embedded || mode == WatchMode.Maximized) {
      controls.setExpandedLayout();
    } else {
      controls.setCollapsedLayout();
    }

    if (player != null
        && mode == WatchMode.Embedded
        && player.getScaleMode() != VideoPlayer.ScaleMode.Fit) {
      player.setScaleMode(VideoPlayer.ScaleMode.Fit);
    }

    if (mode == WatchMode.Idle) {
      stopPlayback();
      analytics.clear();
      clearHistory();
    }

    if ((mode == WatchMode.Idle || mode == WatchMode.Minimized) && !pipController.isActive()) {
      pipController.enter();
    }

    controls.setMaximized(mode == WatchMode.Maximized);

    activity.onVideoStatusChanged();
    activity.sendBroadcast(new Intent("VideoWatchStatusChangedEventIntent"));
  }

  void setRepeatMode(RepeatMode mode) {

    repeatMode = mode;

    if (embeddedPanel != null) {
      embeddedPanel.updateRepeatButton();
    }
  }

  /**
   * Only the first error per player shows a toast and hides the controls, as errorShown is reset
   * only in stopPlayback.
   */
  @Override
  public void onPlaybackError(String message) {

    if (!errorShown) {

      Toast.makeText(activity, R.string.unable_to_play_video, Toast.LENGTH_LONG).show();

      controls.setActive(false);
      controls.setVisible(false);

      errorShown = true;
    }
  }

  public void setPanelsLoading(boolean loading) {

    embeddedPanel.setLoading(loading);

    if (secondaryPanel != null) {
      secondaryPanel.setLoading(loading);
    }
  }

  @Override
  public void onOverlayShown() {
    activity.updateStatusBarHidden();
  }

  /**
   * When shuffle is on, the shuffle order is rebuilt after the pick.
   */
  public void skipToIndex(int index) {

    selectEntryIndex(index);

    if (shuffleEnabled) {
      getCurrentEntry().reshuffle();
    }
  }

  public void animateToMode(WatchMode mode) {
    resizer.animateToMode(mode);
  }

  /**
   * Enabling reshuffles the current entry, which must exist then, and turns repeat One into None,
   * since the two are not combined here.
   */
  public void setShuffle(boolean enable) {

    shuffleEnabled = enable;

    if (embeddedPanel != null) {
      embeddedPanel.updateShuffleButton();
    }

    if (enable) {
      getCurrentEntry().reshuffle();
    }

    if (enable && repeatMode == RepeatMode.One) {

      repeatMode = RepeatMode.None;

      if (embeddedPanel != null) {
        embeddedPanel.updateRepeatButton();
      }
    }
  }

  @Override
  public void onOverlayHidden() {
    activity.updateStatusBarHidden();
  }

  @Override
  public void onStateChanged(int state) {
    // The spinner shows while the player buffers.
    controls.setActive(state == com.google.android.exoplayer2.ExoPlayer.STATE_BUFFERING);
  }

  @Override
  public void onPressed() {
  }

  @Override
  public void onMoved() {
    // No overlay over a player being dragged.
    controls.hide();
  }

  @Override
  public void onTransitionStarted() {
    activity.updateStatusBarHidden();
  }

  /**
   * On tablets, the ad banner goes to the secondary panel in landscape and to the embedded panel
   * in portrait. Phones switch between Embedded and Maximized with the orientation. Both panels
   * then rebuild their list layout managers.
   */
  public void onSizeModeChanged(int sizeMode) {

    if (DeviceUtils.isTablet()) {

      if (sizeMode == Configuration.ORIENTATION_LANDSCAPE) {
        activity.setAdBannerOwner(secondaryPanel);
      } else {
        activity.setAdBannerOwner(embeddedPanel);
      }

    } else if (sizeMode == Configuration.ORIENTATION_PORTRAIT
        && mode == WatchMode.Maximized) {

      setMode(WatchMode.Embedded);

    } else if (sizeMode == Configuration.ORIENTATION_LANDSCAPE
        && mode == WatchMode.Embedded) {

      setMode(WatchMode.Maximized);
    }

    if (embeddedPanel != null
        && embeddedPanel.getAdapter() != null) {

      embeddedPanel.getAdapter().updateLayoutManager();
    }

    if (secondaryPanel != null
        && secondaryPanel.getAdapter() != null) {

      secondaryPanel.getAdapter().updateLayoutManager();
    }
  }

  /**
   * Does nothing while no player exists; the position is not kept for a later player.
   */
  public void seekTo(int position) {

    if (player != null) {
      player.seekTo(position);
    }
  }

  @Override
  public void onOrientationChanged(int orientation) {
    controls.setActive(orientation == Configuration.ORIENTATION_LANDSCAPE);
  }

  /**
   * Order matters: the controls use the video layout's controls area, so addVideoLayout comes
   * before createControls, and analytics must exist before any playback call. Must run after the
   * constructor and before other calls.
   */
  public void init() {

    createResizer();
    createPanels();
    addVideoLayout();
    addSeekBar();

    container.addOnLayoutChangeListener(this);

    createControls();
    createPipController();

    analytics = new PlaybackAnalytics(this);
  }

  public WatchManager(MainActivity activity, RelativeLayout container) {

    this.activity = activity;
    this.container = container;

    resetState();
  }

  /**
   * Releases the panels, stops any player and detaches the info loader; the stack itself is left
   * as it is.
   */
  public void release() {

    if (embeddedPanel != null) {
      embeddedPanel.release();
    }

    if (secondaryPanel != null) {
      secondaryPanel.release();
    }

    if (player != null) {
      stopPlayback();
    }

    // Links still loading would otherwise start a player on the destroyed activity.
    if (webClient != null) {
      webClient.setListener(null);
      webClient = null;
    }
  }

  /**
   * Null when the stack is empty; getCurrentSource and getCurrentVideo pass that null on.
   */
  public PlaybackQueue getCurrentEntry() {
    return entries.size() > 0 ? entries.get(entries.size() - 1) : null;
  }

  public WatchVideo getCurrentSource() {

    PlaybackQueue entry = getCurrentEntry();
    return entry != null ? entry.getCurrentItem() : null;
  }

  public DBVideo getCurrentVideo() {

    WatchVideo source = getCurrentSource();
    return source != null ? source.getDbVideo() : null;
  }

  /**
   * Removes the top entry and reloads the one beneath it; when none is left, the watcher animates
   * to Idle.
   */
  public void popEntry() {

    if (entries.size() != 0) {

      entries.remove(entries.size() - 1);

      reloadCurrent();

      if (entries.size() == 0) {
        animateToMode(WatchMode.Idle);
      }
    }
  }

  /**
   * removeAll with the list itself leaves it empty, so reloadCurrent only resets and the watcher
   * animates to Idle.
   */
  public void clearEntries() {

    entries.removeAll(entries);

    reloadCurrent();

    if (entries.size() == 0) {
      animateToMode(WatchMode.Idle);
    }
  }

  /**
   * Needs a current entry. Without shuffle, a single video returns to the entry below when there
   * is one. A playlist steps back one item and wraps only with repeat All: with 5 items at index
   * 0, (0 - 1 + 5) % 5 = 4. With shuffle, it steps back in the shuffled order and stops at its
   * start.
   */
  public void playPrevious() {

    PlaybackQueue entry = getCurrentEntry();

    if (!shuffleEnabled) {

      switch (entry.getSourceType()) {

        case Video:
          if (entries.size() > 1) {
            popEntry();
          }
          break;

        case Playlist:
          int count = entry.getItems().size();
          int currentIndex = entry.getIndex();

          if (currentIndex > 0 || repeatMode == RepeatMode.All) {
            selectEntryIndex(((currentIndex - 1) + count) % count);
          }
          break;
      }
    } else {

      int currentIndex = entry.getShuffledIndex();

      if (currentIndex > 0) {
        selectEntryIndex(entry.getOriginalIndex(currentIndex - 1));
      }
    }
  }

  /**
   * Returns whether another item was selected, so callers can end playback on false. Without
   * shuffle, the index advances and wraps only with repeat All: 5 items at index 4 gives (4 + 1) %
   * 5 = 0. With shuffle, the next shuffled item plays; at the end of the order, repeat All makes a
   * new shuffle and starts from its first item.
   */
  public boolean playNext() {

    boolean playing = false;
    PlaybackQueue entry = getCurrentEntry();

    if (entry != null) {

      if (!shuffleEnabled) {

        int currentIndex = entry.getIndex();
        int itemCount = getCurrentEntry().getItems().size();

        if (currentIndex < itemCount - 1 || repeatMode == RepeatMode.All) {
          selectEntryIndex((currentIndex + 1) % itemCount);
          playing = true;
        }

      } else {

        int currentIndex = entry.getShuffledIndex();

        if (currentIndex < entry.getShuffled().size() - 1) {

          selectEntryIndex(entry.getOriginalIndex(currentIndex + 1));
          playing = true;

        } else if (repeatMode == RepeatMode.All) {

          getCurrentEntry().shuffleItems(-1);
          selectEntryIndex(entry.getOriginalIndex(0));

          playing = true;
        }
      }
    }

    return playing;
  }

  /**
   * Consumes back only while entries exist. Embedded pops one entry. Maximized pops in landscape
   * but returns to Embedded in portrait. Minimized or Idle clears the whole stack.
   */
  public boolean onBackPressed() {

    boolean handled = false;

    if (entries != null && entries.size() > 0) {

      handled = true;

      switch (mode) {

        case Embedded:
          popEntry();
          break;

        case Maximized:

          if (activity.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            popEntry();
          } else {
            animateToMode(WatchMode.Embedded);
          }

          break;

        default:
          clearEntries();
          break;
      }
    }

    return handled;
  }

  /**
   * Does not release the player; setMode calls stopPlayback before this.
   */
  public void clearHistory() {

    entries.clear();
    resetPlayback();
  }

  /**
   * Resets repeat and shuffle, clears the thumbnail and panels, hides the controls and detaches
   * any info loader; the player itself is not released here.
   */
  public void resetPlayback() {

    resetState();

    videoLayout.thumbnailView.setImageDrawable(null);

    embeddedPanel.reset();

    if (secondaryPanel != null) {
      secondaryPanel.reset();
    }

    controls.hide();

    if (webClient != null) {

      webClient.setListener(null);
      webClient = null;
    }
  }

  @Override
  public void onLayoutChange(View root, int left, int top, int right, int bottom, int oldLeft,
      int oldTop, int oldRight, int oldBottom) {

    // Only size changes matter. The height test compares top minus bottom, which changes exactly
    // when the height does. The resizer gets the new width and height.
    if ((right - left) != (oldRight - oldLeft)
        || (top - bottom) != (oldTop - oldBottom)) {

      resizer.applyProgressLayout(right - left, bottom - top);
    }
  }

  public WatchMode getMode() {
    return mode;
  }

  public void refreshPanels() {

    embeddedPanel.updateAdapter();

    if (secondaryPanel != null) {
      secondaryPanel.updateAdapter();
    }

    controls.updateState();
  }

  public void loadVideoInfo() {

    // Needs a current entry, since getCurrentEntry returns null on an empty stack. Loading
    // indicators show only when the item has no info yet, but a new client is made either way.
    final WatchVideo video = getCurrentEntry().getCurrentItem();

    if (video != null) {

      if (!video.hasInfo()) {

        controls.setActive(true);
        setPanelsLoading(true);
      }

      getEmbeddedPanel().loadRating();

      // A client still loading for an earlier video no longer reports.
      if (webClient != null) {
        webClient.setListener(null);
      }
      webClient = new WatchWebClient(video.getVideoId());
      webClient.setListener(new WatchWebClient.WatchWebClientListener() {

        @Override
        public void onError(Error error) {

          // When the fetch fails, a stored DBVideo still gives the panels info built from it; only
          // items without one show the error.
          if (video.getDbVideo() != null) {

            onVideoInfoLoaded(video, new WebWatchVideoInfoObject(video.getDbVideo()));

          } else {

            embeddedPanel.showError(error);

            if (secondaryPanel != null) {
              secondaryPanel.showError(error);
            }
          }
        }

        @Override
        public void onSuccess(NetworkResponse<WebWatchVideoInfoObject> response) {

          // For stored items, fetched metadata is saved in VideoManager, or the stored video fills
          // in missing metadata, so onVideoInfoLoaded has metadata to record. A response without
          // data goes to onError.
          if (video.getDbVideo() != null) {

            if (response.getData() != null && response.getData().metadata != null) {

              VideoManager.getInstance().add(response.getData().metadata);

            } else if (response.getData() != null) {

              response.getData().metadata = video.getDbVideo();
            }
          }

          if (response.getData() != null) {
            onVideoInfoLoaded(video, response.getData());
          } else {
            onError(new Error(activity.getString(R.string.unable_retrieve_video_info)));
          }
        }

        @Override
        public void onVideoUrlsLoaded(List<VideoUrlInfo> urlInfos) {

          // URLs are kept on the item. Streaming starts only if no player exists, for instance
          // when no downloaded file is already playing.
          video.setUrlInfos(urlInfos);

          if (player == null) {
            playStreamed();
          }
        }

        @Override
        public void onVideoUrlsNotLoaded() {

          if (player == null) {

            controls.setActive(false);

            // A single video, or the last playlist item, shows a dialog and stops. Other playlist
            // items show a toast and skip to the next item after five seconds.
            if (getCurrentEntry().getSourceType() == PlaybackQueue.SourceType.Video
                || getCurrentEntry().getItemCount() - 1 == getCurrentEntry().getIndex()) {

              DialogHelper.showMessage(activity, activity.getString(R.string.unable_to_play_video));
              controls.setVisible(false);

            } else {

              final Toast failToast =
                  Toast.makeText(activity, R.string.unable_to_play_in_playlist, Toast.LENGTH_LONG);
              failToast.show();

              TaskRunner.runDelayed(
                  new Runnable() {

                    @Override
                    public void run() {

                      // Skips only if the failed video is still the current one.
                      if (getCurrentSource() == video) {
                        playNext();
                      }
                      failToast.cancel();
                    }
                  },
                  5000);
            }
          }
        }
      });

      webClient.reload();
    }
  }

  public boolean playOrLoad() {

    // Prefers a completed download and falls back to known stream URLs. False means nothing
    // started, and playback waits for onVideoUrlsLoaded.
    return playDownloaded() || playStreamed();
  }

  public boolean playDownloaded() {

    WatchVideo video = getCurrentEntry().getCurrentItem();
    DBDownloadVideo download =
        DownloadManager.getInstance().getByVideoId(video.getVideoId());

    // A completed download is recorded on the item, and its URL selection is cleared to -1. If its
    // file is missing, this returns false so streaming is tried. Any other download state clears
    // the item's download.
    if (download != null
        && download.getStatus() == DBDownloadVideo.Status.Completed) {

      video.setDownloadVideo(download);
      video.setSelectedIndex(-1);

      if (download.fileExists()) {

        playLocalFiles(download.getVideoFilePath(), download.getAudioFilePath());
        return true;
      }

    } else {
      video.setDownloadVideo(null);
    }

    return false;
  }

  public boolean playStreamed() {

    boolean loaded = false;

    WatchVideo video = getCurrentEntry().getCurrentItem();
    List<VideoUrlInfo> urlInfos = video.getUrlInfos();

    // Needs known URLs; a negative selected index is first replaced by the default choice for the
    // list.
    if (urlInfos != null && urlInfos.size() > 0) {

      if (video.getSelectedIndex() < 0) {
        video.setSelectedIndex(VideoUrlInfo.getDefaultVideoUrlIndex(urlInfos));
      }

      playUrlInfo(urlInfos.get(video.getSelectedIndex()));
      loaded = true;
    }

    return loaded;
  }

  public WatchInfoView getEmbeddedPanel() {
    return embeddedPanel;
  }

  public WatchInfoView getSecondaryPanel() {
    return secondaryPanel;
  }

  public void resumePlayer() {

    // Does nothing until the player is prepared; onPlayerPrepared calls this again at that point.
    if (prepared) {

      player.play();
      setPlayerState(PlaybackStateCompat.STATE_PLAYING);

      controls.setVisible(true);
      controls.setExpandedLayout();

      videoLayout.fadeOutThumbnail();
    }
  }

  public void pausePlayer() {

    // Acts on any existing player, prepared or not, and hides the controls.
    if (player != null) {

      player.pause();

      controls.setVisible(false);
      setPlayerState(PlaybackStateCompat.STATE_PAUSED);
    }
  }

  public void reloadAfterDelay() {

    // Stops the player and shows the busy spinner, then after one second plays again from a
    // download or known URLs. For single videos, startPlayer then reads the history position,
    // which onPlaybackCompleted has set to 0.
    stopPlayback();

    controls.setActive(true);

    TaskRunner.runDelayed(
        new Runnable() {

          @Override
          public void run() {
            playOrLoad();
          }
        },
        1000);
  }
}
