// Stand-in for Audience Network's RewardedVideoAd: loads at once; show reports impression, completion (the reward), then closed.
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd extends FullScreenAd<RewardedVideoAdListener> {
	public RewardedVideoAd(Context context, String placementId) {
		super(placementId);
	}

	@Override
	void reportShown(RewardedVideoAdListener listener) {
		listener.onLoggingImpression(this);
		listener.onRewardedVideoCompleted();
		listener.onRewardedVideoClosed();
	}
}
