package com.dalrovel.unityactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalrovel.GameHost;
import com.dalrovel.sdk.XlAccountAPI;
import com.dalrovel.sdk.XlHttpLog;
import com.dalrovel.sdk.ibridge.JXLSDKMgr;
import com.dalrovel.stubs.GameServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

/**
 * Event logging to the log server (one event per 5.5 s tick, so few events) and to the analytics
 * bridges by target.
 */
@RunWith(RobolectricTestRunner.class)
public class EventLogJobsTest
{
	static final String LOG_URL = "http://127.0.0.1:18080/log";
	// Unique per run, so that the server's log of earlier tests can't answer for this one.
	final String m_Tag = UUID.randomUUID().toString();

	// The next launch starts another log queue and this one would keep sending: stop it, as onDestroy does.
	@After
	public void stopQueue()
	{
		XlHttpLog.Shutdown();
	}

	/** The index of the first event the log server received with this test's value, or -1. */
	int received(String value)
	{
		List<String> logs = GameServer.getLogs();
		for (int i = 0; i < logs.size(); i++)
			if (logs.get(i).contains(m_Tag + value))
				return i;
		return -1;
	}

	JSONObject event(String value) throws Exception
	{
		return new JSONObject(GameServer.getLogs().get(received(value)));
	}

	String remark(String value)
	{
		return "{\"v\":\"" + m_Tag + value + "\"}";
	}

	@Test
	public void eventsReachTheServerAndTheAnalyticsOfTheirTargets() throws Exception
	{
		GameHost.launch();
		// Stopped, an event is dropped; started again, the queue starts empty.
		JXLSDKMgr.EventLog_SetEnable(0);
		JXLSDKMgr.printGameEventLog(7000, remark("off"));
		JXLSDKMgr.EventLog_SetEnable(1);

		JXLSDKMgr.EventLog_ClickEnterWorld(m_Tag + "world");
		JXLSDKMgr.printGameEventLog(7001, remark("int"));
		JXLSDKMgr.printGameEventLog("evt_string", remark("string"));
		JXLSDKMgr.printGameEventLog(7002, remark("all"), "0:1:2:3");
		JXLSDKMgr.printGameEventLog("evt_bridges", remark("bridges"), "1:2:3");
		assertTrue(GameHost.waitFor(() -> received("all") >= 0, 40000));

		assertEquals(18, event("world").get("eventID"));
		assertEquals(m_Tag + "world", new JSONObject(event("world").getString("remark")).getString("serverid"));
		assertEquals(7001, event("int").get("eventID"));
		assertEquals("evt_string", event("string").get("eventID"));
		JSONObject all = event("all");
		assertEquals(7002, all.get("eventID"));
		assertEquals(JXLSDKMgr.getDeviceID(), all.getString("deviceid"));
		assertEquals(XlAccountAPI.GetSessionID(), all.getString("sessionid"));
		assertEquals("1001 android local", all.getString("appid") + " " + all.getString("platform") + " " + all.getString("channel"));
		assertTrue(received("world") < received("int") && received("int") < received("string") && received("string") < received("all"));
		assertEquals(-1, received("off"));
		assertEquals(-1, received("bridges"));

		// Targets 1, 2 and 3: Facebook, Firebase and AppsFlyer.
		for (String name : new String[] { "7002", "evt_bridges" })
		{
			assertTrue(GameHost.logs("FBStandIn").contains("logEvent " + name + " Bundle"));
			assertTrue(GameHost.logs("FirebaseStandIn").contains("analytics event " + name + " Bundle"));
			assertTrue(GameHost.logs("AppsFlyerLib").contains("trackEvent " + name + " {"));
		}
		assertFalse(GameHost.logs("AppsFlyerLib").contains("trackEvent 7001"));
	}

	@Test
	public void logsKeptFromAnEarlierSessionAreSentAtInit() throws Exception
	{
		MainActivity a = GameHost.launch().get();
		XlHttpLog.Shutdown();
		File dir = new File(a.getFilesDir(), "xllog");
		dir.mkdirs();
		Files.write(new File(dir, "1000.log").toPath(), ("{\"eventID\":7301,\"remark\":\"" + m_Tag + "old\"}").getBytes());
		XlHttpLog.Init(a, LOG_URL, dir.getPath());
		assertTrue(GameHost.waitFor(() -> received("old") >= 0, 10000));
	}

	@Test
	public void aFailedEventIsSentAgainBeforeTheNextOne() throws Exception
	{
		MainActivity a = GameHost.launch().get();
		JXLSDKMgr.EventLog_SetEnable(0);
		// The log server answers 404 for a while.
		XlHttpLog.Init(a, "http://127.0.0.1:18080/down", "");
		JXLSDKMgr.EventLog_SetEnable(1);
		JXLSDKMgr.printGameEventLog(7101, remark("first"));
		JXLSDKMgr.printGameEventLog(7102, remark("second"));

		long end = System.currentTimeMillis() + 15000;
		while (!GameHost.logs("XlHttpLog").contains("connect fail: 404") && System.currentTimeMillis() < end)
			Thread.sleep(1);
		XlHttpLog.Init(a, LOG_URL, "");
		assertTrue(GameHost.logs("XlHttpLog").contains("connect fail: 404"));
		assertTrue(GameHost.waitFor(() -> received("second") >= 0, 30000));
		assertTrue(received("first") >= 0 && received("first") < received("second"));
	}
}
