// Stand-in for Audience Network's InterstitialAd: loads at once; show reports displayed, impression, then dismissed.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd implements Ad {
	static final String TAG = "FBStandIn";
	private final String m_PlacementId;
	private final Handler m_Handler = new Handler(Looper.getMainLooper());
	private InterstitialAdListener m_Listener = null;
	private boolean m_bLoaded = false;

	public InterstitialAd(Context context, String placementId) {
		m_PlacementId = placementId;
	}

	public class InterstitialLoadAdConfig {
	}

	// Building a config gives its listener to this ad, so the next loadAd() reports to it.
	public class InterstitialAdLoadConfigBuilder {
		private InterstitialAdListener m_BuiltListener = null;

		public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
			m_BuiltListener = listener;
			return this;
		}

		public InterstitialLoadAdConfig build() {
			m_Listener = m_BuiltListener;
			return new InterstitialLoadAdConfig();
		}
	}

	public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
		return new InterstitialAdLoadConfigBuilder();
	}

	public void loadAd() {
		Log.d(TAG, "InterstitialAd loadAd " + m_PlacementId);
		m_Handler.post(new Runnable() {
			public void run() {
				if (m_PlacementId == null || m_PlacementId.isEmpty()) {
					if (m_Listener != null)
						m_Listener.onError(InterstitialAd.this, new AdError("No placement id"));
					return;
				}
				m_bLoaded = true;
				if (m_Listener != null)
					m_Listener.onAdLoaded(InterstitialAd.this);
			}
		});
	}

	public boolean isAdLoaded() {
		return m_bLoaded;
	}

	public boolean isAdInvalidated() {
		return false;
	}

	public boolean show() {
		if (!m_bLoaded)
			return false;
		m_bLoaded = false;
		Log.d(TAG, "InterstitialAd show " + m_PlacementId);
		m_Handler.post(new Runnable() {
			public void run() {
				if (m_Listener == null)
					return;
				m_Listener.onInterstitialDisplayed(InterstitialAd.this);
				m_Listener.onLoggingImpression(InterstitialAd.this);
				m_Listener.onInterstitialDismissed(InterstitialAd.this);
			}
		});
		return true;
	}
}
