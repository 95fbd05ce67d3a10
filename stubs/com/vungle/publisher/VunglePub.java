/*
 * Stand-in for the Vungle SDK's VunglePub; the ad service is not rebuilt here. init makes an ad
 * playable, or, with an empty app id, none, which it reports later on the main looper as
 * onAdUnavailable; playAd plays it to its end, after which nothing is playable until the next
 * init. onResume and onPause log the call.
 */
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class VunglePub {
    private static final String TAG = "VunglePub";
    private static final VunglePub INSTANCE = new VunglePub();
    private static final int VIDEO_MILLIS = 15000;

    private EventListener[] listeners = new EventListener[0];
    private boolean playable;

    public static VunglePub getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId) {
        playable = appId != null && !appId.isEmpty();
        if (!playable) {
            new Handler(Looper.getMainLooper()).post(() -> {
                for (EventListener listener : listeners) listener.onAdUnavailable("no app id");
            });
        }
    }

    public EventListener[] getEventListeners() {
        return listeners;
    }

    public void setEventListeners(EventListener... listeners) {
        this.listeners = listeners;
    }

    public boolean isAdPlayable() {
        return playable;
    }

    /**
     * Events fire inside playAd; the real SDK plays asynchronously.
     */
    public void playAd() {
        if (!playable) return;
        playable = false;
        Log.i(TAG, "playing");
        for (EventListener listener : listeners) {
            listener.onAdStart();
            listener.onVideoView(true, VIDEO_MILLIS, VIDEO_MILLIS);
            listener.onAdEnd(true, false);
        }
    }

    public void onResume() {
        Log.i(TAG, "onResume");
    }

    public void onPause() {
        Log.i(TAG, "onPause");
    }
}
