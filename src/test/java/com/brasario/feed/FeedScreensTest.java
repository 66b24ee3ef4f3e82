package com.brasario.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brasario.AppHost;
import com.brasario.R;
import com.brasario.activities.MainActivity;
import com.brasario.application.BaseApplication;
import com.brasario.db.access.HistoryVideoManager;
import com.brasario.db.models.DBVideo;
import com.brasario.models.common.Video;
import com.brasario.network.UserAuthManager;
import com.brasario.screens.ControllerScreen;
import com.brasario.screens.EmptyFragment;
import com.brasario.screens.SearchFragment;
import com.brasario.views.widgets.TabBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedScreensTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static List<String> titles(List<?> items) {
        List<String> titles = new ArrayList<>();
        for (Object item : items) titles.add(((Video) item).getTitle());
        return titles;
    }

    @Test
    public void aQueryRunsTheSearchAndAFilterChangeRerunsItIntoTheEmptyText() throws Exception {
        MainActivity activity = AppHost.launchMain(MainActivity.class);
        ((TabBar) activity.findViewById(R.id.tab_bar)).getItems()[1].getButton().performClick();
        idle();
        SearchFragment search = (SearchFragment) activity.getTopFragment();
        final SearchPage page = search.getSearchController();

        EditText input = search.getView().findViewById(R.id.textinput);
        input.setText("bread");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        AppHost.waitFor("the results", 10000, () -> page.getItems() != null && !page.getItems().isEmpty());
        assertEquals("[Easy bread without a mixer, Bread baking mistakes to avoid]", titles(page.getItems()).toString());
        assertEquals(View.VISIBLE, page.getRecyclerView().getVisibility());

        // Channels instead of videos: no channel is called bread, so the list empties into its text
        search.getView().findViewById(R.id.filter_button).performClick();
        idle();
        ControllerScreen filters = (ControllerScreen) activity.getTopFragment();
        ((SearchFilterPage) filters.getController()).onItemClicked(2, 0, 1);
        findText(filters.getView(), activity.getString(R.string.done)).performClick();
        AppHost.waitFor("the empty result", 10000, () -> page.getInfoText().getVisibility() == View.VISIBLE);
        assertEquals("No Results", page.getInfoText().getText().toString());
        assertEquals(0, page.getListAdapter().getDataSize());
        assertSame(search, activity.getTopFragment());
    }

    @Test
    public void theHistoryShowsItsEmptyTextWhileNothingIsInIt() throws Exception {
        MainActivity activity = AppHost.launchMain(MainActivity.class);
        HistoryVideoManager.getInstance().clear();
        HistoryList history = new HistoryList(activity);
        activity.push(history);
        idle();
        assertEquals(View.VISIBLE, history.getInfoText().getVisibility());
        assertEquals(activity.getString(R.string.no_results), history.getInfoText().getText().toString());

        DBVideo video = new DBVideo();
        video.videoId = "vBread00001";
        HistoryVideoManager.getInstance().recordView(video);
        idle();
        assertEquals(View.GONE, history.getInfoText().getVisibility());
        assertEquals(1, history.getAdapter().getDataSize());

        HistoryVideoManager.getInstance().clear();
        idle();
        assertEquals(View.VISIBLE, history.getInfoText().getVisibility());
    }

    @Test
    public void aClosedSignInScreenNoLongerClosesWhateverIsOnTop() throws Exception {
        MainActivity activity = AppHost.launchMain(MainActivity.class);
        final List<String> failures = new ArrayList<>();
        BaseApplication.getInstance().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                failures.add(intent.getAction());
            }
        }, new IntentFilter(UserAuthManager.OAuthTokenNotLoadedEventIntent));

        activity.push(new OAuthSignInScreen(activity));
        idle();
        activity.onBackPressed();
        idle();
        EmptyFragment top = new EmptyFragment();
        activity.push(top);
        idle();

        // A code exchange that fails later is heard only by the screen still open
        UserAuthManager.getInstance().exchangeForOAuthToken("4/not-a-code");
        AppHost.waitFor("the failed exchange", 10000, () -> !failures.isEmpty());
        idle();
        assertSame(top, activity.getTopFragment());
    }
}
