// Stand-in for the Google Mobile Ads InterstitialAd: load reports loaded, show reports opened then closed, all on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {
	private final Handler m_Handler = new Handler(Looper.getMainLooper());
	private AdListener m_Listener;
	private String m_AdUnitId = "";
	private boolean m_bLoaded;

	public InterstitialAd(Context context) {}

	public void setAdUnitId(String adUnitId) {
		m_AdUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		m_Listener = listener;
	}

	public boolean isLoaded() {
		return m_bLoaded;
	}

	public void loadAd(AdRequest request) {
		Log.i(MobileAds.TAG, "interstitial load " + m_AdUnitId);
		m_Handler.post(() -> {
			m_bLoaded = m_AdUnitId != null && !m_AdUnitId.isEmpty();
			if (m_Listener == null) return;
			if (m_bLoaded) m_Listener.onAdLoaded();
			else m_Listener.onAdFailedToLoad(1);  // ERROR_CODE_INVALID_REQUEST
		});
	}

	public void show() {
		if (!m_bLoaded) {
			Log.w(MobileAds.TAG, "interstitial show: not loaded " + m_AdUnitId);
			return;
		}
		m_bLoaded = false;
		Log.i(MobileAds.TAG, "interstitial show " + m_AdUnitId);
		final AdListener listener = m_Listener;
		if (listener == null) return;
		// Opened and closed come back to back with nothing shown, unlike the SDK, which closes
		// only when the user dismisses the ad.
		m_Handler.post(listener::onAdOpened);
		m_Handler.post(listener::onAdClosed);
	}
}
