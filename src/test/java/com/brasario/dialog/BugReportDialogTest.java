/*
 * Opens the bug report dialog on a launched MainActivity and taps its cannot-search row. It then
 * checks the mail that the app starts. That mail is a send intent to the support address, with a
 * subject beginning "SEARCH BUG [" and an attachment served by the app's file provider. The
 * attached file must contain a search result title. The test waits up to 15 s for an activity to
 * start, then reads the mail intent out of the started intent's EXTRA_INTENT.
 */
package com.brasario.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.brasario.AppHost;
import com.brasario.R;
import com.brasario.activities.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class BugReportDialogTest {

    // A finger's tap on the list row holding the text
    private static void tap(View root, String text) {
        View view = AppHost.listRow(root, text);
        // Builds one ACTION_UP event at (1, 1) with both its down and event times set to now;
        // afterwards the looper is idled so the work the row starts runs.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void end() {
        AppHost.endActivities();
    }

    @Test
    public void aSearchBugMailCarriesTheCapturedScriptResponse() throws Exception {
        MainActivity activity = AppHost.launchMain(MainActivity.class);
        // As the settings page's Report bugs row opens it
        BugReportDialog dialog = new BugReportDialog();
        dialog.showInActivity(activity);
        shadowOf(Looper.getMainLooper()).idle();
        tap(dialog.getView(), activity.getString(R.string.cannot_search));
        AppHost.waitFor("the mail", 15000, () -> shadowOf(activity).peekNextStartedActivity() != null);

        // The started intent carries the mail intent in EXTRA_INTENT, the way a chooser intent
        // does.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("full-support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("SEARCH BUG ["));
        // The attachment the app's file provider hands out (files-path "files"): the search page the script got
        Uri attachment = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // Cutting the last path segment out of the uri leaves the provider authority and the files
        // path, so this checks where the file is served from without knowing its name.
        assertEquals("content://com.brasario.fileprovider/files/", attachment.toString().replace(attachment.getLastPathSegment(), ""));
        // The last segment is the file name, resolved under getFilesDir to read the page that was
        // captured.
        File file = new File(activity.getFilesDir(), attachment.getLastPathSegment());
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("Easy bread without a mixer"));
    }
}
