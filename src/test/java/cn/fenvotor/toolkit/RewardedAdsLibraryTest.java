/*
 * Robolectric tests for the static RewardedAdsLibrary, which plays rewarded video from either
 * AdMob or Vungle. Each test resets the library's statics, registers a listener that records the
 * type of each shown ad, then calls initRewardedAds followed by startLoadAds. Load answers and
 * Vungle unavailability arrive on the main looper, so idle() runs before results are checked. Game
 * notices are read as "Game" log messages (onRewardedAdViewed, onRewardedAdCanceled,
 * onRewardedAdClicked), and lifecycle forwarding is read from the RewardedVideoAd and VunglePub
 * logs.
 */
package cn.fenvotor.toolkit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;

import cn.fenvotor.toolkit.RewardedAdsLibrary.RewardedAdsType;

import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RewardedAdsLibraryTest {
    /**
     * UNIT matches ca-app-pub-DIGITS/DIGITS and loads; any other unit id, such as "bad-unit",
     * fails. A non-empty Vungle app id makes an ad playable after init.
     */
    static final String UNIT = "ca-app-pub-1/4";
    static final String VUNGLE_APP = "vungle-app";

    Cocos2dxActivity activity;
    /**
     * Gets one entry per ad that the library actually shows.
     */
    final List<RewardedAdsType> shown = new ArrayList<>();

    @Before
    public void setUp() {
        reset();
        activity = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
        // The listener is set through a static setter, so each test sets it again with its own
        // list.
        RewardedAdsLibrary.setOnRewardedAdShowListener(shown::add);
    }

    /** Resets the toolkit's statics, which last across tests in one sandbox. */
    static void reset() {
        // startLoadAds acts only once, so this flag is cleared to let each test start loading
        // again.
        ReflectionHelpers.setStaticField(RewardedAdsLibrary.class, "isStartLoaded", false);
        RewardedAdsLibrary.mIsRewardedVideoLoading = false;
        RewardedAdsLibrary.mIsRewardedVideoLoaded = false;
        RewardedAdsLibrary.mIsRewardedVideoWatched = false;
        RewardedAdsLibrary.IsRewardedVideoWatching = false;
        // Dropping the AdMob ad keeps an earlier test's ad and listener out of this test.
        RewardedAdsLibrary.mAdmobVideoAd = null;
    }

    /**
     * initRewardedAds alone loads nothing; the lifecycle test below relies on that.
     */
    void start(RewardedAdsType type, String unitId) {
        RewardedAdsLibrary.initRewardedAds(activity, type, unitId);
        RewardedAdsLibrary.startLoadAds();
    }

    static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void admobVideoLoadsPlaysRewardsAndReloads() {
        start(RewardedAdsType.Admob, UNIT);
        assertFalse(RewardedAdsLibrary.isRewardedAdLoaded());
        idle();
        assertTrue(RewardedAdsLibrary.isRewardedAdLoaded());

        RewardedAdsLibrary.showReardedAd();
        assertEquals(List.of(RewardedAdsType.Admob), shown);
        assertFalse(RewardedAdsLibrary.isRewardedAdLoaded());
        idle();
        // The result is Viewed rather than Canceled because the played video calls onRewarded
        // before onRewardedVideoAdClosed; a new load then makes an ad ready again.
        assertEquals(List.of("onRewardedAdViewed"), logs("Game"));
        assertTrue(RewardedAdsLibrary.isRewardedAdLoaded());
    }

    @Test
    public void admobCloseIsARewardOnlyAfterOnRewarded() {
        start(RewardedAdsType.Admob, UNIT);
        idle();
        // Drives the AdMob listener directly. Close alone gives Canceled, reward then close gives
        // Viewed, and a further close gives Canceled again, so the reward is forgotten after each
        // close.
        RewardedVideoAdListener player = RewardedAdsLibrary.mAdmobVideoAd.getRewardedVideoAdListener();
        player.onRewardedVideoAdClosed();
        player.onRewarded(null);
        player.onRewardedVideoAdClosed();
        player.onRewardedVideoAdClosed();
        idle();
        assertEquals(List.of("onRewardedAdCanceled", "onRewardedAdViewed", "onRewardedAdCanceled"), logs("Game"));
    }

    @Test
    public void admobFailedLoadLeavesNothingToShow() {
        start(RewardedAdsType.Admob, "bad-unit");
        idle();
        assertFalse(RewardedAdsLibrary.isRewardedAdLoaded());
        // Showing with nothing loaded tells neither the show listener nor the ad nor the game.
        RewardedAdsLibrary.showReardedAd();
        idle();
        assertTrue(shown.isEmpty());
        assertTrue(logs("RewardedVideoAd").isEmpty());
        assertTrue(logs("Game").isEmpty());

        // The failed load is tried again after a pause.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        // Within 30 seconds, exactly one retry follows the first load.
        assertEquals(2, logs(RewardedAdsLibrary.TAG).stream().filter(msg -> msg.endsWith("loadAdmobRewardedAd...")).count());
    }

    @Test
    public void vungleVideoPlaysTellsTheGameAndInitsAgain() {
        start(RewardedAdsType.Vungle, VUNGLE_APP);
        idle();
        assertTrue(RewardedAdsLibrary.isRewardedAdLoaded());

        RewardedAdsLibrary.showReardedAd();
        assertEquals(List.of(RewardedAdsType.Vungle), shown);
        idle();
        assertEquals(List.of("onRewardedAdViewed"), logs("Game"));
        // Vungle has nothing playable after a play until init runs again, so loaded being true
        // here shows that init ran again.
        assertTrue(RewardedAdsLibrary.isRewardedAdLoaded());
    }

    @Test
    public void vungleEndTellsViewedClickedOrCanceled() {
        start(RewardedAdsType.Vungle, VUNGLE_APP);
        idle();
        // Takes the listener the library registered on the VunglePub singleton.
        EventListener player = VunglePub.getInstance().getEventListeners()[0];
        player.onAdEnd(true, true);
        player.onAdEnd(false, true);
        player.onAdEnd(false, false);
        idle();
        // Three ends give four notices: a successful view that was also clicked gives Viewed and
        // then Clicked, a clicked but unfinished view gives Clicked, and a view with neither gives
        // Canceled.
        assertEquals(List.of("onRewardedAdViewed", "onRewardedAdClicked", "onRewardedAdClicked", "onRewardedAdCanceled"),
                logs("Game"));
    }

    @Test
    public void lifecycleReachesOnlyTheActiveNetwork() {
        RewardedAdsLibrary.initRewardedAds(activity, RewardedAdsType.Admob, UNIT);
        // Before startLoadAds, lifecycle calls reach no network.
        RewardedAdsLibrary.onActivityResume();
        RewardedAdsLibrary.onActivityPause();
        RewardedAdsLibrary.onActivityDestroy();
        assertTrue(logs("RewardedVideoAd").isEmpty());

        RewardedAdsLibrary.startLoadAds();
        RewardedAdsLibrary.onActivityResume();
        RewardedAdsLibrary.onActivityPause();
        RewardedAdsLibrary.onActivityDestroy();
        assertEquals(List.of("resume", "pause", "destroy"), logs("RewardedVideoAd"));

        // reset clears the library's statics but not ShadowLog, so the earlier AdMob lines stay in
        // the log.
        reset();
        start(RewardedAdsType.Vungle, VUNGLE_APP);
        RewardedAdsLibrary.onActivityResume();
        RewardedAdsLibrary.onActivityPause();
        RewardedAdsLibrary.onActivityDestroy();
        // VunglePub logs only resume and pause, so destroy adds no Vungle line, and the
        // RewardedVideoAd count stays at the three AdMob lines.
        assertEquals(List.of("onResume", "onPause"), logs("VunglePub"));
        assertEquals(3, logs("RewardedVideoAd").size());
    }

    @Test
    public void startLoadAdsRunsOnceAndNeverOnApi19() {
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
        try {
            start(RewardedAdsType.Admob, UNIT);
            idle();
            assertFalse(RewardedAdsLibrary.isRewardedAdLoaded());
            // On API 19, startLoadAds neither loads nor logs under "RewardedAds", and it does not
            // use up its single start.
            assertTrue(logs("RewardedAds").isEmpty());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }

        // Once SDK_INT is restored, this call starts AdMob. The later start with Vungle calls
        // startLoadAds again, which does nothing, so pause still reaches only AdMob.
        RewardedAdsLibrary.startLoadAds();
        start(RewardedAdsType.Vungle, VUNGLE_APP);
        idle();
        RewardedAdsLibrary.onActivityPause();
        assertEquals(List.of("pause"), logs("RewardedVideoAd"));
        assertTrue(logs("VunglePub").isEmpty());
    }
}
