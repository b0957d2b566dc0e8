// Stand-in for the Facebook SDK's AccessToken: the local user's token, kept in SharedPreferences.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

public final class AccessToken {
	private static final String PREFS = "com.facebook.standin";
	private final String m_Token;
	private final String m_UserId;

	/**
	 * Unlike the SDK's token, this one has no application id, permissions or expiry date, so it
	 * never expires.
	 */
	public AccessToken(String token, String userId) {
		m_Token = token;
		m_UserId = userId;
	}

	public String getToken() {
		return m_Token;
	}

	public String getUserId() {
		return m_UserId;
	}

	public static AccessToken getCurrentAccessToken() {
		Context context = FacebookSdk.getApplicationContext();
		if (context == null)
			return null;
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String token = prefs.getString("token", null);
		return token == null ? null : new AccessToken(token, prefs.getString("user_id", ""));
	}

	// Stores the token (null signs out) and tells the live trackers when it changed.
	public static void setCurrentAccessToken(AccessToken token) {
		Context context = FacebookSdk.getApplicationContext();
		if (context == null)
			throw new FacebookException("The SDK has not been initialized");
		AccessToken old = getCurrentAccessToken();
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		if (token == null)
			editor.clear();
		else
			editor.putString("token", token.m_Token).putString("user_id", token.m_UserId);
		editor.apply();
		if (old == null ? token == null : token != null && old.m_Token.equals(token.m_Token))
			return;
		AccessTokenTracker.notifyTrackers(old, token);
		ProfileTracker.notifyTrackers(old == null ? null : new Profile(old.m_UserId),
				token == null ? null : new Profile(token.m_UserId));
	}
}
