/*
 * Keeps one banner view that several screens share, starting its load when the holder is built and
 * moving the view between owners. The ad listener callbacks update a loaded flag and ask the
 * current owner to lay the banner out again. setOwner makes the previous owner resign before the
 * new one takes the view, then fades the banner in. getBannerHeight reads the shared loaded flag,
 * so owners reserve space only after an ad has arrived.
 */
package com.brasario.ads;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.brasario.db.access.AppConfigManager;
import com.brasario.db.models.appconfig.DBAdInfo;
import com.brasario.util.DeviceUtils;

public class BannerAdHolder extends AdListener {

    private AdView adView;
    /**
     * Set by onAdLoaded and cleared by onAdFailedToLoad; until an ad arrives, getBannerHeight
     * reports zero.
     */
    private boolean loaded;
    private AdBannerOwnerListener owner;

    public BannerAdHolder (Context context) {
        adView = new AdView(context);

        RelativeLayout.LayoutParams adViewLayoutParams =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                );
        adView.setLayoutParams(adViewLayoutParams);
        adView.setAdUnitId(AppConfigManager.getInstance().getConfig().getAdInfoByType(DBAdInfo.AdType.AdMob).getBannerId());
        // Tablets get the wider leaderboard size, and other devices the standard banner size.
        adView.setAdSize(DeviceUtils.isTablet() ? AdSize.LEADERBOARD : AdSize.BANNER);
        adView.setAdListener(this);

        adView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Notify the owner only when the banner height changes
                if (bottom - top != oldBottom - oldTop && owner != null) {
                    owner.onLayoutAdBanner(adView);
                }
            }
        });

        // Ads are not loaded in the stagingNoAds flavor
        if (!"production".equals("stagingNoAds")) {
            // Initiate a generic request to load it with an ad
            adView.loadAd(AdRequestFactory.buildAdRequest());
        }
    }

    public void setOwner(AdBannerOwnerListener newOwner) {
        if (owner != newOwner) {
            if (owner != null) {
                AdBannerOwnerListener oldOwner = owner;
                // The field is cleared before the old owner is called back, so a getBannerHeight
                // call made with the old owner during those callbacks returns 0.
                owner = null;
                oldOwner.onResignAdBannerOwner();
                oldOwner.onLayoutAdBanner(null);
            }
            // Alpha drops to 0 before the handover so the 500 ms animation below fades the banner
            // in; the fade also runs when the new owner is null.
            adView.setAlpha(0);
            owner = newOwner;
            if (owner != null) {
                owner.onBecomeAdBannerOwner(adView);
                owner.onLayoutAdBanner(adView);
            }

            ObjectAnimator crossfade = ObjectAnimator.ofFloat(adView, "alpha", 1);
            crossfade.setDuration(500);
            crossfade.start();
        }
    }

    public int getBannerHeight(AdBannerOwnerListener targetOwner) {
        // A null target asks for the height whatever the owner is, while any owner other than the
        // current one gets 0.
        if (!loaded || (targetOwner != owner && targetOwner != null))
            return 0;
        return adView.getHeight();
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);

        loaded = false;
        if (owner != null) {
            owner.onLayoutAdBanner(adView);
        }
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();

        loaded = true;
        if (owner != null) {
            owner.onLayoutAdBanner(adView);
        }
    }
}
