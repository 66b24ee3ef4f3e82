package com.brasario.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.brasario.AppHost;
import com.brasario.activities.MainActivity;
import com.brasario.application.BaseApplication;
import com.brasario.db.access.ApiKeyCache;
import com.brasario.db.access.PlaylistManager;
import com.brasario.db.models.DBPlaylist;
import com.brasario.db.models.DBVideo;
import com.brasario.models.api.APIPlaylistVideo;
import com.brasario.models.web.NetworkResponse;
import com.brasario.network.NetworkClientListener;
import com.brasario.network.UserAuthManager;
import com.brasario.network.youtube.PlaylistVideoLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class AddToPlaylistDialogTest {

    /** Signs Ann in: the consent page, as the sign-in screen's WebView opens it, answers with a code. */
    private static void signIn() throws Exception {
        String consent = BaseApplication.getInstance().getSharedPreferences().getString("url_consent", null)
                + "?client_id=" + ApiKeyCache.getInstance().getSelectedOrRandom().getClientId()
                + "&redirect_uri=http%3A%2F%2F127.0.0.1&access_type=offline&response_type=code&scope=youtube";
        OkHttpClient http = new OkHttpClient.Builder().followRedirects(false).build();
        String page;
        try (Response response = http.newCall(new Request.Builder().url(consent).build()).execute()) {
            page = response.body().string();
        }
        Matcher link = Pattern.compile("href=\"(approve\\?email=ann%40example.com[^\"]*)\"").matcher(page);
        assertTrue(page, link.find());
        String approve = consent.substring(0, consent.lastIndexOf('/') + 1) + link.group(1).replace("&amp;", "&");
        try (Response response = http.newCall(new Request.Builder().url(approve).build()).execute()) {
            String location = response.header("Location");
            UserAuthManager.getInstance().exchangeForOAuthToken(location.substring(location.indexOf("?code=") + 6));
        }
        AppHost.waitFor("Ann's channel", 10000, () -> UserAuthManager.getInstance().getChannel() != null);
    }

    private static boolean holds(String playlistId, String videoId) throws Exception {
        final List<String> ids = new ArrayList<>();
        final boolean[] done = {false};
        PlaylistVideoLoader loader = new PlaylistVideoLoader(playlistId);
        loader.setListener(new NetworkClientListener<List<APIPlaylistVideo>>() {
            @Override
            public void onSuccess(NetworkResponse<List<APIPlaylistVideo>> response) {
                for (APIPlaylistVideo video : response.getData()) ids.add(video.getIdentifier());
                done[0] = true;
            }

            @Override
            public void onError(Error error) {
                done[0] = true;
            }
        });
        loader.reload();
        AppHost.waitFor("the playlist", 10000, () -> done[0]);
        return ids.contains(videoId);
    }

    private static void tap(AddToPlaylistDialog dialog, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = dialog.getSettingsView().getRecyclerView();
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void aTappedRowAddsTheVideoToThatPlaylist() throws Exception {
        MainActivity activity = AppHost.launchMain(MainActivity.class);
        signIn();
        DBVideo video = new DBVideo();
        video.videoId = "vBread00001";
        assertFalse(holds("PLannWeeknight", video.videoId));

        // Rows: 0 account header, 1 Watch later, 2 Playlists, then Ann's fetched playlists
        final AddToPlaylistDialog dialog = AddToPlaylistDialog.create(activity, video);
        tap(dialog, 2);
        AppHost.waitFor("Ann's playlists", 10000, () -> dialog.getSettingsView().getSectionAdapter().getSectionSize(0) == 3);
        tap(dialog, 3);
        AppHost.waitFor("the video in Weeknight dinners", 10000, () -> holds("PLannWeeknight", video.videoId));

        // Local playlists follow the account section (header at 3), one row each
        DBPlaylist first = new DBPlaylist();
        first.setTitle("First");
        DBPlaylist second = new DBPlaylist();
        second.setTitle("Second");
        PlaylistManager.getInstance().add(first);
        PlaylistManager.getInstance().add(second);
        AddToPlaylistDialog local = AddToPlaylistDialog.create(activity, video);
        shadowOf(Looper.getMainLooper()).idle();
        tap(local, 4 + local.localPlaylists.indexOf(second));
        assertTrue(PlaylistManager.getInstance().containsVideo(second, video.videoId));
        assertFalse(PlaylistManager.getInstance().containsVideo(first, video.videoId));
    }
}
