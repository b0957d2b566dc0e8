// Stand-in for Twitter's sign-in screen: signs in the one local user of this device with a fresh token.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import java.util.UUID;

public class TwitterLoginActivity extends Activity {
	static final String EXTRA_USER_ID = "user_id";
	static final String EXTRA_USER_NAME = "screen_name";
	static final String EXTRA_TOKEN = "tk";
	static final String EXTRA_SECRET = "ts";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String device = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		// Unlike Twitter's sign-in, no prompt and no server: the id is a per-device hash of
		// ANDROID_ID, and the token and secret are random.
		long userId = ("twitter:" + device).hashCode() & 0x7fffffffL;
		Intent data = new Intent();
		data.putExtra(EXTRA_USER_ID, userId);
		data.putExtra(EXTRA_USER_NAME, "local_" + userId);
		data.putExtra(EXTRA_TOKEN, userId + "-" + UUID.randomUUID().toString().replace("-", ""));
		data.putExtra(EXTRA_SECRET, UUID.randomUUID().toString().replace("-", ""));
		Log.i("TwitterLogin", "Signed in local_" + userId);
		setResult(RESULT_OK, data);
		finish();
	}
}
