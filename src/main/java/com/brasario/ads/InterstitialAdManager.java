/*
 * Loads and shows full-screen ads, spacing them by a capping interval in minutes taken from the
 * app config. The last show time lives in shared preferences, so the spacing holds across manager
 * instances, and a three-value state field tracks whether an ad is absent, loading or ready.
 * loadIfNeeded only preloads, while showIfReady shows a ready ad or starts a load that shows
 * itself on arrival. Closing an ad drops it and returns the state to Unloaded, so the next call
 * loads a new one.
 */
package com.brasario.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.brasario.R;
import com.brasario.application.BaseApplication;
import com.brasario.db.access.AppConfigManager;
import com.brasario.db.models.appconfig.DBAdInfo;

public class InterstitialAdManager {

    private Context context;

    public InterstitialAdManager(Context context) {
        super();
        this.context = context;
    }

    private long getLastShownTime() {
        // Defaults to 0, which makes the elapsed time in isWithinCapping equal the current epoch
        // time.
        return BaseApplication.getInstance().getSharedPreferences().getLong("AdInterstitialAdLastShowedTime", 0);
    }

    private void saveLastShownTime() {
        SharedPreferences sharedPreferences = BaseApplication.getInstance().getSharedPreferences();
        sharedPreferences.edit().putLong("AdInterstitialAdLastShowedTime", System.currentTimeMillis()).commit();
    }

    private InterstitialAd interstitialAd;
    public enum InterstitialState {
        Unloaded,
        Preloading,
        Preloaded
    }

    private InterstitialState state = InterstitialState.Unloaded;

    // The capping from the config is given in minutes
    private boolean isWithinCapping() {
        long lastShownTime = getLastShownTime();
        // With a capping of 3 the window is 3 * 60000 = 180000 ms, so a call 120000 ms after the
        // last show returns true and blocks both loading and showing.
        return ((System.currentTimeMillis() - lastShownTime) < AppConfigManager.getInstance().getConfig().getAdInfoByType(DBAdInfo.AdType.AdMob).getInterstitialCapping() * (60 * 1000));
    }

    private void preload(final boolean showWhenPreloaded) {
        if (interstitialAd != null) {
            // The replaced ad loses its listener, so its late callbacks can no longer change the
            // state or show it.
            interstitialAd.setAdListener(null);
        }
        state = InterstitialState.Preloading;
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                interstitialAd.setAdListener(null);
                interstitialAd = null;
                state = InterstitialState.Unloaded;

                // Show message only when an ad is shown
                Resources resources = context.getResources();
                String message = resources.getString(R.string.intersititial_ad_free_message, AppConfigManager.getInstance().getConfig().getAdInfoByType(DBAdInfo.AdType.AdMob).getInterstitialCapping());
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                state = InterstitialState.Unloaded;
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                state = InterstitialState.Preloaded;
                // showIfReady passes true so the ad appears as soon as it loads, while
                // loadIfNeeded passes false.
                if (showWhenPreloaded) showAd();
            }
        });

        interstitialAd.setAdUnitId(AppConfigManager.getInstance().getConfig().getAdInfoByType(DBAdInfo.AdType.AdMob).getInterstitialId());
        interstitialAd.loadAd(AdRequestFactory.buildAdRequest());
    }

    private void showAd() {
        interstitialAd.show();
        saveLastShownTime();
    }

    public void loadIfNeeded() {
        // Returns early while the cap is active or an ad is already loading or loaded, so repeated
        // calls start at most one load.
        if (isWithinCapping() || state != InterstitialState.Unloaded) {
            return;
        }
        preload(false);
    }

    public void showIfReady() {
        // Ads are not shown in the stagingNoAds flavor
        if (isWithinCapping() || "production".equals("stagingNoAds")) {
            return;
        }
        if (state == InterstitialState.Preloaded && interstitialAd != null) {
            showAd();
        } else {
            // A call made while Preloading also lands here and replaces the loading ad with a new
            // one that shows when loaded.
            preload(true);
        }
    }

    public InterstitialState getState() {
        return state;
    }
}
