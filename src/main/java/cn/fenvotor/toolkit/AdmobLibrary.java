/*
 * Wraps AdMob banner and interstitial ads for a Cocos2d-x activity, placing the banner inside a
 * caller-supplied FrameLayout. startLoadAds must run first, since most public methods return early
 * until it has. It posts the banner request to the UI thread, while interstitials are loaded only
 * through doRequestFullAd and shown through doShowFullAd. Each ad kind has its own MyAdListener,
 * which retries failed loads up to a static limit and then switches once to the secondary unit id
 * when one is set. Load counters, loaded flags and the static in-flight flag for interstitials are
 * shared between the public methods and these callbacks.
 */
package cn.fenvotor.toolkit;

import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AdmobLibrary
{
	public static String tag = "AdmobLibrary";
	/**
	 * Number of extra banner attempts after a failure; as an int static it is 0 until set, which
	 * means no retries before switching to the secondary unit.
	 */
	public static int MAX_LOAD_BANNER_TRY_TIMES;
	public static int MAX_LOAD_FULL_TRY_TIMES;

	private Cocos2dxActivity 		mContext;
	private FrameLayout 			m_frameTarget = null;
	private boolean					isStartLoaded = false;
	//---banner -----
	private AdView 					m_adView = null;
	private String 					m_googleBannerId = null;
	private String                  mSecondaryBannerId = null;
	private boolean                 m_isSecondaryBannerUsed = false;
	private FrameLayout.LayoutParams m_layoutInfo;
	private boolean 				m_isBannerAtTop = false;
	private boolean 				m_isBannerLoaded = false;
	private boolean                 m_bannerVisible = false;
	private int 					m_HorizontalPos = Gravity.CENTER_HORIZONTAL;
	private int	                	m_BannerLoadTimes = 0;
	//---  full ad -----
	private static boolean			m_isFullAdRequesting = false;
	private InterstitialAd 			m_fullAdUnit = null;
	private String 					m_googleFullAdId = null;
	private String                  mSecondaryFullId = null;
	private boolean 				m_isSecondaryFullUsed = false;
	/**
	 * True once the current interstitial reports loaded; cleared on failure and after every show
	 * attempt.
	 */
	private boolean                 m_isFullAdFinished = false;
	private int                  	m_FullLoadTimes = 0;

	private MyAdListener 			mFullListener = new MyAdListener(AdmobShowType.Full);
	private MyAdListener 			mBannerListener = new MyAdListener(AdmobShowType.Banner);

	enum AdmobShowType{
		Banner,
		Full
	};

	public AdmobLibrary(Cocos2dxActivity context,FrameLayout frame, String googleBannerId, String googleFullAdId) {
		mContext = context;
		m_frameTarget = frame;
		m_googleBannerId = googleBannerId;
		m_googleFullAdId = googleFullAdId;
	}

	public void setSecondaryUnitIds(String secondaryBannerId, String secondaryFullId){
		mSecondaryBannerId = secondaryBannerId;
		mSecondaryFullId = secondaryFullId;
	}

	/**
	 * On the KITKAT API level this returns before setting isStartLoaded, so every other public
	 * method stays a no-op there too.
	 */
	public void startLoadAds() {
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
			return;
		}
		if (isStartLoaded) return;
		isStartLoaded = true;

		if (m_googleBannerId != null && !m_googleBannerId.isEmpty()) {
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					requestBanner(true);
				}
			});
		}
	}

	private boolean isExcludedDevice() {
		if (Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT) {
			return false;
		}
		String[] devs = new String[] {
				"Galaxy Tab4 7.0",
				"Galaxy Core",
				"Galaxy Core 2",
				"Galaxy Grand2",
				"TAB 2 A7-30HC",
				"Galaxy Note 8.0",
				"L90",
				"Galaxy Note2",
				"Galaxy Ace4",
				"Galaxy Tab3V 7.0",
				"CHC-U23",
				"Galaxy S4 Mini",
				"MediaPad",
				"Galaxy Tab3 7.0",
				"Huawei MediaPad",
				"One mini 2",
				"Galaxy Young2",
				"Optimus Vu2",
				"AQUOS Xx 304SH",
				"Galaxy Tab3 Lite 7.0",
				"DIGNO T",
				"A6000",
				"ZenFone C",
				"ZenFone 5",
				"Fonepad 8",
				"TR10RS1_1",
				"A204",
				"ZenFone 4",
				"Y541-U02"
		};
		boolean excluded = false;
		for (String d: devs) {
			if (Build.DEVICE.equalsIgnoreCase(d)) {
				excluded = true;
				break;
			}
		}
		return excluded;
	}

	public void onDestroy(){
		if (!isStartLoaded) return;

		if (m_adView != null) {
			m_adView.setAdListener(null);
			m_frameTarget.removeView(m_adView);
			m_adView.destroy();
			m_adView = null;
		}
	}

	/**
	 * The flags are reset whether or not an ad was shown, so the caller must call doRequestFullAd
	 * again to get the next interstitial; isScheduled has no effect.
	 */
	public void doShowFullAd(boolean isScheduled){
		if (!isStartLoaded) return;

		if (m_fullAdUnit == null) return;
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (m_isFullAdFinished && m_fullAdUnit.isLoaded()) {
					m_fullAdUnit.show();
				}else{
					Log.i(tag, "no full ad");
				}
				m_isFullAdFinished = false;
				m_isSecondaryFullUsed = false;
			}
		});
	}

	/**
	 * Does nothing while an ad is already loaded; otherwise it starts a fresh cycle on the primary
	 * unit with the attempt counter at 1.
	 */
	public void doRequestFullAd() {
		if (!isStartLoaded) return;

		if (!m_isFullAdFinished) {
			Log.i(tag, "doRequestFullAd");
			m_isSecondaryFullUsed = false;
			m_FullLoadTimes = 1;
			impRequestFullAd();
		}
	}

	/**
	 * The in-flight flag is set before posting, so a second call made before the load callback
	 * arrives is dropped; the listener clears the flag before any retry.
	 */
	private void impRequestFullAd(){
		if(m_isFullAdRequesting) return;
		m_isFullAdRequesting = true;
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A new InterstitialAd is built on every attempt, and the old one is detached so
				// its late callbacks cannot touch the shared flags.
				if (m_fullAdUnit != null) {
					m_fullAdUnit.setAdListener(null);
					m_fullAdUnit = null;
				}
				m_fullAdUnit = new InterstitialAd(mContext);
				m_fullAdUnit.setAdUnitId(m_isSecondaryFullUsed ? mSecondaryFullId : m_googleFullAdId);
				m_fullAdUnit.setAdListener(mFullListener);
				m_fullAdUnit.loadAd(getAdRequest(true));
			}
		});
	}

	/**
	 * The position is stored even before the view exists, so requestBanner can reapply it when it
	 * creates the banner.
	 */
	public void setBannerIsTop(final boolean isTop) {
		m_isBannerAtTop = isTop;

		if (!isStartLoaded) return;

		if (m_adView == null) return;
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				m_layoutInfo.gravity = m_HorizontalPos | (m_isBannerAtTop ? Gravity.TOP : Gravity.BOTTOM);
				updateLayout(m_layoutInfo);
			}
		});
	}

	public void setBannerVisible(final boolean visible) {
		m_bannerVisible = visible;

		if (!isStartLoaded) return;
		if (m_adView == null) return;
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Checked again on the UI thread because onDestroy may have cleared the view after
				// the post.
				if (m_adView != null) m_adView.setVisibility(m_bannerVisible ? View.VISIBLE : View.GONE);
			}
		});
	}

	/**
	 * Returns the smart banner pixel height only while the view exists and is VISIBLE, otherwise
	 * 0, so a hidden banner reports no height.
	 */
	public float getBannerHeight(){
		float height = 0;
		if (!isStartLoaded) return height;

		if (mContext != null) {
			if (m_adView != null && m_adView.getVisibility() == View.VISIBLE) {
				height = AdSize.SMART_BANNER.getHeightInPixels(mContext);
			}
		}

		return height;
	}

	public void setHorizontalAlignment(final int bannerPos) {
		if (!isStartLoaded)	return;
		
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				switch (bannerPos) {
				case 0:
					m_HorizontalPos = Gravity.LEFT;
					updateLayout(m_layoutInfo);
					break;
				case 1:
					m_HorizontalPos = Gravity.CENTER;
					break;
				case 2:
					m_HorizontalPos = Gravity.RIGHT;
					break;
				case 3:
					m_HorizontalPos = Gravity.FILL_HORIZONTAL;
					break;
				}
				if (m_layoutInfo == null) return;
				m_layoutInfo.gravity = m_HorizontalPos | (m_isBannerAtTop ? Gravity.TOP : Gravity.BOTTOM);
				updateLayout(m_layoutInfo);
			}
		});
	}
	public boolean isFullAdLoaded()	{
		return m_isFullAdFinished;
	}
	
	/**
	 * With bFirstTime the old view is detached, removed and destroyed, and a new one is built on
	 * the current unit id; without it the existing view simply loads again.
	 */
	private void requestBanner(boolean bFirstTime) {
		try {
			if (bFirstTime) {
				if (m_adView != null) {
					m_adView.setAdListener(null);
					m_frameTarget.removeView(m_adView);
					m_adView.destroy();
					m_adView = null;
				}
				m_adView = new AdView(mContext);
				m_adView.setAdUnitId(m_isSecondaryBannerUsed ? mSecondaryBannerId : m_googleBannerId);
				m_adView.setAdSize(AdSize.SMART_BANNER);
				m_layoutInfo = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				// This gravity is temporary: setBannerIsTop just below replaces it with the stored
				// horizontal position and the top or bottom choice.
				m_layoutInfo.gravity = (Gravity.TOP |  Gravity.CENTER_HORIZONTAL);
				m_adView.setLayoutParams(m_layoutInfo);
				m_adView.setAdListener(mBannerListener);
				
				m_frameTarget.addView(m_adView);
				
				// Reapplies visibility and position set before the view existed; both are no-ops
				// if startLoadAds has not run.
				setBannerVisible(m_bannerVisible);
				setBannerIsTop(m_isBannerAtTop);
			}
			m_adView.loadAd(getAdRequest(false));
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}
	
	private void updateLayout(FrameLayout.LayoutParams layoutInfo) {
		if (m_adView != null) {
			m_adView.setLayoutParams(layoutInfo);
		}
	}

	private static AdRequest getAdRequest(boolean forFull) {
		return new AdRequest.Builder().build();
	}

	class MyAdListener extends AdListener {
		AdmobShowType mShowType = AdmobShowType.Banner;
		MyAdListener(AdmobShowType showType) {
			mShowType = showType;
		}
		
		@Override
		public void onAdLoaded() {
			super.onAdLoaded();
			
			switch (mShowType) {
			case Banner:
				// Only the first successful banner load is handled; later refreshes of the same
				// view do not re-run the layout or the notification.
				if (!m_isBannerLoaded) {
					m_isBannerLoaded = true;
					mContext.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Log.i(tag, String.format("banner recv for unit id: %s !",m_adView.getAdUnitId()));
							m_frameTarget.requestLayout();
							
							// ORs the vertical edge into the existing gravity rather than
							// replacing it, keeping the horizontal part.
							m_layoutInfo.gravity = m_layoutInfo.gravity | (m_isBannerAtTop ? Gravity.TOP : Gravity.BOTTOM);
							m_adView.setLayoutParams(m_layoutInfo);
						}
					});
					
					// The game is told about the banner on the Cocos2d-x GL thread, not the UI
					// thread, through FunctionLibrary.onBannerShow.
					mContext.runOnGLThread(new Runnable(){
						@Override
						public void run() {
							FunctionLibrary.onBannerShow();
						}
					});
				}
				break;
			case Full:
				m_isFullAdRequesting = false;
				m_isFullAdFinished = true;
				Log.i(tag, String.format("full onAdLoaded for unit id: %s !",m_fullAdUnit.getAdUnitId()));
				break;
			default:
				break;
			}
			
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			// After the banner has loaded once, later failures are ignored, so retries and the
			// unit switch only happen before the first success.
			if (mShowType == AdmobShowType.Banner && m_isBannerLoaded) return;
			// Both flags are cleared here so that the impRequestFullAd retry below is not blocked
			// by its own in-flight guard.
			if (mShowType == AdmobShowType.Full) { 
				m_fullAdUnit.setAdListener(null);
				m_isFullAdFinished = false;
				m_isFullAdRequesting = false;
			}

			String errorReason = "??????";
			// Codes other than these four keep the default text.
			switch(errorCode) {
	        case AdRequest.ERROR_CODE_INTERNAL_ERROR:
	            errorReason = "Internal error";
	            break;
	        case AdRequest.ERROR_CODE_INVALID_REQUEST:
	            errorReason = "Invalid request";
	            break;
	        case AdRequest.ERROR_CODE_NETWORK_ERROR:
	            errorReason = "Network Error";
	            break;
	        case AdRequest.ERROR_CODE_NO_FILL:
	            errorReason = "No fill";
	            break;
			}
			if (mShowType == AdmobShowType.Banner) {
				Log.e(tag, "banner onAdFailedToLoad->reason:" + errorReason);
				// The banner counter starts at 0, so with a limit of 3 the primary unit gets 1 + 3
				// = 4 attempts; after the switch it restarts at 1, giving the secondary unit 3
				// attempts.
				if (m_BannerLoadTimes < MAX_LOAD_BANNER_TRY_TIMES) {
					m_BannerLoadTimes += 1;
					Log.i(tag, "try to load banner " + m_BannerLoadTimes + " time...");
					requestBanner(false);
				}else {
					// The switch happens at most once, because m_isSecondaryBannerUsed is never
					// cleared here; if no secondary id is set, loading simply stops.
					if (!m_isSecondaryBannerUsed && mSecondaryBannerId != null && !mSecondaryBannerId.isEmpty()) {
						m_isSecondaryBannerUsed = true;
						m_BannerLoadTimes = 1;
						Log.i(tag, "change to secondary banner unit: " + mSecondaryBannerId);
						m_adView.setAdListener(null);
						requestBanner(true);
					}
				}
			} else if (mShowType == AdmobShowType.Full) {
				Log.e(tag, "full onAdFailedToLoad->reason:" + errorReason);
				// doRequestFullAd sets the counter to 1, so with a limit of 3 each unit gets 3
				// attempts in total: 1 request plus 2 retries.
				if (m_FullLoadTimes < MAX_LOAD_FULL_TRY_TIMES) {
					m_FullLoadTimes += 1;
					Log.i(tag, "try to load full " + m_FullLoadTimes + " time...");
					impRequestFullAd();
				} else {
					// Unlike the banner, this secondary flag is cleared by doShowFullAd and
					// doRequestFullAd, so each new request cycle starts again on the primary unit.
					if (!m_isSecondaryFullUsed && mSecondaryFullId != null && !mSecondaryFullId.isEmpty()) {
						m_isSecondaryFullUsed = true;
						m_FullLoadTimes = 1;
						Log.i(tag, "change to secondary full unit ...");
						impRequestFullAd();
					}
				}
			}
		}

		@Override
		public void onAdClosed() {
			super.onAdClosed();
		}

	}
}
