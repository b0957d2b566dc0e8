// Stand-in for the old Google Mobile Ads RewardedVideoAd: load reports loaded; show plays opened, started, completed, rewarded (one unit of the ad unit's reward), closed on the main thread.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
	private static final String TAG = "GmsAdsStandIn";
	private final Handler m_Handler = new Handler(Looper.getMainLooper());
	private RewardedVideoAdListener m_Listener;
	private String m_AdUnitId = "";
	private boolean m_bLoaded;

	public RewardedVideoAd(Context context) {}

	public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
		m_Listener = listener;
	}

	public void loadAd(final String adUnitId, AdRequest request) {
		Log.i(TAG, "rewarded load " + adUnitId);
		m_bLoaded = false;
		m_Handler.post(() -> {
			m_AdUnitId = adUnitId;
			m_bLoaded = adUnitId != null && !adUnitId.isEmpty();
			if (m_Listener == null) return;
			if (m_bLoaded) m_Listener.onRewardedVideoAdLoaded();
			else m_Listener.onRewardedVideoAdFailedToLoad(1);  // ERROR_CODE_INVALID_REQUEST
		});
	}

	public boolean isLoaded() {
		return m_bLoaded;
	}

	public void show() {
		if (!m_bLoaded) {
			Log.w(TAG, "rewarded show: not loaded " + m_AdUnitId);
			return;
		}
		m_bLoaded = false;
		Log.i(TAG, "rewarded show " + m_AdUnitId);
		final RewardedVideoAdListener l = m_Listener;
		// The reward type is the ad unit id and the amount is 1, not the reward set up for the ad
		// unit; every event runs at once, with no video played.
		final RewardItem reward = new RewardItem(m_AdUnitId, 1);
		if (l == null) return;
		m_Handler.post(() -> {
			l.onRewardedVideoAdOpened();
			l.onRewardedVideoStarted();
			l.onRewardedVideoCompleted();
			l.onRewarded(reward);
			l.onRewardedVideoAdClosed();
		});
	}

	public void resume(Context context) {
		Log.i(TAG, "rewarded resume");
	}

	public void pause(Context context) {
		Log.i(TAG, "rewarded pause");
	}

	public void destroy(Context context) {
		Log.i(TAG, "rewarded destroy");
		m_Listener = null;
		m_bLoaded = false;
	}
}
