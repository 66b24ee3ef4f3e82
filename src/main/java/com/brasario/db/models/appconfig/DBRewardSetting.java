/*
 * Holds the coin amounts for rewards and costs, stored as a single row. DBAppConfig keeps only the
 * first setting it is given and saves and deletes it together with the config.
 */
package com.brasario.db.models.appconfig;

import com.orm.SugarRecord;

/**
 * This class saves the reward settings
 */

public class DBRewardSetting extends SugarRecord {
    /**
     * All values are plain ints returned as stored; no range is checked here.
     */
    private int initialCoins;
    private int rewardedVideoDailyMax;
    private int playVideoRewardCoins;
    private int setDefaultRewardCoins;
    private int shareRewardCoins;
    private int unlock24hrsCost;

    public int getInitialCoins() {
        return initialCoins;
    }

    public int getPlayVideoRewardCoins() {
        return playVideoRewardCoins;
    }

    public int getRewardedVideoDailyMax() {
        return rewardedVideoDailyMax;
    }

    public int getSetDefaultRewardCoins() {
        return setDefaultRewardCoins;
    }

    public int getShareRewardCoins() {
        return shareRewardCoins;
    }

    public int getUnlock24hrsCost() {
        return unlock24hrsCost;
    }
}
