/*
 * Schedules local notifications through AlarmManager and records each scheduled request code in
 * SharedPreferences so that cancelAllPush can find them later. Both setPush overloads lead to
 * schedule, which checks the switch, builds a broadcast PendingIntent keyed by the request code
 * and registers a one-shot or repeating RTC_WAKEUP alarm. cancel builds a matching PendingIntent
 * to remove the alarm and also clears any shown notification with that id.
 */
package com.dalrovel.sdk.push;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * Local notifications. Each push is an AlarmManager alarm whose broadcast XlPushReceiver turns into
 * a notification; the request code is both the alarm's and the notification's id. isSet repeats
 * the push: daily for a time of day, at the same interval for a delay. The on/off switch and the
 * scheduled request codes are kept in SharedPreferences; while the switch is off nothing is
 * scheduled or shown.
 */
public class XlPushMgr {

	static final String TAG = "XlPushMgr";

	static final String CHANNEL_ID = "xlpush_local_channel";
	/**
	 * These extra keys are shared with XlPushReceiver, which reads them back from the alarm's
	 * broadcast intent.
	 */
	static final String EXTRA_REQUEST_CODE = "requestCode";
	static final String EXTRA_TITLE = "title";
	static final String EXTRA_MESSAGE = "message";

	private static final String PREFS_NAME = "xlpush";
	private static final String PREFS_KEY_SWITCH = "push_switch";
	private static final String PREFS_KEY_CODES = "push_codes";

	public static void init(Activity ac) {
		Log.i(TAG, "init");
		createChannel(ac);
	}

	/**
	 * Fires at the next occurrence of hour:min:sec (today if still ahead, else tomorrow).
	 */
	public static void setPush(Activity ac, int requestCode, String title, String message, String hour, String min, String sec, boolean isSet) {
		// Starts from now and overwrites only the time of day, so the date stays today;
		// Integer.parseInt throws NumberFormatException on a part that is not numeric.
		Calendar kTime = Calendar.getInstance();
		kTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
		kTime.set(Calendar.MINUTE, Integer.parseInt(min));
		kTime.set(Calendar.SECOND, Integer.parseInt(sec));
		kTime.set(Calendar.MILLISECOND, 0);
		// Example: at 09:00, a request for "8", "0", "0" gives 08:00 today, which is not after
		// now, so the alarm moves to 08:00 tomorrow; a time equal to now also moves a day.
		if (kTime.getTimeInMillis() <= System.currentTimeMillis())
			kTime.add(Calendar.DAY_OF_MONTH, 1);

		schedule(ac, requestCode, title, message, kTime.getTimeInMillis(), isSet ? AlarmManager.INTERVAL_DAY : 0);
	}

	/**
	 * Fires delayMillis from now.
	 */
	public static void setPush(Activity ac, int requestCode, String title, String message, long delayMillis, boolean isSet) {
		// With isSet the delay doubles as the interval: a 60000 ms delay fires a minute from now
		// and then every minute. A delay of 0 or less gives a repeatMillis of 0 or less, which
		// schedule treats as one-shot.
		schedule(ac, requestCode, title, message, System.currentTimeMillis() + delayMillis, isSet ? delayMillis : 0);
	}

	public static void cancelPush(Activity ac, int requestCode) {
		cancel(ac, requestCode);

		Set<String> kCodes = getCodes(ac);
		kCodes.remove(String.valueOf(requestCode));
		getPrefs(ac).edit().putStringSet(PREFS_KEY_CODES, kCodes).apply();
	}

	public static void cancelAllPush(Activity ac) {
		for (String kCode : getCodes(ac))
			cancel(ac, Integer.parseInt(kCode));

		getPrefs(ac).edit().remove(PREFS_KEY_CODES).apply();
	}

	public static void OnPushSwitch(Activity ac, boolean enable) {
		Log.i(TAG, "OnPushSwitch " + enable);
		getPrefs(ac).edit().putBoolean(PREFS_KEY_SWITCH, enable).apply();
	}

	public static boolean getPushSwitch(Context ctx) {
		// Defaults to true, so pushes are on until OnPushSwitch(false) is called. Turning the
		// switch off cancels no alarm already set; XlPushReceiver checks the switch again when an
		// alarm fires.
		return getPrefs(ctx).getBoolean(PREFS_KEY_SWITCH, true);
	}

	static void createChannel(Context ctx) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel kChannel = new NotificationChannel(CHANNEL_ID, "Local Notification", NotificationManager.IMPORTANCE_HIGH);
			NotificationManager kManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			kManager.createNotificationChannel(kChannel);
		}
	}

	static int immutableFlag() {
		// Android 12 and later require each PendingIntent to state its mutability; older versions
		// get no extra flag.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0;
	}

	private static void schedule(Activity ac, int requestCode, String title, String message, long triggerAt, long repeatMillis) {
		if (!getPushSwitch(ac)) {
			Log.i(TAG, "push switch off, not scheduled: " + requestCode);
			return;
		}

		Intent kIntent = new Intent(ac, XlPushReceiver.class);
		kIntent.putExtra(EXTRA_REQUEST_CODE, requestCode);
		kIntent.putExtra(EXTRA_TITLE, title);
		kIntent.putExtra(EXTRA_MESSAGE, message);
		// The same request code and an Intent that is equal apart from its extras yield the same
		// PendingIntent. Scheduling a code again therefore replaces its alarm, and
		// FLAG_UPDATE_CURRENT refreshes the title and message.
		PendingIntent kPending = PendingIntent.getBroadcast(ac.getApplicationContext(), requestCode, kIntent, PendingIntent.FLAG_UPDATE_CURRENT | immutableFlag());

		AlarmManager kAlarm = (AlarmManager) ac.getSystemService(Context.ALARM_SERVICE);
		if (repeatMillis > 0)
			kAlarm.setRepeating(AlarmManager.RTC_WAKEUP, triggerAt, repeatMillis, kPending);
		else
			kAlarm.set(AlarmManager.RTC_WAKEUP, triggerAt, kPending);

		Set<String> kCodes = getCodes(ac);
		kCodes.add(String.valueOf(requestCode));
		getPrefs(ac).edit().putStringSet(PREFS_KEY_CODES, kCodes).apply();
		Log.i(TAG, "setPush " + requestCode + " at " + triggerAt + " repeat " + repeatMillis);
	}

	private static void cancel(Activity ac, int requestCode) {
		// No extras are needed because Intent matching ignores them, so this finds the
		// PendingIntent that schedule made for the same code; FLAG_NO_CREATE returns null instead
		// of creating one when there is none.
		Intent kIntent = new Intent(ac, XlPushReceiver.class);
		PendingIntent kPending = PendingIntent.getBroadcast(ac.getApplicationContext(), requestCode, kIntent, PendingIntent.FLAG_NO_CREATE | immutableFlag());
		if (kPending != null) {
			AlarmManager kAlarm = (AlarmManager) ac.getSystemService(Context.ALARM_SERVICE);
			kAlarm.cancel(kPending);
			kPending.cancel();
		}

		NotificationManager kManager = (NotificationManager) ac.getSystemService(Context.NOTIFICATION_SERVICE);
		kManager.cancel(requestCode);
		Log.i(TAG, "cancelPush " + requestCode);
	}

	private static SharedPreferences getPrefs(Context ctx) {
		return ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	// A copy, because the set that SharedPreferences returns must not be changed.
	private static Set<String> getCodes(Context ctx) {
		return new HashSet<String>(getPrefs(ctx).getStringSet(PREFS_KEY_CODES, new HashSet<String>()));
	}
}
