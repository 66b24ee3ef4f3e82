/*
 * Application subclass that stores itself as a process-wide singleton in onCreate. It then
 * initialises analytics, sharing, the Sugar ORM context and the downloader before any activity
 * runs. Other code reaches it through the static getInstance, which returns null until onCreate
 * has run. Activities register through setCurrentActivity so that getCurrentActivity returns the
 * one last set.
 */
package com.brasario.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.multidex.MultiDexApplication;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.orm.SugarContext;
import com.brasario.R;
import com.brasario.activities.BaseActivity;
import com.brasario.download.DownloadManager;
import com.brasario.sharing.SharingManager;

public class BaseApplication extends MultiDexApplication {

    private BaseActivity currentActivity;
    private static GoogleAnalytics analytics;
    private static Tracker tracker;
    private static BaseApplication instance;

    public static BaseActivity getCurrentActivity() {
        return getInstance().currentActivity;
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    public static void setCurrentActivity(BaseActivity currentActivity) {
        getInstance().currentActivity = currentActivity;
    }

    /**
     * Created lazily on the first call; synchronized so concurrent first callers share one
     * tracker. Relies on onCreate having set analytics first.
     */
    public synchronized Tracker getDefaultTracker() {
        if (tracker == null) {
            tracker = analytics.newTracker(R.xml.global_tracker);
        }
        return tracker;
    }

    public SharedPreferences getSharedPreferences() {
        // Every caller gets the same private preferences file by this fixed name.
        return getSharedPreferences("FoodFunPreferences", Context.MODE_PRIVATE);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
        analytics = GoogleAnalytics.getInstance(this);
        // Analytics hits are dispatched locally every 15 seconds.
        GoogleAnalytics.getInstance(this).setLocalDispatchPeriod(15);

        SharingManager.init(instance);
        SugarContext.init(this);
        // The file downloader is set up on every process start.
        DownloadManager.initDownloader();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Closes the Sugar ORM context opened in onCreate.
        SugarContext.terminate();
    }

}
