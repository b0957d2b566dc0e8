/*
 * Checks that launching MainActivity runs the SDK's Init in Java callback mode, sets the account
 * API instance and sends the start event to the log server, and that a recreated activity runs
 * Init again.
 */
package com.dalrovel.unityactivity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dalrovel.GameHost;
import com.dalrovel.sdk.XlAccountAPI;
import com.dalrovel.stubs.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	@Test
	public void launchInitsTheSdkAndReportsTheStart()
	{
		// Counting the events before launch lets the check search only events sent after it.
		int nSent = GameServer.getLogs().size();
		GameHost.launch();
		String log = GameHost.logs("JXLSDKMgr");
		assertTrue(log, log.contains("XLSDK Init Start") && log.contains("XLSDK Init End") && log.contains("Java callback mode"));
		assertNotNull(XlAccountAPI.m_Inst);
		// The log server gets the start-client event that Init queues.
		assertTrue(GameHost.waitFor(() -> GameServer.getLogs().subList(nSent, GameServer.getLogs().size()).toString().contains("\"eventID\":1"), 15000));
	}

	@Test
	public void aRecreatedActivityInitsTheSdkAgain()
	{
		GameHost.launch().pause().stop().destroy();
		Robolectric.buildActivity(MainActivity.class).setup();
		String log = GameHost.logs("JXLSDKMgr");
		// The first Init End must come before the last Init Start, so the second activity's Init
		// ran after the first one finished.
		assertTrue(log, log.indexOf("XLSDK Init End") < log.lastIndexOf("XLSDK Init Start"));
	}
}
