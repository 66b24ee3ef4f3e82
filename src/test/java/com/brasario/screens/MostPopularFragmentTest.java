/*
 * Drives the main activity through the side menu into the Education category screen, waits for its
 * list to fill, then opens the region picker from the toolbar and picks France. It then checks
 * that the same screen is back on top with its list reloaded to the French result. Titles are
 * compared as one joined string, so their order matters as well as their content.
 */
package com.brasario.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.brasario.AppHost;
import com.brasario.R;
import com.brasario.activities.MainActivity;
import com.brasario.feed.NetworkListScreen;
import com.brasario.feed.RegionPage;
import com.brasario.models.common.Video;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MostPopularFragmentTest {

    /**
     * Maps list items to their titles. Every item must be a Video or the cast throws
     * ClassCastException, so a list holding other row types would fail here rather than in an
     * assertion.
     */
    private static List<String> titles(List<?> items) {
        List<String> titles = new ArrayList<>();
        for (Object item : items) titles.add(((Video) item).getTitle());
        return titles;
    }

    @After
    public void end() {
        // Ends the activities launched through AppHost after each test, so the next test starts
        // from a fresh main activity.
        AppHost.endActivities();
    }

    @Test
    public void aCategoryListsTheRegionsVideosAndThePickedRegionReloadsIt() throws Exception {
        MainActivity activity = AppHost.launchMain(MainActivity.class);
        activity.setSideMenuEnabled(true);
        AppHost.listRow(activity.findViewById(R.id.side_menu_container), "Education").performClick();
        // The click posts the fragment change to the main looper; idling it runs that change
        // before getTopFragment is read.
        shadowOf(Looper.getMainLooper()).idle();
        MostPopularFragment education = (MostPopularFragment) activity.getTopFragment();
        NetworkListScreen list = education.getViewController();
        // The list loads asynchronously, so both null and empty count as not yet loaded; 10000 is
        // the bound passed for the wait.
        AppHost.waitFor("the list", 10000, () -> list.getItems() != null && !list.getItems().isEmpty());
        assertEquals("[SQL joins explained, Java for beginners, lesson one]", titles(list.getItems()).toString());

        // The toolbar's region button opens the picker; a tap on France makes it current and reloads the list
        ((ViewGroup) education.getToolbar().findViewById(R.id.right_container)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ControllerScreen picker = (ControllerScreen) activity.getTopFragment();
        assertEquals(RegionPage.class, picker.getController().getClass());
        long now = SystemClock.uptimeMillis();
        // A single ACTION_UP at (1, 1) is dispatched, so the row's touch handling, not its click
        // listener, is what selects the region.
        AppHost.listRow(picker.getView(), "France").dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        // Waiting for exactly one item tells the reloaded French list apart from the earlier
        // two-item list held by the same NetworkListScreen.
        AppHost.waitFor("the French list", 10000, () -> list.getItems() != null && list.getItems().size() == 1);
        assertEquals("[SQL joins explained]", titles(list.getItems()).toString());
        // assertSame shows the picker closed back to the original fragment instance rather than
        // opening a new one.
        assertSame(education, activity.getTopFragment());
    }
}
