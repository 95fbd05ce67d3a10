/*
 * Stand-in for Google Mobile Ads' AdRequest; the ad service is not rebuilt here. A load made
 * with it answers later on the main looper, as the SDK does: a unit id of AdMob's form
 * ca-app-pub-DIGITS/DIGITS fills, any other id fails with ERROR_CODE_INVALID_REQUEST.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.IntConsumer;

public class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    /** Stand-in only: answers a load of this request for the unit later, on the main looper. */
    public void answer(String adUnitId, Runnable onLoaded, IntConsumer onFailed) {
        final boolean fills = adUnitId != null && adUnitId.matches("ca-app-pub-\\d+/\\d+");
        // Answers only after this posted task runs, never inside loadAd.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fills) {
                onLoaded.run();
            } else {
                onFailed.accept(ERROR_CODE_INVALID_REQUEST);
            }
        });
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
