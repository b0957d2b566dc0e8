// Stand-in for the Facebook SDK's FacebookSdk: keeps the app context and logs the settings it is given.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
	static final String TAG = "FBStandIn";
	private static Context m_Context = null;

	public static void sdkInitialize(Context context) {
		m_Context = context.getApplicationContext();
		Log.d(TAG, "sdkInitialize " + m_Context.getPackageName());
	}

	public static Context getApplicationContext() {
		return m_Context;
	}

	/**
	 * Only logs; the SDK stores this setting.
	 */
	public static void setAutoInitEnabled(boolean flag) {
		Log.d(TAG, "setAutoInitEnabled " + flag);
	}

	public static void fullyInitialize() {
		Log.d(TAG, "fullyInitialize");
	}

	public static void setAutoLogAppEventsEnabled(boolean flag) {
		Log.d(TAG, "setAutoLogAppEventsEnabled " + flag);
	}

	public static void setAdvertiserIDCollectionEnabled(boolean flag) {
		Log.d(TAG, "setAdvertiserIDCollectionEnabled " + flag);
	}

	/**
	 * Fixed string; the SDK returns its version number.
	 */
	public static String getSdkVersion() {
		return "stand-in";
	}
}
