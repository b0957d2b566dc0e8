// Stand-in for the AppsFlyer attribution SDK (old API): logs what it is given, keeps one UID per install, reports an organic install.
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class AppsFlyerLib {
	static final String TAG = "AppsFlyerLib";
	static AppsFlyerLib s_Instance;

	String m_DevKey;
	String m_CustomerUserId;
	boolean m_bTrackingDisabled = false;
	AppsFlyerConversionListener m_Listener;

	public static synchronized AppsFlyerLib getInstance() {
		if (s_Instance == null)
			s_Instance = new AppsFlyerLib();
		return s_Instance;
	}

	public void setCollectIMEI(boolean collect) {
		Log.i(TAG, "setCollectIMEI " + collect);
	}

	public void setAndroidIdData(String androidId) {
		Log.i(TAG, "setAndroidIdData " + androidId);
	}

	public void setCustomerUserId(String id) {
		m_CustomerUserId = id;
		Log.i(TAG, "setCustomerUserId " + id);
	}

	public void sendDeepLinkData(Activity act) {
		Log.i(TAG, "sendDeepLinkData " + act.getIntent().getData());
	}

	public void setDebugLog(boolean debug) {
		Log.i(TAG, "setDebugLog " + debug);
	}

	public void setDeviceTrackingDisabled(boolean disabled) {
		m_bTrackingDisabled = disabled;
		Log.i(TAG, "setDeviceTrackingDisabled " + disabled);
	}

	public void setUserEmails(AppsFlyerProperties.EmailsCryptType type, String... emails) {
		Log.i(TAG, "setUserEmails " + type + " " + Arrays.toString(emails));
	}

	public String getSdkVersion() {
		return "4.8.18 (stand-in)";
	}

	// Made once per install and kept in the app's preferences.
	public synchronized String getAppsFlyerUID(Context ctx) {
		SharedPreferences prefs = prefs(ctx);
		String uid = prefs.getString("uid", null);
		if (uid == null) {
			uid = System.currentTimeMillis() + "-" + Math.abs(new Random().nextLong());
			prefs.edit().putString("uid", uid).apply();
		}
		return uid;
	}

	public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context ctx) {
		m_DevKey = devKey;
		m_Listener = listener;
		Log.i(TAG, "init devKey " + devKey);
		return this;
	}

	// Reports the install: organic, first launch only the first time.
	public void startTracking(Application app) {
		if (m_DevKey == null || m_DevKey.isEmpty()) {
			Log.e(TAG, "startTracking: init with a dev key first");
			return;
		}
		SharedPreferences prefs = prefs(app);
		boolean bFirst = !prefs.getBoolean("launched", false);
		prefs.edit().putBoolean("launched", true).apply();
		Log.i(TAG, "startTracking uid " + getAppsFlyerUID(app) + " customerUserId " + m_CustomerUserId);
		final Map<String, Object> data = new HashMap<String, Object>();
		data.put("af_status", "Organic");
		data.put("is_first_launch", bFirst);
		if (m_Listener != null) {
			final AppsFlyerConversionListener listener = m_Listener;
			new Handler(Looper.getMainLooper()).post(() -> listener.onConversionDataSuccess(data));
		}
	}

	public void trackEvent(Context ctx, String eventName, Map<String, Object> eventValues) {
		if (m_bTrackingDisabled) {
			Log.i(TAG, "trackEvent " + eventName + " dropped: tracking disabled");
			return;
		}
		Log.i(TAG, "trackEvent " + eventName + " " + eventValues);
	}

	static SharedPreferences prefs(Context ctx) {
		return ctx.getSharedPreferences("appsflyer_stand_in", Context.MODE_PRIVATE);
	}
}
