/*
 * Checks the sharing flow. Rows of the share dialog lead to a system chooser or to a Twitter login
 * activity, and a completed share marks the wallet as shared and opens an unlock window of about
 * 90 days. The share prompt appears only while the app is unshared and at full function level.
 * Each test resets the wallet with freshWallet before acting. Dialog lookups go through
 * latestShareDialog so that framework dialogs shown in between are skipped. Clicks are followed by
 * idling the main looper, so posted work has run before the assertions.
 */
package com.brasario.sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brasario.AppHost;
import com.brasario.activities.MainActivity;
import com.brasario.activities.TwitterLoginActivity;
import com.brasario.application.BaseApplication;
import com.brasario.db.access.AppConfigManager;
import com.brasario.db.access.TubeCoinManager;
import com.brasario.db.models.DBTubeCoin;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ShareUtilsTest {

    /**
     * Clears the shared flag and the unlock timestamp and duration, then writes the wallet back
     * through TubeCoinManager so the state is stored, not only held in memory. The later
     * assertions read this same object, so they see a change only if the share code updates this
     * instance.
     */
    private static DBTubeCoin freshWallet() {
        DBTubeCoin wallet = TubeCoinManager.getInstance().getWallet();
        wallet.setHasSharedtoFriends(false);
        wallet.setUnlockedTimestamp(0);
        wallet.setUnlockDuration(0);
        TubeCoinManager.getInstance().update(wallet);
        return wallet;
    }

    /**
     * Clicks a row of the latest share dialog by building the row's view from its adapter, passing
     * the index as both position and id. Per the tests below, row 0 leads to the Twitter login and
     * row 2 to the system chooser.
     */
    private static void pick(int row) {
        ListView list = ((AlertDialog) latestShareDialog()).getListView();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search of the view tree that returns the first TwitterLoginButton found. It
     * returns null when there is none, and the caller's performClick would then throw
     * NullPointerException.
     */
    private static TwitterLoginButton findButton(View view) {
        if (view instanceof TwitterLoginButton) return (TwitterLoginButton) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TwitterLoginButton found = findButton(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @After
    public void end() {
        AppHost.endActivities();
    }

    @Test
    public void sharingOpensThePickedPathAndUnlocksNinetyDays() throws Exception {
        MainActivity activity = AppHost.launchMain(MainActivity.class);
        DBTubeCoin wallet = freshWallet();

        ShareUtils.showSharingDialog(activity);
        pick(2);
        // getNextStartedActivity removes the oldest recorded start, so the Twitter check below
        // reads only the activity started after the second dialog.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text must end with the home page URL from the app config, so any text
        // appended after the URL would break this check.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(AppConfigManager.getInstance().getConfig().getHomePageUrl()));
        assertTrue(wallet.hasSharedtoFriends());
        long remaining = TubeCoinManager.getInstance().getRemainingUnlockMillis();
        // The window is checked as a range, more than 89 and at most 90 days, because time passes
        // between the share and this read.
        assertTrue(remaining > TimeUnit.DAYS.toMillis(89) && remaining <= TimeUnit.DAYS.toMillis(90));

        // Twitter goes through its login screen, whose button signs in and opens the composer
        ShareUtils.showSharingDialog(activity);
        pick(0);
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(TwitterLoginActivity.class.getName(), login.getComponent().getClassName());
        // setup takes the login activity through create, start and resume with the very intent the
        // app started, so it sees the same extras.
        ActivityController<TwitterLoginActivity> controller = Robolectric.buildActivity(TwitterLoginActivity.class, login).setup();
        // Recreated, as after a rotation, it still shows a single login screen
        controller.recreate();
        TwitterLoginActivity twitter = controller.get();
        // A single fragment after recreate shows the login fragment was restored rather than added
        // a second time.
        assertEquals(1, twitter.getSupportFragmentManager().getFragments().size());
        findButton(twitter.getWindow().getDecorView()).performClick();
        Intent tweet = shadowOf(twitter).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, ((Intent) tweet.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // The button's click both starts the composer, a chooser wrapping ACTION_SEND, and
        // finishes the login activity.
        assertTrue(twitter.isFinishing());
        controller.close();
    }

    @Test
    public void promptAsksAtFullLevelUntilTheAppIsShared() throws Exception {
        MainActivity activity = AppHost.launchMain(MainActivity.class);
        DBTubeCoin wallet = freshWallet();

        ShareUtils.promptUserForShare(activity);
        Dialog prompt = latestShareDialog();
        assertTrue(prompt.isShowing());
        ((AlertDialog) prompt).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the share dialog opened by the positive button show before latestShareDialog
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sharing = latestShareDialog();
        // assertNotSame confirms the share dialog is a new dialog and not the prompt.
        assertNotSame(prompt, sharing);
        pick(1);
        assertTrue(wallet.hasSharedtoFriends());

        // Shared once: no more prompts
        ShareUtils.promptUserForShare(activity);
        // An unchanged latest dialog means the second prompt call showed nothing.
        assertSame(sharing, latestShareDialog());

        // Below full function level there is no prompt either
        freshWallet();
        // commit writes synchronously, so level 1 is stored before the next prompt call.
        BaseApplication.getInstance().getSharedPreferences().edit().putInt("AppFunctionLevel", 1).commit();
        ShareUtils.promptUserForShare(activity);
        assertSame(sharing, latestShareDialog());
    }

    /** The latest of the app's own dialogs: the update install prompt (a framework dialog) may come in between. */
    private static Dialog latestShareDialog() {
        // Overwrites on each match, so the last AlertDialog in show order wins; returns null when
        // none has been shown.
        Dialog latest = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog) latest = dialog;
        }
        return latest;
    }
}
