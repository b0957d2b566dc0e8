package com.dalrovel;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;
import android.os.Looper;
import android.util.Log;

import com.dalrovel.sdk.XlHttpLog;
import com.dalrovel.stubs.GameServer;
import com.dalrovel.unityactivity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Test host: the game's server stand-in up, the SDK's statics as a fresh process has them, and
 * MainActivity launched as the launcher would. The SDK's callbacks are read back from MainActivity's log.
 */
public final class GameHost
{
	private static Map<Field, Object> s_Initial = null;

	private GameHost() {}

	public static ActivityController<MainActivity> launch()
	{
		GameServer.start();
		// The log queue's sender of an earlier launch would go on sending from the reset queue.
		XlHttpLog.Shutdown();
		resetStatics();
		ShadowLog.clear();
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		// A device's package has a signature; FacebookHandler reads it at Init.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg).signatures = new Signature[] { new Signature("0102") };
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** Runs the main looper until the condition holds (background work and the server answer in real time). */
	public static boolean waitFor(BooleanSupplier condition, long millis)
	{
		long end = System.currentTimeMillis() + millis;
		while (true)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return true;
			if (System.currentTimeMillis() > end)
				return false;
			try { Thread.sleep(20); } catch (InterruptedException e) { return false; }
		}
	}

	/** The last callback MainActivity logged that starts with the prefix, or null. */
	public static String callback(String prefix)
	{
		String found = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MainActivity"))
			if (item.msg.startsWith(prefix))
				found = item.msg;
		return found;
	}

	/** Waits for a callback that starts with the prefix and returns it. */
	public static String awaitCallback(String prefix)
	{
		waitFor(() -> callback(prefix) != null, 10000);
		return callback(prefix);
	}

	/** Logs of a tag, as one text. */
	public static String logs(String tag)
	{
		StringBuilder sb = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			sb.append(item.msg).append('\n');
		return sb.toString();
	}

	// The SDK keeps its state in statics, which outlive a test in Robolectric's class loader: put
	// back the values they had when first loaded. The server stand-in is another program and keeps its own.
	private static void resetStatics()
	{
		try
		{
			if (s_Initial == null)
			{
				s_Initial = new HashMap<>();
				File root = new File("target/classes");
				for (String name : classNames(new File(root, "com/dalrovel"), "com.dalrovel"))
				{
					Class<?> c = Class.forName(name, true, GameHost.class.getClassLoader());
					for (Field f : c.getDeclaredFields())
					{
						if (!Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers()) || f.isSynthetic())
							continue;
						f.setAccessible(true);
						s_Initial.put(f, f.get(null));
					}
				}
				return;
			}
			for (Map.Entry<Field, Object> e : s_Initial.entrySet())
			{
				Object v = e.getValue();
				if (v instanceof Collection) ((Collection<?>) v).clear();
				if (v instanceof Map) ((Map<?, ?>) v).clear();
				e.getKey().set(null, v);
			}
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	private static List<String> classNames(File dir, String pkg)
	{
		List<String> names = new java.util.ArrayList<>();
		File[] files = dir.listFiles();
		if (files == null)
			return names;
		for (File f : files)
		{
			if (f.isDirectory() && !(pkg + "." + f.getName()).equals(GameServer.class.getPackage().getName()))
				names.addAll(classNames(f, pkg + "." + f.getName()));
			else if (f.getName().endsWith(".class"))
				names.add(pkg + "." + f.getName().substring(0, f.getName().length() - 6));
		}
		return names;
	}
}
