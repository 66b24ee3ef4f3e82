// Stand-in for Google Mobile Ads (play-services-ads): the banner and interstitial listener.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {}

    public void onAdFailedToLoad(int errorCode) {}

    public void onAdLoaded() {}
}
