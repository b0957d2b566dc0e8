// Stand-in for Firebase Crashlytics: keeps the user id and custom keys it is given and logs them with each recorded exception (tag FirebaseStandIn).
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseCrashlytics {
	private static final String TAG = "FirebaseStandIn";
	private static final FirebaseCrashlytics s_Instance = new FirebaseCrashlytics();
	private final Map<String, String> m_Keys = new LinkedHashMap<>();
	private String m_UserId;

	public static FirebaseCrashlytics getInstance() {
		return s_Instance;
	}

	public synchronized void setUserId(String identifier) {
		m_UserId = identifier;
		Log.i(TAG, "crashlytics user " + identifier);
	}

	public synchronized void setCustomKey(String key, String value) {
		m_Keys.put(key, value);
		Log.i(TAG, "crashlytics key " + key + "=" + value);
	}

	public synchronized void recordException(Throwable throwable) {
		Log.w(TAG, "crashlytics non-fatal, user " + m_UserId + " keys " + m_Keys, throwable);
	}
}
