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
import com.brasario.db.access.AppConfigManager;
import com.brasario.models.api.APIPlaylist;
import com.brasario.models.api.APIPlaylistVideo;
import com.brasario.models.api.APIVideo;
import com.brasario.models.web.NetworkResponse;
import com.brasario.network.NetworkClientListener;
import com.brasario.watch.CommentNode;
import com.google.api.services.youtube.model.Channel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The video API clients against the video API stand-in, signed out. */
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

        T waitForPage(int count) throws Exception {
            AppHost.waitFor("page " + count, 10000, () -> pages.size() >= count || error != null);
            if (error != null) {
                throw new AssertionError(error.getMessage());
            }
            return pages.get(count - 1).getData();
        }
    }

    @Before
    public void setUp() throws Exception {
        AppHost.startStandIns();
        // The app config brings the API keys, as at the app's start.
        final boolean[] configLoaded = {false};
        BaseApplication.getInstance().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                configLoaded[0] = true;
            }
        }, new IntentFilter("ConfigurationLoadedEventIntent"));
        AppConfigManager.init(BaseApplication.getInstance());
        AppHost.waitFor("the app config", 10000, () -> configLoaded[0]);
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

        PlaylistVideoLoader uploadsLoader = new PlaylistVideoLoader(bob.getContentDetails().getRelatedPlaylists().getUploads());
        Recorder<List<APIPlaylistVideo>> uploads = new Recorder<>();
        uploadsLoader.setListener(uploads);
        uploadsLoader.reload();
        List<APIPlaylistVideo> videos = uploads.waitForPage(1);
        assertEquals("[Fix a flat bike tire, Bike jumps for beginners, Mountain bike trail at dawn]", titles(videos).toString());
        assertEquals("3:18", videos.get(0).getDurationText());
        assertFalse(uploadsLoader.hasNext());

        // The playlists tab, and a playlist longer than one page.
        PlaylistLoader playlistsLoader = new PlaylistLoader();
        playlistsLoader.getRequest().setChannelId("UCdanCodes");
        Recorder<List<APIPlaylist>> playlists = new Recorder<>();
        playlistsLoader.setListener(playlists);
        playlistsLoader.reload();
        APIPlaylist picks = playlists.waitForPage(1).get(0);
        assertEquals("Picks from other channels", picks.getTitle());
        assertEquals("7", picks.getVideoCount());

        PlaylistVideoLoader picksLoader = new PlaylistVideoLoader(picks.getIdentifier());
        Recorder<List<APIPlaylistVideo>> pages = new Recorder<>();
        picksLoader.setListener(pages);
        picksLoader.reload();
        assertEquals(5, pages.waitForPage(1).size());
        assertTrue(picksLoader.loadMore());
        assertEquals("[Piano cover of an old song, Pasta in ten minutes]", titles(pages.waitForPage(2)).toString());
        assertFalse(picksLoader.hasNext());
    }

    @Test
    public void trendingPagesThroughTheChartAndFiltersByCategory() throws Exception {
        VideoListClient client = new VideoListClient();
        client.getRequest().setChart("mostPopular").setRegionCode("US");
        Recorder<List<APIVideo>> recorder = new Recorder<>();
        client.setListener(recorder);
        client.reload();
        assertEquals("[Morning song (acoustic), Piano cover of an old song, Fix a flat bike tire, Live concert, full set, Mountain bike trail at dawn]",
                titles(recorder.waitForPage(1)).toString());
        assertTrue(client.loadMore());
        assertEquals("Bike jumps for beginners", recorder.waitForPage(2).get(0).getTitle());
        assertFalse(recorder.pages.get(1).isReloaded());

        VideoListClient music = new VideoListClient();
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
        CommentThreadLoader threads = new CommentThreadLoader("vTrail00004", CommentThreadLoader.CommentOrder.time);
        Recorder<List<CommentNode>> recorder = new Recorder<>();
        threads.setListener(recorder);
        threads.reload();
        List<CommentNode> nodes = recorder.waitForPage(1);
        // Newest thread first; the older thread brings two of its three replies.
        assertEquals("Great camera work.", nodes.get(0).getText());
        CommentNode ridge = nodes.get(1);
        assertEquals("What a view from the ridge!", ridge.getText());
        assertEquals(1, ridge.getMissingReplyCount());

        CommentReplyLoader replies = new CommentReplyLoader(ridge);
        Recorder<List<CommentNode>> more = new Recorder<>();
        replies.setListener(more);
        replies.reload();
        List<CommentNode> rest = more.waitForPage(1);
        assertEquals(1, rest.size());
        assertEquals("A hardtail from 2019.", rest.get(0).getText());
    }
}
