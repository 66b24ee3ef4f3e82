/*
 * Exercises MainActivity's per-tab fragment stacks, side menu, back handling, lifecycle and its
 * interplay with WatchManager. Each test launches the activity through AppHost, and @After ends
 * it. The tests drive the UI through TabBar buttons, side-menu rows and onBackPressed. They then
 * flush the main looper with idle() so that posted fragment work completes before the asserts.
 * Where results arrive later, such as the account row, channel lists or the player mode,
 * AppHost.waitFor polls for them. holdsBanner checks that a screen carries an AdView directly
 * under its root view.
 */
package com.brasario.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.brasario.AppHost;
import com.brasario.R;
import com.brasario.db.models.DBVideo;
import com.brasario.feed.OAuthSignInScreen;
import com.brasario.network.UserAuthManager;
import com.brasario.network.UserAuthManagerTest;
import com.brasario.screens.BaseContentFragment;
import com.brasario.screens.ChannelFragment;
import com.brasario.screens.ControllerScreen;
import com.brasario.screens.DownloadsFragment;
import com.brasario.screens.EmptyFragment;
import com.brasario.screens.MostPopularFragment;
import com.brasario.screens.SearchFragment;
import com.brasario.views.widgets.TabBar;
import com.brasario.watch.WatchManager;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Runs the tasks that are due on the main looper, which is where fragment transactions and
     * click follow-ups are posted.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean holdsBanner(BaseContentFragment fragment) {
        View view = fragment.getView();
        // Only direct children of the fragment's root view are checked. A null view, or a root
        // that is not a ViewGroup, fails the instanceof test and yields false.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (((ViewGroup) view).getChildAt(i) instanceof AdView) return true;
        }
        return false;
    }

    @After
    public void end() {
        AppHost.endActivities();
    }

    @Test
    public void tabsKeepTheirStacksAndBackGoesMenuStackThenExit() throws Exception {
        MainActivity activity = AppHost.launchMain(MainActivity.class);
        TabBar tabBar = activity.findViewById(R.id.tab_bar);

        // Full function level: Home, Search, Downloads, Playlists, More
        assertEquals(5, tabBar.getItems().length);
        // The third tab's stack already holds a DownloadsFragment right after launch, even though
        // it has not been selected.
        assertTrue(activity.getFragmentStackAtIndex(2).getTopFragment() instanceof DownloadsFragment);
        assertTrue(holdsBanner(activity.getTopFragment()));

        // Button 1 is the search tab. Switching tabs hides the first tab's top fragment instead of
        // removing it, which is what lets each tab keep its own stack.
        tabBar.getItems()[1].getButton().performClick();
        idle();
        SearchFragment search = (SearchFragment) activity.getTopFragment();
        assertTrue(search.isVisible());
        assertTrue(activity.getFragmentStackAtIndex(0).getTopFragment().isHidden());

        EmptyFragment pushed = new EmptyFragment();
        // The push goes onto the current tab's stack, so the search tab is now two screens deep
        // and the screen below it is hidden.
        activity.push(pushed);
        idle();
        assertEquals(2, activity.getCurrentFragmentStack().size());
        assertTrue(search.isHidden());
        assertTrue(holdsBanner(pushed));

        // Another tab and back: the pushed screen is still on top of the search tab
        tabBar.getItems()[0].getButton().performClick();
        idle();
        // The first tab's stack is not affected by the push to the search tab and stays one screen
        // deep.
        assertEquals(1, activity.getCurrentFragmentStack().size());
        tabBar.getItems()[1].getButton().performClick();
        idle();
        assertSame(pushed, activity.getTopFragment());
        assertTrue(pushed.isVisible());

        // Back closes the side menu first, then pops, then asks once more before leaving
        activity.setSideMenuEnabled(true);
        // With the side menu enabled, this first press only closes the menu, so the stack depth
        // stays at 2.
        activity.onBackPressed();
        assertEquals(2, activity.getCurrentFragmentStack().size());
        activity.onBackPressed();
        idle();
        assertSame(search, activity.getTopFragment());
        assertFalse(pushed.isAdded());
        assertTrue(search.isVisible());
        // At a tab's root, back shows the one-more-click toast instead of leaving.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.one_more_click_to_exit), ShadowToast.getTextOfLatestToast());
        // A second press within 2 s leaves (to the system) without asking again
        int asked = ShadowToast.shownToastCount();
        // The toast count is unchanged and the top fragment is still search, so the second press
        // is not treated as a first press again.
        activity.onBackPressed();
        assertEquals(asked, ShadowToast.shownToastCount());
        assertSame(search, activity.getTopFragment());
    }

    @Test
    public void sideMenuRowsOpenTheirScreensInTheFirstTab() throws Exception {
        // Makes sure no user is signed in, because the sign-in row clicked below is looked up by
        // the sign-in text.
        if (UserAuthManager.getInstance().isSignIn()) UserAuthManager.getInstance().signOut();
        MainActivity activity = AppHost.launchMain(MainActivity.class);
        View sideMenu = activity.findViewById(R.id.side_menu_container);
        TabBar tabBar = activity.findViewById(R.id.tab_bar);
        // The test starts on tab 3 to show that a category row switches back to tab 0.
        tabBar.getItems()[3].getButton().performClick();
        idle();

        // A category row replaces the first tab's root with that category's videos
        activity.setSideMenuEnabled(true);
        AppHost.listRow(sideMenu, "Comedy").performClick();
        idle();
        assertEquals(0, activity.getCurrentTabIndex());
        assertEquals(1, activity.getCurrentFragmentStack().size());
        MostPopularFragment category = (MostPopularFragment) activity.getTopFragment();
        // The category row hands its code and title to the new fragment as arguments, an int under
        // categoryCode and a string under title.
        assertEquals(23, category.getArguments().getInt("categoryCode"));
        assertEquals("Comedy", category.getArguments().getString("title"));
        assertTrue(category.isVisible());

        // Signed out, the first row opens the sign-in screen on top
        AppHost.listRow(sideMenu, activity.getString(R.string.sign_in)).performClick();
        idle();
        assertEquals(2, activity.getCurrentFragmentStack().size());
        // Sign-in is pushed rather than replacing the root, so the category screen stays below it.
        // The top fragment is a ControllerScreen whose controller is an OAuthSignInScreen.
        assertTrue(((ControllerScreen) activity.getTopFragment()).getController() instanceof OAuthSignInScreen);
    }

    @Test
    public void theAccountRowOpensTheUsersOwnChannel() throws Exception {
        MainActivity activity = AppHost.launchMain(MainActivity.class);
        // Signs in with a consent code built by UserAuthManagerTest. The account row in the side
        // menu fills in later, hence the wait on the next lines.
        UserAuthManager.getInstance().exchangeForOAuthToken(UserAuthManagerTest.consentCode("ann@example.com"));
        View sideMenu = activity.findViewById(R.id.side_menu_container);
        AppHost.waitFor("the account row", 10000, () -> AppHost.findText(sideMenu, "Ann Cooks") != null);
        activity.setSideMenuEnabled(true);
        AppHost.listRow(sideMenu, "Ann Cooks").performClick();
        // The fragment is on top right after the click. Its banner and lists load afterwards, so
        // the checks below poll for them.
        ChannelFragment channel = (ChannelFragment) activity.getTopFragment();

        // The banner, then each tab's list from the video API; no subscribe button on one's own channel.
        AppHost.waitFor("the activities", 10000, () -> AppHost.findText(channel.getView(), "Bread baking mistakes to avoid") != null);
        assertTrue(AppHost.findText(channel.getView(), "Ann Cooks").isShown());
        assertTrue(AppHost.findText(channel.getView(), "1.2K followers").isShown());
        TabLayout tabs = channel.getView().findViewById(R.id.tab_layout);
        // Selecting tabs 1 and 2 loads each tab's own list, and each list is checked by a title
        // that only that list contains.
        tabs.getTabAt(1).select();
        AppHost.waitFor("the uploads", 10000, () -> AppHost.findText(channel.getView(), "Chocolate cake for beginners") != null);
        tabs.getTabAt(2).select();
        AppHost.waitFor("the playlists", 10000, () -> AppHost.findText(channel.getView(), "Weeknight dinners") != null);
        // Reads the toolbar's first child as a row of slots. The last slot holding a ProgressBar,
        // rather than a button, is how the test sees that no subscribe control is shown.
        ViewGroup slots = (ViewGroup) channel.getToolbar().getChildAt(0);
        assertTrue(((ViewGroup) slots.getChildAt(slots.getChildCount() - 1)).getChildAt(0) instanceof ProgressBar);
    }

    @Test
    public void backAndCloseBeforeTheConfigArrivesDoNotCrash() throws Exception {
        AppHost.startStandIns();
        // create() alone stops before start and resume, so no config has been applied yet. That
        // leaves the side menu empty and the fragment stack null.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity activity = controller.get();
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.side_menu_container)).getChildCount());
        assertNull(activity.getCurrentFragmentStack());

        // Back must cope with the null stack. It still goes through the exit prompt, and the
        // second press and destroy must finish without throwing.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.one_more_click_to_exit), ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        controller.destroy();
        assertTrue(activity.isDestroyed());
    }

    @Test
    public void aClosedActivityLeavesNoReceiverOnTheApplication() throws Exception {
        AppHost.launchMain(MainActivity.class);
        AppHost.endActivities();
        // Checks every receiver still registered on the application. A receiver class nested in
        // MainActivity would show that one outlived the closed activity.
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertNotSame(MainActivity.class, wrapper.broadcastReceiver.getClass().getEnclosingClass());
        }
    }

    @Test
    public void aScreenPushedOverTheVideoShowsOnceTheVideoIsMinimized() throws Exception {
        MainActivity activity = AppHost.launchMain(MainActivity.class);
        WatchManager wm = activity.getWatchManager();
        DBVideo video = new DBVideo();
        video.videoId = "vSong000007";
        // Starts playback of a DBVideo that holds only an id, then waits for WatchManager to reach
        // Embedded mode.
        wm.startVideo(video);
        AppHost.waitFor("the embedded player", 10000, () -> wm.getMode() == WatchManager.WatchMode.Embedded);

        // The push waits for the video to minimize; a turn to landscape on the way maximizes it first
        EmptyFragment pushed = new EmptyFragment();
        // The push is issued while the video is embedded, and the landscape change follows right
        // away. The pushed screen must still end up on top.
        activity.push(pushed);
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        activity.onConfigurationChanged(landscape);
        AppHost.waitFor("the pushed screen", 10000, () -> activity.getTopFragment() == pushed);
        // Waits until WatchManager.onBackPressed reports nothing left to handle, which the test
        // takes to mean the watch screen has closed.
        AppHost.waitFor("the watch screen closed", 10000, () -> !wm.onBackPressed());
    }
}
