/*
 * Tests how the SDK turns local pushes into alarms, shows them when an alarm fires, clears them,
 * obeys the push on/off switch, and passes messaging tokens and messages through its push service.
 * Each test launches MainActivity through GameHost and then calls JXLSDKMgr's static methods. The
 * helpers read the results back from the shadow AlarmManager and the active notifications. The
 * @After hook stops the log queue that each launch starts, so it cannot keep sending into the next
 * test.
 */
package com.dalrovel.unityactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.service.notification.StatusBarNotification;

import com.dalrovel.GameHost;
import com.dalrovel.sdk.XlAccountAPI;
import com.dalrovel.sdk.XlHttpLog;
import com.dalrovel.sdk.ibridge.JXLSDKMgr;
import com.dalrovel.sdk.push.XlPushService;
import com.dalrovel.stubs.GameServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;

/** Local and remote push notifications, and the push switch they obey. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest
{
	/**
	 * Set by each test's launch; every helper reads system services through it, so a test must
	 * launch before calling one.
	 */
	MainActivity m_Main;

	// The next launch starts another log queue and this one would keep sending: stop it, as onDestroy does.
	@After
	public void stopLogQueue()
	{
		XlHttpLog.Shutdown();
	}

	/**
	 * The shadow records every alarm the SDK sets and delivers none until a test calls fireAlarm.
	 */
	ShadowAlarmManager alarms()
	{
		return shadowOf(m_Main.getSystemService(AlarmManager.class));
	}

	/**
	 * Matches on the "requestCode" extra of each alarm's saved intent, so the id given to
	 * LocalPushAdd (21, 22, ...) finds its alarm; returns the first match, or null once the alarm
	 * is cleared or was never set.
	 */
	ScheduledAlarm alarm(int requestCode)
	{
		for (ScheduledAlarm a : alarms().getScheduledAlarms())
			if (shadowOf(a.operation).getSavedIntent().getIntExtra("requestCode", -1) == requestCode)
				return a;
		return null;
	}

	/**
	 * Returns the first active notification whose EXTRA_TITLE equals title, or null; the waitFor
	 * call with an already-true condition and zero timeout runs before the lookup, as the tests do
	 * before reading SDK results.
	 */
	Notification shown(String title)
	{
		GameHost.waitFor(() -> true, 0);
		for (StatusBarNotification n : m_Main.getSystemService(NotificationManager.class).getActiveNotifications())
			if (title.equals(n.getNotification().extras.getString(Notification.EXTRA_TITLE)))
				return n.getNotification();
		return null;
	}

	@Test
	public void localPushFiresClearsAndRepeats()
	{
		m_Main = GameHost.launch().get();
		long now = System.currentTimeMillis();
		JXLSDKMgr.LocalPushAdd(21, "Energy", "Your energy is full", "60", false);
		JXLSDKMgr.LocalPushAdd(22, "Daily", "Come back", "20", "30", "0", true);

		ScheduledAlarm inSecs = alarm(21), daily = alarm(22);
		assertTrue(inSecs.triggerAtTime >= now + 60000 && inSecs.triggerAtTime < now + 62000);
		assertEquals(0, inSecs.interval);
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(daily.triggerAtTime);
		assertEquals(20, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, at.get(Calendar.MINUTE));
		// The next 20:30 after now: at 21:00 it is tomorrow's, 23.5 h away, which is still inside
		// the one-day bound.
		assertTrue(daily.triggerAtTime > now && daily.triggerAtTime <= now + AlarmManager.INTERVAL_DAY);
		assertEquals(AlarmManager.INTERVAL_DAY, daily.interval);

		// Firing the alarm delivers its PendingIntent, and that is what posts the notification
		// checked next.
		alarms().fireAlarm(inSecs);
		assertEquals("Your energy is full", shown("Energy").extras.getString(Notification.EXTRA_TEXT));

		// Clearing id 21 removes both its shown notification and its alarm, and leaves 22 in
		// place; LocalPushClearAll then removes 22.
		JXLSDKMgr.LocalPushClear(21);
		assertNull(shown("Energy"));
		assertNull(alarm(21));
		assertNotNull(alarm(22));
		JXLSDKMgr.LocalPushClearAll();
		assertNull(alarm(22));
	}

	@Test
	public void pushSwitchStopsSchedulingAndShowing()
	{
		m_Main = GameHost.launch().get();
		assertTrue(JXLSDKMgr.IsPushEnable());
		// Scheduled while push is on, so its alarm exists to be fired after the switch is turned
		// off.
		JXLSDKMgr.LocalPushAdd(31, "Before", "scheduled while on", "5", false);

		JXLSDKMgr.OnDisablePush();
		assertFalse(JXLSDKMgr.IsPushEnable());
		// The old alarm still fires, but nothing may be shown while push is off; a new add is not
		// scheduled at all.
		alarms().fireAlarm(alarm(31));
		assertNull(shown("Before"));
		JXLSDKMgr.LocalPushAdd(32, "Off", "not scheduled", "5", false);
		assertNull(alarm(32));

		JXLSDKMgr.OnEnablePush();
		assertTrue(JXLSDKMgr.IsPushEnable());
		JXLSDKMgr.LocalPushAdd(33, "On", "scheduled again", "5", false);
		alarms().fireAlarm(alarm(33));
		assertNotNull(shown("On"));
	}

	@Test
	public void remotePushSendsTheTokenAndShowsMessages()
	{
		m_Main = GameHost.launch().get();
		// Logging in supplies the user id under which the server must store the token.
		JXLSDKMgr.OnAutoLogin(1);
		assertNotNull(GameHost.awaitCallback("GetLoginDataCB"));
		String uid = XlAccountAPI.GetUserID();

		// FCM hands the token that Init asked for to the app's messaging service.
		Intent newToken = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(XlPushService.class.getName(), newToken.getComponent().getClassName());
		// Start id 1 delivers the token intent to the service, which sends the token on.
		Robolectric.buildService(XlPushService.class, newToken).create().startCommand(0, 1);
		String token = newToken.getStringExtra("token");
		// Polls up to 10 s, because the token reaches the server asynchronously.
		assertTrue(GameHost.waitFor(() -> token.equals(GameServer.getPushToken(uid)), 10000));

		// A messaging event whose notification title and body sit in the gcm.notification extras;
		// the service must show it as a notification titled "Sale".
		Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("gcm.notification.title", "Sale").putExtra("gcm.notification.body", "Half price today");
		Robolectric.buildService(XlPushService.class, message).create().startCommand(0, 2);
		assertEquals("Half price today", shown("Sale").extras.getString(Notification.EXTRA_TEXT));
	}
}
