package com.dalrovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrovel.sdk.XlAccountAPI;
import com.dalrovel.sdk.XlWebDataAsynTask;
import com.dalrovel.sdk.ibridge.JXLSDKMgr;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;

/** Test helper for the account screens: find, type into and click their views as a user would, read their dialogs. */
public final class Screens
{
	private static int s_nSeq = (int) (System.nanoTime() % 100000);

	private Screens() {}

	/** A name no earlier test gave the server (its accounts live as long as the JVM). */
	public static String uniqueName(String prefix)
	{
		return String.format("%s%05d", prefix, ++s_nSeq % 100000);
	}

	public static View view(Activity a, String name)
	{
		GameHost.waitFor(() -> true, 0);
		return a.findViewById(a.getResources().getIdentifier(name, "id", a.getPackageName()));
	}

	public static String text(Activity a, String name)
	{
		return ((TextView) view(a, name)).getText().toString();
	}

	public static void click(Activity a, String name)
	{
		View v = view(a, name);
		assertNotNull(name + " is on screen", v);
		v.performClick();
		GameHost.waitFor(() -> true, 0);
	}

	public static void type(Activity a, String name, String text)
	{
		((EditText) view(a, name)).setText(text);
	}

	/** Turns the agreement switch over, as a tap does. */
	public static void agree(Activity a)
	{
		view(a, "x_startup_switch").dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/** The Back key, on the focused view of the screen that holds the named view. */
	public static void back(Activity a, String name)
	{
		View root = view(a, name).getRootView();
		View focus = root.findFocus();
		(focus == null ? root : focus).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		GameHost.waitFor(() -> true, 0);
	}

	/** Waits for a showing AlertDialog whose message holds the text, and returns it. */
	public static AlertDialog alert(String text)
	{
		assertTrue("dialog " + text, GameHost.waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && String.valueOf(shadowOf(d).getMessage()).contains(text);
		}, 10000));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	public static void press(AlertDialog d, int which)
	{
		d.getButton(which).performClick();
		GameHost.waitFor(() -> true, 0);
	}

	/** Runs the activity that `from` started for a result (expected class and request code), as the OS would. */
	public static Activity started(Activity from, Class<? extends Activity> type, int requestCode)
	{
		ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
		assertNotNull(type.getSimpleName() + " started", next);
		assertEquals(type.getName(), next.intent.getComponent().getClassName());
		if (requestCode != 0)
			assertEquals(requestCode, next.requestCode);
		return Robolectric.buildActivity(type, next.intent).setup().get();
	}

	/** Hands a finished activity's result back to the activity that started it. */
	public static void returnResult(Activity child, Activity parent)
	{
		assertTrue(child.getClass().getSimpleName() + " finished", child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		GameHost.waitFor(() -> true, 0);
	}

	/** Runs a sign-in screen that `from` started and hands its result back. */
	public static void signIn(Activity from)
	{
		ShadowActivity.IntentForResult next = shadowOf(from).peekNextStartedActivityForResult();
		assertNotNull("a sign-in screen started", next);
		try
		{
			returnResult(started(from, Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class), 0), from);
		}
		catch (ClassNotFoundException e)
		{
			throw new AssertionError(e);
		}
	}

	/** Another user's device: new sign-in users for the social stand-ins, no Facebook session left. */
	public static void newDevice(Activity a)
	{
		JXLSDKMgr.FBLogout();
		Settings.Secure.putString(a.getContentResolver(), Settings.Secure.ANDROID_ID, uniqueName("device"));
	}

	/** How many of MainActivity's callback lines start with the prefix. */
	public static int count(String prefix)
	{
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MainActivity"))
			if (item.msg.startsWith(prefix))
				n++;
		return n;
	}

	/** Waits for the n-th GetLoginDataCB. */
	public static void awaitLogin(int n)
	{
		assertTrue("GetLoginDataCB #" + n, GameHost.waitFor(() -> count("GetLoginDataCB") >= n, 10000));
	}

	/** An account on the server, made as any client makes one. */
	public static void serverAccount(Activity a, String name, String pwd)
	{
		Map<String, String> args = new HashMap<>();
		XlAccountAPI.MakeArg(args, 1, name);
		XlAccountAPI.MakeArg(args, 2, pwd);
		String answer = new String(new XlWebDataAsynTask(a).DownloadFile(XlAccountAPI.MakeURL(0, args)));
		assertTrue(answer, answer.contains("\"status\":\"1\""));
	}
}
