// Stand-in for Play services' GoogleApiAvailability: the device host provides Play services, so they are reported present.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
	private static final GoogleApiAvailability s_Instance = new GoogleApiAvailability();

	public static GoogleApiAvailability getInstance() {
		return s_Instance;
	}

	public int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
