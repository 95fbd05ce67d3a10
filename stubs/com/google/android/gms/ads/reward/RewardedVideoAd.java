/*
 * Stand-in for Google Mobile Ads' RewardedVideoAd; the ad service is not rebuilt here. A load is
 * answered as AdRequest says; a shown video plays to its end at once (opened, started, completed,
 * rewarded, closed); pause, resume and destroy log the call.
 */
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private static final String TAG = "RewardedVideoAd";

    private RewardedVideoAdListener listener;
    private boolean loaded;

    public RewardedVideoAdListener getRewardedVideoAdListener() {
        return listener;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        request.answer(adUnitId, () -> {
            loaded = true;
            if (listener != null) listener.onRewardedVideoAdLoaded();
        }, errorCode -> {
            if (listener != null) listener.onRewardedVideoAdFailedToLoad(errorCode);
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        Log.i(TAG, "playing");
        // Callbacks run inside show, unlike the real ad, whose events come later.
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoStarted();
        listener.onRewardedVideoCompleted();
        listener.onRewarded(new RewardItem() {
        });
        listener.onRewardedVideoAdClosed();
    }

    public void pause(Context context) {
        Log.i(TAG, "pause");
    }

    public void resume(Context context) {
        Log.i(TAG, "resume");
    }

    public void destroy(Context context) {
        Log.i(TAG, "destroy");
    }
}
