/*
 * Turns an alarm broadcast from XlPushMgr into a notification. It rechecks the push switch, reads
 * the id, title and body from the extras and makes sure the channel exists. It then picks icons
 * and an accent colour from the app's resources by name and posts the notification under the
 * request code, so XlPushMgr.cancel can remove it by that same id.
 */
package com.dalrovel.sdk.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

/**
 * Receives the alarms of XlPushMgr and shows their notification, built as Firebase builds a
 * remote one. Tapping it opens the app's launch activity.
 */
public class XlPushReceiver extends BroadcastReceiver {

	static final String TAG = "XlPushReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!XlPushMgr.getPushSwitch(context)) {
			Log.i(TAG, "push switch off, not shown");
			return;
		}

		int notifyID = intent.getIntExtra(XlPushMgr.EXTRA_REQUEST_CODE, 0);
		String strTitle = intent.getStringExtra(XlPushMgr.EXTRA_TITLE);
		String strBody = intent.getStringExtra(XlPushMgr.EXTRA_MESSAGE);
		if (strTitle == null) strTitle = "";
		if (strBody == null) strBody = "";

		// The channel may not exist yet when the alarm starts the process.
		XlPushMgr.createChannel(context);

		Resources res = context.getResources();
		String pkg = context.getPackageName();
		int appIcon = context.getApplicationInfo().icon;

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, XlPushMgr.CHANNEL_ID);
		builder.setPriority(NotificationCompat.PRIORITY_HIGH);

		// The large-icon lookup falls back from the drawable ic_launcher to the drawable app_icon
		// to the manifest icon; getIdentifier returns 0 when a name is absent.
		int iconID = res.getIdentifier("ic_launcher", "drawable", pkg);
		if (iconID == 0)
			iconID = res.getIdentifier("app_icon", "drawable", pkg);
		if (iconID == 0)
			iconID = appIcon;
		// decodeResource returns null for a drawable that is not a bitmap, such as a vector, and
		// then no large icon is set.
		Bitmap iconBMP = BitmapFactory.decodeResource(res, iconID);
		if (iconBMP != null)
			builder.setLargeIcon(iconBMP);

		int smallID = res.getIdentifier("ic_push_small", "drawable", pkg);
		builder.setSmallIcon(smallID != 0 ? smallID : appIcon);
		int colorID = res.getIdentifier("xlpush_small_icon_color", "string", pkg);
		// The string resource must be a colour that Color.parseColor accepts, such as "#FF8800";
		// anything else throws IllegalArgumentException.
		if (colorID != 0)
			builder.setColor(Color.parseColor(res.getString(colorID)));

		Intent launch = context.getPackageManager().getLaunchIntentForPackage(pkg);
		// Using notifyID as the request code keeps the taps of different notifications apart;
		// without a launcher activity the notification opens nothing.
		if (launch != null)
			builder.setContentIntent(PendingIntent.getActivity(context, notifyID, launch, PendingIntent.FLAG_CANCEL_CURRENT | XlPushMgr.immutableFlag()));

		builder.setTicker(strTitle);
		builder.setContentTitle(strTitle);
		builder.setContentText(strBody);
		builder.setAutoCancel(true);
		builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(notifyID, builder.build());
		Log.d(TAG, "notify " + notifyID + ": " + strTitle);
	}
}
