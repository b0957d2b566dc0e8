// Stand-in for FCM's FirebaseMessagingService: turns the Intents it is started with into onNewToken (action NEW_TOKEN, extra "token") or onMessageReceived (any other, extras = message).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class FirebaseMessagingService extends Service {
	@Override
	public final IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public final int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			Log.i("FirebaseStandIn", "messaging event " + intent.getAction());
			if ("com.google.firebase.messaging.NEW_TOKEN".equals(intent.getAction()))
				onNewToken(intent.getStringExtra("token"));
			else
				onMessageReceived(new RemoteMessage(intent.getExtras()));
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	public void onMessageReceived(RemoteMessage message) {}

	public void onNewToken(String token) {}
}
