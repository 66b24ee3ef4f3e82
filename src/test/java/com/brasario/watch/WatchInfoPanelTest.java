/*
 * Exercises the watch screen's info panel and its playback options on a launched main activity.
 * Before each test the default ProxySelector is replaced by one that records each requested URI
 * path and connects directly, so tests can tell whether a call reached a path. After each test the
 * saved selector is restored, the activities are ended and any sign-in is undone, since sign-in
 * state outlives the activity. Helpers start a video and wait for its info, force a tall layout so
 * that panel rows are bound before they are read, find dialog fragments and their rows, and read a
 * rating back from the video API.
 */
package com.brasario.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brasario.AppHost;
import com.brasario.R;
import com.brasario.activities.MainActivity;
import com.brasario.adapter.SectionedAdapter;
import com.brasario.db.models.DBDownloadVideo;
import com.brasario.db.models.DBVideo;
import com.brasario.dialog.CommentEditDialog;
import com.brasario.dialog.SettingsDialog;
import com.brasario.download.DownloadManager;
import com.brasario.models.url.VideoQuality;
import com.brasario.models.web.NetworkResponse;
import com.brasario.models.web.VideoUrlInfo;
import com.brasario.network.NetworkClientListener;
import com.brasario.network.UserAuthManager;
import com.brasario.network.UserAuthManagerTest;
import com.brasario.network.youtube.RateVideoClient.RatingType;
import com.brasario.network.youtube.VideoRatingClient;
import com.brasario.screens.ChannelFragment;
import com.brasario.swipe.SwipeViewHolder;
import com.brasario.swipe.SwitchItemViewHolder;
import com.google.api.services.youtube.model.VideoRating;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The watch screen's info panel (rating, related videos, comments) and its playback options. */
@RunWith(RobolectricTestRunner.class)
public class WatchInfoPanelTest {
    private MainActivity activity;
    private WatchManager wm;
    /** Each address the app connects to, seen through the system's proxy choice. */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /**
     * Saved so that end can restore it; ProxySelector.setDefault is process-wide and would
     * otherwise carry into later tests.
     */
    private final ProxySelector system = ProxySelector.getDefault();

    @Before
    public void launch() throws Exception {
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Only the path is kept, so host and query play no part in the contains checks
                // below.
                requests.add(uri.getPath());
                // NO_PROXY keeps each connection direct, so the recording changes no routing.
                return Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        // Granted on the application before launch, so the activity already holds both storage
        // permissions when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = AppHost.launchMain(MainActivity.class);
        wm = activity.getWatchManager();
    }

    @After
    public void end() {
        AppHost.endActivities();
        ProxySelector.setDefault(system);
        if (UserAuthManager.getInstance().isSignIn()) {
            UserAuthManager.getInstance().signOut();
        }
    }

    /**
     * The video carries only its id, so everything else must come from the network. The wait needs
     * both the source's info and the panel's adapter, because rows are read from that adapter
     * right after.
     */
    private WatchVideo play(String videoId) throws Exception {
        DBVideo video = new DBVideo();
        video.videoId = videoId;
        wm.startVideo(video);
        AppHost.waitFor("the info of " + videoId, 20000, () -> wm.getCurrentSource().hasInfo() && wm.getEmbeddedPanel().getAdapter() != null);
        return wm.getCurrentSource();
    }

    /** The panel's row at a position, laid out on a tall list so that every row is bound. */
    private View row(int position) {
        // Idling first lets pending adapter updates reach the list before it is laid out.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = wm.getEmbeddedPanel().getRootLayout().findViewById(R.id.recyclerview);
        // An exact 720 by 20000 measure and layout makes the RecyclerView bind rows far down the
        // list. findViewHolderForAdapterPosition returns null for an unbound position, and reading
        // .itemView would then throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void tapRow(int position) {
        View row = row(position);
        // The tap goes to the content view of the row holder's swipe layout, so the row must be a
        // SwipeViewHolder or the cast throws.
        AppHost.tap(((SwipeViewHolder) ((RecyclerView) row.getParent()).getChildViewHolder(row)).getSwipeLayout().getContent());
    }

    /**
     * Addresses settings rows by section and item, as the dialog groups them; the sectioned
     * adapter turns that pair into the flat position. For example, (1, 1) is the second item of
     * the second section, wherever the headers fall.
     */
    private static RecyclerView.ViewHolder dialogRow(SettingsDialog dialog, int section, int item) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = dialog.getSettingsView().getRecyclerView();
        // measure(0, 0) passes UNSPECIFIED specs, and the 1000 by 5000 layout then binds the rows.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        int position = dialog.getSettingsView().getSectionAdapter()
                .toFlatIndex(new SectionedAdapter.Position(SectionedAdapter.ItemType.Item, section, item));
        return list.findViewHolderForAdapterPosition(position);
    }

    private <T extends DialogFragment> T dialog(Class<T> type) throws Exception {
        // Waits for a dialog of the type to be showing, then returns it by a second lookup.
        AppHost.waitFor("the " + type.getSimpleName(), 5000, () -> find(type) != null);
        return find(type);
    }

    private <T extends DialogFragment> T find(Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // A fragment counts only once its dialog exists, so a dialog fragment that is added
            // but not yet shown is not returned.
            if (type.isInstance(fragment) && ((DialogFragment) fragment).getDialog() != null) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /**
     * Waits for the editor opened by the preceding tap, then fills its text field and presses
     * send.
     */
    private void write(String text) throws Exception {
        CommentEditDialog editor = dialog(CommentEditDialog.class);
        ((TextView) editor.getDialog().findViewById(R.id.textinput)).setText(text);
        editor.getDialog().findViewById(R.id.send_button).performClick();
    }

    private static List<String> texts(WatchVideo video) {
        List<String> texts = new ArrayList<>();
        for (CommentNode node : video.getCommentItems()) {
            texts.add(node.getText());
        }
        return texts;
    }

    /** The signed-in user's rating of a video, as the video API keeps it. */
    private static String storedRating(String videoId) throws Exception {
        // A one-element array lets the anonymous listener set the result, and null means no answer
        // yet. An error stores its message instead, so the caller's equals check fails on that
        // text and the wait keeps trying.
        final String[] rating = {null};
        VideoRatingClient client = new VideoRatingClient(videoId);
        client.setListener(new NetworkClientListener<VideoRating>() {
            @Override
            public void onSuccess(NetworkResponse<VideoRating> response) {
                rating[0] = response.getData().getRating();
            }

            @Override
            public void onError(Error error) {
                rating[0] = error.getMessage();
            }
        });
        // reload sends the request; the wait then holds until either callback has written the
        // array.
        client.reload();
        AppHost.waitFor("the stored rating", 10000, () -> rating[0] != null);
        return rating[0];
    }

    @Test
    public void panelRatesPagesRelatedVideosAndReadsAndWritesComments() throws Exception {
        // Signed out, the rating is not asked for.
        assertNull(play("vTrail00004").getRating());
        // The recorded paths must not include videos/getRating, showing that the signed-out start
        // made no rating request; the list itself is the failure message.
        assertFalse(requests.toString(), requests.toString().contains("videos/getRating"));

        // Signs in with a consent code from UserAuthManagerTest; the channel wait makes sure
        // sign-in has finished before the video is played again.
        UserAuthManager.getInstance().exchangeForOAuthToken(UserAuthManagerTest.consentCode("ann@example.com"));
        AppHost.waitFor("Ann's channel", 10000, () -> UserAuthManager.getInstance().getChannel() != null);
        WatchVideo video = play("vTrail00004");
        // Signed in, the rating is waited for separately from the info; None means the user has no
        // rating yet.
        AppHost.waitFor("the rating", 10000, () -> video.getRating() == RatingType.None);

        // Like, dislike, and dislike again to take the rating back.
        row(0).findViewById(R.id.like_button).performClick();
        // The like shows in the model at once, while the stored rating is read back from the API
        // until it agrees.
        assertEquals(RatingType.Like, video.getRating());
        AppHost.waitFor("the like", 10000, () -> storedRating("vTrail00004").equals("like"));
        row(0).findViewById(R.id.dislike_button).performClick();
        AppHost.waitFor("the dislike", 10000, () -> storedRating("vTrail00004").equals("dislike"));
        // A second dislike on a disliked video clears the rating to None.
        row(0).findViewById(R.id.dislike_button).performClick();
        assertEquals(RatingType.None, video.getRating());
        AppHost.waitFor("no rating", 10000, () -> storedRating("vTrail00004").equals("none"));

        // Two columns: five related videos, the sixth cell loads more, then the row below the full rows.
        assertEquals(5, video.relatedList.size());
        // The related videos begin at position 2 (tapRow(2) later plays relatedList.get(0)), so
        // the five videos fill positions 2 to 6 and position 7 is the sixth cell, which loads
        // more.
        tapRow(7);
        AppHost.waitFor("ten related videos", 10000, () -> video.relatedList.size() == 10);
        // With ten videos at positions 2 to 11, position 12 is the row below the full rows,
        // holding its own load-more button.
        row(12).findViewById(R.id.load_more_button).performClick();
        AppHost.waitFor("all related videos", 10000, () -> video.relatedList.size() == 11);
        // A null nextUrl after the eleventh video shows there are no more pages.
        assertNull(video.nextUrl);

        // Comments: the header opens them, a thread's hidden reply is fetched, then newest first.
        int header = wm.getEmbeddedPanel().getAdapter().getItemCount() - 1;
        row(header).findViewById(R.id.top_linear_layout).performClick();
        AppHost.waitFor("the comments", 10000, () -> video.getItemCount() == 4);
        assertEquals("[What a view from the ridge!, Which bike is that?, A hardtail from 2019., Great camera work.]", texts(video).toString());
        // The first comment sits right below the header; its more button fetches the hidden reply,
        // which lands at index 1.
        row(header + 1).findViewById(R.id.more_button).performClick();
        AppHost.waitFor("the hidden reply", 10000, () -> video.getItemCount() == 5);
        assertEquals("Thanks, it was cold up there.", texts(video).get(1));
        row(header).findViewById(R.id.sort_button).performClick();
        // Section 0, item 1 of the sort menu is newest first. Afterwards four items remain, with
        // Great camera work. at the top.
        AppHost.tap(dialogRow(dialog(CommentSortMenu.class), 0, 1).itemView);
        AppHost.waitFor("the newest first", 10000, () -> video.getItemCount() == 4 && texts(video).get(0).equals("Great camera work."));

        // A related video plays; a comment is written on it and answered.
        tapRow(2);
        AppHost.waitFor("the related video", 20000, () -> wm.getCurrentSource().hasInfo() && wm.getEmbeddedPanel().getAdapter() != null);
        WatchVideo related = wm.getCurrentSource();
        // The played video is the first related item, confirming that position 2 maps to
        // relatedList index 0.
        assertEquals(video.relatedList.get(0).getIdentifier(), related.getVideoId());
        header = wm.getEmbeddedPanel().getAdapter().getItemCount() - 1;
        // The header's text input opens the comment editor dialog, which write then waits for.
        row(header).findViewById(R.id.textinput).performClick();
        write("Which pump do you use?");
        AppHost.waitFor("the new comment", 10000, () -> related.getItemCount() == 1);
        // The new comment's row, right below the header, opens the editor for a reply to it.
        tapRow(header + 1);
        write("A floor pump.");
        AppHost.waitFor("the reply", 10000, () -> related.getItemCount() == 2);
        assertEquals("[Which pump do you use?, A floor pump.]", texts(related).toString());
    }

    @Test
    public void commentAndReplyAvatarsOpenTheirAuthorsChannels() throws Exception {
        WatchVideo video = play("vTrail00004");
        // Taken before the comments load, while the header is still the last row; comment rows
        // then follow it.
        int header = wm.getEmbeddedPanel().getAdapter().getItemCount() - 1;
        row(header).findViewById(R.id.top_linear_layout).performClick();
        AppHost.waitFor("the comments", 10000, () -> video.getItemCount() == 4);
        // Ann's comment, then Bob's reply under it.
        openAuthor(header + 1, "Ann Cooks");
        openAuthor(header + 3, "Bob Rides");
    }

    /**
     * Taps the avatar on the row and waits until a ChannelFragment is on top whose view shows the
     * expected channel title.
     */
    private void openAuthor(int position, String channelTitle) throws Exception {
        row(position).findViewById(R.id.thumbnail_view).performClick();
        AppHost.waitFor(channelTitle + "'s channel", 10000, () -> activity.getTopFragment() instanceof ChannelFragment
                && AppHost.findText(activity.getTopFragment().getView(), channelTitle) != null);
    }

    @Test
    public void optionsSwitchBetweenTheLocalCopyAndTheStreamsAndLoop() throws Exception {
        // The video is downloaded as the panel's download button does it.
        WatchVideo streamed = play("vCover00008");
        // The stream links are needed to pick the 360p entry handed to DownloadManager.
        AppHost.waitFor("the stream links", 20000, () -> !streamed.getUrlInfos().isEmpty());
        DownloadManager.getInstance().addDownload(wm.getCurrentVideo(),
                VideoUrlInfo.getVideoUrlInfo(streamed.getUrlInfos(), VideoQuality.Q360P));
        // Completion is read from the download's record, looked up by video id.
        AppHost.waitFor("the download", 30000, () -> DownloadManager.getInstance().getByVideoId("vCover00008").getStatus()
                == DBDownloadVideo.Status.Completed);

        // Played again, the local copy plays: no media is fetched.
        requests.clear();
        WatchVideo video = play("vCover00008");
        AppHost.waitFor("playback", 20000, () -> wm.isPlaying() && !video.getUrlInfos().isEmpty());
        // -1 is the selected index while the local copy plays, as opposed to an index into
        // getUrlInfos.
        assertEquals(-1, video.getSelectedIndex());
        // No /site/media/ path was requested, so playback did not fetch the stream.
        assertFalse(requests.toString(), requests.toString().contains("/site/media/"));

        // The options list the local copy and the streams; picking a stream plays it.
        wm.videoLayout.getControlsLayout().settingButton.performClick();
        QualityDialog options = dialog(QualityDialog.class);
        // Opening the options pauses playback.
        assertFalse(wm.isPlaying());
        // Section 1, item 1 is the second stream, matched against getUrlInfos().get(1) below.
        AppHost.tap(dialogRow(options, 1, 1).itemView);
        AppHost.waitFor("the stream", 20000, wm::isPlaying);
        assertEquals(video.getUrlInfos().get(1), video.getSelectedUrl());
        // A request under the video's media path confirms the stream was fetched.
        assertTrue(requests.toString(), requests.toString().contains("/site/media/vCover00008/"));

        // Back to the local copy, with loop on: the end plays it again.
        wm.videoLayout.getControlsLayout().settingButton.performClick();
        // Section 0, item 0 is the local copy entry, which puts the selected index back to -1.
        AppHost.tap(dialogRow(dialog(QualityDialog.class), 0, 0).itemView);
        AppHost.waitFor("the local copy", 20000, wm::isPlaying);
        assertEquals(-1, video.getSelectedIndex());
        wm.videoLayout.getControlsLayout().settingButton.performClick();
        options = dialog(QualityDialog.class);
        ((SwitchItemViewHolder) dialogRow(options, 2, 0)).getSwitchButton().performClick();
        assertEquals(RepeatMode.One, wm.getRepeatMode());
        // Playback resumes after the dismiss, and the next line waits for it.
        options.dismiss();
        AppHost.waitFor("playback", 20000, wm::isPlaying);
        // Runs the main looper clock on by 270 s. Playing again afterwards with index -1 shows the
        // local copy repeated rather than a stream chosen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(270));
        AppHost.waitFor("playback again", 20000, wm::isPlaying);
        assertEquals(-1, video.getSelectedIndex());
    }
}
