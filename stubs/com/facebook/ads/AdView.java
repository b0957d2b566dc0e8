// Stand-in for Audience Network's AdView: a plain banner view labelled with its placement; loads at once, destroy drops a pending load.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView implements Ad {
	private final String m_PlacementId;
	private final Handler m_Handler = new Handler(Looper.getMainLooper());
	private AdListener m_Listener = null;

	public AdView(Context context, String placementId, AdSize adSize) {
		super(context);
		m_PlacementId = placementId;
		setText("Ad " + placementId);
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.DKGRAY);
		setHeight(Math.round(adSize.m_HeightDp * context.getResources().getDisplayMetrics().density));
	}

	public class AdViewLoadConfig {
	}

	// Building a config gives its listener to this ad, so the next loadAd() reports to it.
	public class AdViewLoadConfigBuilder {
		private AdListener m_BuiltListener = null;

		public AdViewLoadConfigBuilder withAdListener(AdListener listener) {
			m_BuiltListener = listener;
			return this;
		}

		public AdViewLoadConfig build() {
			m_Listener = m_BuiltListener;
			return new AdViewLoadConfig();
		}
	}

	public AdViewLoadConfigBuilder buildLoadAdConfig() {
		return new AdViewLoadConfigBuilder();
	}

	public void loadAd() {
		Log.d(FullScreenAd.TAG, "AdView loadAd " + m_PlacementId);
		m_Handler.post(new Runnable() {
			public void run() {
				if (m_Listener == null)
					return;
				if (m_PlacementId == null || m_PlacementId.isEmpty())
					m_Listener.onError(AdView.this, new AdError("No placement id"));
				else
					m_Listener.onAdLoaded(AdView.this);
			}
		});
	}

	public void destroy() {
		Log.d(FullScreenAd.TAG, "AdView destroy " + m_PlacementId);
		m_Handler.removeCallbacksAndMessages(null);
		m_Listener = null;
	}
}
