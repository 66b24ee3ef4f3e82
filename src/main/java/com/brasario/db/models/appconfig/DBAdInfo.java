/*
 * Stores one ad network's app id, placement ids and interstitial capping as a Sugar ORM row. The
 * ids arrive encrypted, and save decrypts them with AesCipher before writing, so the stored ids
 * are plain text. getBannerId picks the tablet or the phone id for the current device, and getType
 * maps the stored type string to AdType.
 */
package com.brasario.db.models.appconfig;

import com.orm.SugarRecord;
import com.brasario.util.AesCipher;
import com.brasario.util.DeviceUtils;

public class DBAdInfo extends SugarRecord {
    private static final String TYPE_ADMOB = "AdMob";
    private static final String TYPE_MOPUB = "MoPub";

    public enum AdType {
        AdMob,
        MoPub;

        /**
         * Matches exactly and with case: "AdMob" gives AdMob, "MoPub" gives MoPub, and any other
         * string gives null. A null name throws NullPointerException, because Java cannot switch
         * on a null String.
         */
        public static AdType getByName(String name) {
            switch (name) {
                case TYPE_ADMOB:
                    return AdType.AdMob;
                case TYPE_MOPUB:
                    return AdType.MoPub;
            }

            return null;
        }
    }

    String appId;
    String bannerPhoneId;
    String bannerTabletId;
    String interstitialId;
    String rewardedId;
    int interstitialCapping;
    String type;

    public String getAppId() {
        return appId;
    }

    public String getBannerId() {
        return DeviceUtils.isTablet() ? bannerTabletId : bannerPhoneId;
    }

    public int getInterstitialCapping() {
        return interstitialCapping;
    }

    public String getInterstitialId() {
        return interstitialId;
    }

    public String getRewardedId() {
        return rewardedId;
    }

    public AdType getType() {
        return AdType.getByName(type);
    }

    @Override
    public long save() {
        appId = AesCipher.decrypt(appId);
        bannerPhoneId = AesCipher.decrypt(bannerPhoneId);
        bannerTabletId = AesCipher.decrypt(bannerTabletId);
        interstitialId = AesCipher.decrypt(interstitialId);
        rewardedId = AesCipher.decrypt(rewardedId);

        return super.save();
    }
}
