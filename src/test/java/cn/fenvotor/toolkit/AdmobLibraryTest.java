/*
 * Robolectric tests for AdmobLibrary, which puts a banner AdView into a FrameLayout of a
 * Cocos2dxActivity and loads and shows interstitials, with retries and an optional secondary unit
 * for each. Each test builds the library through start, then runs idle() so that queued load
 * answers reach the ad listeners. Results are read from the frame's child view and its gravity,
 * from the library's getters, and from ShadowLog lines under the AdmobLibrary, Game,
 * InterstitialAd and AdView tags.
 */
package cn.fenvotor.toolkit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AdmobLibraryTest {
    /**
     * Unit ids of the form ca-app-pub-DIGITS/DIGITS load; BAD, and BAD + "2" below, fail with an
     * invalid-request error.
     */
    static final String BANNER = "ca-app-pub-1/1";
    static final String FULL = "ca-app-pub-1/2";
    static final String SECONDARY_FULL = "ca-app-pub-1/3";
    static final String BAD = "bad-unit";

    Cocos2dxActivity activity;
    FrameLayout frame;

    @Before
    public void setUp() {
        // The flag is static and survives from one test to the next, so it is cleared before each
        // test.
        ReflectionHelpers.setStaticField(AdmobLibrary.class, "m_isFullAdRequesting", false);
        // With both limits at 2, the tests expect a banner unit to fail three times (the first
        // load plus two retries) but an interstitial unit only twice, counting the first load.
        AdmobLibrary.MAX_LOAD_BANNER_TRY_TIMES = 2;
        AdmobLibrary.MAX_LOAD_FULL_TRY_TIMES = 2;
        // setup() runs create, start and resume; Cocos2dxActivity.onCreate loads the native game
        // library at this point.
        activity = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
        frame = new FrameLayout(activity);
        activity.setContentView(frame);
    }

    /**
     * Runs all work queued on the main looper: ad load answers, and runnables given to
     * runOnGLThread, which posts there.
     */
    static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Matches by prefix, so "change to secondary" counts both the banner and the full switch
     * messages.
     */
    static long logged(String tag, String msg) {
        return ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.startsWith(msg)).count();
    }

    /**
     * A null or empty secondary id means there is no fallback, as the tests below expect.
     */
    AdmobLibrary start(String bannerId, String fullId, String secondaryBannerId, String secondaryFullId) {
        AdmobLibrary ads = new AdmobLibrary(activity, frame, bannerId, fullId);
        ads.setSecondaryUnitIds(secondaryBannerId, secondaryFullId);
        ads.startLoadAds();
        return ads;
    }

    /**
     * Also checks that the frame holds exactly one view, so a unit switch must not leave a second
     * banner behind.
     */
    AdView banner() {
        assertEquals(1, frame.getChildCount());
        return (AdView) frame.getChildAt(0);
    }

    int gravity() {
        return ((FrameLayout.LayoutParams) banner().getLayoutParams()).gravity;
    }

    @Test
    public void bannerLoadsInTheFrameAndTellsTheGameOnce() {
        // The AdView is in the frame as soon as loading starts, but the game is told only when the
        // load answer arrives.
        start(BANNER, FULL, null, null);
        assertEquals(BANNER, banner().getAdUnitId());
        assertEquals(0, logged("Game", "onBannerShow"));

        idle();
        assertEquals(1, logged("Game", "onBannerShow"));
        // Calling the listener again directly checks that the game is told only once, not once per
        // loaded event.
        banner().getAdListener().onAdLoaded();
        idle();
        assertEquals(1, logged("Game", "onBannerShow"));
    }

    @Test
    public void bannerRetriesThenSwitchesToTheSecondaryUnitOnce() {
        start(BAD, FULL, BAD + "2", null);
        idle();
        // Primary: the first load and two retries; secondary: its first load and one retry.
        assertEquals(5, logged("AdmobLibrary", "banner onAdFailedToLoad"));
        // Only one switch happens: after the secondary unit also runs out of tries, the banner
        // stays on it.
        assertEquals(1, logged("AdmobLibrary", "change to secondary banner unit"));
        assertEquals(BAD + "2", banner().getAdUnitId());
        assertEquals(0, logged("Game", "onBannerShow"));
    }

    @Test
    public void bannerStaysOnThePrimaryUnitWithoutASecondaryId() {
        // An empty secondary id counts as none, so only the three primary failures happen and
        // there is no switch.
        start(BAD, FULL, "", null);
        idle();
        assertEquals(3, logged("AdmobLibrary", "banner onAdFailedToLoad"));
        assertEquals(0, logged("AdmobLibrary", "change to secondary"));
        assertEquals(BAD, banner().getAdUnitId());
    }

    @Test
    public void noBannerWithoutABannerId() {
        // Neither a null nor an empty banner id adds a view, and setting alignment without a
        // banner adds none either.
        start(null, FULL, null, null);
        AdmobLibrary ads = start("", FULL, null, null);
        ads.setHorizontalAlignment(1);
        idle();
        assertEquals(0, frame.getChildCount());
    }

    @Test
    public void nothingStartsOnApi19() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static field, so it is restored in finally, or later tests in the sandbox
        // would still see 19.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
        try {
            AdmobLibrary ads = start(BANNER, FULL, null, null);
            ads.setBannerVisible(true);
            ads.doRequestFullAd();
            idle();
            assertEquals(0, frame.getChildCount());
            assertFalse(ads.isFullAdLoaded());
            // The third argument is the double delta, so the height must be exactly 0, even though
            // setBannerVisible(true) was called.
            assertEquals(0, ads.getBannerHeight(), 0);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void bannerPlacementAppliesToTheShownBanner() {
        AdmobLibrary ads = new AdmobLibrary(activity, frame, BANNER, FULL);
        // Placement and visibility set before startLoadAds must still apply to the banner created
        // later.
        ads.setBannerIsTop(true);
        ads.setBannerVisible(true);
        ads.startLoadAds();
        idle();
        assertEquals(View.VISIBLE, banner().getVisibility());
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, gravity());
        // The smart banner is 32, 50 or 90 dp high depending on screen height in dp, times
        // density; for example, 50 dp at density 2 gives 100 px.
        assertEquals(AdSize.SMART_BANNER.getHeightInPixels(activity), ads.getBannerHeight(), 0);
        assertTrue(ads.getBannerHeight() > 0);

        // Index 0 to 3 selects the horizontal gravity, which is ORed with the vertical one (TOP
        // while the banner is at the top).
        int[] horizontal = {Gravity.LEFT, Gravity.CENTER, Gravity.RIGHT, Gravity.FILL_HORIZONTAL};
        for (int pos = 0; pos < horizontal.length; pos++) {
            ads.setHorizontalAlignment(pos);
            assertEquals(horizontal[pos] | Gravity.TOP, gravity());
        }
        // An index outside 0 to 3, here 7, gives FILL_HORIZONTAL.
        ads.setHorizontalAlignment(7);
        assertEquals(Gravity.FILL_HORIZONTAL | Gravity.TOP, gravity());
        // Moving the banner to the bottom keeps the horizontal gravity chosen before.
        ads.setBannerIsTop(false);
        assertEquals(Gravity.FILL_HORIZONTAL | Gravity.BOTTOM, gravity());

        // A hidden banner becomes GONE and reports a height of 0.
        ads.setBannerVisible(false);
        assertEquals(View.GONE, banner().getVisibility());
        assertEquals(0, ads.getBannerHeight(), 0);
    }

    @Test
    public void interstitialLoadsAndIsShownOnce() {
        AdmobLibrary ads = start(null, FULL, null, null);
        ads.doRequestFullAd();
        assertFalse(ads.isFullAdLoaded());
        idle();
        assertTrue(ads.isFullAdLoaded());

        // Showing uses up the loaded ad, so the second call shows nothing and logs "no full ad"
        // instead.
        ads.doShowFullAd(false);
        assertEquals(1, logged("InterstitialAd", "shown " + FULL));
        assertFalse(ads.isFullAdLoaded());
        ads.doShowFullAd(false);
        assertEquals(1, logged("InterstitialAd", "shown"));
        assertEquals(1, logged("AdmobLibrary", "no full ad"));
    }

    @Test
    public void interstitialRetriesThenSwitchesToTheSecondaryUntilShown() {
        // The primary unit fails and SECONDARY_FULL is used; the banner id is null, so only the
        // interstitial is loaded.
        AdmobLibrary ads = start(null, BAD, null, SECONDARY_FULL);
        ads.doRequestFullAd();
        idle();
        // The primary unit is tried twice, counting the first load.
        assertEquals(2, logged("AdmobLibrary", "full onAdFailedToLoad"));
        assertEquals(1, logged("AdmobLibrary", "change to secondary full unit"));
        assertTrue(ads.isFullAdLoaded());

        ads.doShowFullAd(true);
        assertEquals(1, logged("InterstitialAd", "shown " + SECONDARY_FULL));
        // After showing the secondary ad, the next request builds m_fullAdUnit with the primary id
        // again; the private field is read by reflection.
        ads.doRequestFullAd();
        InterstitialAd next = ReflectionHelpers.getField(ads, "m_fullAdUnit");
        assertEquals(BAD, next.getAdUnitId());
    }

    @Test
    public void interstitialStopsWithoutASecondaryId() {
        // With an empty secondary id, nothing is loaded after the two primary failures.
        AdmobLibrary ads = start(null, BAD, null, "");
        ads.doRequestFullAd();
        idle();
        assertEquals(2, logged("AdmobLibrary", "full onAdFailedToLoad"));
        assertEquals(0, logged("AdmobLibrary", "change to secondary"));
        assertFalse(ads.isFullAdLoaded());
    }

    @Test
    public void onDestroyReleasesTheBanner() {
        // onDestroy must both remove the banner from the frame and call AdView.destroy, which logs
        // "destroy" and the unit id.
        AdmobLibrary ads = start(BANNER, FULL, null, null);
        idle();
        ads.onDestroy();
        assertEquals(0, frame.getChildCount());
        assertEquals(1, logged("AdView", "destroy " + BANNER));
    }
}
