// Stand-in for the Facebook SDK's FacebookActivity: signs in the one local user, or posts a share or game request, and returns the result.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import java.util.ArrayList;
import java.util.UUID;

public class FacebookActivity extends Activity {
	public static final String EXTRA_ACTION = "com.facebook.standin.action";
	public static final String EXTRA_CONTENT = "com.facebook.standin.content";
	public static final String ACTION_LOGIN = "login";
	public static final String ACTION_SHARE = "share";
	public static final String ACTION_GAME_REQUEST = "game_request";

	// The local user's id: a number derived from the provider and the device.
	public static String localUserId(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return String.valueOf(UUID.nameUUIDFromBytes(("facebook:" + androidId).getBytes()).getMostSignificantBits() & Long.MAX_VALUE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String action = getIntent().getStringExtra(EXTRA_ACTION);
		String content = getIntent().getStringExtra(EXTRA_CONTENT);
		String userId = localUserId(this);
		Intent data = new Intent();
		if (ACTION_LOGIN.equals(action)) {
			data.putExtra("user_id", userId);
			data.putExtra("token", UUID.randomUUID().toString().replace("-", ""));
		} else if (ACTION_SHARE.equals(action)) {
			data.putExtra("post_id", userId + "_" + ((content + System.currentTimeMillis()).hashCode() & 0x7fffffff));
		} else if (ACTION_GAME_REQUEST.equals(action)) {
			// The local user is the only user the stand-in knows, so the request goes to them.
			ArrayList<String> recipients = new ArrayList<String>();
			recipients.add(userId);
			data.putStringArrayListExtra("recipients", recipients);
		} else {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		Log.i(FacebookSdk.TAG, "FacebookActivity " + action + " by " + userId + ": " + content + " -> " + data.getExtras());
		setResult(RESULT_OK, data);
		finish();
	}
}
