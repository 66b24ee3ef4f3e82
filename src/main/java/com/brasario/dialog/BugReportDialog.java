/*
 * Asks which kind of bug to report, then opens an email chooser addressed to the support address
 * with a subject naming the kind and the app version. For player, subscription and search bugs it
 * first runs the matching web client in testing mode. The text that client returns through
 * onResponseTextReturned is written to a temporary file and attached; other bugs get an email
 * without an attachment.
 */
package com.brasario.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.brasario.R;
import com.brasario.adapter.SectionedAdapter;
import com.brasario.application.BaseApplication;
import com.brasario.db.access.AppConfigManager;
import com.brasario.network.web.SearchWebClient;
import com.brasario.network.web.UserFeedsWebClient;
import com.brasario.network.web.WatchWebClient;
import com.brasario.network.web.WebClient;
import com.brasario.upgrade.VersionUtils;

import java.io.File;
import java.io.FileOutputStream;

public class BugReportDialog extends SettingsDialog implements WebClient.TestingListener {

	private WebClient webClient;
	private String subject;

	@Override
	protected void onItemClick(int position, int section, int itemIndex) {
		// The dialog closes first, so the chooser is later started from the current activity
		// instead of this fragment.
		dismiss();

		// There is one section, so only itemIndex matters: 0 to 2 are the first three rows of
		// createSections and 3 is Other bugs.
		switch (itemIndex) {
			case 0:
				webClient = new WatchWebClient( AppConfigManager.getInstance().getConfig().getBugReportWatchVideoId());
				subject = "PLAYER BUG [" + VersionUtils.getAppVersion() + "]";
				break;

			case 1:
				webClient = new UserFeedsWebClient<>(UserFeedsWebClient.Type.Subscriptions);
				subject = "SUBSCRIPTION BUG [" + VersionUtils.getAppVersion() + "]";
				break;

			case 2:
				webClient = new SearchWebClient( AppConfigManager.getInstance().getConfig().getBugReportSearchKeyword(), SearchWebClient.Type.Video);
				subject = "SEARCH BUG [" + VersionUtils.getAppVersion() + "]";
				break;

			default:
				subject = "REPORT BUG [" + VersionUtils.getAppVersion() + "]";
				break;
		}

		// A web client answers through onResponseTextReturned; without one it is called directly
		// with null, so no file is attached.
		if (webClient != null) {
			webClient.setTestingListener( this);
			webClient.reload();
		} else {
			onResponseTextReturned( null);
		}
	}

	@Override
	protected SectionedAdapter.Section[] createSections() {
		return new SectionedAdapter.Section[] {
				new SectionedAdapter.Section( getString( R.string.report_bugs),
						getString( R.string.cannot_play_video),
						getString( R.string.cannot_load_subscriptions),
						getString( R.string.cannot_search),
						getString( R.string.other_bugs))
		};
	}

	@Override
	public void onResponseTextReturned(String text) {
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { AppConfigManager.getSupportEmail() });
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);

		if (text != null) {
			try {
				// Saved in the app's private files directory, which other apps can reach only
				// through the URI below.
				File outputFile = File.createTempFile("debug_report", ".txt", new File(BaseApplication.getInstance().getBaseContext().getFilesDir().getAbsolutePath()));
				FileOutputStream fos = new FileOutputStream(outputFile);
				fos.write(text.getBytes());
				fos.close();

				Context context = BaseApplication.getInstance().getBaseContext();
				// From Android N a file URI in an intent is rejected, so the file goes through the
				// FileProvider whose authority is the package name plus .fileprovider.
				Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
						? FileProvider.getUriForFile( context, context.getApplicationContext().getPackageName() + ".fileprovider", outputFile)
						: Uri.fromFile( outputFile);

				emailIntent.putExtra( Intent.EXTRA_STREAM, uri);

			} catch (Exception ex) {}
		}

		BaseApplication.getCurrentActivity().startActivity(Intent.createChooser( emailIntent, "Send mail..."));
	}

}
