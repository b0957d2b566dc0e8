// Stand-in for the Play services advertising id client: one random id per install, kept in the app's preferences.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.util.UUID;

public class AdvertisingIdClient {
	public static synchronized Info getAdvertisingIdInfo(Context context)
			throws GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
		SharedPreferences prefs = context.getSharedPreferences("com.google.android.gms.ads.identifier", Context.MODE_PRIVATE);
		String id = prefs.getString("adid", null);
		if (id == null) {
			// Gives a random id kept per app, where Play services returns one device-wide
			// advertising id.
			id = UUID.randomUUID().toString();
			prefs.edit().putString("adid", id).commit();
		}
		return new Info(id);
	}

	public static final class Info {
		private final String m_Id;

		Info(String id) {
			m_Id = id;
		}

		public String getId() {
			return m_Id;
		}
	}
}
