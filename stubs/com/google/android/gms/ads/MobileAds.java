// Stand-in for the Google Mobile Ads SDK entry point (old generation with RewardedVideoAd): no ad network, the stand-in ads answer.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.util.Collections;
import java.util.Map;

public class MobileAds {
	static final String TAG = "GmsAdsStandIn";
	private static RewardedVideoAd s_RewardedVideoAd;

	public static void initialize(Context context, final OnInitializationCompleteListener listener) {
		Log.i(TAG, "initialize");
		// The stand-in is the one adapter there is.
		final Map<String, String> adapters = Collections.singletonMap(MobileAds.class.getName(), "READY");
		new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(() -> adapters));
	}

	public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
		if (s_RewardedVideoAd == null)
			s_RewardedVideoAd = new RewardedVideoAd(context);
		return s_RewardedVideoAd;
	}
}
