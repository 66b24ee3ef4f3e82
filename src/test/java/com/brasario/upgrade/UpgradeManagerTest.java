package com.brasario.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.brasario.AppHost;
import com.brasario.R;
import com.brasario.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UpgradeManagerTest {

    @Test
    public void newerVersionIsDownloadedAndOffered() throws Exception {
        MainActivity activity = AppHost.launchMain(MainActivity.class);
        final File apk = new File(activity.getFilesDir(), "brasario-1.1.apk");
        final String title = activity.getString(R.string.application_upgrade_available, "1.1");

        // The loaded config names 1.1 while the app is 1.0: the start fetches the APK and offers it.
        AppHost.waitFor("the install prompt", 30000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(apk.length() > 0);
        assertEquals("Downloads resume faster.", shadowOf(dialog).getMessage().toString());
        assertTrue(UpgradeManager.getInstance().checkForUpdate());
    }
}
