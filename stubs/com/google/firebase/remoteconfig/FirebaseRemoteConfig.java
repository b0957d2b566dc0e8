// Stand-in for Firebase Remote Config: there is no console to fetch from, so it holds no values and fetch finishes with nothing new.
package com.google.firebase.remoteconfig;

import android.util.Log;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * m_Values is never filled, so getBoolean always returns false and getKeysByPrefix an empty set,
 * where Firebase would give fetched or default values.
 */
public class FirebaseRemoteConfig {
	private static final String TAG = "FirebaseStandIn";
	private static final FirebaseRemoteConfig s_Instance = new FirebaseRemoteConfig();
	private final Map<String, String> m_Values = new HashMap<>();
	private boolean m_bFetched;

	public static FirebaseRemoteConfig getInstance() {
		return s_Instance;
	}

	public synchronized Task<Void> fetch() {
		m_bFetched = true;
		Log.i(TAG, "remote config fetch");
		return new Task<>(null);
	}

	public synchronized boolean activateFetched() {
		boolean fetched = m_bFetched;
		m_bFetched = false;
		Log.i(TAG, "remote config activate " + m_Values);
		return fetched;
	}

	public synchronized Set<String> getKeysByPrefix(String prefix) {
		Set<String> keys = new TreeSet<>();
		for (String k : m_Values.keySet())
			if (k.startsWith(prefix == null ? "" : prefix)) keys.add(k);
		return keys;
	}

	public synchronized boolean getBoolean(String key) {
		String value = m_Values.get(key);
		return value != null && value.matches("(?i)1|true|t|yes|y|on");
	}
}
