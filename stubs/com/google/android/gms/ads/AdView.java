// Stand-in for the Google Mobile Ads banner AdView: a plain labelled box of the banner size; loading reports loaded on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Shows a grey box reading "Ad" and the unit id instead of a fetched ad, and reports loaded
 * without any network request.
 */
public class AdView extends TextView {
	private AdListener m_Listener;
	private String m_AdUnitId = "";
	private boolean m_bDestroyed;

	public AdView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.LTGRAY);
		setTextColor(Color.BLACK);
	}

	public void setAdSize(AdSize size) {
		float density = getResources().getDisplayMetrics().density;
		setMinimumWidth((int)(size.m_nWidth * density));
		setMinimumHeight((int)(size.m_nHeight * density));
	}

	public void setAdListener(AdListener listener) {
		m_Listener = listener;
	}

	public void setAdUnitId(String adUnitId) {
		m_AdUnitId = adUnitId;
	}

	public void loadAd(AdRequest request) {
		Log.i(MobileAds.TAG, "banner load " + m_AdUnitId);
		new Handler(Looper.getMainLooper()).post(() -> {
			if (m_bDestroyed || m_Listener == null) return;
			if (m_AdUnitId == null || m_AdUnitId.isEmpty()) {
				m_Listener.onAdFailedToLoad(1);  // ERROR_CODE_INVALID_REQUEST
				return;
			}
			setText("Ad " + m_AdUnitId);
			m_Listener.onAdLoaded();
		});
	}

	public void resume() {
		Log.i(MobileAds.TAG, "banner resume " + m_AdUnitId);
	}

	public void pause() {
		Log.i(MobileAds.TAG, "banner pause " + m_AdUnitId);
	}

	public void destroy() {
		m_bDestroyed = true;
		Log.i(MobileAds.TAG, "banner destroy " + m_AdUnitId);
	}
}
