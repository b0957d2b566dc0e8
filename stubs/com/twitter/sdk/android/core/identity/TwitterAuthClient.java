// Stand-in for Twitter Kit's TwitterAuthClient: sign-in through the stand-in login screen, whose Activity result the caller forwards.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
	static final int REQUEST_CODE = 140;
	Callback<TwitterSession> m_PendingCallback;

	public TwitterAuthClient() {
		Twitter.getConfig();
	}

	public void authorize(Activity activity, Callback<TwitterSession> callback) {
		if (activity == null || callback == null)
			throw new IllegalArgumentException("Activity and callback must not be null.");
		m_PendingCallback = callback;
		activity.startActivityForResult(new Intent(activity, TwitterLoginActivity.class), REQUEST_CODE);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE || m_PendingCallback == null)
			return;
		Callback<TwitterSession> callback = m_PendingCallback;
		m_PendingCallback = null;
		if (resultCode != Activity.RESULT_OK || data == null || !data.hasExtra(TwitterLoginActivity.EXTRA_TOKEN)) {
			callback.failure(new TwitterException("Authorize failed: the sign-in was canceled."));
			return;
		}
		TwitterSession session = new TwitterSession(new TwitterAuthToken(data.getStringExtra(TwitterLoginActivity.EXTRA_TOKEN),
				data.getStringExtra(TwitterLoginActivity.EXTRA_SECRET)),
				data.getLongExtra(TwitterLoginActivity.EXTRA_USER_ID, 0), data.getStringExtra(TwitterLoginActivity.EXTRA_USER_NAME));
		TwitterCore.getInstance().getSessionManager().setActiveSession(session);
		callback.success(new Result<TwitterSession>(session));
	}

	// The local user's address, made from its user name.
	public void requestEmail(final TwitterSession session, final Callback<String> callback) {
		// Twitter Kit asks Twitter's servers for the account's email; this makes no request, and
		// it reports through the main thread.
		new Handler(Looper.getMainLooper()).post(() -> {
			if (session == null)
				callback.failure(new TwitterException("Session must not be null."));
			else
				callback.success(new Result<String>(session.getUserName() + "@users.twitter.local"));
		});
	}
}
