/*
 * Exercises the clients that read the web site rather than the API: search, suggestions, the watch
 * page with its stream links and related videos, and the signed-in user feeds. Each test hands a
 * client to a Recorder, which keeps every page, every list of stream links, the last error and a
 * count of link failures. load() reloads a client and calls loadMore for each further page,
 * waiting for each page or an error in turn. Error paths are forced by answerNotFound, which
 * changes a URL setting in shared preferences before the next client reads it. The user feeds test
 * logs in over HTTP and stores the session cookie with CookieManager.
 */
package com.brasario.network.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.webkit.CookieManager;

import com.brasario.AppHost;
import com.brasario.application.BaseApplication;
import com.brasario.models.url.VideoQuality;
import com.brasario.models.web.NetworkResponse;
import com.brasario.models.web.SearchWebVideo;
import com.brasario.models.web.SubscriptionWebVideo;
import com.brasario.models.web.VideoUrlInfo;
import com.brasario.models.web.WebWatchVideoInfoObject;
import com.brasario.network.NetworkClient;
import com.brasario.network.NetworkClientListener;
import com.brasario.network.suggestions.SuggestionClient;
import com.brasario.network.video.WatchPageClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** The script web clients and the site clients against the web site stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WebClientsTest {

    /** Collects what a client reports. */
    static class Recorder<T> implements WatchWebClient.WatchWebClientListener {
        /**
         * One entry per onSuccess, in arrival order, so index 0 is the reload's page and later
         * entries come from loadMore.
         */
        final List<NetworkResponse<T>> pages = new ArrayList<>();
        final List<List<VideoUrlInfo>> links = new ArrayList<>();
        /**
         * Holds only the latest error; load() stops waiting as soon as it is set.
         */
        Error error;
        /**
         * Counts link failures, so a test can wait for a first and then a second failure of the
         * same client.
         */
        int notLoaded;

        /**
         * The interface hands over a raw NetworkResponse, which is stored as NetworkResponse<T>
         * without a check; a wrong T only shows when last() or getData() is used.
         */
        @SuppressWarnings("unchecked")
        @Override
        public void onSuccess(NetworkResponse response) {
            pages.add(response);
        }

        @Override
        public void onError(Error error) {
            this.error = error;
        }

        @Override
        public void onVideoUrlsLoaded(List<VideoUrlInfo> result) {
            links.add(result);
        }

        @Override
        public void onVideoUrlsNotLoaded() {
            notLoaded++;
        }

        /**
         * Data of the newest page; it throws if no page has arrived.
         */
        T last() {
            return pages.get(pages.size() - 1).getData();
        }
    }

    @Before
    public void setUp() throws Exception {
        // The app config brings the API keys, as at the app's start.
        AppHost.loadConfig();
    }

    /**
     * The raw cast lets one Recorder serve clients of any result type, with T fixed by the
     * caller's declared variable.
     */
    @SuppressWarnings("unchecked")
    private static <T> Recorder<T> load(NetworkClient client, int pages) throws Exception {
        Recorder<T> recorder = new Recorder<>();
        client.setListener((NetworkClientListener) recorder);
        // reload must report that it started a load, or the waits below would only time out.
        assertTrue(client.reload());
        for (int i = 1; i <= pages; i++) {
            final int page = i;
            // Waits for exactly i pages, or stops early on an error so a failure shows as an
            // assertion rather than a timeout; with pages = 3 the order is reload, wait for 1,
            // loadMore, wait for 2, loadMore, wait for 3.
            AppHost.waitFor("page " + i, 10000, () -> recorder.pages.size() == page || recorder.error != null);
            if (i < pages) {
                assertTrue(client.loadMore());
            }
        }
        return recorder;
    }

    private static List<String> titles(List<? extends com.brasario.models.common.Video> videos) {
        List<String> titles = new ArrayList<>();
        for (com.brasario.models.common.Video video : videos) {
            titles.add(video.getTitle());
        }
        return titles;
    }

    @Test
    public void searchReturnsTheSitesResults() throws Exception {
        Recorder<List<SearchWebVideo>> recorder = load(new SearchWebClient("bike", SearchWebClient.Type.Video), 1);

        assertEquals("[Fix a flat bike tire, Mountain bike trail at dawn, Bike jumps for beginners]", titles(recorder.last()).toString());
        SearchWebVideo first = recorder.last().get(0);
        assertEquals("vFix0000006", first.getIdentifier());
        assertEquals("Bob Rides", first.getChannelTitle());
        assertEquals("3:18", first.getDurationText());
        // A page from reload is flagged as reloaded; pages from loadMore are not, as the next test
        // checks.
        assertTrue(recorder.pages.get(0).isReloaded());
    }

    @Test
    public void searchFiltersAndPagesUntilTheLastPage() throws Exception {
        SearchWebClient client = new SearchWebClient("for+beginners", SearchWebClient.Type.Video);
        client.setOrderby(SearchWebClient.OrderBy.PublishDate);
        Recorder<List<SearchWebVideo>> recorder = load(client, 1);
        assertEquals("[Chocolate cake for beginners, Bike jumps for beginners, Java for beginners, lesson one]", titles(recorder.last()).toString());
        // All matches fit on the first page, so no further page is offered.
        assertFalse(client.hasNext());

        // An empty query with the short-duration filter lists only short videos.
        client = new SearchWebClient("", SearchWebClient.Type.Video);
        client.setDuration(SearchWebClient.Duration.Short);
        recorder = load(client, 1);
        assertEquals("[Morning song (acoustic), Fix a flat bike tire, Mountain bike trail at dawn]", titles(recorder.last()).toString());

        client = new SearchWebClient("", SearchWebClient.Type.Video);
        // An empty query over three pages: the second holds 5 results, the last 2, after which
        // hasNext is false and loadMore refuses to start.
        recorder = load(client, 3);
        assertEquals(5, recorder.pages.get(1).getData().size());
        assertFalse(recorder.pages.get(1).isReloaded());
        assertEquals(2, recorder.last().size());
        assertFalse(client.hasNext());
        assertFalse(client.loadMore());
    }

    @Test
    public void suggestionsComeFromTheSitesTitles() throws Exception {
        Recorder<List<String>> recorder = load(new SuggestionClient("bi"), 1);
        assertEquals("[fix a flat bike tire, mountain bike trail at dawn, bike jumps for beginners]", recorder.last().toString());

        // An error status from the endpoint ends the load as an error.
        answerNotFound("url_suggestions");
        recorder = load(new SuggestionClient("bi"), 1);
        assertNotNull(recorder.error);
    }

    /** Points the setting at an address where the stand-in answers 404. */
    private static void answerNotFound(String setting) {
        SharedPreferences prefs = BaseApplication.getInstance().getSharedPreferences();
        // commit writes synchronously, so the next client built in the test already reads the
        // changed address.
        prefs.edit().putString(setting, prefs.getString(setting, null) + "/none").commit();
    }

    @Test
    public void watchInfoBringsDetailsRelatedVideosAndStreamLinksOnEveryReload() throws Exception {
        // Both deliveries, the watch page's and get_video_info's, offer the same qualities.
        List<String> deliveries = new ArrayList<>();
        // The subclass sees each delivery of links before passing it on; calling super is what
        // lets the Recorder receive them.
        WatchWebClient client = new WatchWebClient("vTrail00004") {
            @Override
            public void onVideoUrlsFetched(List<VideoUrlInfo> result) {
                deliveries.add(qualities(result).toString());
                super.onVideoUrlsFetched(result);
            }
        };
        Recorder<WebWatchVideoInfoObject> recorder = load(client, 1);
        // load() returns once the page has come; the link lists arrive separately, one from each
        // delivery, so both are waited for here.
        AppHost.waitFor("both link lists", 10000, () -> deliveries.size() == 2);
        assertEquals(Arrays.asList("[360p, 480p, 720p, 1080p]", "[360p, 480p, 720p, 1080p]"), deliveries);

        WebWatchVideoInfoObject info = recorder.last();
        assertEquals("Mountain bike trail at dawn", info.metadata.title);
        assertEquals(233, (int) info.metadata.duration);
        assertEquals(5400, info.metadata.likeCount);
        assertEquals(5, info.getRelatedVideos().size());
        assertEquals("Fix a flat bike tire", info.getRelatedVideos().get(0).getTitle());
        // The next address from the watch info is what the related-videos client pages with.
        assertNotNull(info.getNextUrl());

        Recorder<List<com.brasario.models.web.WebWatchRelatedVideo>> more = load(new WatchRelatedVideosWebClient(info.getNextUrl()), 1);
        assertEquals(5, more.last().size());

        // A second reload must fetch links again; a second link list with no failure counted shows
        // that links come on every reload.
        assertTrue(client.reload());
        AppHost.waitFor("the links again", 10000, () -> recorder.links.size() == 2);
        assertEquals(0, recorder.notLoaded);
    }

    private static List<VideoQuality> qualities(List<VideoUrlInfo> links) {
        List<VideoQuality> qualities = new ArrayList<>();
        for (VideoUrlInfo link : links) {
            qualities.add(link.getQuality());
        }
        return qualities;
    }

    @Test
    public void videoInfoLinksCarryTheirSignatureAndPairVideoWithAudio() throws Exception {
        WatchWebClient watch = new WatchWebClient("vTrail00004");
        Recorder<Object> recorder = new Recorder<>();
        watch.setListener((NetworkClientListener) recorder);
        // WatchPageClient is given the WatchWebClient, and the test expects the links it fetches
        // to reach watch's listener.
        new WatchPageClient("vTrail00004", watch).reload();
        AppHost.waitFor("the links", 10000, () -> recorder.links.size() == 1);

        List<VideoUrlInfo> links = recorder.links.get(0);
        assertEquals("[360p, 480p, 720p, 1080p]", qualities(links).toString());
        // Index 3 is the 1080p entry, an adaptive format, which carries separate video and audio
        // addresses.
        VideoUrlInfo full = links.get(3);
        assertTrue(VideoQuality.isAdaptive(full.getItag()));
        OkHttpClient http = new OkHttpClient();
        // The plain 360p address and both halves of the adaptive entry must each answer 200; the
        // address is the failure message.
        for (String url : new String[]{links.get(0).getVideoUrl(), full.getVideoUrl(), full.getAudioUrl()}) {
            try (Response response = http.newCall(new Request.Builder().url(url).build()).execute()) {
                assertEquals(url, 200, response.code());
            }
        }

        Recorder<Object> unknown = new Recorder<>();
        WatchWebClient missing = new WatchWebClient("noSuchVideo");
        missing.setListener((NetworkClientListener) unknown);
        missing.reload();
        // An unknown video id yields one not-loaded call rather than an error.
        AppHost.waitFor("no links", 10000, () -> unknown.notLoaded == 1);

        // get_video_info answering with an error status counts as a delivery without links.
        answerNotFound("url_video_info");
        // The same client reloaded after the setting change counts a second failure.
        missing.reload();
        AppHost.waitFor("no links again", 10000, () -> unknown.notLoaded == 2);
    }

    @Test
    public void userFeedsNeedTheWebLogin() throws Exception {
        Recorder<List<SubscriptionWebVideo>> recorder = load(new UserFeedsWebClient<>(UserFeedsWebClient.Type.Subscriptions), 1);
        // Without the web login cookie, the feed fails with the message "LOGIN_REQUIRED".
        assertEquals("LOGIN_REQUIRED", recorder.error.getMessage());

        // The web login page, as its form posts it; the WebView keeps the cookie it sets.
        String login = BaseApplication.getInstance().getSharedPreferences().getString("url_service_login", null);
        // The form is posted directly, and its Set-Cookie header is stored under the login address
        // with CookieManager; only the first Set-Cookie header is read by header().
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(login)
                .post(new FormBody.Builder().add("email", "ann@example.com").add("password", "ann-pass").build()).build()).execute()) {
            CookieManager.getInstance().setCookie(login, response.header("Set-Cookie"));
        }

        recorder = load(new UserFeedsWebClient<>(UserFeedsWebClient.Type.Subscriptions), 1);
        assertEquals("[Live concert, full set, Fix a flat bike tire, Bike jumps for beginners, Piano cover of an old song, Mountain bike trail at dawn]",
                titles(recorder.last()).toString());
        // Each feed entry also carries its channel id.
        assertEquals("UCcaraSings", recorder.last().get(0).getChannelId());

        // The same stored cookie also opens the watch later feed.
        recorder = load(new UserFeedsWebClient<>(UserFeedsWebClient.Type.WatchLater), 1);
        assertEquals("[SQL joins explained, Piano cover of an old song]", titles(recorder.last()).toString());
    }
}
