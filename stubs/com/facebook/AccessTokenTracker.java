// Stand-in for the Facebook SDK's AccessTokenTracker: tracks from creation until stopTracking.
package com.facebook;

import java.util.ArrayList;

/**
 * There is no startTracking here, so a stopped tracker stays stopped, unlike in the SDK.
 */
public abstract class AccessTokenTracker {
	private static final ArrayList<AccessTokenTracker> m_Trackers = new ArrayList<AccessTokenTracker>();

	public AccessTokenTracker() {
		m_Trackers.add(this);
	}

	protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

	public void stopTracking() {
		m_Trackers.remove(this);
	}

	static void notifyTrackers(AccessToken oldToken, AccessToken newToken) {
		for (AccessTokenTracker tracker : new ArrayList<AccessTokenTracker>(m_Trackers))
			tracker.onCurrentAccessTokenChanged(oldToken, newToken);
	}
}
