/*
 * Builds a new ad request that marks a fixed set of devices as test devices; the banner,
 * interstitial and rewarded managers each call it for every load.
 */
package com.brasario.ads;

import com.google.android.gms.ads.AdRequest;

public class AdRequestFactory {
    public static AdRequest buildAdRequest() {
        return new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("2255A3BD0452CCF7ADF65E91F8C9C0E9")
                .addTestDevice("9BA84B2EF0515FE6642A71059C41A057")
                .addTestDevice("5D74A366D7B0F11224D78C214B6EB7D4")
                .addTestDevice("B226B21F3E8972FE8A0EB86F2E3B8C06")
                .addTestDevice("60392BBF3DE61D60BBA8CD79906672FD")
                .build();
    }
}
