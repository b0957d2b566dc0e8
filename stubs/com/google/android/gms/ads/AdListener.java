// Stand-in for the Google Mobile Ads AdListener: the events of a banner or interstitial ad, empty by default.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {}

	public void onAdFailedToLoad(int errorCode) {}

	public void onAdOpened() {}

	public void onAdClicked() {}

	public void onAdLeftApplication() {}

	public void onAdClosed() {}
}
