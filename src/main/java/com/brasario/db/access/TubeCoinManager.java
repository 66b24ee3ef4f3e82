/*
 * Keeps a single wallet record holding a coin balance and a timed unlock of unlimited downloads.
 * Coins are spent through runIfAffordable, which offers a rewarded ad when the balance is short
 * and retries after it. Ads, the channel-loaded broadcast and shares grant coins or unlock time,
 * with amounts read from the app config. The instance is created when the class loads, and
 * AppConfigManager must hold a config by then if no wallet exists yet.
 */
package com.brasario.db.access;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Toast;

import com.brasario.R;
import com.brasario.ads.RewardedVideoAdManager;
import com.brasario.activities.BaseActivity;
import com.brasario.application.BaseApplication;
import com.brasario.db.models.DBTubeCoin;
import com.brasario.util.DialogHelper;
import com.brasario.util.EventTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class TubeCoinManager extends RecordManager<DBTubeCoin> {
    private TubeCoinManager() {
        // getWallet reads the first record, so a wallet must exist before any other call.
        if (getCount() == 0) {
            createInitialWallet();
        }

        registerChannelReceiver();
    }

    private static final TubeCoinManager instance = new TubeCoinManager();

    public static TubeCoinManager getInstance() {
        return instance;
    }

    private void grantCoins(int coinGranted) {
        // Coins are granted only at full function level; otherwise the reward is dropped and no
        // toast is shown.
        if (AppConfigManager.hasFullFunctionLevel()) {
            getWallet().setBalance(getWallet().getBalance() + coinGranted);
            update(getWallet());

            Toast.makeText(BaseApplication.getInstance(), BaseApplication.getInstance().getString(R.string.you_have_earned_coins, coinGranted), Toast.LENGTH_LONG).show();
        }
    }

    private boolean spendCoins(int coinSpent) {
        boolean success = false;

        // Spends only when the balance covers the cost: a balance of 10 pays a cost of 10 and
        // leaves 0, while a cost of 11 leaves the balance unchanged and returns false.
        if (getBalance2() >= coinSpent) {
            getWallet().setBalance(getWallet().getBalance() - coinSpent);
            update(getWallet());
            success = true;
        }

        return success;
    }

    private void unlockDownloads(int duration) {
        getWallet().setUnlockedTimestamp(System.currentTimeMillis());
        // The unlock restarts from now, replacing any time left; 90 days is 7,776,000,000 ms.
        getWallet().setUnlockDuration(TimeUnit.DAYS.toMillis(duration));
        update(getWallet());

        BaseApplication.getInstance().sendBroadcast(new Intent("DBUnlimitedDownloadModeUnlockedEventIntent"));
    }

    private void createInitialWallet() {
        DBTubeCoin tubeCoin = new DBTubeCoin();
        tubeCoin.setBalance(AppConfigManager.getInstance().getConfig().getRewardSetting().getInitialCoins());
        add(tubeCoin);
    }

    private BroadcastReceiver defaultCoinsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The flag makes this reward one-time per wallet.
            if (!getWallet().hasSetAsDefault()) {
                getWallet().setHasSetAsDefault(true);
                grantCoins(AppConfigManager.getInstance().getConfig().getRewardSetting().getSetDefaultRewardCoins());
            }
        }
    };

    private void registerChannelReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("UserChannelLoadedEventIntent");

        BaseApplication.getInstance().registerReceiver(defaultCoinsReceiver, filter);
    }

    public void runIfAffordable(final Context context, final int coins, final Runnable runnable) {
        if (spendCoins(coins)) {
            runnable.run();
        } else {
            // The dialog's button plays a rewarded ad, whose callback calls runIfAffordable again
            // with the same cost, so the prompt repeats if the balance is still short.
            DialogHelper.createDialog(context, "", context.getString(R.string.insufficient_balance_prompt_watch_ad), context.getString(R.string.ok), true, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    watchRewardedVideo(context, new Runnable() {
                        @Override
                        public void run() {
                            runIfAffordable(context, coins, runnable);
                        }
                    });
                }
            });
        }
    }

    public void watchRewardedVideo(final Context context, final Runnable runnable) {
        // The context must be a BaseActivity for this cast.
        final RewardedVideoAdManager adRewardedVideosManager = ((BaseActivity) context).getAdRewardedVideosManager();

        // While unlimited mode is active, no ad plays and runnable is not run.
        if (isUnlimitedUnlocked()) {
            Toast.makeText(context, R.string.no_ads_unlimited_mode, Toast.LENGTH_LONG).show();
        } else {
            adRewardedVideosManager.showRewardedAd(new Runnable() {
                @Override
                public void run() {
                    // Reaching the daily ad limit adds a one-day unlock on top of the coins.
                    if (TubeCoinManager.getInstance().isDailyRewardLimitReached() && !isUnlimitedUnlocked()) {
                        unlockOneDay();
                    }

                    grantCoins(AppConfigManager.getInstance().getConfig().getRewardSetting().getPlayVideoRewardCoins());

                    if (runnable != null) {
                        runnable.run();
                    }
                }
            });
        }
    }

    @Override
    protected Class<DBTubeCoin> getRecordClass() {
        return DBTubeCoin.class;
    }

    public DBTubeCoin getWallet() {
        return getRecords().get(0);
    }

    public int getBalance2() {
        return getWallet().getBalance();
    }

    public void claimShareReward() {
        if (!getWallet().hasSharedtoFriends()) {
            getWallet().setHasSharedtoFriends(true);
        }

        unlockNinetyDays();
    }

    /**
     * Held only in memory, so the daily count restarts with the process; recordRewardedVideoWatch
     * is the only writer.
     */
    private List<Long> rewardTimestamps = new ArrayList<Long>();

    public void recordRewardedVideoWatch() {
        rewardTimestamps.add(System.currentTimeMillis());
    }

    public boolean isDailyRewardLimitReached() {
        int todayCount = 0;

        for (int i = rewardTimestamps.size() - 1; i >= 0; i--) {
            long timestamp = rewardTimestamps.get(i);
            // Counts entries from the last 24 hours (86,400,000 ms), not entries since midnight.
            if (System.currentTimeMillis() - timestamp < TimeUnit.DAYS.toMillis(1)) {
                todayCount++;
            }
        }

        return todayCount >= AppConfigManager.getInstance().getConfig().getRewardSetting().getRewardedVideoDailyMax();
    }

    public void unlockOneDay() {
        unlockDownloads(1);
        EventTracker.sendEvent(EventTracker.EventCategory.coins, "Unlocked 24 Hours");
    }

    public void unlockNinetyDays() {
        unlockDownloads(90);

        Toast.makeText(BaseApplication.getInstance(), BaseApplication.getInstance().getString(R.string.you_have_earned_unlimited_downloads, 90), Toast.LENGTH_LONG).show();
    }

    public long getRemainingUnlockMillis() {
        // Unlocked for one day and checked one hour later, this gives 82,800,000 ms; the value
        // turns negative once the unlock expires.
        return getWallet().getUnlockedTimestamp() + getWallet().getUnlockDuration() - System.currentTimeMillis();
    }

    public boolean isUnlimitedUnlocked() {
        return getRemainingUnlockMillis() > 0;
    }
}
