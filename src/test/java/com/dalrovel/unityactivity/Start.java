package com.dalrovel.unityactivity;

import com.dalrovel.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: MainActivity under Robolectric (the Android host here) with the stand-in servers up,
 * printing the SDK's log and callbacks. Run by README's start command, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void run()
	{
		ShadowLog.stream = System.out;
		GameHost.launch();
		GameHost.waitFor(() -> false, Long.getLong("start.seconds", 5) * 1000);
	}
}
