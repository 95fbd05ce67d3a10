/* Stand-in for Google Mobile Ads' MobileAds; the ad service is not rebuilt here. */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    /** Each call gives a new rewarded video ad, with nothing loaded. */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // The real method returns a singleton.
        return new RewardedVideoAd();
    }
}
