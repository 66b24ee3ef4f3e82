/*
 * Stores the app's user settings as string records through the inherited record store, turns them
 * into typed values through SettingKey, and reacts to system broadcasts. The single instance is
 * created when the class loads. Its constructor registers a Wi-Fi receiver and a media receiver,
 * writes defaults into an empty store, and moves the download location back to internal storage
 * when no SD card is found. get parses a stored string by the key's type, and set writes the
 * string form and notifies listeners when an existing record changes. The receivers turn network
 * and media events into app-wide broadcasts and may rewrite the download location.
 */
package com.brasario.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.support.annotation.StringRes;

import com.brasario.R;
import com.brasario.application.BaseApplication;
import com.brasario.db.access.RecordManager;
import com.brasario.db.models.DBSetting;
import com.brasario.models.url.VideoQuality;
import com.brasario.util.StorageUtils;

import java.util.ArrayList;
import java.util.List;

public class SettingsManager extends RecordManager<DBSetting> {

    /**
     * Each key pairs a stored record key with the value type get uses to parse it and a
     * display-name string resource; these five are the keys setDefaults seeds.
     */
    public static final SettingKey<Boolean> downloadWifiOnly = new SettingKey<>("KeyDownloadWifiOnly", Boolean.class, R.string.wifi_only);
    public static final SettingKey<StorageLocation> downloadLocation = new SettingKey<>("KeyDownloadLocation", StorageLocation.class, R.string.download_location);
    public static final SettingKey<Integer> simultaneousDownloads = new SettingKey<>("KeyDownloadSimultaneousDownloads", Integer.class, R.string.simultaneous_downloads);
    public static final SettingKey<VideoQuality> playerQualityWifi = new SettingKey<>("KeyPlayerDefaultQualityWiFi", VideoQuality.class, R.string.default_quailty_wifi);
    public static final SettingKey<VideoQuality> playerQualityCellular = new SettingKey<>("KeyPlayerDefaultQualityCellular", VideoQuality.class, R.string.default_quailty_cellular);

    /**
     * Built eagerly at class load, so the constructor's receiver registration and store reads
     * happen then and call BaseApplication.getInstance() at that moment.
     */
    private static final SettingsManager instance = new SettingsManager();

    public static SettingsManager getInstance() {
        return instance;
    }

    /**
     * Called synchronously from set in registration order; a listener added twice is called twice,
     * and removeListener drops one occurrence per call.
     */
    private List<SettingListener> settingListeners = new ArrayList<>();
    /**
     * Counts DISCONNECTED events since the last CONNECTED one, so only the first disconnect in a
     * row sends the not-available broadcast.
     */
    private int wifiDisconnectCount = 0;

    /**
     * Receivers are registered before any store access. Defaults are written only when the store
     * holds no records at all, and the SD card check comes after them so downloadLocation already
     * has a value to compare.
     */
    private SettingsManager() {
        registerWifiReceiver();
        registerMediaReceiver();
        if (this.getCount() == 0) {
            this.setDefaults();
        }
        if (!StorageUtils.isSdCardAvailable() && this.get(downloadLocation).equals(StorageLocation.SDCard)) {
            this.set(downloadLocation, StorageLocation.Storage);
        }
    }

    /**
     * Scans every record from getRecords linearly, comparing stored keys to key.key; returns the
     * first match, or null when the setting was never stored.
     */
    private DBSetting findSetting(SettingKey key) {
        DBSetting result = null;

        for (DBSetting record : this.getRecords()) {
            if (record.getKey().equals(key.key)) {
                result = record;
                break;
            }
        }

        return result;
    }

    /**
     * Gives the raw string, or null when no record exists; get and set both read null as "not
     * stored yet".
     */
    private String getStoredValue(SettingKey key) {
        DBSetting record = this.findSetting(key);

        return record != null ? record.getValue() : null;
    }

    /**
     * Runs only on an empty store, so each set here finds no record, adds a new one and notifies
     * no listener.
     */
    private void setDefaults() {
        this.set(downloadWifiOnly, false);
        this.set(downloadLocation, StorageLocation.Storage);
        this.set(simultaneousDownloads, 3);
        this.set(playerQualityWifi, VideoQuality.Q720P);
        this.set(playerQualityCellular, VideoQuality.Q360P);
    }

    /**
     * Only NETWORK_STATE_CHANGED_ACTION leads to any work in the receiver below.
     */
    private void registerWifiReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        BaseApplication.getInstance().registerReceiver(wifiStateReceiver, intentFilter);
    }

    private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // CONNECTED always sends the available event and resets the counter; DISCONNECTED
            // sends the not-available event only while the counter is 0 or less, then increments
            // it. Example: CONNECTED, DISCONNECTED, DISCONNECTED sends available once and
            // not-available once. Other states such as CONNECTING change nothing.
            if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
                    BaseApplication.getInstance().sendBroadcast(new Intent("SettingsWiFiBecameAvailableEventIntent"));
                    wifiDisconnectCount = 0;
                } else if (info != null && (info.getState() == NetworkInfo.State.DISCONNECTED)) {
                    if (wifiDisconnectCount <= 0) {
                        BaseApplication.getInstance().sendBroadcast(new Intent("SettingsWiFiBecameNotAvailableEventIntent"));
                    }
                    wifiDisconnectCount++;
                }
            }
        }
    };

    /**
     * Media mount intents carry a file URI, and a filter with no data scheme would match none of
     * them, so the file scheme is added.
     */
    private void registerMediaReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        intentFilter.addDataScheme("file");
        BaseApplication.getInstance().registerReceiver(mediaReceiver, intentFilter);
    }

    private BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // On unmount or bad removal, the download location is switched to internal storage if
            // it pointed at the SD card, and the unmounted broadcast is sent in both cases. Only
            // the scanner-finished event can send the mounted broadcast, and only when
            // StorageUtils finds a card.
            if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)
                    || action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL)) {
                if (get(downloadLocation).equals(StorageLocation.SDCard)) {
                    set(downloadLocation, StorageLocation.Storage);
                }
                BaseApplication.getInstance().sendBroadcast(new Intent("SettingsSDCardUnmountedEventIntent"));
            } else if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
                if (StorageUtils.isSdCardAvailable()) {
                    BaseApplication.getInstance().sendBroadcast(new Intent("SettingsSDCardMountedEventIntent"));
                }
            }
        }
    };

    /**
     * Enums match by constant name, String comes back as stored, and Integer and Boolean are
     * parsed. Example: "3" gives 3, and "Q720P" gives VideoQuality.Q720P. The result is null for
     * an unstored or unmatched enum, or for any other type. An unstored Boolean reads as false,
     * since Boolean.valueOf(null) is false. An unstored Integer throws NumberFormatException.
     */
    public <T> T get(SettingKey<T> key) {
        Class<T> type = key.getType();

        String val = this.getStoredValue(key);

        if (val != null && type.isEnum()) {
            for (Object enumValue : type.getEnumConstants()) {
                if (((Enum) enumValue).name().equals(val)) {
                    return (T) enumValue;
                }
            }
        } else if (type == String.class) {
            return (T) val;
        } else if (type == Integer.class) {
            return (T) Integer.valueOf(val);
        } else if (type == Boolean.class) {
            return (T) Boolean.valueOf(val);
        }

        return null;
    }

    public void addListener(SettingListener listener) {
        this.settingListeners.add(listener);
    }

    /**
     * Writes only when nothing is stored yet or the typed value differs from t. Enums are stored
     * by name and other values by toString, so a null t throws. Updating an existing record
     * notifies every listener; creating a new record notifies none. Example:
     * set(simultaneousDownloads, 3) while "3" is stored does nothing.
     */
    public <T> void set(SettingKey key, T t) {
        DBSetting foundSetting = this.findSetting(key);

        String value = null;
        String storedValue = this.getStoredValue(key);

        if (storedValue == null || !this.get(key).equals(t)) {
            if (t instanceof Enum) {
                value = ((Enum) t).name();
            } else {
                value = t.toString();
            }

            if (foundSetting != null) {
                foundSetting.setValue(value);
                this.update(foundSetting);

                for (SettingListener listener : this.settingListeners) {
                    listener.onSettingChanged(key, t);
                }
            } else {
                this.add(new DBSetting(key.key, value));
            }
        }
    }

    /**
     * Tells the inherited record manager which model class its records use.
     */
    @Override
    protected Class<DBSetting> getRecordClass() {
        return DBSetting.class;
    }

    public void removeListener(SettingListener listener) {
        this.settingListeners.remove(listener);
    }

    /**
     * toString returns a localized label, so set stores these constants by name(), not by
     * toString().
     */
    public enum StorageLocation {
        Storage,
        SDCard;

        @Override
        public String toString() {
            String result = null;
            switch (this) {
                case Storage:
                    result = BaseApplication.getInstance().getString(R.string.internal_storage);
                    break;
                case SDCard:
                    result = BaseApplication.getInstance().getString(R.string.sd_card);
                    break;
            }
            return result;
        }
    }

    /**
     * Identifies one setting: its stored key, its value type and its display name.
     */
    public static class SettingKey<T> {
        /**
         * Matched against DBSetting keys in findSetting, and the only field equals compares.
         */
        private final String key;
        private final Class<T> type;
        /**
         * The string resource of the setting's display name
         */
        @StringRes
        private final int nameResId;

        /**
         * Private, so only SettingsManager can create keys.
         */
        private SettingKey(String key, Class<T> type, @StringRes int nameResId) {
            this.key = key;
            this.type = type;
            this.nameResId = nameResId;
        }

        public Class<T> getType() {
            return type;
        }

        /**
         * Two keys are equal when their key strings match, whatever their type or name resource.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof SettingKey) {
                return this.key.equals(((SettingKey) obj).key);
            }
            return false;
        }

        @Override
        public String toString() {
            // Returns the localized display name, so printing a key shows the label rather than
            // the stored key string.
            return BaseApplication.getInstance().getBaseContext().getString(nameResId);
        }
    }

    /**
     * Called from set after an existing record is updated, on the thread that called set.
     */
    public interface SettingListener {
        <T> void onSettingChanged(SettingKey<T> key, T t);
    }
}
