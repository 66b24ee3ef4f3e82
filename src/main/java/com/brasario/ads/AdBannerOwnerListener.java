/*
 * Callbacks by which one shared banner view is handed between owners and laid out again.
 */
package com.brasario.ads;

import com.google.android.gms.ads.AdView;

public interface AdBannerOwnerListener {
    public void onLayoutAdBanner(AdView adBanner);
    public void onBecomeAdBannerOwner(AdView adBanner);
    public void onResignAdBannerOwner();
}
