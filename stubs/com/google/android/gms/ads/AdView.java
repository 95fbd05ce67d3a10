/*
 * Stand-in for Google Mobile Ads' AdView, a banner view; the ad service is not rebuilt here, so
 * the view draws nothing and a load is answered as AdRequest says.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class AdView extends View {
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** The view draws nothing, so the size is not kept. */
    public void setAdSize(AdSize adSize) {
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        request.answer(adUnitId, () -> {
            if (adListener != null) adListener.onAdLoaded();
        }, errorCode -> {
            if (adListener != null) adListener.onAdFailedToLoad(errorCode);
        });
    }

    /**
     * Only logs; the real destroy also releases the ad.
     */
    public void destroy() {
        Log.i("AdView", "destroy " + adUnitId);
    }
}
