// Stand-in for Play services' ConnectionResult: the stand-in's connections always succeed, so no result carries a resolution.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult {
	public static final int SUCCESS = 0;

	private final int m_nErrorCode;

	public ConnectionResult(int errorCode) {
		m_nErrorCode = errorCode;
	}

	public int getErrorCode() {
		return m_nErrorCode;
	}

	public boolean hasResolution() {
		return false;
	}

	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		// Without a resolution there is nothing to start.
	}
}
