/*
 * Shows Facebook Audience Network interstitial, rewarded video and banner ads from static calls,
 * and reports ad state to one optional listener. Init stores the activity and starts the SDK once.
 * The show methods then keep one ad object per kind, rebuilding it when a different unit id is
 * requested. If the ad is not ready, a show flag is set, a loading spinner appears and loadAd
 * runs; onAdLoaded then hides the spinner and shows the ad while the flag is set. Closing an ad
 * clears the flag and preloads the next one, which waits until the next show call.
 */
package com.dalrovel.sdk.ibridge;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.dalrovel.sdk.XlUtil;

public class AudienceNetworkSDK {
    private static final String TAG = "AudienceNetworkSDK";
    /**
     * Receives every state event; while it is null, onNotifyEvent drops them.
     */
    private static IAudienceNetworkEvent m_AudienceNetworkEvent = null;
    private static Activity m_MainAC = null;

    private static AdView m_BannerAd = null;

    private static NativeAd m_NativeAd = null;

    private static InterstitialAd m_InterstitialAd = null;
    /**
     * True while a show call is waiting for a load; a load that finishes with this false, such as
     * the preload after dismissal, leaves the ad cached and unseen.
     */
    private static boolean m_bInterstitialShow = false;
    /**
     * Unit id the cached interstitial was built for; a call with any other id discards the cached
     * ad.
     */
    private static String m_kPreInterADUnitID = "";

    private static RewardedVideoAd m_RewardedAd = null;
    private static boolean m_bRewardedAdShow = false;
    private static String m_kPreRewardADUnitID = "";

    /**
     * Event names sent to the listener: the two state events carry "start", "close" or "error",
     * and the reward event carries the rewarded unit id.
     */
    static final String FBAD_EVENT_INTER_STATE = "XLSDK_INTER_AD_STATE";
    static final String FBAD_EVENT_REWARD_STATE = "XLSDK_REWARD_AD_STATE";
    static final String FBAD_EVENT_REWARD_GET = "XLSDK_REWARD_AD_GET";

    private static void onNotifyEvent(String event, String... parameters) {
        if (m_AudienceNetworkEvent != null) {
            m_AudienceNetworkEvent.onEvent(event, parameters);
        }
    }

    public interface IAudienceNetworkEvent {
        void onEvent(String event, String... parameters);
    }

    public static void Init(Activity AC, IAudienceNetworkEvent ev) {
        // The listener is stored before Init(AC), so events from any ad shown afterwards reach it.
        m_AudienceNetworkEvent = ev;
        Init(AC);
    }

    public static void Init(Activity AC) {
        Log.d(TAG, "AudienceNetworkSDK Init");

        m_MainAC = AC;
        // Initializes the SDK only when it is not yet initialized, so a later Init just replaces
        // the stored activity.
        if (AudienceNetworkAds.isInitialized(m_MainAC) == false) {
            int nDebugId = XlUtil.GetResourseIdByName(m_MainAC, "string", "xldebug");
            // The SDK debugger is turned on only when the xldebug string resource exists and is
            // exactly "1".
            if (nDebugId != 0 && m_MainAC.getResources().getString(nDebugId).contentEquals("1")) {
                AdSettings.turnOnSDKDebugger(m_MainAC);
            }

            AudienceNetworkAds
                    .buildInitSettings(m_MainAC)
                    .withInitListener(
                            new AudienceNetworkAds.InitListener() {
                                @Override
                                public void onInitialized(AudienceNetworkAds.InitResult result) {
                                    Log.d(TAG, "onInitialized: " + result.getMessage());
                                }
                            }
                    )
                    .initialize();
        }
    }

    public static void showInterstitialAd(String ad_id) {
        // Asking for a different unit id drops the cached ad, so a new InterstitialAd is built for
        // that id below.
        if (!ad_id.equals(m_kPreInterADUnitID)) {
            m_InterstitialAd = null;
        }

        if (m_InterstitialAd == null) {
            InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    Log.d(TAG, "Interstitial ad onInterstitialDisplayed");
                    onNotifyEvent(FBAD_EVENT_INTER_STATE, "start");
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    Log.d(TAG, "Interstitial ad onInterstitialDismissed");
                    // Clearing the flag before the preload keeps onAdLoaded from showing the next
                    // ad at once; the next show call then finds it loaded and calls show()
                    // directly.
                    m_bInterstitialShow = false;
                    m_InterstitialAd.loadAd();
                    onNotifyEvent(FBAD_EVENT_INTER_STATE, "close");
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());

                    // Hides the spinner that the load path put up, so a failed load does not leave
                    // it on screen.
                    XlUtil.HideLoadingProgress(m_MainAC);
                    onNotifyEvent(FBAD_EVENT_INTER_STATE, "error");
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
                    if (m_bInterstitialShow) {
                        XlUtil.HideLoadingProgress(m_MainAC);
                        m_InterstitialAd.show();
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                    Log.d(TAG, "Interstitial ad clicked!");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    Log.d(TAG, "Interstitial ad impression logged!");
                }
            };

            m_InterstitialAd = new InterstitialAd(m_MainAC, ad_id);
            m_kPreInterADUnitID = ad_id;

            m_InterstitialAd
                    .buildLoadAdConfig()
                    .withAdListener(interstitialAdListener)
                    .build();
        }

        // Show right away when ready, otherwise load and show once loaded
        if (m_InterstitialAd == null ||
                !m_InterstitialAd.isAdLoaded() ||
                m_InterstitialAd.isAdInvalidated()) {
            // Set before loadAd so that onAdLoaded shows the ad once loading ends.
            m_bInterstitialShow = true;

            XlUtil.ShowLoadingProgress(m_MainAC, "loading");
            m_InterstitialAd.loadAd();
        } else {
            m_InterstitialAd.show();
        }
    }

    public static void showRewardedAd(String ad_id) {
        // Same per-unit-id caching as the interstitial: a new id discards the cached rewarded ad.
        if (!ad_id.equals(m_kPreRewardADUnitID)) {
            m_RewardedAd = null;
        }

        if (m_RewardedAd == null) {
            RewardedVideoAdListener rewardedVideoAdListener = new RewardedVideoAdListener() {
                @Override
                public void onError(Ad ad, AdError error) {
                    Log.e(TAG, "Rewarded video ad failed to load: " + error.getErrorMessage());

                    XlUtil.HideLoadingProgress(m_MainAC);
                    onNotifyEvent(FBAD_EVENT_REWARD_STATE, "error");
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Log.d(TAG, "Rewarded video ad is loaded and ready to be displayed!");
                    if (m_bRewardedAdShow) {
                        XlUtil.HideLoadingProgress(m_MainAC);
                        m_RewardedAd.show();
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                    Log.d(TAG, "Rewarded video ad clicked!");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    Log.d(TAG, "Rewarded video ad impression logged!");
                    // For rewarded ads, "start" is reported when the impression is logged.
                    onNotifyEvent(FBAD_EVENT_REWARD_STATE, "start");
                }

                @Override
                public void onRewardedVideoCompleted() {
                    Log.d(TAG, "Rewarded video completed!");
                    // Reports the reward with the unit id this ad was built for, so the caller can
                    // tell which placement paid out.
                    onNotifyEvent(FBAD_EVENT_REWARD_GET, m_kPreRewardADUnitID);
                }

                @Override
                public void onRewardedVideoClosed() {
                    Log.d(TAG, "Rewarded video ad closed!");
                    // As with the interstitial, the flag is cleared first, so the preload that
                    // follows is cached rather than shown.
                    m_bRewardedAdShow = false;
                    m_RewardedAd.loadAd();
                    onNotifyEvent(FBAD_EVENT_REWARD_STATE, "close");
                }
            };
            m_RewardedAd = new RewardedVideoAd(m_MainAC, ad_id);
            m_kPreRewardADUnitID = ad_id;

            m_RewardedAd
                    .buildLoadAdConfig()
                    .withAdListener(rewardedVideoAdListener)
                    .build();
        }

        if (m_RewardedAd == null ||
                !m_RewardedAd.isAdLoaded() ||
                m_RewardedAd.isAdInvalidated()) {
            m_bRewardedAdShow = true;

            XlUtil.ShowLoadingProgress(m_MainAC, "loading");
            m_RewardedAd.loadAd();
        } else {
            m_RewardedAd.show();
        }
    }

    /**
     * A banner is built and loaded only when none exists; while one exists the ad_id argument is
     * ignored, so a new id takes effect only after an empty-id call has destroyed the current
     * banner.
     */
    public static void showBannerAd(String ad_id) {
        if (m_BannerAd == null) {
            NativeAdListener nativeAdListener = new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {
                    Log.d(TAG, "BannerAd onMediaDownloaded!");
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.d(TAG, "BannerAd onError: " + adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Log.d(TAG, "BannerAd onAdLoaded!");
                    // The banner is added to the layout only once its ad has loaded.
                    attachBannerAd(true);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    Log.d(TAG, "BannerAd onAdClicked!");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    Log.d(TAG, "BannerAd onLoggingImpression!");
                }
            };

            m_BannerAd = new AdView(m_MainAC, ad_id, AdSize.BANNER_HEIGHT_50);

            m_BannerAd.buildLoadAdConfig()
                    .withAdListener(nativeAdListener)
                    .build();

            m_BannerAd.loadAd();
        }

        // An empty unit id removes the banner
        if (ad_id.isEmpty()) {
            attachBannerAd(false);
        }
    }

    /**
     * With true, places the banner at the bottom center of the activity content, sized to its own
     * content; with false, detaches, destroys and forgets it.
     */
    private static void attachBannerAd(boolean bShow) {
    	if (bShow) {
	        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
	            ViewGroup.LayoutParams.WRAP_CONTENT,
	            ViewGroup.LayoutParams.WRAP_CONTENT
	        );
	        lp.gravity = Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM;

	        // A view can have only one parent, so it is removed from any earlier one first;
	        // without this, addContentView would throw IllegalStateException on a later load.
	        ViewGroup vp = (ViewGroup) m_BannerAd.getParent();
	        if (vp != null) {
	        	vp.removeView(m_BannerAd);
	        }
	        m_MainAC.addContentView(m_BannerAd, lp);
    	} else {
    		if (m_BannerAd != null) {
    	        ViewGroup vp = (ViewGroup) m_BannerAd.getParent();
    	        if (vp != null) {
    	        	vp.removeView(m_BannerAd);
    	        }
    	        m_BannerAd.destroy();
    	        // Nulling the field is what lets the next showBannerAd call build a fresh banner.
    	        m_BannerAd = null;
    		}
    	}
    }
}
