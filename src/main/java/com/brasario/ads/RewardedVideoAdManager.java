/*
 * Shows rewarded video ads and runs a caller's callback once the reward is earned. showRewardedAd
 * stores the callback and either shows a loaded ad or opens a wait dialog and starts a load. The
 * load callback then closes the dialog and shows the ad if the current activity is in the
 * foreground. The loading flag keeps loads from overlapping, and each load result resets it.
 */
package com.brasario.ads;

import android.content.Context;
import android.content.DialogInterface;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.brasario.application.BaseApplication;
import com.brasario.db.access.AppConfigManager;
import com.brasario.db.access.TubeCoinManager;
import com.brasario.dialog.LoadingDialog;
import com.brasario.db.models.appconfig.DBAdInfo;
import com.brasario.util.Connectivity;

public class RewardedVideoAdManager implements RewardedVideoAdListener {

    public static class RewardedWaitDialog extends LoadingDialog {

        private RewardedVideoAdManager owner;

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            if (owner != null) {
                // dismissDialog clears owner first, so only other dismissals reach this line; they
                // drop the callback, and a later load then does not show the ad.
                owner.pendingCallback = null;
            }
        }
    }

    private RewardedVideoAd rewardedAd;
    private Context context;
    private RewardedWaitDialog dialog;
    private Runnable pendingCallback;

    private boolean loading;

    private void loadAd() {
        // Ads are not loaded in the stagingNoAds flavor
        if (loading || "production".equals("stagingNoAds")) {
            return;
        }
        releaseAd();

        loading = true;
        rewardedAd = MobileAds.getRewardedVideoAdInstance(context);
        rewardedAd.setRewardedVideoAdListener(this);
        rewardedAd.loadAd(AppConfigManager.getInstance().getConfig().getAdInfoByType(DBAdInfo.AdType.AdMob).getRewardedId(), AdRequestFactory.buildAdRequest());
    }

    private void releaseAd() {
        if (rewardedAd != null) {
            rewardedAd.setRewardedVideoAdListener(null);
            rewardedAd = null;
        }
    }

    public RewardedVideoAdManager(Context context) {
        super();
        this.context = context;
    }

    private void showDialog() {
        if (dialog != null) {
            dismissDialog();
        }
        dialog = new RewardedWaitDialog();
        dialog.owner = this;
        dialog.showInActivity(context);
    }

    private void dismissDialog() {
        if (dialog != null) {
            // owner is cleared before dismissing, so this dismissal keeps pendingCallback for the
            // ad that is about to show.
            dialog.owner = null;
            dialog.dismissAllowingStateLoss();
            dialog = null;
        }
    }

    public void requestAd() {
        if (Connectivity.isConnected()) {
            loadAd();
        }
    }

    public void showRewardedAd(Runnable callback) {
        pendingCallback = callback;
        // Without a loaded ad the callback waits in pendingCallback; if a load is already running,
        // loadAd returns at once and that load serves this request.
        if (rewardedAd == null || !rewardedAd.isLoaded()) {
            showDialog();
            loadAd();
        } else {
            rewardedAd.show();
        }
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        loading = false;
        // The watch is recorded even when no callback is pending, and the callback runs at most
        // once because it is cleared right after.
        TubeCoinManager.getInstance().recordRewardedVideoWatch();
        if (pendingCallback != null) {
            pendingCallback.run();
            pendingCallback = null;
        }
        releaseAd();
    }

    @Override
    public void onRewardedVideoAdClosed() {}

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        loading = false;
        if (dialog != null) {
            dismissDialog();
        }
        if (Connectivity.isWifiConnected()) {
            // Grant the reward even though no ad could be loaded
            onRewarded(null);
        } else {
            // Without Wi-Fi the request is abandoned: the callback is dropped and no reward is
            // granted.
            pendingCallback = null;
            releaseAd();
        }
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {}

    @Override
    public void onRewardedVideoAdLoaded() {
        loading = false;

        if (dialog != null) {
            dismissDialog();
        }

        if (pendingCallback != null) {
            // In the background the loaded ad is kept and pendingCallback stays set, so a later
            // showRewardedAd call shows it directly.
            if (BaseApplication.getCurrentActivity().isInForeground()) {
                rewardedAd.show();
            }
        }
    }

    @Override
    public void onRewardedVideoAdOpened() {}

    @Override
    public void onRewardedVideoStarted() {}
}
