/*
 * Downloads a newer APK and offers to install it when the remote app config reports a higher
 * version than the installed one. checkForUpdate is the entry point, and a Wi-Fi available
 * broadcast can also start a download once per availability period. FileDownloader writes the APK
 * into the files directory, named after the last segment of the download URL. When the download
 * completes, a dialog offers installation, which goes ahead only if the archive's package name and
 * signatures match the installed app. The singleton registers its Wi-Fi receiver in its
 * constructor.
 */
package com.brasario.upgrade;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.brasario.R;
import com.brasario.application.BaseApplication;
import com.brasario.db.access.AppConfigManager;
import com.brasario.db.models.appconfig.DBAppConfig;
import com.brasario.util.Connectivity;
import com.brasario.util.StorageUtils;
import com.brasario.util.TaskRunner;

import java.io.File;
import java.util.Arrays;

public class UpgradeManager {

	/**
	 * The instance is created eagerly when the class loads, which is also when the Wi-Fi receiver
	 * gets registered.
	 */
	private static final UpgradeManager instance = new UpgradeManager();
	/**
	 * Set when a Wi-Fi-triggered download starts and cleared by the Wi-Fi not available broadcast,
	 * so Wi-Fi triggers at most one download per availability period.
	 */
	private boolean promptShown;

	private UpgradeManager() {
		registerWifiReceiver();
	}

	public static UpgradeManager getInstance() {
		return instance;
	}

	private void startDownload(boolean forced) {
		// The task is built 500 ms later, so the URL and path come from the config as it is at
		// that moment. forced becomes setForceReDownload.
		TaskRunner.postDelayed(new Runnable() {
			@Override
			public void run() {
				String uri = getDownloadUrl();
				String apkDest = getApkPath();
				BaseDownloadTask task = FileDownloader.getImpl().create(uri)
						.setPath(apkDest)
						.setCallbackProgressTimes(500)
						.setListener(downloadListener)
						.setForceReDownload(forced);
				try {
					task.start();
				} catch (IllegalStateException e) {
					// When start throws IllegalStateException, the error is logged and this
					// download attempt is dropped.
					Log.e("upgradeM exception", e.getMessage(), e);
				}
			}
		}, 500);
	}

	private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("SettingsWiFiBecameAvailableEventIntent")) {
				onWifiAvailable();
			} else {
				// Only two actions are registered, so this branch handles the not available one.
				promptShown = false;
			}
		}
	};

	private void registerWifiReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("SettingsWiFiBecameAvailableEventIntent");
		intentFilter.addAction("SettingsWiFiBecameNotAvailableEventIntent");
		BaseApplication.getInstance().registerReceiver(wifiReceiver, intentFilter);
	}

	private FileDownloadListener downloadListener = new FileDownloadListener() {
		@Override
		protected void progress(BaseDownloadTask task, int sofarByte, int totalByte) {
			System.out.println("sofarByte:" + sofarByte + " totalByte:" + totalByte);
		}

		@Override
		protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
		}

		@Override
		protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
		}

		@Override
		protected void warn(BaseDownloadTask task) {

		}

		@Override
		protected void error(BaseDownloadTask task, Throwable throwable) {

		}

		// Prompts only when the finished task's URL matches the current download URL, ignoring
		// case.
		@Override
		protected void completed(BaseDownloadTask task) {
			String url = getDownloadUrl();
			if (task.getUrl().equalsIgnoreCase(url)) {
				promptInstall();
			}
		}
	};

	private void promptDownload() {
		// An optional update off Wi-Fi asks before downloading. Every other case downloads at once
		// with forced set.
		if (!isMandatory2() && !Connectivity.isWifiConnected()) {
			TaskRunner.post(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(BaseApplication.getCurrentActivity());
					builder.setTitle(BaseApplication.getCurrentActivity().getString(R.string.application_upgrade_available, AppConfigManager.getInstance().getConfig().getAppVersion()))
							.setMessage(AppConfigManager.getInstance().getConfig().getAppUpdate().getMessage());
					builder.setPositiveButton(BaseApplication.getCurrentActivity().getString(R.string.download), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// Choosing download starts a non-forced download, while the paths that
							// skip this dialog force one.
							startDownload(false);
						}
					});
					builder.setNegativeButton(BaseApplication.getCurrentActivity().getString(R.string.cancel), null);
					builder.show();
				}
			});

		} else {
			startDownload(true);
		}
	}

	private void installApk() {
		// The path is recomputed from the current download URL, so this checks the same file a
		// download would write.
		File file = new File(getApkPath());
		Context context = BaseApplication.getInstance();
		boolean exists = file.exists();
		try {
			// A missing or mismatching file quietly does nothing. Any exception, including
			// NameNotFoundException, shows an error dialog on the current activity instead.
			if (exists && matchesInstalledPackage(file, context)) {
				Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Uri fileUri = null;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					fileUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider", file);
				} else {
					file.setReadable(true, false);
					fileUri = Uri.fromFile(file);
				}
				intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
				context.startActivity(intent);
			}
		} catch (Exception e) {
			new AlertDialog.Builder(BaseApplication.getCurrentActivity())
					.setMessage("Error: " + e.getLocalizedMessage())
					.setPositiveButton(BaseApplication.getCurrentActivity().getString(R.string.ok), null)
					.show();
		}
	}

	private boolean matchesInstalledPackage(File file, Context context) throws PackageManager.NameNotFoundException {
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		// Returns false when the archive cannot be parsed or belongs to a different package.
		if (archive == null || !context.getPackageName().equals(archive.packageName)) {
			return false;
		}
		PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
		// Requires at least one signature and element-wise equal signature arrays between the
		// archive and the installed app.
		return archive.signatures != null && archive.signatures.length > 0
				&& Arrays.equals(archive.signatures, installed.signatures);
	}

	private void onWifiAvailable() {
		// Requires a loaded config, a newer remote version, no APK on disk and no earlier Wi-Fi
		// trigger. The mandatory flag is reused as the force re-download flag.
		if (AppConfigManager.getInstance().getConfig() != null &&
				VersionUtils.isVersionOlder(VersionUtils.getAppVersion(), AppConfigManager.getInstance().getConfig().getAppVersion())
				&& (!isApkDownloaded() && !promptShown)) {
			startDownload(isMandatory2());
			promptShown = true;
		}
	}

	private boolean isApkDownloaded() {
		return StorageUtils.fileExists(getApkPath());
	}

	private boolean isMandatory2() {
		return AppConfigManager.getInstance().getConfig().getAppUpdate().isMandatory();
	}

	private String getDownloadUrl() {
		// Appends the first update URL to the base URL stored in shared preferences under
		// url_updates. An empty URL list makes get(0) throw.
		String apkUrl = AppConfigManager.getInstance().getConfig().getAppUpdate().getUrls().get(0).getUrl();
		return BaseApplication.getInstance().getSharedPreferences().getString("url_updates", "https://updates.example/") + apkUrl;
	}

	private String getApkPath() {
		String downloadUrl = getDownloadUrl();
		// For example, a URL ending in /builds/latest.apk gives the file name latest.apk inside
		// the files directory.
		String fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1, downloadUrl.length());
		return getFilesDirPath() + "/" + fileName;
	}

	private String getFilesDirPath() {
		return BaseApplication.getInstance().getBaseContext().getFilesDir().getAbsolutePath();
	}

	public boolean checkForUpdate() {
		boolean updateExists = false;
		// A function level of 0 turns off the check, and false is returned. The config must not be
		// null here, unlike in onWifiAvailable and promptInstall.
		if (AppConfigManager.getFunctionLevel() != 0) {
			if (VersionUtils.isVersionOlder(VersionUtils.getAppVersion(), AppConfigManager.getInstance().getConfig().getAppVersion())) {
				// The files directory is cleared before prompting. true is returned even when the
				// APK was already downloaded and no prompt is shown.
				if (!isApkDownloaded()) {
					StorageUtils.deleteDirContents(getFilesDirPath());
					promptDownload();
				}
				updateExists = true;

			} else {
				// When no newer version exists, the files directory is also cleared.
				StorageUtils.deleteDirContents(getFilesDirPath());
			}
		}
		return updateExists;
	}

	public void promptInstall() {
		DBAppConfig config = AppConfigManager.getInstance().getConfig();
		// Re-checks the version and the file on disk, so a late download completion after the
		// config changed opens no dialog.
		if (config != null && VersionUtils.isVersionOlder(VersionUtils.getAppVersion(), config.getAppVersion()) && isApkDownloaded()) {
			TaskRunner.post(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(BaseApplication.getCurrentActivity());
					builder.setTitle(BaseApplication.getCurrentActivity().getString(R.string.application_upgrade_available, AppConfigManager.getInstance().getConfig().getAppVersion()))
							.setMessage(AppConfigManager.getInstance().getConfig().getAppUpdate().getMessage())
							.setPositiveButton(BaseApplication.getCurrentActivity().getString(R.string.update_now), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									installApk();
								}
							});
					// A mandatory update dialog cannot be dismissed and has no later button.
					if (isMandatory2()) {
						builder.setCancelable(false);
					} else {
						builder.setNegativeButton(BaseApplication.getCurrentActivity().getString(R.string.remind_me_later), null);
					}
					builder.show();
				}
			});
		}
	}
}
