// Stand-in for Firebase Analytics: logs each event it is given (tag FirebaseStandIn) while collection is enabled.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Returns one shared instance whatever Context is passed. Each setter only keeps or logs its
 * value, and events go to the log instead of being sent, tagged with the last screen name.
 */
public final class FirebaseAnalytics {
	private static final String TAG = "FirebaseStandIn";
	private static final FirebaseAnalytics s_Instance = new FirebaseAnalytics();
	private boolean m_bEnabled = true;
	private String m_Screen;

	public static FirebaseAnalytics getInstance(Context context) {
		return s_Instance;
	}

	public void setSessionTimeoutDuration(long milliseconds) {
		Log.i(TAG, "analytics session timeout " + milliseconds + " ms");
	}

	public void setAnalyticsCollectionEnabled(boolean enabled) {
		m_bEnabled = enabled;
		Log.i(TAG, "analytics collection " + (enabled ? "enabled" : "disabled"));
	}

	public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
		m_Screen = screenName;
		Log.i(TAG, "analytics screen " + screenName);
	}

	public void logEvent(String name, Bundle params) {
		if (!m_bEnabled) {
			Log.i(TAG, "analytics disabled, event dropped: " + name);
			return;
		}
		Log.i(TAG, "analytics event " + name + " " + (params == null ? "{}" : params.toString()) + " screen " + m_Screen);
	}

	public static class Param {
		public static final String ITEM_ID = "item_id";
		public static final String ITEM_CATEGORY = "item_category";
		public static final String ITEM_NAME = "item_name";
		public static final String CURRENCY = "currency";
		public static final String PRICE = "price";
		public static final String QUANTITY = "quantity";
		public static final String VALUE = "value";
		public static final String VIRTUAL_CURRENCY_NAME = "virtual_currency_name";
	}

	public static class Event {
		public static final String BEGIN_CHECKOUT = "begin_checkout";
		public static final String ADD_PAYMENT_INFO = "add_payment_info";
		public static final String ECOMMERCE_PURCHASE = "ecommerce_purchase";
		public static final String SPEND_VIRTUAL_CURRENCY = "spend_virtual_currency";
	}
}
