// Stand-in for the LINE SDK's LineLoginApi (4.x): the login Intent opens the stand-in sign-in screen, its result Intent carries the login result.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;

public class LineLoginApi {
	static final String EXTRA_CHANNEL_ID = "channel_id";
	static final String EXTRA_RESPONSE_CODE = "response_code";
	static final String EXTRA_USER_ID = "user_id";
	static final String EXTRA_ACCESS_TOKEN = "access_token";
	static final String EXTRA_ERROR = "error";

	public static Intent getLoginIntent(Context context, String channelId) {
		return new Intent(context, LineLoginActivity.class).putExtra(EXTRA_CHANNEL_ID, channelId);
	}

	public static LineLoginResult getLoginResultFromIntent(Intent intent) {
		if (intent == null)
			return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null, null, new LineApiError("Callback intent is null"));
		LineApiResponseCode code = LineApiResponseCode.valueOf(intent.getStringExtra(EXTRA_RESPONSE_CODE));
		if (code != LineApiResponseCode.SUCCESS)
			return new LineLoginResult(code, null, null, new LineApiError(intent.getStringExtra(EXTRA_ERROR)));
		return new LineLoginResult(code, new LineProfile(intent.getStringExtra(EXTRA_USER_ID)),
				new LineCredential(new LineAccessToken(intent.getStringExtra(EXTRA_ACCESS_TOKEN))), null);
	}

	// The sign-ins on this device: channel id -> access token.
	public static SharedPreferences store(Context context) {
		// The LINE SDK has no such method; in these stubs LineApiClient.logout removes entries
		// from it.
		return context.getSharedPreferences("line_stand_in_tokens", Context.MODE_PRIVATE);
	}
}
