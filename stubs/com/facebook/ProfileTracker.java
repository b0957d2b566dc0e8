// Stand-in for the Facebook SDK's ProfileTracker: tracks from creation until stopTracking.
package com.facebook;

import java.util.ArrayList;

/**
 * There is no startTracking here, so a stopped tracker stays stopped, unlike in the SDK.
 */
public abstract class ProfileTracker {
	private static final ArrayList<ProfileTracker> m_Trackers = new ArrayList<ProfileTracker>();

	public ProfileTracker() {
		m_Trackers.add(this);
	}

	protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

	public void stopTracking() {
		m_Trackers.remove(this);
	}

	static void notifyTrackers(Profile oldProfile, Profile newProfile) {
		for (ProfileTracker tracker : new ArrayList<ProfileTracker>(m_Trackers))
			tracker.onCurrentProfileChanged(oldProfile, newProfile);
	}
}
