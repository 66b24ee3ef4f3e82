/*
 * Checks how TubeCoinManager pays for a job with coins or offers a rewarded ad to earn them, and
 * how InterstitialAdManager waits out its capping time kept in shared preferences. wallet() resets
 * the stored wallet to a given balance with no unlock window. network() switches the active
 * connection between cellular and Wi-Fi, and the test relies on that switch to make a failed ad
 * load either cancel the offer or still grant the reward. Whether a payment went through is judged
 * by how often the job Runnable has run.
 */
package com.brasario.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.brasario.AppHost;
import com.brasario.R;
import com.brasario.activities.MainActivity;
import com.brasario.application.BaseApplication;
import com.brasario.db.access.TubeCoinManager;
import com.brasario.db.models.DBTubeCoin;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class CoinsAndAdsTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void network(Context context, int type) {
        // Replaces the active network with a connected one of the given ConnectivityManager type.
        // The 0 is the subtype, and true marks the network as available.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Sets the balance, zeroes the unlock start and duration so no unlimited period is active, and
     * saves the wallet. The wallet is returned for later balance reads.
     */
    private static DBTubeCoin wallet(int balance) {
        DBTubeCoin wallet = TubeCoinManager.getInstance().getWallet();
        wallet.setBalance(balance);
        wallet.setUnlockedTimestamp(0);
        wallet.setUnlockDuration(0);
        TubeCoinManager.getInstance().update(wallet);
        return wallet;
    }

    @After
    public void end() {
        AppHost.endActivities();
    }

    @Test
    public void coinsPayForWhatIsAffordableElseARewardedAdEarnsThem() throws Exception {
        MainActivity activity = AppHost.launchMain(MainActivity.class);
        idle();
        TubeCoinManager coins = TubeCoinManager.getInstance();
        AtomicInteger runs = new AtomicInteger();
        Runnable job = runs::incrementAndGet;

        DBTubeCoin wallet = wallet(20);
        // 20 coins against a cost of 20 is affordable, so the job runs once and the balance drops
        // to 0.
        coins.runIfAffordable(activity, 20, job);
        assertEquals(1, runs.get());
        assertEquals(0, wallet.getBalance());

        // Too poor on cellular: the ad offer fails to load, so nothing is earned or run
        network(activity, ConnectivityManager.TYPE_MOBILE);
        // With 0 coins a cost of 1 is not affordable, so a dialog offers an ad, and its positive
        // button accepts the offer.
        coins.runIfAffordable(activity, 1, job);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, runs.get());
        assertEquals(0, wallet.getBalance());
        // No RewardedWaitDialog may be left among the fragments after the failed load.
        assertTrue(activity.getSupportFragmentManager().getFragments().stream()
                .noneMatch(fragment -> fragment instanceof RewardedVideoAdManager.RewardedWaitDialog));
        // A later background load on Wi-Fi runs nothing of that failed offer
        network(activity, ConnectivityManager.TYPE_WIFI);
        // A new ad request after the failure must not run the cancelled offer's job, so runs stays
        // at 1.
        activity.getAdRewardedVideosManager().requestAd();
        idle();
        assertEquals(1, runs.get());

        // On Wi-Fi a failed ad load still grants the reward, and the job is paid and run
        network(activity, ConnectivityManager.TYPE_WIFI);
        // The same offer on Wi-Fi ends with the job paid for and run, so runs reaches 2 and the
        // balance ends at 0.
        coins.runIfAffordable(activity, 1, job);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, runs.get());
        assertEquals(0, wallet.getBalance());

        // The daily maximum of rewarded views unlocks downloads for a day; then no more ads
        for (int i = 0; i < 5 && !coins.isUnlimitedUnlocked(); i++) {
            coins.watchRewardedVideo(activity, null);
            idle();
        }
        long remaining = coins.getRemainingUnlockMillis();
        // The unlock window must have just started, with more than 23 hours and at most one day
        // remaining.
        assertTrue(remaining > TimeUnit.HOURS.toMillis(23) && remaining <= TimeUnit.DAYS.toMillis(1));
        int balance = wallet.getBalance();
        // Once unlimited mode is on, another watch only shows the no-ads toast and leaves the
        // balance unchanged.
        coins.watchRewardedVideo(activity, job);
        idle();
        assertEquals(activity.getString(R.string.no_ads_unlimited_mode), ShadowToast.getTextOfLatestToast());
        assertEquals(balance, wallet.getBalance());
    }

    @Test
    public void interstitialsWaitOutTheirCapping() throws Exception {
        MainActivity activity = AppHost.launchMain(MainActivity.class);
        idle();
        InterstitialAdManager interstitials = activity.getAdInterstitialManager();
        SharedPreferences prefs = BaseApplication.getInstance().getSharedPreferences();

        // Capping is 5 minutes: an ad shown 4 minutes ago keeps the next one from loading
        prefs.edit().putLong("AdInterstitialAdLastShowedTime", System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(4)).commit();
        // Four minutes ago is still inside the capping, so no preload starts.
        interstitials.showIfReady();
        assertEquals(InterstitialAdManager.InterstitialState.Unloaded, interstitials.getState());

        prefs.edit().putLong("AdInterstitialAdLastShowedTime", System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(6)).commit();
        // Six minutes ago is past the capping, so showIfReady starts a preload right away.
        interstitials.showIfReady();
        assertEquals(InterstitialAdManager.InterstitialState.Preloading, interstitials.getState());
        idle();
        // No ad is filled, so none shows and the capping clock does not restart
        assertEquals(InterstitialAdManager.InterstitialState.Unloaded, interstitials.getState());
        // The stored time must still be more than 5 minutes old, which shows the unfilled load did
        // not record a showing.
        assertTrue(prefs.getLong("AdInterstitialAdLastShowedTime", 0) < System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(5));
    }
}
