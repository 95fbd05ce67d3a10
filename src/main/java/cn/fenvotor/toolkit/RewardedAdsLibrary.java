/*
 * Wraps rewarded video ads from Vungle or AdMob behind static methods for a Cocos2d-x activity,
 * and reports each outcome to native code on the GL thread. initRewardedAds stores the activity,
 * provider and unit id, and startLoadAds then sets up that provider once. Until startLoadAds has
 * run, the other methods return early or return false. showReardedAd plays a ready ad, and the
 * provider's listener, when the ad ends or closes, calls onRewardedAdViewed, onRewardedAdClicked
 * or onRewardedAdCanceled and starts the next load. All state lives in static fields shared by
 * every caller.
 */
package cn.fenvotor.toolkit;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

import org.cocos2dx.lib.Cocos2dxActivity;

public class RewardedAdsLibrary {
    /**
     * Used by most log calls; onAdUnavailable logs under its own literal tag instead.
     */
    final static String TAG = "RewardedAds";

    /**
     * Called just before an ad is played, with the provider that will play it.
     */
    public interface OnRewardedAdShowListener {
        void onShow(RewardedAdsType rewardedAdsType);
    }

    /**
     * The provider in use; reloadRewardedAds sets it, and the show, load-check and lifecycle
     * methods switch on it. ForTest and MobiVista match no case anywhere, so with them showing
     * does nothing and isRewardedAdLoaded returns false.
     */
    static RewardedAdsType mRewardAdType = RewardedAdsType.ForTest;
    static RewardedAdsType mSecondaryRewardAdType = RewardedAdsType.ForTest;
    /**
     * Set by initRewardedAds and read by startLoadAds and by the Vungle onAdEnd reload.
     */
    static RewardedAdsType mFirstRewardAdType = RewardedAdsType.ForTest;

    static String mAdsUnitID = "";
    static String mFirstAdsUnitId = "";
    static String mSecondaryAdsUnitId = "";
    static boolean mIsSecondaryAdsEnable;

    static Cocos2dxActivity mTarget;

    /**
     * Only the AdMob path changes this: true from the moment an ad is shown until
     * onRewardedVideoAdClosed.
     */
    public static boolean IsRewardedVideoWatching=false;
    /**
     * Set by onRewarded and read and cleared on close to choose between the viewed and canceled
     * callbacks.
     */
    static boolean mIsRewardedVideoWatched = false;

    /**
     * These native methods are always posted with runOnGLThread, so they run on the engine's GL
     * thread and not on the SDK's callback thread.
     */
    public native static void onRewardedAdViewed();

    public native static void onRewardedAdCanceled();

    public native static void onRewardedAdClicked();

    /**
     * Optional; while it is null the show step skips the callback.
     */
    static OnRewardedAdShowListener mShowListener = null;

    /**
     * Set once by startLoadAds and never cleared.
     */
    private static boolean isStartLoaded = false;

    /**
     * If no ad is ready, this returns without any callback. Vungle plays on the calling thread.
     * AdMob posts to the UI thread, where reloadRewardedAds created the RewardedVideoAd.
     */
    public static void showReardedAd() {
        if (!isStartLoaded) {
            return;
        }

        switch (mRewardAdType) {
            case Vungle:
                if (VunglePub.getInstance().isAdPlayable()) {
                    if (mShowListener != null)
                        mShowListener.onShow(mRewardAdType);

                    VunglePub.getInstance().playAd();
                }
                break;

            case Admob:
                mTarget.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mAdmobVideoAd != null && mAdmobVideoAd.isLoaded()) {
                            IsRewardedVideoWatching=true;
                            // Clearing this makes isRewardedAdLoaded report false until
                            // onRewardedVideoAdLoaded fires for the next request.
                            mIsRewardedVideoLoaded=false;
                            if (mShowListener != null)
                                mShowListener.onShow(mRewardAdType);

                            try {
                                mAdmobVideoAd.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                break;
        }
    }

    /**
     * For AdMob this returns the cached flag rather than asking the SDK, so it follows
     * onRewardedVideoAdLoaded and the reset in showReardedAd.
     */
    public static boolean isRewardedAdLoaded() {

        if (!isStartLoaded) {
            return false;
        }

        try {
            switch (mRewardAdType) {
                case Vungle:
                    return VunglePub.getInstance().isAdPlayable();
                case Admob:
                    return mIsRewardedVideoLoaded;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return false;
    }

    //init
    public static void initRewardedAds(Cocos2dxActivity target, RewardedAdsType rewardType, String adsUnitID) {
        // Only records the values and loads nothing. It must run before startLoadAds, because
        // reloadRewardedAds dereferences mTarget.
        mTarget = target;
        mFirstRewardAdType=rewardType;
        mFirstAdsUnitId= adsUnitID;
    }

    public static void startLoadAds()
    {
        // On API 19 this returns without setting isStartLoaded, so every other method stays inert
        // on that version.
        if(Build.VERSION.SDK_INT==Build.VERSION_CODES.KITKAT)
        {
            return;
        }

        // Second and later calls stop here, so the first provider is set up only once from this
        // entry point.
        if(isStartLoaded)
        {
            return;
        }
        isStartLoaded=true;

        reloadRewardedAds(mFirstRewardAdType,mFirstAdsUnitId);
    }

    /**
     * Updates the current type and unit id on the calling thread, then performs SDK setup on the
     * UI thread. Vungle is initialised and its listener registered again on every call. AdMob gets
     * the shared instance, attaches the listener and requests an ad.
     */
    private static void reloadRewardedAds(RewardedAdsType rewardType, String adsUnitID) {
        mRewardAdType = rewardType;
        mAdsUnitID = adsUnitID;

        mTarget.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (mRewardAdType) {
                    case Vungle:
                        VunglePub.getInstance().init(mTarget, mAdsUnitID);
                        VunglePub.getInstance().setEventListeners(mVungleListener);
                        break;
                    case Admob:
                        mAdmobVideoAd = MobileAds.getRewardedVideoAdInstance(mTarget);
                        mAdmobVideoAd.setRewardedVideoAdListener(mAdmobListener);
                        loadAdmobRewardedAd();
                        break;
                }
            }
        });
    }

    public static void setSecondaryAds(RewardedAdsType rewardType, String adsUnitID) {
        mIsSecondaryAdsEnable = true;
        mSecondaryRewardAdType = rewardType;
        mSecondaryAdsUnitId = adsUnitID;
    }

    /**
     * Forwards resume to the active provider. For AdMob this happens only once an instance exists.
     */
    public static void onActivityResume() {
        if (!isStartLoaded) {
            return;
        }

        switch (mRewardAdType) {
            case Vungle:
                VunglePub.getInstance().onResume();
                break;
            case Admob:
                if (mAdmobVideoAd != null) {
                    mAdmobVideoAd.resume(mTarget);
                }
                break;
        }
    }

    public static void onActivityPause() {
        if (!isStartLoaded) {
            return;
        }

        switch (mRewardAdType) {
            case Vungle:
                VunglePub.getInstance().onPause();
                break;
            case Admob:
                if (mAdmobVideoAd != null)
                    mAdmobVideoAd.pause(mTarget);
                break;
        }
    }

    public static void onActivityDestroy() {
        if (!isStartLoaded) {
            return;
        }

        // Only AdMob has a destroy step; Vungle matches no case here.
        switch (mRewardAdType) {
            case Admob:
                if (mAdmobVideoAd != null)
                    mAdmobVideoAd.destroy(mTarget);
                break;
        }
    }

    public static void setOnRewardedAdShowListener(OnRewardedAdShowListener listener) {
        mShowListener = listener;
    }

    //region vungle
    private static EventListener mVungleListener = new EventListener() {

        @Override
        public void onAdStart() {
        }

        @Override
        public void onAdEnd(boolean wasSuccessfulView, boolean wasCallToActionClicked) {
            // Logged at error level, like the other ad events in this class.
            Log.e(TAG, String.format("Rewarded Ads onAdEnd, wasSuccessfulView:{%s},wasCallToActionClicked:{%s} ", wasSuccessfulView, wasCallToActionClicked));

            // The three checks are independent. For example, a completed view with a click posts
            // both viewed and clicked, while false and false posts only canceled.
            if (wasSuccessfulView) {
                mTarget.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        onRewardedAdViewed();
                    }
                });
            }
            if (wasCallToActionClicked) {
                mTarget.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        onRewardedAdClicked();
                    }
                });
            }

            if (!wasSuccessfulView && !wasCallToActionClicked) {
                mTarget.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        onRewardedAdCanceled();
                    }
                });
            }

            // After every Vungle ad, setup reruns with the first provider and unit id, which
            // resets mRewardAdType to the value from initRewardedAds.
            reloadRewardedAds(mFirstRewardAdType, mFirstAdsUnitId);

        }

        @Override
        public void onAdPlayableChanged(boolean isAdPlayable) {

        }

        @Override
        public void onAdUnavailable(String reason) {
            Log.e("Rewarded Ads", "Rewarded Ads onAdUnavailable, reason " + reason);
        }

        @Override
        public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {

        }
    };
    //endregion

    //region admob
    static boolean mIsRewardedVideoLoading = false;
    /**
     * Set only in onRewardedVideoAdLoaded and cleared when an ad is shown. The loading flag just
     * above keeps a second request from starting while one is pending.
     */
    static boolean mIsRewardedVideoLoaded = false;
    static RewardedVideoAd mAdmobVideoAd;
    /**
     * Guards the check-and-set of the loading flag in loadAdmobRewardedAd and the flag update in
     * onRewardedVideoAdLoaded.
     */
    final static Object mLock = new Object();

    /**
     * Sends a request only when none is pending, an instance exists and no ad is already loaded;
     * otherwise the call does nothing. This lets the close and retry paths call it freely.
     */
    private static void loadAdmobRewardedAd() {
        synchronized (mLock) {
            if (!mIsRewardedVideoLoading && mAdmobVideoAd != null && !mAdmobVideoAd.isLoaded()) {
                Log.e(TAG, "Rewarded Ads loadAdmobRewardedAd...");
                mIsRewardedVideoLoading = true;
                mAdmobVideoAd.loadAd(mAdsUnitID,
                        new AdRequest.Builder().build());
            }
        }
    }

    private static RewardedVideoAdListener mAdmobListener = new RewardedVideoAdListener() {

        @Override
        public void onRewarded(RewardItem reward) {
            Log.e(TAG, "Rewarded Ads onRewarded");
            // Earning the reward only marks the view; the viewed callback waits for
            // onRewardedVideoAdClosed.
            mIsRewardedVideoWatched = true;
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
            Log.e(TAG, "Rewarded Ads onRewardedVideoAdLeftApplication");
        }

        @Override
        public void onRewardedVideoAdClosed() {
            Log.e(TAG, "Rewarded Ads onRewardedVideoAdClosed");

            // If the user closes midway, onRewarded never fired and canceled is sent; a full watch
            // sends viewed. Both flags are then reset and the next ad requested.
            if (mIsRewardedVideoWatched) {
                mTarget.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        onRewardedAdViewed();
                    }
                });
            } else {
                mTarget.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        onRewardedAdCanceled();
                    }
                });
            }

            mIsRewardedVideoWatched = false;
            IsRewardedVideoWatching=false;
            loadAdmobRewardedAd();
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {
            // Clears the loading flag and tries again after 30 seconds, so a failed load does not
            // leave rewarded ads unavailable until the next close.
            mIsRewardedVideoLoading = false;
            // Posting to the main looper keeps the retry on the UI thread, like the first request
            // made from reloadRewardedAds.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadAdmobRewardedAd();
                }
            }, 30000);
            // An error code not listed below leaves the message empty, so the log shows only its
            // prefix.
            String msg = "";
            switch (errorCode) {
                case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                    msg = "Internal error";
                    break;
                case AdRequest.ERROR_CODE_INVALID_REQUEST:
                    msg = "Invalid request";
                    break;
                case AdRequest.ERROR_CODE_NETWORK_ERROR:
                    msg = "Network Error";
                    break;
                case AdRequest.ERROR_CODE_NO_FILL:
                    msg = "No fill";
                    break;
            }

            Log.e(TAG, "Rewarded Ads onRewardedVideoAdFailedToLoad, error: " + msg);
        }

        @Override
        public void onRewardedVideoAdLoaded() {
            Log.e(TAG, "Rewarded Ads onRewardedVideoAdLoaded!");
            // Both flags change together under the lock, so loadAdmobRewardedAd never sees a
            // pending request after the ad has arrived.
            synchronized (mLock) {
                mIsRewardedVideoLoaded = true;
                mIsRewardedVideoLoading = false;
            }
        }

        @Override
        public void onRewardedVideoAdOpened() {
        }

        @Override
        public void onRewardedVideoStarted() {
        }

        @Override
        public void onRewardedVideoCompleted() {
        }
    };
    //endregion

    public static enum RewardedAdsType {
        /**
         * getValue returns these numbers; for example, Admob yields 2.
         */
        ForTest(0),
        Vungle(1),
        Admob(2),
        MobiVista(3);

        private final int id;

        RewardedAdsType(int id) {
            this.id = id;
        }

        public int getValue() {
            return id;
        }
    }

}
