// Stand-in for LINE's sign-in screen: signs in the one local user of this device with a fresh access token.
package com.linecorp.linesdk.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.linecorp.linesdk.LineApiResponseCode;

import java.util.UUID;

public class LineLoginActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String channelId = getIntent().getStringExtra(LineLoginApi.EXTRA_CHANNEL_ID);
		Intent data = new Intent();
		if (channelId == null || channelId.isEmpty()) {
			data.putExtra(LineLoginApi.EXTRA_RESPONSE_CODE, LineApiResponseCode.INTERNAL_ERROR.name());
			data.putExtra(LineLoginApi.EXTRA_ERROR, "channel id is empty");
		} else {
			// Unlike LINE's sign-in, nothing is shown and no server is asked: the user id comes
			// from ANDROID_ID, so it stays the same per device, and the token is random.
			String device = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			String userId = "U" + UUID.nameUUIDFromBytes(("line:" + device).getBytes()).toString().replace("-", "");
			String token = UUID.randomUUID().toString().replace("-", "");
			LineLoginApi.store(this).edit().putString(channelId, token).apply();
			data.putExtra(LineLoginApi.EXTRA_RESPONSE_CODE, LineApiResponseCode.SUCCESS.name());
			data.putExtra(LineLoginApi.EXTRA_USER_ID, userId);
			data.putExtra(LineLoginApi.EXTRA_ACCESS_TOKEN, token);
			Log.i("LineLogin", "Signed in " + userId + " for channel " + channelId);
		}
		setResult(RESULT_OK, data);
		finish();
	}
}
