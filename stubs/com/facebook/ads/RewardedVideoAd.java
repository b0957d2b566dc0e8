// Stand-in for Audience Network's RewardedVideoAd: loads at once; show reports impression, completion (the reward), then closed.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class RewardedVideoAd implements Ad {
	private final String m_PlacementId;
	private final Handler m_Handler = new Handler(Looper.getMainLooper());
	private RewardedVideoAdListener m_Listener = null;
	private boolean m_bLoaded = false;

	public RewardedVideoAd(Context context, String placementId) {
		m_PlacementId = placementId;
	}

	public class RewardedVideoLoadAdConfig {
	}

	// Building a config gives its listener to this ad, so the next loadAd() reports to it.
	public class RewardedVideoAdLoadConfigBuilder {
		private RewardedVideoAdListener m_BuiltListener = null;

		public RewardedVideoAdLoadConfigBuilder withAdListener(RewardedVideoAdListener listener) {
			m_BuiltListener = listener;
			return this;
		}

		public RewardedVideoLoadAdConfig build() {
			m_Listener = m_BuiltListener;
			return new RewardedVideoLoadAdConfig();
		}
	}

	public RewardedVideoAdLoadConfigBuilder buildLoadAdConfig() {
		return new RewardedVideoAdLoadConfigBuilder();
	}

	public void loadAd() {
		Log.d(InterstitialAd.TAG, "RewardedVideoAd loadAd " + m_PlacementId);
		m_Handler.post(new Runnable() {
			public void run() {
				if (m_PlacementId == null || m_PlacementId.isEmpty()) {
					if (m_Listener != null)
						m_Listener.onError(RewardedVideoAd.this, new AdError("No placement id"));
					return;
				}
				m_bLoaded = true;
				if (m_Listener != null)
					m_Listener.onAdLoaded(RewardedVideoAd.this);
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
		Log.d(InterstitialAd.TAG, "RewardedVideoAd show " + m_PlacementId);
		m_Handler.post(new Runnable() {
			public void run() {
				if (m_Listener == null)
					return;
				m_Listener.onLoggingImpression(RewardedVideoAd.this);
				m_Listener.onRewardedVideoCompleted();
				m_Listener.onRewardedVideoClosed();
			}
		});
		return true;
	}
}
