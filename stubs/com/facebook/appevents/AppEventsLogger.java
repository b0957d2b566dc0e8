// Stand-in for the Facebook SDK's AppEventsLogger: logs each event it is given.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Only writes each call to the debug log, unlike the SDK, which queues the events and sends them
 * to Facebook.
 */
public class AppEventsLogger {
	static final String TAG = "FBStandIn";
	private final String m_PackageName;

	private AppEventsLogger(Context context) {
		m_PackageName = context.getPackageName();
	}

	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger(context);
	}

	public static void activateApp(Application application) {
		Log.d(TAG, "activateApp " + application.getPackageName());
	}

	public void logEvent(String eventName) {
		Log.d(TAG, m_PackageName + " logEvent " + eventName);
	}

	public void logEvent(String eventName, Bundle parameters) {
		Log.d(TAG, m_PackageName + " logEvent " + eventName + " " + parameters);
	}

	public void logEvent(String eventName, double valueToSum, Bundle parameters) {
		Log.d(TAG, m_PackageName + " logEvent " + eventName + " value " + valueToSum + " " + parameters);
	}

	public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
		Log.d(TAG, m_PackageName + " logPurchase " + purchaseAmount + " " + currency.getCurrencyCode() + " " + parameters);
	}
}
