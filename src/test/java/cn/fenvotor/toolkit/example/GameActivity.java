/*
 * Wires the toolkit into a cocos2d-x game activity: onCreate sets a FrameLayout as content, builds
 * and starts the banner and interstitial library, and inits and starts rewarded video; resume,
 * pause and destroy are forwarded to the libraries. ads is kept so ExampleGame can drive it.
 */
package cn.fenvotor.toolkit.example;

import android.os.Bundle;
import android.widget.FrameLayout;

import cn.fenvotor.toolkit.AdmobLibrary;
import cn.fenvotor.toolkit.RewardedAdsLibrary;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The example's game activity: wires the toolkit as a cocos2d-x game does, with its own frame,
 * the banner and interstitial units, the rewarded video, and its lifecycle forwarded.
 */
public class GameActivity extends Cocos2dxActivity {
    static final String BANNER_UNIT = "ca-app-pub-1000000000000000/1000000001";
    static final String FULL_UNIT = "ca-app-pub-1000000000000000/1000000002";
    static final String REWARDED_UNIT = "ca-app-pub-1000000000000000/1000000003";

    AdmobLibrary ads;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frame = new FrameLayout(this);
        setContentView(frame);

        // These limits are static, so they apply to every AdmobLibrary in the process, not only
        // this one.
        AdmobLibrary.MAX_LOAD_BANNER_TRY_TIMES = 3;
        AdmobLibrary.MAX_LOAD_FULL_TRY_TIMES = 3;
        ads = new AdmobLibrary(this, frame, BANNER_UNIT, FULL_UNIT);
        ads.startLoadAds();

        RewardedAdsLibrary.initRewardedAds(this, RewardedAdsLibrary.RewardedAdsType.Admob, REWARDED_UNIT);
        RewardedAdsLibrary.startLoadAds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        RewardedAdsLibrary.onActivityResume();
    }

    @Override
    protected void onPause() {
        // Pause is forwarded before super.onPause, the reverse of resume, which forwards after
        // super.onResume.
        RewardedAdsLibrary.onActivityPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The banner and the rewarded video are released before the activity's own teardown.
        ads.onDestroy();
        RewardedAdsLibrary.onActivityDestroy();
        super.onDestroy();
    }
}
