/*
 * Stand-in for Google Mobile Ads' InterstitialAd; the ad service is not rebuilt here. A load is
 * answered as AdRequest says; a shown ad is used up and logs that it was shown.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        request.answer(adUnitId, () -> {
            loaded = true;
            if (adListener != null) adListener.onAdLoaded();
        }, errorCode -> {
            if (adListener != null) adListener.onAdFailedToLoad(errorCode);
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Never calls onAdClosed, unlike the real ad, which does when dismissed.
     */
    public void show() {
        if (!loaded) return;
        loaded = false;
        Log.i("InterstitialAd", "shown " + adUnitId);
    }
}
