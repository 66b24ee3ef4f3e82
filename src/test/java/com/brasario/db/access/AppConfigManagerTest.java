package com.brasario.db.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brasario.AppHost;
import com.brasario.activities.MainActivity;
import com.brasario.application.BaseApplication;
import com.brasario.db.models.appconfig.DBAppConfig;
import com.brasario.db.models.appconfig.DBAppUpdate;
import com.brasario.db.models.appconfig.DBAppUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppConfigManagerTest {

    @Test
    public void configLoadsWithFunctionLevelAndKeys() throws Exception {
        AppHost.launchMain(MainActivity.class);
        String base = AppHost.startStandIns();

        assertEquals(2, AppConfigManager.getFunctionLevel());
        assertTrue(AppConfigManager.hasFullFunctionLevel());
        assertEquals("full-support@mail.example", AppConfigManager.getSupportEmail());
        assertEquals(base + "site/thumbs/vi/%s/mqdefault.jpg", AppConfigManager.getInstance().getConfig().getVideothumbnailUrlPattern());
        assertTrue(ApiKeyCache.getInstance().getSelectedOrRandom().getApiKey().startsWith("AIzaStandInKey000"));
        assertEquals("standin-secret-0001", ApiKeyCache.getInstance().findFirst("apiKey", "AIzaStandInKey0001").getClientSecret());

        // A refresh replaces the stored config, its update entry included.
        final DBAppConfig before = AppConfigManager.getInstance().getConfig();
        AppConfigManager.getInstance().loadConfig();
        AppHost.waitFor("the refreshed config", 10000, () -> AppConfigManager.getInstance().getConfig() != before);
        assertEquals(1, DBAppUpdate.listAll(DBAppUpdate.class).size());
        assertEquals(1, DBAppUrl.listAll(DBAppUrl.class).size());
        assertEquals("1.1", AppConfigManager.getInstance().getConfig().getAppVersion());
    }

    @Test
    public void emptyStorageAddressReadsTheBundledConfig() throws Exception {
        AppHost.startStandIns();
        BaseApplication.getInstance().getSharedPreferences().edit().putString("url_storage", "").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        AppHost.waitFor("the bundled config", 10000, () -> AppConfigManager.getInstance().getConfig() != null
                && "https://brasario.example/".equals(AppConfigManager.getInstance().getConfig().getHomePageUrl()));

        assertTrue(AppConfigManager.isLocalConfig());
        assertEquals(2, AppConfigManager.getFunctionLevel());
    }
}
