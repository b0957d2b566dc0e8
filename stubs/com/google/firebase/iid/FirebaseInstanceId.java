// Stand-in for Firebase Instance ID (old generation): one id and push token per install, kept in the app's preferences until deleted; a new token goes to the app's messaging service (onNewToken).
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.security.SecureRandom;

public class FirebaseInstanceId {
	private static final String TAG = "FirebaseStandIn";
	private static final FirebaseInstanceId s_Instance = new FirebaseInstanceId();

	public static FirebaseInstanceId getInstance() {
		return s_Instance;
	}

	// The real SDK is handed the app context by its init provider; the stand-in asks the process for it.
	private static SharedPreferences prefs() {
		return ActivityThread.currentApplication().getSharedPreferences("com.google.firebase.iid", Context.MODE_PRIVATE);
	}

	private static String random(int bytes) {
		byte[] b = new byte[bytes];
		new SecureRandom().nextBytes(b);
		return Base64.encodeToString(b, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
	}

	public synchronized Task<InstanceIdResult> getInstanceId() {
		SharedPreferences prefs = prefs();
		String id = prefs.getString("id", null);
		String token = prefs.getString("token", null);
		if (token == null) {
			id = random(8);
			token = id + ":APA91b" + random(96);
			prefs.edit().putString("id", id).putString("token", token).commit();
			Log.i(TAG, "new instance id " + id);
			sendNewToken(ActivityThread.currentApplication(), token);
		}
		final String fId = id, fToken = token;
		return new Task<>(new InstanceIdResult() {
			public String getId() { return fId; }

			public String getToken() { return fToken; }
		});
	}

	public synchronized void deleteInstanceId() throws IOException {
		prefs().edit().clear().commit();
		Log.i(TAG, "instance id deleted");
	}

	/** Starts each messaging service of the app (intent filter MESSAGING_EVENT) with the new token. */
	private static void sendNewToken(Context context, String token) {
		Intent query = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
		for (ResolveInfo info : context.getPackageManager().queryIntentServices(query, 0)) {
			context.startService(new Intent("com.google.firebase.messaging.NEW_TOKEN")
					.setClassName(info.serviceInfo.packageName, info.serviceInfo.name).putExtra("token", token));
		}
	}
}
