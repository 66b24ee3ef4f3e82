package com.brasario.sharing;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.brasario.R;
import com.brasario.db.access.AppConfigManager;

/**
 * Shares the app through Android's share intents: to the Twitter or Facebook app when installed,
 * otherwise through the system chooser.
 */
public class SharingManager {
    private static SharingManager instance;

    private final Context appContext;

    private SharingManager(Context appContext) {
        this.appContext = appContext;
    }

    public static void init(Application application) {
        instance = new SharingManager(application);
    }

    public static SharingManager getInstance() {
        return instance;
    }

    /**
     * Takes the results of sharing requests forwarded by BaseActivity.
     */
    public SharingManager getManager() {
        return this;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Share intents are started without a result, so there is nothing to take.
    }

    public void composeTweet(Context context) {
        share(context, "com.twitter.android");
    }

    public void shareToFaceBook(Context context) {
        share(context, "com.facebook.katana");
    }

    public void logoutFaceBook() {
        // Sharing holds no Facebook session, so there is nothing to sign out of.
    }

    /**
     * Sends the app's name and home page to the given app, or to the chooser when it is null or
     * not installed.
     */
    void share(Context context, String targetPackage) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, appContext.getString(R.string.share_app_text,
                appContext.getString(R.string.app_name), AppConfigManager.getInstance().getConfig().getHomePageUrl()));
        if (targetPackage != null) {
            intent.setPackage(targetPackage);
        }
        if (targetPackage == null || intent.resolveActivity(context.getPackageManager()) == null) {
            intent.setPackage(null);
            intent = Intent.createChooser(intent, appContext.getString(R.string.share_app));
        }
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
