package com.dalrovel.sdk.push;

import android.util.Log;

import com.dalrovel.sdk.XlAccountAPI;
import com.dalrovel.sdk.ibridge.Firebase;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Remote push: FCM hands this service each new token and each message. A token is kept and sent
 * to the game's server (push_token) for the signed-in account; a message shows its notification.
 */
public class XlPushService extends FirebaseMessagingService {

	static final String TAG = "XlPushService";

	@Override
	public void onNewToken(String token) {
		Log.d(TAG, "onNewToken: " + token);
		Firebase.saveTokenToPrefs(token);
		Firebase.sendRegistrationToServer(XlAccountAPI.GetUserID());
	}

	@Override
	public void onMessageReceived(RemoteMessage message) {
		Log.d(TAG, "onMessageReceived");
		Firebase.sendNotification((int) System.currentTimeMillis(), message);
	}
}
