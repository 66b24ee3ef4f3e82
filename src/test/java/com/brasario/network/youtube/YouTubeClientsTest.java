/*
 * Runs the API-backed loaders and writers: channel and uploads, playlists with paging, the
 * trending chart by category, comment threads and their replies, and, signed in, playlist changes,
 * rating and commenting. Recorder keeps the pages and the last error, and waitForPage turns an
 * error into an AssertionError, so a failed request fails the test with its message instead of
 * timing out. run() wraps reload and the wait for single-page calls. signIn reuses
 * UserAuthManagerTest.consentCode, and the After hook signs out so no token carries into the next
 * test.
 */
package com.brasario.network.youtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.brasario.AppHost;
import com.brasario.application.BaseApplication;
import com.brasario.models.api.APIPlaylist;
import com.brasario.models.api.APIPlaylistVideo;
import com.brasario.models.api.APIVideo;
import com.brasario.models.web.NetworkResponse;
import com.brasario.network.NetworkClientListener;
import com.brasario.network.UserAuthManager;
import com.brasario.network.UserAuthManagerTest;
import com.brasario.watch.CommentNode;
import com.google.api.services.youtube.model.Channel;
import com.google.api.services.youtube.model.CommentThread;
import com.google.api.services.youtube.model.Playlist;
import com.google.api.services.youtube.model.PlaylistSnippet;
import com.google.api.services.youtube.model.VideoRating;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import org.junit.After;

import java.util.ArrayList;
import java.util.List;

/** The video API clients against the video API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class YouTubeClientsTest {

    static class Recorder<T> implements NetworkClientListener<T> {
        final List<NetworkResponse<T>> pages = new ArrayList<>();
        Error error;

        @Override
        public void onSuccess(NetworkResponse<T> response) {
            pages.add(response);
        }

        @Override
        public void onError(Error error) {
            this.error = error;
        }

        /**
         * count is 1-based: it waits until at least count pages or an error, then returns the data
         * of page count, so count = 2 returns pages.get(1).
         */
        T waitForPage(int count) throws Exception {
            AppHost.waitFor("page " + count, 10000, () -> pages.size() >= count || error != null);
            // The error is checked before the page, so an error fails the call even if the page
            // had also arrived.
            if (error != null) {
                throw new AssertionError(error.getMessage());
            }
            return pages.get(count - 1).getData();
        }
    }

    @Before
    public void setUp() throws Exception {
        // The app config brings the API keys, as at the app's start.
        AppHost.loadConfig();
    }

    private static List<String> titles(List<? extends APIVideo> videos) {
        List<String> titles = new ArrayList<>();
        for (APIVideo video : videos) {
            titles.add(video.getTitle());
        }
        return titles;
    }

    @Test
    public void channelPageShowsTheChannelsUploads() throws Exception {
        ChannelLoader channelLoader = new ChannelLoader("UCbobRides");
        Recorder<Channel> channel = new Recorder<>();
        channelLoader.setListener(channel);
        channelLoader.reload();
        Channel bob = channel.waitForPage(1);
        assertEquals("Bob Rides", bob.getSnippet().getTitle());

        // The uploads playlist id is taken from the channel's related playlists, so the second
        // load depends on the first.
        PlaylistVideoLoader uploadsLoader = new PlaylistVideoLoader(bob.getContentDetails().getRelatedPlaylists().getUploads());
        Recorder<List<APIPlaylistVideo>> uploads = new Recorder<>();
        uploadsLoader.setListener(uploads);
        uploadsLoader.reload();
        List<APIPlaylistVideo> videos = uploads.waitForPage(1);
        assertEquals("[Fix a flat bike tire, Bike jumps for beginners, Mountain bike trail at dawn]", titles(videos).toString());
        assertEquals("3:18", videos.get(0).getDurationText());
        // All three uploads fit on one page.
        assertFalse(uploadsLoader.hasNext());

        // The playlists tab, and a playlist longer than one page.
        PlaylistLoader playlistsLoader = new PlaylistLoader();
        // Narrows the playlist request to one channel.
        playlistsLoader.getRequest().setChannelId("UCdanCodes");
        Recorder<List<APIPlaylist>> playlists = new Recorder<>();
        playlistsLoader.setListener(playlists);
        playlistsLoader.reload();
        APIPlaylist picks = playlists.waitForPage(1).get(0);
        assertEquals("Picks from other channels", picks.getTitle());
        // The video count is compared as a string, the type getVideoCount returns here.
        assertEquals("7", picks.getVideoCount());

        PlaylistVideoLoader picksLoader = new PlaylistVideoLoader(picks.getIdentifier());
        Recorder<List<APIPlaylistVideo>> pages = new Recorder<>();
        picksLoader.setListener(pages);
        picksLoader.reload();
        // Seven videos split as 5 on the first page and 2 on the page from loadMore, after which
        // nothing more is offered.
        assertEquals(5, pages.waitForPage(1).size());
        assertTrue(picksLoader.loadMore());
        assertEquals("[Piano cover of an old song, Pasta in ten minutes]", titles(pages.waitForPage(2)).toString());
        assertFalse(picksLoader.hasNext());
    }

    @Test
    public void trendingPagesThroughTheChartAndFiltersByCategory() throws Exception {
        VideoListClient client = new VideoListClient();
        // Chart and region are set with chained setters on the client's request before reload.
        client.getRequest().setChart("mostPopular").setRegionCode("US");
        Recorder<List<APIVideo>> recorder = new Recorder<>();
        client.setListener(recorder);
        client.reload();
        assertEquals("[Morning song (acoustic), Piano cover of an old song, Fix a flat bike tire, Live concert, full set, Mountain bike trail at dawn]",
                titles(recorder.waitForPage(1)).toString());
        assertTrue(client.loadMore());
        assertEquals("Bike jumps for beginners", recorder.waitForPage(2).get(0).getTitle());
        // A page from loadMore is not flagged as reloaded.
        assertFalse(recorder.pages.get(1).isReloaded());

        VideoListClient music = new VideoListClient();
        // A category id narrows the chart; the four results come back on one page.
        music.getRequest().setChart("mostPopular").setRegionCode("US").setVideoCategoryId("26");
        Recorder<List<APIVideo>> cooking = new Recorder<>();
        music.setListener(cooking);
        music.reload();
        assertEquals("[Chocolate cake for beginners, Easy bread without a mixer, Bread baking mistakes to avoid, Pasta in ten minutes]",
                titles(cooking.waitForPage(1)).toString());
        assertFalse(music.hasNext());
    }

    @Test
    public void commentsComeWithTheirFirstRepliesAndTheRestOnRequest() throws Exception {
        // Ordered by time, so the newest thread comes first.
        CommentThreadLoader threads = new CommentThreadLoader("vTrail00004", CommentThreadLoader.CommentOrder.time);
        Recorder<List<CommentNode>> recorder = new Recorder<>();
        threads.setListener(recorder);
        threads.reload();
        List<CommentNode> nodes = recorder.waitForPage(1);
        // Newest thread first; the older thread brings its two newest replies, shown oldest first.
        assertEquals("Great camera work.", nodes.get(0).getText());
        CommentNode ridge = nodes.get(1);
        assertEquals("What a view from the ridge!", ridge.getText());
        // The ridge thread has one reply beyond those included with it.
        assertEquals(1, ridge.getMissingReplyCount());
        assertEquals("Which bike is that?", nodes.get(2).getText());

        // The reply loader is built from the thread node and fetches only the replies not yet
        // shown, here the single missing one.
        CommentReplyLoader replies = new CommentReplyLoader(ridge);
        Recorder<List<CommentNode>> more = new Recorder<>();
        replies.setListener(more);
        replies.reload();
        List<CommentNode> rest = more.waitForPage(1);
        assertEquals(1, rest.size());
        assertEquals("Thanks, it was cold up there.", rest.get(0).getText());
    }

    /** Signs in through the consent page and the code exchange, as the sign-in screen does. */
    private static void signIn(String email) throws Exception {
        // A one-element array lets the anonymous receiver set a flag that the wait lambda can
        // read.
        final boolean[] loaded = {false};
        BaseApplication.getInstance().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loaded[0] = true;
            }
        }, new IntentFilter(UserAuthManager.UserChannelLoadedEventIntent));
        // The consent code comes from the shared helper, then the exchange starts the same flow as
        // in the auth tests.
        UserAuthManager.getInstance().exchangeForOAuthToken(UserAuthManagerTest.consentCode(email));
        AppHost.waitFor("the user's channel", 10000, () -> loaded[0]);
    }

    @After
    public void signOut() {
        // signOut is called only when a session exists, so tests that never sign in pass through
        // this hook unchanged.
        if (UserAuthManager.getInstance().isSignIn()) {
            UserAuthManager.getInstance().signOut();
        }
    }

    /**
     * Reloads the client and returns the data of its first page; for inserters and deleters that
     * data is the created or returned object.
     */
    private static <T> T run(YouTubeClient<?, ?, T> client) throws Exception {
        Recorder<T> recorder = new Recorder<>();
        client.setListener(recorder);
        client.reload();
        return recorder.waitForPage(1);
    }

    @Test
    public void accountPlaylistsAreCreatedFilledEmptiedAndDeleted() throws Exception {
        signIn("dan@example.com");
        Playlist body = new Playlist();
        body.setSnippet(new PlaylistSnippet());
        body.getSnippet().setTitle("Road trip");
        // The id of the new playlist is used by every later step of this test.
        APIPlaylist created = run(new PlaylistInserter(body));
        assertEquals("Road trip", created.getTitle());

        run(new PlaylistItemInserter("vTrail00004", created.getIdentifier()));
        // The watch later playlist id comes from the signed-in user's channel.
        String watchLater = UserAuthManager.getInstance().getChannel().getContentDetails().getRelatedPlaylists().getWatchLater();
        run(new PlaylistItemInserter("vJava000010", watchLater));
        // The list holds one title that contains a comma.
        assertEquals("[Java for beginners, lesson one]", titles(run(new PlaylistVideoLoader(watchLater))).toString());

        List<APIPlaylistVideo> items = run(new PlaylistVideoLoader(created.getIdentifier()));
        assertEquals("[Mountain bike trail at dawn]", titles(items).toString());
        // Items are deleted by playlist item id, not by video id.
        run(new PlaylistItemDeleter(items.get(0).getPlaylistItemId()));
        assertTrue(run(new PlaylistVideoLoader(created.getIdentifier())).isEmpty());

        PlaylistLoader mine = new PlaylistLoader();
        mine.getRequest().setMine(true);
        // With mine set, the list holds the signed-in user's playlists: the new one plus one that
        // already existed.
        assertEquals(2, run(mine).size());
        run(new PlaylistDeleter(created.getIdentifier()));
        mine = new PlaylistLoader();
        mine.getRequest().setMine(true);
        List<APIPlaylist> left = run(mine);
        assertEquals(1, left.size());
        assertEquals("Picks from other channels", left.get(0).getTitle());
    }

    @Test
    public void aVideoIsLikedAndCommentedOn() throws Exception {
        signIn("dan@example.com");
        run(new RateVideoClient("vSql0000011", RateVideoClient.RatingType.Like));
        // The result is cast to VideoRating to read the rating the previous call set.
        assertEquals("like", ((VideoRating) run(new VideoRatingClient("vSql0000011"))).getRating());

        // The created thread's id is what the reply is attached to.
        CommentThread thread = run(new CommentThreadInserter("vSql0000011", "Clear explanation, thanks."));
        run(new CommentInserter(thread.getId(), "You're welcome."));
        CommentThreadLoader threads = new CommentThreadLoader("vSql0000011", CommentThreadLoader.CommentOrder.time);
        // In time order the new thread comes first, with its reply among the visible replies.
        CommentNode node = run(threads).get(0);
        assertEquals("Clear explanation, thanks.", node.getText());
        assertEquals("Dan Codes", node.getAuthorName());
        assertEquals("You're welcome.", node.getVisibleReplies().get(0).getText());
    }
}
