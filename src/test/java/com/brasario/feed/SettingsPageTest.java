/*
 * Drives the app's UI under Robolectric to check that choices made on the settings page end up
 * where other code reads them. The test opens the fifth tab and taps into settings. It turns on
 * the Wi-Fi-only switch and reads SettingsManager, then picks a cellular quality and checks that
 * VideoUrlInfo's default stream choice follows it. Last, it taps the support and home page rows
 * and inspects the intents the activity started. Each UI step is followed by idling the main
 * looper, so posted work has run before the next check.
 */
package com.brasario.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.brasario.AppHost;
import com.brasario.R;
import com.brasario.activities.MainActivity;
import com.brasario.models.web.VideoUrlInfo;
import com.brasario.screens.ControllerScreen;
import com.brasario.settings.SettingsManager;
import com.brasario.views.widgets.TabBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsPageTest {

    /**
     * Robolectric holds work posted to the main looper until asked, so taps, fragment changes and
     * list binding only take effect once this has run.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // A finger's tap on the list row holding the text
    private static void tap(View root, String text) {
        View view = AppHost.listRow(root, text);
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP 50 ms apart at (1,1), inside the row, with no move in between, are read
        // by the view as a short click rather than a scroll or long press.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    /**
     * Returns null while another controller is on top, such as the quality picker; the wait after
     * choosing a quality relies on this to detect the return to settings.
     */
    private static SettingsPage settingsPage(MainActivity activity) {
        BaseView top = ((ControllerScreen) activity.getTopFragment()).getController();
        return top instanceof SettingsPage ? (SettingsPage) top : null;
    }

    @After
    public void end() {
        AppHost.endActivities();
    }

    @Test
    public void settingsChangedOnThePageAreKeptForTheCodeThatReadsThem() throws Exception {
        String base = AppHost.startStandIns();
        MainActivity activity = AppHost.launchMain(MainActivity.class);
        ((TabBar) activity.findViewById(R.id.tab_bar)).getItems()[4].getButton().performClick();
        idle();
        tap(activity.getTopFragment().getView(), activity.getString(R.string.settings));
        SettingsPage page = settingsPage(activity);
        View list = page.getRecyclerView();

        // The click goes to the switch inside the row, not to the row itself, and the setting is
        // read back at once without idling.
        AppHost.listRow(list, activity.getString(R.string.wifi_only)).findViewById(R.id.switch_button).performClick();
        assertTrue(SettingsManager.getInstance().get(SettingsManager.downloadWifiOnly));

        // The cellular quality picker: 240p is stored, shown on the page and picks the stream on cellular
        tap(list, activity.getString(R.string.default_quailty_cellular));
        // The picker opens as its own top fragment, so its "240p" row is looked up in the new top
        // view and not in the settings list.
        tap(activity.getTopFragment().getView(), "240p");
        // Compares by identity: only the same SettingsPage instance back on top counts as the
        // picker having closed.
        AppHost.waitFor("the settings page again", 5000, () -> settingsPage(activity) == page);
        assertNotNull(AppHost.findText(list, "240p"));
        List<VideoUrlInfo> streams = new ArrayList<>();
        // With the cellular default now 240p, getDefaultVideoUrlIndex is expected to pick index 1
        // of these four, the entry with itag "36".
        for (String itag : new String[]{"160", "36", "18", "22"}) {
            VideoUrlInfo stream = new VideoUrlInfo();
            stream.setItag(itag);
            streams.add(stream);
        }
        assertEquals(1, VideoUrlInfo.getDefaultVideoUrlIndex(streams));

        ((RecyclerView) list).scrollToPosition(((RecyclerView) list).getAdapter().getItemCount() - 1);
        idle();
        tap(list, activity.getString(R.string.translation_issues));
        // The mail intent arrives wrapped in EXTRA_INTENT, as a chooser carries it, so the inner
        // intent is unwrapped before its recipients are read.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("full-support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        tap(list, activity.getString(R.string.home_page));
        // The home page address is built from the base address returned by AppHost.startStandIns,
        // with "site/" appended.
        assertEquals(base + "site/", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
