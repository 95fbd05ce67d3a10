package cn.fenvotor.toolkit.example;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import cn.fenvotor.toolkit.RewardedAdsLibrary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs the example game under Robolectric and prints the log as it goes; it is no test, and the
 * test run leaves it out. Start it with: mvn -q test -Dtest=ExampleGame
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    @Test
    public void play() {
        // Streams every log line to the console as it is written.
        ShadowLog.stream = System.out;
        // setup runs create, start and resume, so GameActivity wires the toolkit here.
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity activity = game.get();
        // The ad networks answer, the banner is shown and the game is told.
        shadowOf(getMainLooper()).idle();

        activity.ads.setBannerIsTop(true);
        activity.ads.setHorizontalAlignment(1);
        // The height is asked while the banner is shown; hidden, it would be 0.
        activity.ads.setBannerVisible(true);
        System.out.println("game: banner height " + activity.ads.getBannerHeight() + " px");
        activity.ads.setBannerVisible(false);

        activity.ads.doRequestFullAd();
        shadowOf(getMainLooper()).idle();
        System.out.println("game: interstitial loaded " + activity.ads.isFullAdLoaded());
        activity.ads.doShowFullAd(false);

        System.out.println("game: rewarded video loaded " + RewardedAdsLibrary.isRewardedAdLoaded());
        // The stub plays the video at once; idling delivers the game's callbacks.
        RewardedAdsLibrary.showReardedAd();
        shadowOf(getMainLooper()).idle();

        // Drives pause and destroy so the toolkit's lifecycle forwarding runs too.
        game.pause().stop().destroy();
    }
}
