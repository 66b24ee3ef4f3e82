/*
 * Root Sugar ORM record for the application configuration. Only the scalar fields are columns; the
 * lists and child records marked @Ignore are filled by setters and cascaded by hand. save writes
 * this row, then the update, scripts, reward setting and ad infos. delete removes this row and
 * empties every child table. getAdInfoByType searches the ad list given earlier through
 * setAdInfos.
 */
package com.brasario.db.models.appconfig;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import java.util.List;

/**
 * This table saves application configuration
 */

public class DBAppConfig extends SugarRecord {
    private int refreshInterval;
    @Ignore private List<DBJavascriptInfo> scripts;
    @Ignore private List<DBAdInfo> adInfos;
    @Ignore private List<DBAPIKey> apiKeys;
    @Ignore private DBAppUpdate update;
    @Ignore private DBRewardSetting rewardSetting;
    private String homePageUrl;
    private String videothumbnailUrlPattern;
    private String bugReportSearchKeyword;
    private String bugReportWatchVideoId;

    /**
     * Returns the first entry whose stored type maps to the given AdType, or null if none does.
     * setAdInfos must be called first, since iterating a null list throws NullPointerException.
     */
    public DBAdInfo getAdInfoByType(DBAdInfo.AdType type) {
        for (DBAdInfo info : adInfos) {
            if (info.getType() == type)
                return info;
        }

        return null;
    }

    public List<DBAPIKey> getApiKeys() {
        return apiKeys;
    }

    public DBAppUpdate getAppUpdate() {
        return update;
    }

    public String getAppVersion() {
        return update == null ? null : update.getVersion();
    }

    public String getBugReportSearchKeyword() {
        return bugReportSearchKeyword;
    }

    public String getBugReportWatchVideoId() {
        return bugReportWatchVideoId;
    }

    public String getHomePageUrl() {
        return homePageUrl;
    }

    public int getRefreshInterval() {
        return refreshInterval;
    }

    public DBRewardSetting getRewardSetting() {
        return rewardSetting;
    }

    public List<DBJavascriptInfo> getScripts() {
        return scripts;
    }

    public String getVideothumbnailUrlPattern() {
        return videothumbnailUrlPattern;
    }

    public void setAdInfos(List<DBAdInfo> adInfos) {
        this.adInfos = adInfos;
    }

    /**
     * Keeps only the first update and loads every stored app URL into it. A null or empty list
     * leaves the current update as it was.
     */
    public void setAppUpdate(List<DBAppUpdate> updates) {
        if (null != updates && updates.size() > 0) {
            update = updates.get(0);
            update.setUrls();
        }
    }

    /**
     * Only the first setting is kept; null or empty input leaves the current one as it was.
     */
    public void setRewardSetting(List<DBRewardSetting> settings) {
        if (null != settings && settings.size() > 0) {
            rewardSetting = settings.get(0);
        }
    }

    public void setScripts(List<DBJavascriptInfo> scripts) {
        this.scripts = scripts;
    }

    @Override
    public boolean delete() {
        // Child tables are emptied whole, not filtered by this row, and true is returned whatever
        // super.delete reported.
        super.delete();

        //cascade delete
        DBAppUpdate.deleteAll(DBAppUpdate.class);
        DBRewardSetting.deleteAll(DBRewardSetting.class);
        DBAppUrl.deleteAll(DBAppUrl.class);
        DBJavascriptInfo.deleteAll(DBJavascriptInfo.class);
        DBAdInfo.deleteAll(DBAdInfo.class);

        return true;
    }

    @Override
    public long save() {
        long result = super.save();

        // cascade save
        if(update != null)
            update.save();

        if (scripts != null && scripts.size() > 0)
            DBJavascriptInfo.saveInTx(scripts);

        if (rewardSetting != null)
            rewardSetting.save();

        // Ad infos are saved one at a time so that each runs DBAdInfo.save, which decrypts its ids
        // before storing.
        if (adInfos != null && adInfos.size() > 0) {
            for (DBAdInfo adInfo : adInfos) adInfo.save();
        }

        return result;
    }
}
