/*
 * Follows an optional update from the loaded app config through the main activity. The start shows
 * a download prompt, the download writes the APK to the files directory, and an install prompt
 * follows. The test ends by checking the version comparison that decides whether an update exists.
 * Both dialogs carry the same message, so the second wait tells them apart by dialog identity.
 */
package com.brasario.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.brasario.AppHost;
import com.brasario.R;
import com.brasario.activities.MainActivity;
import com.brasario.db.access.AppConfigManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UpgradeManagerTest {

    @After
    public void end() {
        AppHost.endActivities();
    }

    @Test
    public void newerVersionIsDownloadedAndOffered() throws Exception {
        MainActivity activity = AppHost.launchMain(MainActivity.class);
        // The expected file in the activity's files directory. It must not exist before the
        // download and must be non-empty after it.
        final File apk = new File(activity.getFilesDir(), "brasario-1.1.apk");

        // The loaded config names an optional 1.1 while the app is 1.0: on mobile data the start asks first.
        AppHost.waitFor("the download prompt", 30000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Downloads resume faster.".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // Read again after the wait, the latest dialog is the download prompt whose message
        // matched.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.download), ask.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertFalse(apk.exists());

        // Downloading fetches the APK and offers it.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The message is the same on both prompts, so only the != ask check shows that a new
        // dialog has replaced the download prompt.
        AppHost.waitFor("the install prompt", 30000, () -> ShadowAlertDialog.getLatestAlertDialog() != ask
                && "Downloads resume faster.".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(apk.length() > 0);
        assertEquals(activity.getString(R.string.update_now), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // True with the config's 1.1 against the running 1.0.
        assertTrue(UpgradeManager.getInstance().checkForUpdate());

        // The app's own version with a trailing ".0" is no update.
        AppConfigManager.getInstance().getConfig().getAppUpdate().version = "1.0.0";
        // Setting the field directly on the loaded config changes what checkForUpdate compares
        // without any reload; 1.0.0 must count as equal to 1.0.
        assertFalse(UpgradeManager.getInstance().checkForUpdate());
    }
}
