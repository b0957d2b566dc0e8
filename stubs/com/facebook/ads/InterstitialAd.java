// Stand-in for Audience Network's InterstitialAd: loads at once; show reports displayed, impression, then dismissed.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends FullScreenAd<InterstitialAdListener> {
	public InterstitialAd(Context context, String placementId) {
		super(placementId);
	}

	@Override
	void reportShown(InterstitialAdListener listener) {
		listener.onInterstitialDisplayed(this);
		listener.onLoggingImpression(this);
		listener.onInterstitialDismissed(this);
	}
}
