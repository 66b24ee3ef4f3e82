/*
 * Holds the single app configuration record, fetching it as JSON from bundled assets or from a
 * remote storage root, storing it and announcing the result by broadcast. init creates the
 * singleton, whose constructor rebuilds child lists from their tables, starts a periodic refresh
 * timer and calls loadConfig. Every fetch runs on a background thread and hands the parsed config
 * to the main thread. There the config is replaced, the API key cache is refreshed from it and the
 * function level is saved to shared preferences. A failed fetch keeps any stored config and
 * broadcasts it as loaded, or shows a retry dialog when none exists.
 */
package com.brasario.db.access;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.brasario.R;
import com.brasario.application.BaseApplication;
import com.brasario.db.models.appconfig.DBAdInfo;
import com.brasario.db.models.appconfig.DBAppConfig;
import com.brasario.db.models.appconfig.DBAppUpdate;
import com.brasario.db.models.appconfig.DBJavascriptInfo;
import com.brasario.db.models.appconfig.DBRewardSetting;
import com.brasario.upgrade.VersionUtils;
import com.brasario.util.TaskRunner;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class AppConfigManager extends RecordManager<DBAppConfig> {
    /**
     * Started once in the constructor; when init runs on an existing instance it reloads the
     * config without scheduling a second timer.
     */
    private Timer refreshTimer;
    private Context appContext;

    private AppConfigManager(Context appContext) {
        // Child lists live in their own tables, so a config read back from storage gets them
        // attached here before anything uses it.
        if (getConfig() != null) {
            getConfig().setAppUpdate(DBAppUpdate.listAll(DBAppUpdate.class));
            getConfig().setScripts(DBJavascriptInfo.listAll(DBJavascriptInfo.class));
            getConfig().setRewardSetting(DBRewardSetting.listAll(DBRewardSetting.class));
            getConfig().setAdInfos(DBAdInfo.listAll(DBAdInfo.class));
        }

        this.appContext = appContext;
        scheduleRefresh();

        loadConfig();
    }

    private static AppConfigManager instance;

    public static AppConfigManager getInstance() {
        return instance;
    }

    /**
     * commit writes synchronously, and the level persists across restarts for getFunctionLevel to
     * read.
     */
    private static void saveFunctionLevel(int functionLevel) {
        BaseApplication.getInstance().getSharedPreferences()
            .edit()
            .putInt("AppFunctionLevel", functionLevel)
            .commit();
    }

    /**
     * A second call only swaps the context used for broadcasts and dialogs, then fetches again.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new AppConfigManager(context);
        } else {
            instance.appContext = context;
            instance.loadConfig();
        }
    }

    private void applyConfigJson(String configJson) {
        JsonParser jsonParser = new JsonParser();
        // Parsed once as a tree so functionLevel can be read apart from the Gson mapping. Invalid
        // JSON throws here and lands in the catch in fetchConfigAsync.
        JsonObject jsonObject = jsonParser.parse(configJson).getAsJsonObject();

        Gson gson = new Gson();

        final DBAppConfig appConfig = gson.fromJson(jsonObject, DBAppConfig.class);
        final JsonPrimitive functionJsonPrimitive = jsonObject.getAsJsonPrimitive("functionLevel");
        // Replaced on the main thread, where the screens read the config, so that none of them
        // finds it half replaced.
        TaskRunner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Must run first: getConfig on the next line reads the record saved here, so the
                // API keys come from the new config.
                saveConfig(appConfig);
                ApiKeyCache.getInstance().replaceAll(getConfig().getApiKeys());
                // When the JSON has no functionLevel, the previously saved level is kept.
                if (functionJsonPrimitive != null) {
                    saveFunctionLevel(functionJsonPrimitive.getAsInt());
                }
                broadcastConfigLoaded();
            }
        });
    }

    // An empty root URL means the configuration is read from bundled assets
    public static boolean isLocalConfig() {
        return BaseApplication.getInstance().getSharedPreferences().getString("url_storage", "https://storage.example/").isEmpty();
    }

    public static boolean isDebugBuild() {
        return "release".equals("debug");
    }

    public static boolean hasFullFunctionLevel() {
        int MAX_DATA_SAVING_MODE_LEVEL = 2;
        // Defaults to 0 before any level is saved, so full level needs a saved value of 2 or more:
        // a level of 1 gives false, 2 gives true.
        int level = getFunctionLevel();
        return level >= MAX_DATA_SAVING_MODE_LEVEL;
    }

    public static String getSupportEmail() {
        return hasFullFunctionLevel() ? "full-support@mail.example" : "limited-support@mail.example";
    }

    public static int getFunctionLevel() {
        return BaseApplication.getInstance().getSharedPreferences()
            .getInt("AppFunctionLevel", 0);
    }

    private void broadcastConfigLoaded() {
        TaskRunner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                appContext.sendBroadcast(new Intent("ConfigurationLoadedEventIntent"));
            }
        });
    }

    private void showConnectionErrorDialog() {
        TaskRunner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked on the main thread at display time. The dialog can't be cancelled, and
                // its button starts another loadConfig.
                if (!isConfigLoaded()) {
                    new AlertDialog.Builder(appContext)
                        .setCancelable(false)
                        .setMessage(R.string.unable_to_connect_internet)
                        .setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                loadConfig();
                            }
                        })
                        .show();
                } else {
                    // With a stored config the app carries on with it, as if the fetch had
                    // succeeded.
                    appContext.sendBroadcast(new Intent("ConfigurationLoadedEventIntent"));
                }
            }
        });
    }

    private void scheduleRefresh() {
        refreshTimer = new Timer();

        // The period is fixed when scheduled: a stored refreshInterval of 6 gives a first run
        // after 21,600,000 ms, then one every 6 hours, and later config changes don't alter it.
        // The timer thread only hands off to fetchConfigAsync.
        refreshTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public synchronized void run() {
                fetchConfigAsync();
            }
        }, TimeUnit.HOURS.toMillis(getRefreshIntervalHours()), TimeUnit.HOURS.toMillis(getRefreshIntervalHours()));
    }

    private int getRefreshIntervalHours() {
        return getConfig() != null ? getConfig().getRefreshInterval() : 1;// uses 1 hour interval if the config hasn't been loaded yet
    }

    private String fetchRemoteConfigJson() throws IOException {
        return VersionUtils.downloadText(BaseApplication.getInstance().getSharedPreferences().getString("url_storage", "https://storage.example/") + "appconfig.json");
    }

    private String readLocalConfigJson() throws IOException {
        return VersionUtils.readAsset("appconfig/", "appconfig.json");
    }

    public DBJavascriptInfo findScriptInfo(String name) {
        if (isConfigLoaded() && getConfig().getScripts() != null) {
            for (DBJavascriptInfo info : getConfig().getScripts()) {
                // Both names are trimmed and compared case-insensitively, so " Player " matches
                // "player"; name must not be null.
                if (info.getName().trim().equalsIgnoreCase(name.trim())) {
                    return info;
                }
            }
        }

        return null;
    }

    public void saveConfig(DBAppConfig config) {
        // Deletes the stored row, then uses clear and add so the in-memory list holds only the new
        // config.
        if (getConfig() != null) {
            getConfig().delete();
        }
        clear();
        add(config);
    }

    @Override
    protected Class<DBAppConfig> getRecordClass() {
        return DBAppConfig.class;
    }

    public void loadConfig() {
        fetchConfigAsync();

        // Only when a config is already stored, a timeout event is broadcast after 3000 ms,
        // whatever the fetch's outcome. new Handler() binds to the calling thread's looper, so
        // this must be called from a looper thread such as the main thread.
        if (isConfigLoaded()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    appContext.sendBroadcast(new Intent("ConfigurationTimeoutEventIntent"));
                }
            }, 3000);
        }
    }

    public void fetchConfigAsync() {
        TaskRunner.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception, including a parse error from applyConfigJson, is caught
                    // below.
                    String configJson = isLocalConfig() ? readLocalConfigJson() : fetchRemoteConfigJson();
                    applyConfigJson(configJson);
                } catch (Exception e) {
                    if (isConfigLoaded()) {
                        broadcastConfigLoaded();
                    } else {
                        showConnectionErrorDialog();
                    }
                }
            }
        });
    }

    public DBAppConfig getConfig() {
        // The first record is the config; a null or empty list means no config has been stored
        // yet.
        return (getRecords() == null || getRecords().size() == 0) ? null : getRecords().get(0);
    }

    public boolean isConfigLoaded() {
        return getConfig() != null;
    }
}
