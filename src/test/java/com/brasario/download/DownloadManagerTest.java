/*
 * Exercises DownloadManager end to end inside a launched MainActivity. Each case fetches a video's
 * stream links through WatchWebClient, adds or stores a download at a chosen quality, and waits on
 * the item's status. setUp grants storage permissions, turns Wi-Fi only off and allows three
 * simultaneous downloads before every test. Individual tests lower the limit, or switch Wi-Fi only
 * and the active network, to check queueing and resuming. Other cases cover the quality sheet's
 * checkmark, the retry prompt after a refused stream and a playlist's auto-download. The manager
 * is a singleton shared across tests, so a test that leaves an item queued deletes it.
 */
package com.brasario.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brasario.AppHost;
import com.brasario.R;
import com.brasario.activities.MainActivity;
import com.brasario.db.access.PlaylistManager;
import com.brasario.db.models.DBPlaylist;
import com.brasario.db.models.DBDownloadVideo;
import com.brasario.db.models.DBVideo;
import com.brasario.dialog.QualityDialog;
import com.brasario.models.url.VideoQuality;
import com.brasario.models.web.NetworkResponse;
import com.brasario.models.web.VideoUrlInfo;
import com.brasario.models.web.WebWatchVideoInfoObject;
import com.brasario.network.web.WatchWebClient;
import com.brasario.settings.SettingsManager;
import com.liulishuo.filedownloader.FileDownloader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Permissions are granted before the activity launches, so both the launch and the later
        // downloads see them as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = AppHost.launchMain(MainActivity.class);
        // The defaults each test starts from: downloads may use any network, up to three at once.
        SettingsManager.getInstance().set(SettingsManager.downloadWifiOnly, false);
        SettingsManager.getInstance().set(SettingsManager.simultaneousDownloads, 3);
    }

    @After
    public void end() {
        AppHost.endActivities();
    }

    /** The stream links of a video, as the quality dialog gets them. */
    private static List<VideoUrlInfo> streams(String videoId) throws Exception {
        // Holds the result written by onVideoUrlsLoaded; the other three callbacks do nothing, so
        // a failed load shows up as the 20 s wait timing out.
        final Object[] found = new Object[1];
        WatchWebClient client = new WatchWebClient(videoId);
        client.setListener(new WatchWebClient.WatchWebClientListener() {
            @Override
            public void onVideoUrlsLoaded(List<VideoUrlInfo> result) {
                found[0] = result;
            }

            @Override
            public void onVideoUrlsNotLoaded() {
            }

            @Override
            public void onSuccess(NetworkResponse<WebWatchVideoInfoObject> response) {
            }

            @Override
            public void onError(Error error) {
            }
        });
        client.reload();
        AppHost.waitFor("the stream links of " + videoId, 20000, () -> found[0] != null);
        // Unchecked cast back to the list that onVideoUrlsLoaded stored.
        return (List<VideoUrlInfo>) found[0];
    }

    private static DBDownloadVideo download(String videoId, String title, VideoUrlInfo stream) {
        DBVideo video = new DBVideo();
        video.videoId = videoId;
        video.title = title;
        // addDownload starts the item or queues it; the lookup by videoId then fails the test
        // early if nothing was stored.
        DownloadManager.getInstance().addDownload(video, stream);
        DBDownloadVideo item = DownloadManager.getInstance().getByVideoId(videoId);
        assertNotNull(item);
        return item;
    }

    private static DBDownloadVideo download(String videoId, String title, VideoQuality quality) throws Exception {
        // Picks the link of the requested quality from the freshly fetched stream links.
        return download(videoId, title, VideoUrlInfo.getVideoUrlInfo(streams(videoId), quality));
    }

    /** A 360p download stored with the status that an earlier run left it in. */
    private static DBDownloadVideo stored(String videoId, String title, DBDownloadVideo.Status status) throws Exception {
        DBVideo video = new DBVideo();
        video.videoId = videoId;
        video.title = title;
        // createDownload builds the item. The status set below and saved through update mirrors
        // what a previous run left, so each test checks how the manager later picks the item up.
        DBDownloadVideo item = DownloadManager.getInstance().createDownload(video,
                VideoUrlInfo.getVideoUrlInfo(streams(videoId), VideoQuality.Q360P));
        item.setStatus(status);
        DownloadManager.getInstance().update(item);
        return item;
    }

    private static void waitCompleted(DBDownloadVideo item) throws Exception {
        try {
            AppHost.waitFor(item.getTitle() + " downloaded", 30000, () -> item.getStatus() == DBDownloadVideo.Status.Completed);
        } catch (AssertionError e) {
            // Rethrows with the item's status, status text and error message, so a timeout shows
            // where the download stopped.
            throw new AssertionError(e.getMessage() + ": " + item.getStatus() + " " + item.getStatusDesc() + " " + item.getErrorMsg());
        }
    }

    @Test
    public void downloadsAVideoToItsFile() throws Exception {
        DBDownloadVideo item = download("vBread00001", "Easy bread", VideoQuality.Q360P);
        waitCompleted(item);

        File file = new File(item.getVideoFilePath());
        // The exact byte length the test expects for this stream; a file cut short would fail here
        // even if the status were Completed.
        assertEquals(16 * 1024 + 18 * 512, file.length());
        assertFalse(item.isAdaptive());
        assertTrue(DownloadManager.getInstance().getCompletedVideos().contains(item.getVideo()));
    }

    @Test
    public void adaptiveQualityFetchesVideoAndAudio() throws Exception {
        DBDownloadVideo item = download("vPasta00002", "Pasta", VideoQuality.Q1080P);
        // At 1080p the item is adaptive and has separate video and audio files, both checked
        // below.
        assertTrue(item.isAdaptive());
        waitCompleted(item);

        assertEquals(16 * 1024 + 137 * 512, new File(item.getVideoFilePath()).length());
        assertEquals(16 * 1024 + 140 * 512, new File(item.getAudioFilePath()).length());
        // Progress so far must equal the sum of both file lengths, so getSofarSize counts the
        // audio part too.
        assertEquals(new File(item.getVideoFilePath()).length() + new File(item.getAudioFilePath()).length(), item.getSofarSize());
    }

    private static AlertDialog retryPrompt(String message) {
        // Searches every dialog shown so far for an AlertDialog whose message equals the given
        // text; returns null when none matches.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    private static boolean hasImage(View view) {
        // Depth-first search through child views; true as soon as any ImageView is found.
        if (view instanceof ImageView) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasImage(((ViewGroup) view).getChildAt(i))) return true;
        }
        return false;
    }

    @Test
    public void aQualityTappedWhileOtherRowsAreOffTheSheetTakesTheCheckmark() throws Exception {
        DBVideo video = new DBVideo();
        // A video no other case downloads: a download would preselect its quality.
        video.videoId = "vLive000009";
        video.title = "Live concert";
        QualityDialog.show(activity, video, streams("vLive000009"), null);
        shadowOf(Looper.getMainLooper()).idle();
        QualityDialog dialog = (QualityDialog) activity.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof QualityDialog).findFirst().get();

        // A sheet as tall as the title and the first quality: the other rows are not laid out.
        RecyclerView list = dialog.getSettingsView().getRecyclerView();
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        // Row 0 is the title and row 1 the first quality, so the bottom of row 1 is the height of
        // a sheet showing just those two.
        int height = list.findViewHolderForAdapterPosition(1).itemView.getBottom();
        // Measuring exactly 1000 by that height and laying out again leaves row 2 unbound, which
        // the assertNull below confirms.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, height);
        assertNull(list.findViewHolderForAdapterPosition(2));

        // Form rows hold text only; the checkmark is the row's one image.
        View first = list.findViewHolderForAdapterPosition(1).itemView;
        // Before the tap the first quality row holds no image, so an image after the tap can only
        // be the checkmark.
        assertFalse(hasImage(first));
        AppHost.tap(first);
        assertTrue(hasImage(first));
    }

    @Test
    public void refusedStreamOffersToTryAgain() throws Exception {
        VideoUrlInfo stream = VideoUrlInfo.getVideoUrlInfo(streams("vCake000003"), VideoQuality.Q360P);
        // Changing the signature value in the link makes the server refuse the stream, so the
        // download has to fail.
        stream.setVideoUrl(stream.getVideoUrl().replace("signature=", "signature=0"));
        DBDownloadVideo item = download("vCake000003", "Cake", stream);

        final String message = activity.getString(R.string.error_download_video, "Cake");
        // Waits up to 30 s for the prompt whose message names the video "Cake".
        AppHost.waitFor("the retry prompt", 30000, () -> retryPrompt(message) != null);
        assertEquals(activity.getString(R.string.try_again), retryPrompt(message).getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(DBDownloadVideo.Status.Error, item.getStatus());
        // No video file is left behind after the failed download.
        assertFalse(new File(item.getVideoFilePath()).exists());
    }

    @Test
    public void queueKeepsTheLimitAndWaitsForWifi() throws Exception {
        // A limit of one, so that the second download has to wait for the first.
        SettingsManager.getInstance().set(SettingsManager.simultaneousDownloads, 1);
        // All four sets of links are fetched up front, so the downloads below are added back to
        // back without network waits between them.
        VideoUrlInfo trail = VideoUrlInfo.getVideoUrlInfo(streams("vTrail00004"), VideoQuality.Q360P);
        VideoUrlInfo jump = VideoUrlInfo.getVideoUrlInfo(streams("vJump000005"), VideoQuality.Q360P);
        VideoUrlInfo fix = VideoUrlInfo.getVideoUrlInfo(streams("vFix0000006"), VideoQuality.Q360P);
        VideoUrlInfo song = VideoUrlInfo.getVideoUrlInfo(streams("vSong000007"), VideoQuality.Q360P);

        DBDownloadVideo first = download("vTrail00004", "Trail", trail);
        DBDownloadVideo second = download("vJump000005", "Jump", jump);
        // With the one slot taken by the first download, the second is stored as Quened, the
        // enum's own spelling, until the first completes.
        assertEquals(DBDownloadVideo.Status.Quened, second.getStatus());
        waitCompleted(first);
        waitCompleted(second);

        // Wi-Fi only on the cellular network: a queued item waits when the running one is done.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // Wi-Fi only is switched on while the active network is mobile, so the next queued item
        // must not start.
        SettingsManager.getInstance().set(SettingsManager.downloadWifiOnly, true);
        DBDownloadVideo third = download("vFix0000006", "Fix", fix);
        DBDownloadVideo fourth = download("vSong000007", "Song", song);
        waitCompleted(third);
        // The fourth stays queued after the third completes, because the network is not Wi-Fi.
        assertEquals(DBDownloadVideo.Status.Quened, fourth.getStatus());
        // The manager outlives the test: a queued item would start in the next test and still run when it ends.
        DownloadManager.getInstance().deleteVideo(fourth);
    }

    @Test
    public void downloadLeftRunningResumesAtTheLimit() throws Exception {
        SettingsManager.getInstance().set(SettingsManager.simultaneousDownloads, 1);
        // The start's own resume (when the download service connects) is over.
        AppHost.waitFor("the download service", 10000, () -> FileDownloader.getImpl().isServiceConnected());
        // Runs main-looper work due within the next second, so the start's own resume has finished
        // before the item below is stored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Stored as downloading by the last run, and resumed when the download service connects.
        DBDownloadVideo item = stored("vCover00008", "Cover", DBDownloadVideo.Status.Downloading);
        // Calls the manager's adjust task directly instead of waiting for it to be scheduled; the
        // item stored as Downloading must then complete under the limit of one.
        DownloadManager.getInstance().adjustTaskRunnable.run();
        waitCompleted(item);
    }

    @Test
    public void downloadPausedForWantOfWifiResumesWhenWifiOnlyIsSwitchedOff() throws Exception {
        // Wi-Fi only, on the cellular network: an item paused when the Wi-Fi went waits for it.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        SettingsManager.getInstance().set(SettingsManager.downloadWifiOnly, true);
        // Stored as Paused while Wi-Fi only is on and the network is mobile.
        DBDownloadVideo item = stored("vSql0000011", "Joins", DBDownloadVideo.Status.Paused);

        // The user lets downloads use the cellular network: the paused item goes on.
        SettingsManager.getInstance().set(SettingsManager.downloadWifiOnly, false);
        // The network is still mobile, so only the setting change can restart the paused item.
        waitCompleted(item);
    }

    @Test
    public void playlistAutoDownloadFetchesItsVideos() throws Exception {
        DBPlaylist playlist = PlaylistManager.getInstance().createPlaylist(activity, "Kitchen");
        // A video since taken off the site comes first: it cannot be fetched and must not hold up the next.
        DBVideo gone = new DBVideo();
        gone.videoId = "vGone000099";
        gone.title = "Gone";
        // The unfetchable video goes in first, ahead of the one expected to download.
        PlaylistManager.getInstance().addVideoToPlaylist(playlist, gone);
        DBVideo video = new DBVideo();
        video.videoId = "vBake000012";
        video.title = "Bake";
        PlaylistManager.getInstance().addVideoToPlaylist(playlist, video);
        PlaylistManager.getInstance().setDefaultQuality(playlist, VideoQuality.Q360P);
        // Nothing is downloaded before auto-download is switched on, so any download found later
        // came from it.
        assertNull(DownloadManager.getInstance().getByVideoId("vBake000012"));

        // Switching it on starts the timer, which fetches the videos not downloaded yet.
        PlaylistManager.getInstance().setAutoDownload(playlist, true);
        // The longest wait in this class: the timer must fire, get past the video that cannot be
        // fetched, and complete the second.
        AppHost.waitFor("the playlist's download", 45000, () -> DownloadManager.getInstance().getByVideoId("vBake000012") != null
                && DownloadManager.getInstance().getByVideoId("vBake000012").getStatus() == DBDownloadVideo.Status.Completed);
        // The download uses the playlist's default quality rather than a quality picked in a
        // dialog.
        assertEquals(VideoQuality.Q360P, DownloadManager.getInstance().getByVideoId("vBake000012").getQuality());
        for (DBPlaylist stored : DBPlaylist.listAll(DBPlaylist.class)) {
            // Only the stored row with this playlist's id must have auto-download on; every other
            // row passes the check.
            assertTrue(!stored.getId().equals(playlist.getId()) || stored.isAutoDownload());
        }
    }
}
