// Stand-in for Twitter Kit's SessionManager: keeps the active session in the app's preferences.
package com.twitter.sdk.android.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Not generic here, unlike Twitter Kit's SessionManager<T>, so getActiveSession returns a
 * TwitterSession directly.
 */
public class SessionManager {
	final SharedPreferences m_Prefs;

	SessionManager(Context context) {
		m_Prefs = context.getSharedPreferences("twitter_stand_in_session", Context.MODE_PRIVATE);
	}

	public TwitterSession getActiveSession() {
		if (!m_Prefs.contains("token"))
			return null;
		return new TwitterSession(new TwitterAuthToken(m_Prefs.getString("token", ""), m_Prefs.getString("secret", "")),
				m_Prefs.getLong("id", 0), m_Prefs.getString("name", ""));
	}

	public void setActiveSession(TwitterSession session) {
		m_Prefs.edit().putString("token", session.getAuthToken().token).putString("secret", session.getAuthToken().secret)
				.putLong("id", session.getId()).putString("name", session.getUserName()).apply();
	}

	public void clearActiveSession() {
		m_Prefs.edit().clear().apply();
	}
}
