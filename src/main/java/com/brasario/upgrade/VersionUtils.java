/*
 * Static helpers for version strings, assets and plain HTTP text. compareVersions and
 * isVersionOlder compare dotted numeric versions for UpgradeManager. readAsset returns an asset
 * file as UTF-8 text, getAppVersion returns the installed versionName, and downloadText does a
 * blocking GET that returns the body.
 */
package com.brasario.upgrade;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.brasario.application.BaseApplication;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.io.IOUtils;

public class VersionUtils {

	/**
	 * Compares dot-separated numeric versions and returns -1, 0 or 1. "1.2.10" vs "1.2.9" gives 1.
	 * "1.2" vs "1.2.0" gives 0, because a missing segment counts as 0.
	 * A non-numeric segment at the first difference throws NumberFormatException.
	 */
	public static int compareVersions(String version1, String version2) {
		String[] digits1 = version1.split("\\."), digits2 = version2.split("\\.");
		int i = 0;
		// Segments are first compared as strings. "1.01.5" against "1.1.9" stops at i = 1, where 1
		// compares equal to 1 numerically, so the result is 0 without reaching the third segment.
		while ((i < digits1.length || i < digits2.length) && digit(digits1, i).equals(digit(digits2, i)))
			i++;

		// Running past the end of both arrays means every segment matched.
		if (i < digits1.length || i < digits2.length)
			return Integer.signum(Integer.valueOf(digit(digits1, i)).compareTo(Integer.valueOf(digit(digits2, i))));
		else
			return 0;
	}

	private static String digit(String[] digits, int i) {
		return i < digits.length ? digits[i] : "0";
	}

	public static String readAsset(String directory, String fileName) throws IOException {
		// directory and fileName are joined with no separator, so directory must end with a slash.
		return IOUtils.toString(BaseApplication.getInstance().getAssets().open(directory + fileName), Charset.forName("UTF-8"));
	}

	/**
	 * Any exception leaves the result null.
	 */
	public static String getAppVersion() {
		String version = null;
		try {
			Context context = BaseApplication.getInstance().getBaseContext();
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (Exception e) {
		}
		return version;
	}

	/**
	 * execute() blocks the calling thread, and on Android a network call on the main thread throws
	 * NetworkOnMainThreadException. A response that is not successful returns an empty string.
	 */
	public static String downloadText(String url) throws IOException {
		String value = "";
		OkHttpClient client = new OkHttpClient.Builder().build();
		Request request = new Request.Builder().url(url).build();
		Response response = client.newCall(request).execute();
		if (response.isSuccessful()) {
			value = response.body().string();
		}
		return value;
	}

	public static boolean isVersionOlder(String appVersion, String apiVersion) {
		// A null remote version is never newer. For example, app "2.0" against remote "2.1"
		// compares as -1, so the result is true.
		return apiVersion != null && VersionUtils.compareVersions(appVersion, apiVersion) < 0;
	}
}
