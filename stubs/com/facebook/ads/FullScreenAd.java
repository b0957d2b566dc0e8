// Stand-in for what Audience Network's interstitial and rewarded ads share: loads at once (an empty placement id fails); show reports to the listener once per load.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

abstract class FullScreenAd<L extends AdListener> implements Ad {
	static final String TAG = "FBStandIn";
	private final String m_PlacementId;
	private final Handler m_Handler = new Handler(Looper.getMainLooper());
	private L m_Listener = null;
	private boolean m_bLoaded = false;

	FullScreenAd(String placementId) {
		m_PlacementId = placementId;
	}

	public class LoadAdConfig {
	}

	// Building a config gives its listener to this ad, so the next loadAd() reports to it.
	public class LoadAdConfigBuilder {
		private L m_BuiltListener = null;

		public LoadAdConfigBuilder withAdListener(L listener) {
			m_BuiltListener = listener;
			return this;
		}

		public LoadAdConfig build() {
			m_Listener = m_BuiltListener;
			return new LoadAdConfig();
		}
	}

	public LoadAdConfigBuilder buildLoadAdConfig() {
		return new LoadAdConfigBuilder();
	}

	public void loadAd() {
		Log.d(TAG, getClass().getSimpleName() + " loadAd " + m_PlacementId);
		m_Handler.post(new Runnable() {
			public void run() {
				if (m_PlacementId == null || m_PlacementId.isEmpty()) {
					if (m_Listener != null)
						m_Listener.onError(FullScreenAd.this, new AdError("No placement id"));
					return;
				}
				m_bLoaded = true;
				if (m_Listener != null)
					m_Listener.onAdLoaded(FullScreenAd.this);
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
		Log.d(TAG, getClass().getSimpleName() + " show " + m_PlacementId);
		m_Handler.post(new Runnable() {
			public void run() {
				if (m_Listener != null)
					reportShown(m_Listener);
			}
		});
		return true;
	}

	abstract void reportShown(L listener);
}
