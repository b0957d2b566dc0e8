// Stand-in for the Google sign-in screen: signs in the one local user of this device at once and returns the account as its Activity result.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class SignInHubActivity extends Activity {
	private static final String TAG = "GmsStandIn";
	private static final String PREFS = "com.google.android.gms.signin";
	static final String EXTRA_OPTIONS = "googleSignInOptions";
	static final String EXTRA_ACCOUNT = "googleSignInAccount";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GoogleSignInOptions options = (GoogleSignInOptions)getIntent().getSerializableExtra(EXTRA_OPTIONS);
		if (options == null) options = GoogleSignInOptions.DEFAULT_SIGN_IN;

		// One user per device: the id is derived from the provider and the device id.
		String device = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		UUID uuid = UUID.nameUUIDFromBytes(("google:" + device).getBytes(StandardCharsets.UTF_8));
		String id = String.format(Locale.US, "%019d", uuid.getMostSignificantBits() & Long.MAX_VALUE);
		String name = "player" + id.substring(13);
		String email = options.m_bEmail ? name + "@example.com" : null;
		String idToken = options.m_ServerClientId == null ? null : idToken(options.m_ServerClientId, id, email);

		getSharedPreferences(PREFS, MODE_PRIVATE).edit().putString("id", id).commit();
		Log.i(TAG, "Google sign-in: " + id);
		setResult(RESULT_OK, new Intent().putExtra(EXTRA_ACCOUNT, new GoogleSignInAccount(id, idToken, email, "Player " + id.substring(13))));
		finish();
	}

	/** A fresh unsigned JWT for the server client id, new on every sign-in. */
	private static String idToken(String audience, String id, String email) {
		long now = System.currentTimeMillis() / 1000;
		Map<String, Object> claims = new LinkedHashMap<>();
		claims.put("iss", "https://accounts.google.com");
		claims.put("aud", audience);
		claims.put("sub", id);
		if (email != null) claims.put("email", email);
		claims.put("iat", now);
		claims.put("exp", now + 3600);
		claims.put("jti", UUID.randomUUID().toString());
		int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
		return Base64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8), flags) + "."
				+ Base64.encodeToString(new JSONObject(claims).toString().getBytes(StandardCharsets.UTF_8), flags) + ".";
	}

	/** Forgets the signed-in user (revokeAccess, clearDefaultAccountAndReconnect). */
	public static void signOut(Context context) {
		context.getSharedPreferences(PREFS, MODE_PRIVATE).edit().remove("id").commit();
		Log.i(TAG, "Google sign-out");
	}
}
