/*
 * Static wrapper over the Google Mobile Ads SDK for one Activity, covering rewarded video,
 * interstitial and banner ads. Init must be called first: it stores the Activity and creates the
 * rewarded ad with its listener. The show methods display an ad at once when one is loaded for the
 * same unit ID. Otherwise they show a loading indicator, set a pending flag and start a load, and
 * the load listener shows the ad when it arrives. State changes reach the game as string events
 * through the optional IAdMobEvent listener, and the lifecycle methods forward pause, resume and
 * destroy to the rewarded and banner ads.
 */
package com.dalrovel.sdk.ibridge;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.dalrovel.sdk.XlUtil;

public class AdMob {
    private static final String TAG = "AdMob";
	
	public static final String ADMOB_EVENT_REWARD_GET = "XLSDK_REWARD_AD_GET";  // 激励广告, 获得奖励
	public static final String ADMOB_EVENT_REWARD_STATE = "XLSDK_REWARD_AD_STATE";  // 激励广告, 状态通知
	public static final String ADMOB_EVENT_INTER_STATE = "XLSDK_INTER_AD_STATE";  // 插屏广告, 状态通知
	
    /**
     * Created in Init; while it is null, showRewardedVideoAd returns without doing anything.
     */
    private static RewardedVideoAd m_RewardedVideoAd;
	/**
	 * Unit ID of the last rewarded load, used to tell whether the loaded ad matches a show
	 * request.
	 */
	private static String m_kPreRewardADUnitID = "";
	/**
	 * True while a show request waits for a load; cleared when the ad closes.
	 */
	private static boolean m_bRewardedAdShow = false;
	
	private static InterstitialAd m_InterstitialAd;
	/**
	 * Unit ID that m_InterstitialAd was built for; a request for another ID builds a new ad
	 * object.
	 */
	private static String m_kPreInterADUnitID = "";
	private static boolean m_bInterstitialShow = false;
	
	/**
	 * Null when no banner exists; showBannerAd creates it, and attachBannerView(false) or
	 * onDestroy removes it.
	 */
	private static AdView m_BannerAdView;
	
    private static Activity m_AC;
	private static IAdMobEvent m_AdMobEvent;
		
	/**
	 * Events are dropped when no listener was given to Init.
	 */
	private static void onNotifyEvent(String event, String... strings){
		if(m_AdMobEvent != null){
			m_AdMobEvent.onEvent(event, strings);
		}
	}
	
	public static void Init(Activity AC, IAdMobEvent adMobEvent){
		m_AdMobEvent = adMobEvent;
		Init(AC);
	}
	
    public static void Init(Activity AC) {
        m_AC = AC;

	    // Initialize the Mobile Ads SDK.
        MobileAds.initialize(m_AC, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
				Log.i(TAG, "Admob init complete:\n" + initializationStatus.getAdapterStatusMap().toString());
			}
		});
		
        m_RewardedVideoAd = MobileAds.getRewardedVideoAdInstance(m_AC);

        RewardedVideoAdListener rewardListener = new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                Log.i(TAG, "onRewardedVideoAdLoaded");
                // Only a load started by a show request is displayed; background preloads after a
                // close just stay loaded. The call back into showRewardedVideoAd finds the same
                // unit ID loaded and shows it.
                if(m_bRewardedAdShow){
					XlUtil.HideLoadingProgress(m_AC);
					showRewardedVideoAd(m_kPreRewardADUnitID);
				}
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                Log.i(TAG, "onRewardedVideoAdFailedToLoad. errorCode: " + i);
                // Hides the indicator shown by showRewardedVideoAd and reports the failure as a
                // state event with the argument "error".
                XlUtil.HideLoadingProgress(m_AC);
                onNotifyEvent(ADMOB_EVENT_REWARD_STATE, "error");
            }

            @Override
            public void onRewardedVideoAdOpened() {
                Log.i(TAG, "onRewardedVideoAdOpened");
            }

            @Override
            public void onRewardedVideoStarted() {
                Log.i(TAG, "onRewardedVideoStarted");
                onNotifyEvent(ADMOB_EVENT_REWARD_STATE, "start");
            }

            @Override
            public void onRewardedVideoCompleted() {
                Log.i(TAG, "onRewardedVideoCompleted");
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                Log.i(TAG, "onRewarded! currency: " + rewardItem.getType() + "  amount: " +
                        rewardItem.getAmount());
                // The reward event carries the unit ID of the last rewarded load as its argument.
                onNotifyEvent(ADMOB_EVENT_REWARD_GET, m_kPreRewardADUnitID);

            }

            @Override
            public void onRewardedVideoAdClosed() {
                Log.i(TAG, "onRewardedVideoAdClosed");
                m_bRewardedAdShow = false;
				loadRewardedVideoAd(m_kPreRewardADUnitID);  // 广告被点击关闭后, 要再次预加载
                onNotifyEvent(ADMOB_EVENT_REWARD_STATE, "close");
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                Log.i(TAG, "onRewardedVideoAdLeftApplication");
            }
        };
        m_RewardedVideoAd.setRewardedVideoAdListener(rewardListener);

		Log.i(TAG, "Init");
	}
    
	private static void loadRewardedVideoAd(String adUnitId){
		// The ID is recorded before loading so that a later showRewardedVideoAd can compare it
		// with its own argument.
		m_kPreRewardADUnitID = adUnitId;
		m_RewardedVideoAd.loadAd(adUnitId, new AdRequest.Builder().build());
	}
	
    public static void showRewardedVideoAd(String adUnitId) {
        if(m_RewardedVideoAd == null){
			return;
		}

        // Example: after unit "A" has loaded, a request for "A" shows at once, while a request for
        // "B" reloads with "B" and shows from onRewardedVideoAdLoaded.
        if (m_kPreRewardADUnitID.equals(adUnitId) && m_RewardedVideoAd.isLoaded()) {
            m_RewardedVideoAd.show();
        }else {
			XlUtil.ShowLoadingProgress(m_AC, "loading");
			m_bRewardedAdShow = true;
			loadRewardedVideoAd(adUnitId);
		}
		
    }

    public static void showBannerAd(String adUnitId){
        // The first call creates and loads the banner; it is attached to the screen only in
        // onAdLoaded, not here.
        if (m_BannerAdView == null) {
            m_BannerAdView = new AdView(m_AC);
            m_BannerAdView.setAdSize(AdSize.BANNER);
            m_BannerAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.i(TAG, "Banner: onAdLoaded");
                    attachBannerView(true);
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    Log.i(TAG, "Banner: onAdFailedToLoad errorCode: " + i);
                }

                @Override
                public void onAdOpened() {
                    Log.i(TAG, "Banner: onAdOpened");
                }

                @Override
                public void onAdClicked() {
                    Log.i(TAG, "Banner: onAdClicked");
                }

                @Override
                public void onAdLeftApplication() {
                    Log.i(TAG, "Banner: onAdLeftApplication");
                }

                @Override
                public void onAdClosed() {
                    Log.i(TAG, "Banner: onAdClosed");
                }
            });
            m_BannerAdView.setAdUnitId(adUnitId);

            AdRequest adRequest = new AdRequest.Builder().build();
            m_BannerAdView.loadAd(adRequest);
        }else {
			// Once a banner exists, a non-empty ID does nothing, even a different one. An empty ID
			// removes and destroys the banner, so the next call starts anew.
			if(adUnitId.isEmpty()){
				attachBannerView(false);
			}
		}
    }
    
	private static void attachBannerView(boolean attach){
		if(attach){
			FrameLayout.LayoutParams adParams =
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
			adParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			
			// The view is detached from any current parent first, since Android refuses to add a
			// view that already has a parent.
			ViewGroup parent = (ViewGroup)m_BannerAdView.getParent();
			if(parent != null){
				parent.removeView(m_BannerAdView);
			}

			// addContentView lays the banner over the existing content, anchored bottom-centre by
			// the params above.
			m_AC.addContentView(m_BannerAdView, adParams);
		}else{
			if(m_BannerAdView != null){
				ViewGroup parent = (ViewGroup)m_BannerAdView.getParent();
				if(parent != null){
					parent.removeView(m_BannerAdView);
				}
				m_BannerAdView.destroy();
				m_BannerAdView = null;
			}
		}
	}
	
    public static void showInterstitialAd(final String adUnitId){
		// Switching unit IDs drops the old ad object so that a new one is built for the new ID;
		// the same ID reuses the ad and its load state.
		if(!adUnitId.equals(m_kPreInterADUnitID)){
			m_InterstitialAd = null;
		}

		if(m_InterstitialAd == null){
			m_InterstitialAd = new InterstitialAd(m_AC);
			m_kPreInterADUnitID = adUnitId;
			m_InterstitialAd.setAdUnitId(adUnitId);
			m_InterstitialAd.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						Log.i(TAG, "InterstitialAd: onAdLoaded");
                        // Shows only when a show request is pending, so the reload started in
                        // onAdClosed does not open an ad by itself.
                        if(m_bInterstitialShow){
                            XlUtil.HideLoadingProgress(m_AC);
                            m_InterstitialAd.show();
                        }
					}

					@Override
					public void onAdFailedToLoad(int i) {
						Log.i(TAG, "InterstitialAd: onAdFailedToLoad");
                        XlUtil.HideLoadingProgress(m_AC);
                        onNotifyEvent(ADMOB_EVENT_INTER_STATE, "error");
					}

					@Override
					public void onAdOpened() {
						Log.i(TAG, "InterstitialAd: onAdOpened");
                        onNotifyEvent(ADMOB_EVENT_INTER_STATE, "start");
					}

					@Override
					public void onAdClicked() {
						Log.i(TAG, "InterstitialAd: onAdClicked");
					}

					@Override
					public void onAdLeftApplication() {
						Log.i(TAG, "InterstitialAd: onAdLeftApplication");
					}

					@Override
					public void onAdClosed() {
						Log.i(TAG, "InterstitialAd: onAdClosed");
                        m_bInterstitialShow = false;
						// The same ad object is reloaded in the background, so the next request
						// for this unit can show at once.
						m_InterstitialAd.loadAd(new AdRequest.Builder().build());
                        onNotifyEvent(ADMOB_EVENT_INTER_STATE, "close");
					}
				});
		}

		if(m_InterstitialAd != null && m_InterstitialAd.isLoaded()){
			m_InterstitialAd.show();
		}else{
            // Not loaded yet: the request is marked pending and a load starts; onAdLoaded then
            // hides the indicator and shows the ad.
            m_bInterstitialShow = true;
            XlUtil.ShowLoadingProgress(m_AC, "loading");
			m_InterstitialAd.loadAd(new AdRequest.Builder().build());
		}
	}
	
	/**
	 * Interstitial ads are not forwarded here; only the rewarded and banner ads get the lifecycle
	 * calls.
	 */
	public static void onResume(){
		if(m_RewardedVideoAd != null){
			m_RewardedVideoAd.resume(m_AC);
		}
		if(m_BannerAdView != null){
			m_BannerAdView.resume();
		}
	}
	
	public static void onPause(){
		if(m_RewardedVideoAd != null){
			m_RewardedVideoAd.pause(m_AC);
		}
		if(m_BannerAdView != null){
			m_BannerAdView.pause();
		}
	}
	
	public static void onDestroy(){
		if(m_RewardedVideoAd != null){
			m_RewardedVideoAd.destroy(m_AC);
		}
		if(m_BannerAdView != null){
			m_BannerAdView.destroy();
			// Clearing the field lets a later showBannerAd build a fresh banner instead of using a
			// destroyed one.
			m_BannerAdView = null;
		}
	}
	
	/** 事件回调 */
	public static interface IAdMobEvent {
		
		/** 事件 */
		void onEvent(String event, String... strings);
	
	}
}
