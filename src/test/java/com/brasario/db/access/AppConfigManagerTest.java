/*
 * Checks the values AppConfigManager exposes after loading its config: function level, support
 * email, thumbnail URL pattern and API keys. It covers both a load from the server that
 * AppHost.startStandIns provides and a fallback to the bundled config when the storage address is
 * empty. loadedCount registers an application receiver for the config-loaded broadcast, which lets
 * a test wait for a load to finish before reading the results.
 */
package com.brasario.db.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.brasario.AppHost;
import com.brasario.activities.MainActivity;
import com.brasario.application.BaseApplication;
import com.brasario.db.models.appconfig.DBAppUpdate;
import com.brasario.db.models.appconfig.DBAppUrl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class AppConfigManagerTest {

    /** Counts the ConfigurationLoaded broadcasts from now on. */
    private static AtomicInteger loadedCount() {
        // Each matching broadcast increments the returned counter. Only broadcasts sent after
        // registration are counted, so call this before starting the load.
        final AtomicInteger count = new AtomicInteger();
        BaseApplication.getInstance().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                count.incrementAndGet();
            }
        }, new IntentFilter("ConfigurationLoadedEventIntent"));
        return count;
    }

    @After
    public void end() {
        AppHost.endActivities();
    }

    @Test
    public void configLoadsWithFunctionLevelAndKeys() throws Exception {
        AppHost.launchMain(MainActivity.class);
        // The returned base string is the prefix that the config's thumbnail pattern is expected
        // to start with.
        String base = AppHost.startStandIns();

        assertEquals(2, AppConfigManager.getFunctionLevel());
        assertTrue(AppConfigManager.hasFullFunctionLevel());
        assertEquals("full-support@mail.example", AppConfigManager.getSupportEmail());
        assertEquals(base + "site/thumbs/vi/%s/mqdefault.jpg", AppConfigManager.getInstance().getConfig().getVideothumbnailUrlPattern());
        // The selected key or a random one may come back, so only the shared prefix is checked.
        // findFirst looks up a key by its apiKey field.
        assertTrue(ApiKeyCache.getInstance().getSelectedOrRandom().getApiKey().startsWith("AIdxYkzlcOoCmo166"));
        assertEquals("standin-secret-0001", ApiKeyCache.getInstance().findFirst("apiKey", "AIdrGyizdFgAcv9413").getClientSecret());

        // A refresh replaces the stored config, its update entry included.
        final AtomicInteger loaded = loadedCount();
        // Reloads and waits for the broadcast counted from just before the reload.
        AppConfigManager.getInstance().loadConfig();
        AppHost.waitFor("the refreshed config", 10000, () -> loaded.get() > 0);
        // Exactly one DBAppUpdate row and one DBAppUrl row show that the refresh replaced the
        // stored entries instead of adding a second set.
        assertEquals(1, DBAppUpdate.listAll(DBAppUpdate.class).size());
        assertEquals(1, DBAppUrl.listAll(DBAppUrl.class).size());
        assertEquals("1.1", AppConfigManager.getInstance().getConfig().getAppVersion());
    }

    @Test
    public void emptyStorageAddressReadsTheBundledConfig() throws Exception {
        AppHost.startStandIns();
        // The empty url_storage value is written before the activity is built, so the first load
        // already reads the bundled config.
        BaseApplication.getInstance().getSharedPreferences().edit().putString("url_storage", "").commit();
        final AtomicInteger loaded = loadedCount();
        // setup() runs create, start and resume, which starts the config load. The close() at the
        // end tears down this directly built activity.
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        AppHost.waitFor("the bundled config", 10000, () -> loaded.get() > 0);

        // isLocalConfig confirms the values below come from the bundled copy rather than from the
        // server.
        assertTrue(AppConfigManager.isLocalConfig());
        assertEquals("https://brasario.example/", AppConfigManager.getInstance().getConfig().getHomePageUrl());
        assertEquals(2, AppConfigManager.getFunctionLevel());
        app.close();
    }
}
