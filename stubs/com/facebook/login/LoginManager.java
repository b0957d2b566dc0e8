// Stand-in for the Facebook SDK's LoginManager: signs in one local user through the stand-in FacebookActivity.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Sign-in opens the FacebookActivity of this stub instead of Facebook's login, and a non-cancel
 * result lacking a token becomes onError; logOut only clears the token, where the SDK also clears
 * the current profile.
 */
public class LoginManager {
	static final String TAG = "FBStandIn";
	private static LoginManager m_Instance = null;

	public static LoginManager getInstance() {
		if (m_Instance == null)
			m_Instance = new LoginManager();
		return m_Instance;
	}

	// The result comes back as an Activity result that the caller forwards to callbackManager.
	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
		callbackManager.registerCallback(CallbackManager.LOGIN_REQUEST_CODE, new CallbackManager.Callback() {
			public void onActivityResult(int resultCode, Intent data) {
				if (resultCode == Activity.RESULT_CANCELED) {
					callback.onCancel();
				} else if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra("token") == null) {
					callback.onError(new FacebookException("Login failed with result " + resultCode));
				} else {
					AccessToken token = new AccessToken(data.getStringExtra("token"), data.getStringExtra("user_id"));
					AccessToken.setCurrentAccessToken(token);
					callback.onSuccess(new LoginResult(token));
				}
			}
		});
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		Log.i(TAG, "logInWithReadPermissions " + permissions);
		Intent intent = new Intent(activity, FacebookActivity.class);
		intent.putExtra(FacebookActivity.EXTRA_ACTION, FacebookActivity.ACTION_LOGIN);
		intent.putExtra(FacebookActivity.EXTRA_CONTENT, "permissions " + new ArrayList<String>(permissions));
		activity.startActivityForResult(intent, CallbackManager.LOGIN_REQUEST_CODE);
	}

	public void logOut() {
		Log.i(TAG, "logOut");
		AccessToken.setCurrentAccessToken(null);
	}
}
