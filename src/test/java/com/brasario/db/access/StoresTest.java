/*
 * Checks that the local stores keep what the app writes through their managers and return it after
 * a reload from the database. The covered stores are the app config, videos, view history, local
 * playlists, settings and the coin balance. Each test first reloads the singleton managers it
 * uses, then writes through them and calls reload() again. The assertions read back through the
 * manager or straight from the stored rows with listAll. setUp loads the app config before every
 * test, so the config rows and api keys already exist when a test starts.
 */
package com.brasario.db.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import com.brasario.AppHost;
import com.brasario.application.BaseApplication;
import com.brasario.db.models.DBHistoryVideo;
import com.brasario.db.models.DBPlaylist;
import com.brasario.db.models.DBPlaylistVideo;
import com.brasario.db.models.DBSetting;
import com.brasario.db.models.DBTubeCoin;
import com.brasario.db.models.DBVideo;
import com.brasario.db.models.appconfig.DBAdInfo;
import com.brasario.db.models.appconfig.DBAppConfig;
import com.brasario.db.models.appconfig.DBAppUpdate;
import com.brasario.db.models.appconfig.DBAppUrl;
import com.brasario.download.DownloadManager;
import com.brasario.models.url.VideoQuality;
import com.brasario.settings.SettingsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The stores keep what the app saves through their managers and give it back after a reload from
 * the database, as at the next start. Each test has a fresh database; the managers are process-wide,
 * so each is reloaded from it first.
 */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {
    /**
     * The Robolectric application, passed to the managers that take a Context:
     * AppConfigManager.init, DownloadManager.init and runIfAffordable.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Runs before every test, so the app config test below loads the config a second time on
        // purpose.
        loadConfig();
    }

    // Loads the app config from the config stand-in as the start does, and waits for it to be applied
    private void loadConfig() throws Exception {
        AppHost.startStandIns();
        final SharedPreferences prefs = BaseApplication.getInstance().getSharedPreferences();
        // Resets the level to -1 with commit() so the wait below can only pass once this load
        // writes its own level; a level left by an earlier load would otherwise end the wait at
        // once.
        prefs.edit().putInt("AppFunctionLevel", -1).commit();
        AppConfigManager.init(app);
        // Polls for up to 10000 ms until the stored level is something other than -1.
        AppHost.waitFor("the app config", 10000, () -> prefs.getInt("AppFunctionLevel", -1) != -1);
    }

    /**
     * Builds an unsaved DBVideo with only the three fields the tests compare; every other field
     * keeps its default.
     */
    private static DBVideo video(String videoId, String title, String views) {
        DBVideo video = new DBVideo();
        video.videoId = videoId;
        video.title = title;
        video.viewCountText = views;
        return video;
    }

    @Test
    public void appConfigRestartsWithTheLatestLoadOnly() throws Exception {
        // setUp has already loaded once, so after this second load the counts below show whether a
        // load replaces the earlier rows or adds to them.
        loadConfig();
        AppConfigManager manager = AppConfigManager.getInstance();
        manager.reload();
        // Attaches the stored update rows to the in-memory config, so getAppUpdate returns what
        // the database holds.
        manager.getConfig().setAppUpdate(DBAppUpdate.listAll(DBAppUpdate.class));

        // One row per config table after two loads means each load replaces the previous rows.
        assertEquals(1, DBAppConfig.listAll(DBAppConfig.class).size());
        assertEquals(1, DBAdInfo.listAll(DBAdInfo.class).size());
        assertEquals(1, DBAppUrl.listAll(DBAppUrl.class).size());
        assertEquals("Downloads resume faster.", manager.getConfig().getAppUpdate().getMessage());
        assertTrue(manager.getConfig().getVideothumbnailUrlPattern().endsWith("/vi/%s/mqdefault.jpg"));
        // Two api keys are cached once the config has loaded.
        assertEquals(2, ApiKeyCache.getInstance().getCount());
    }

    @Test
    public void videosAreKeptOncePerVideoId() {
        VideoManager videos = VideoManager.getInstance();
        videos.reload();
        videos.add(video("vA", "Bread basics", "10"));
        // Uses the same videoId with a new title and view count: after the reload there is one
        // row, the first title stays and the view count takes the later value of "20".
        videos.add(video("vA", "Other title", "20"));

        videos.reload();
        assertEquals(1, videos.getCount());
        assertEquals("Bread basics", videos.findByVideoId("vA").getTitle());
        assertEquals("20", videos.findByVideoId("vA").getViewCountText());
    }

    @Test
    public void historyKeepsOneEntryPerVideoNewestFirstWithItsPosition() throws Exception {
        // The video manager is reloaded as well, so it also starts from this test's database.
        VideoManager.getInstance().reload();
        HistoryVideoManager history = HistoryVideoManager.getInstance();
        history.reload();
        DBVideo first = video("vA", "First", "1");
        history.recordView(first);
        // The 5 ms pauses give each view a later time, so the newest-first order checked below
        // does not depend on equal timestamps.
        Thread.sleep(5);
        history.recordView(video("vB", "Second", "2"));
        Thread.sleep(5);
        // Viewing vA again moves it ahead of vB and adds no second entry, which is why the
        // expected ids are exactly [vA, vB].
        history.recordView(first);
        // The position is in ms; getSavedPosition must return this 42000 for vA after the reload.
        history.savePosition(first, 42000);

        history.reload();
        List<String> ids = new ArrayList<>();
        for (Object entry : history.getRecords()) {
            ids.add(((DBHistoryVideo) entry).getVideoId());
        }
        assertEquals(Arrays.asList("vA", "vB"), ids);
        assertEquals(42000, history.getSavedPosition("vA"));
    }

    @Test
    public void localPlaylistKeepsItsVideosInOrderAndItsSummary() {
        DownloadManager.init(app);
        VideoManager.getInstance().reload();
        PlaylistManager playlists = PlaylistManager.getInstance();
        playlists.reload();
        DBPlaylist playlist = new DBPlaylist();
        playlist.setTitle("Baking");
        playlists.add(playlist);
        for (String id : new String[]{"vA", "vB", "vC"}) {
            playlists.addVideoToPlaylist(playlist, video(id, id, "1"));
        }
        // Adds vB a second time. Trace: three rows vA, vB, vC; moveVideo(0, 2) moves vA to the end
        // (vB, vC, vA); deleting row 0 drops vB. That leaves vC@0 and vA@1, so positions are
        // renumbered from 0 and the repeated vB added no extra row.
        playlists.addVideoToPlaylist(playlist, video("vB", "again", "1"));
        PlaylistVideoManager videos = new PlaylistVideoManager(playlist);
        videos.moveVideo(0, 2);
        videos.deleteVideo(videos.getRecords().get(0));
        playlists.setDefaultQuality(playlist, VideoQuality.Q360P);

        playlists.reload();
        DBPlaylist stored = playlists.getRecords().get(0);
        List<String> ids = new ArrayList<>();
        for (DBPlaylistVideo entry : new PlaylistVideoManager(stored).getRecords()) {
            ids.add(entry.getVideoId() + "@" + entry.getPosition());
        }
        assertEquals(Arrays.asList("vC@0", "vA@1"), ids);
        assertEquals("Baking", stored.getTitle());
        assertEquals(VideoQuality.Q360P, stored.getDefaultQuality());
        // The playlist's thumbnail must equal that of vC, which is first after the reorder and
        // delete.
        assertEquals(VideoManager.getInstance().findByVideoId("vC").getThumbnailUrl(), stored.getThumbnailUrl());
    }

    @Test
    public void settingsKeepTheLastValueSet() {
        SettingsManager settings = SettingsManager.getInstance();
        settings.reload();
        settings.set(SettingsManager.simultaneousDownloads, 2);
        settings.set(SettingsManager.playerQualityWifi, VideoQuality.Q360P);
        // The same key is set twice: the assertions expect the last value, 4, and exactly one
        // stored row for that key, so the second set overwrites the row.
        settings.set(SettingsManager.simultaneousDownloads, 4);

        settings.reload();
        assertEquals(Integer.valueOf(4), settings.get(SettingsManager.simultaneousDownloads));
        assertEquals(VideoQuality.Q360P, settings.get(SettingsManager.playerQualityWifi));
        int rows = 0;
        for (DBSetting row : DBSetting.listAll(DBSetting.class)) {
            rows += row.getKey().equals("KeyDownloadSimultaneousDownloads") ? 1 : 0;
        }
        assertEquals(1, rows);
    }

    @Test
    public void coinsSpentOnAnAffordableActionAreKept() {
        TubeCoinManager coins = TubeCoinManager.getInstance();
        // Balance read before spending; the stored balance must then be exactly 3 lower.
        int balance = coins.getBalance2();
        // A one-element array lets the lambda record that it ran, since a captured local must be
        // effectively final.
        final boolean[] ran = {false};
        // The action runs only when the balance covers the cost of 3, so this expects the starting
        // balance to be at least 3.
        coins.runIfAffordable(app, 3, () -> ran[0] = true);

        assertTrue(ran[0]);
        assertEquals(balance - 3, DBTubeCoin.listAll(DBTubeCoin.class).get(0).getBalance());
    }
}
