/*
 * Drives the voice-chat bridge end to end on a Robolectric host activity. The first test follows
 * the game's order: Init, then InitGVoice, then the permission answer, then a team room with mic
 * and speaker, then message mode with a recording that is uploaded, played back and turned into
 * text. The second test runs the same setup on an activity whose resources lack the app key. Each
 * step is checked through log text under a given tag, and engine results are awaited by polling
 * the GVoiceNotify log.
 */
package com.dalrovel.sdk.ibridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.dalrovel.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Voice chat as the game drives it: GVoiceSDK's statics, the permission answer forwarded by the
 * game, and the engine's results delivered by its Poll() to GVoiceNotify, which hands each to
 * CGVCallback (printed by the native stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class GVoiceSDKTest
{
	@Test
	public void voiceEventsGoThrough() throws Exception
	{
		Activity ac = GameHost.launch().get();
		GVoiceSDK.Init(ac);
		GVoiceSDK.InitGVoice("player1");
		// InitGVoice issues the permission request, and the shadow records it so the test can
		// answer it.
		PermissionsRequest req = shadowOf(ac).getLastRequestedPermission();
		assertArrayEquals(GVoiceSDK.RequirePermissionList, req.requestedPermissions);
		// The grant is made on the shadow application as well, so later permission checks see it,
		// not only the forwarded result.
		shadowOf(ac.getApplication()).grantPermissions(req.requestedPermissions);
		// The result array has one PERMISSION_GRANTED entry for each requested permission and is
		// sent with the request's own code.
		int[] granted = new int[req.requestedPermissions.length];
		Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
		GVoiceSDK.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, granted);
		// The engine line carries the open id that was passed to InitGVoice.
		assertTrue(GameHost.logs("GCloudVoiceEngine").contains("SetAppInfo appId local_gvoice_app openId player1"));

		// Real-time: room, mic, speaker.
		GVoiceSDK.JoinTeamRoom("team1");
		await("Result of OnJoinRoom: \nCode: 1\nRoom name: team1");
		GVoiceSDK.OpenMic();
		GVoiceSDK.OpenSpeaker();
		GVoiceSDK.CloseSpeaker();
		GVoiceSDK.CloseMic();
		// Mic and speaker calls log their outcome without an awaited notify, so one log read after
		// all four calls is enough.
		String log = GameHost.logs("GVoiceSDK");
		assertTrue(log, log.contains("Open mic Success") && log.contains("Open speaker Success")
				&& log.contains("Close speaker Success") && log.contains("Close mic Success"));
		GVoiceSDK.QuitRoom("team1");
		await("Result of OnQuitRoom: \nCode: 6");

		// Messages: the key, a recording uploaded, downloaded and played, then its text.
		GVoiceSDK.SetMode(1);
		await("Get Message Key. completeCode: 7");
		assertEquals(1, GVoiceSDK.getMode());
		// A cancelled recording comes first, so the upload awaited below follows only the second,
		// finished recording.
		GVoiceSDK.StartRecord();
		GVoiceSDK.CancelRecord();
		GVoiceSDK.StartRecord();
		GVoiceSDK.FinishRecord();
		await("Result of OnUploadFile: \nCode: 11");
		// The recording's id is used both for playback and in the speech-to-text result awaited at
		// the end.
		String id = GVoiceSDK.getRecordID();
		GVoiceSDK.StartPlay(id);
		await("Play Finish! code: 21");
		GVoiceSDK.StopPlay();
		log = GameHost.logs("GVoiceSDK");
		assertTrue(log, log.contains("Start Record Success") && log.contains("Cancel RecordRecordss!")
				&& log.contains("Play Record Success!") && log.contains("Stop play Record Success!"));
		// The downloaded file must match the local recording byte for byte.
		byte[] recorded = Files.readAllBytes(new File(ac.getFilesDir(), "xl_gv_recording.dat").toPath());
		assertArrayEquals(recorded, Files.readAllBytes(new File(GVoiceSDK.m_kDownloadPath).toPath()));

		// Paused, the engine holds its results until the game resumes.
		GVoiceSDK.onPause();
		GVoiceSDK.SpeechToText(0);
		// The condition never becomes true, so this simply waits the full 1200 ms while the engine
		// is paused.
		GameHost.waitFor(() -> false, 1200);
		assertFalse(GameHost.logs("GVoiceNotify").contains("OnSpeechToText"));
		GVoiceSDK.onResume();
		// After resume, the held speech-to-text result arrives, naming the uploaded id.
		await("Result of OnSpeechToText: \nCode: 15\nfileID: " + id + "\nresult: [voice message " + id);
	}

	// Without the app key the SDK stays off: no permission asked, no engine.
	@Test
	public void missingSettingStopsInit()
	{
		GameHost.launch();
		// The SDK is pointed at this key-less activity rather than at the launched host.
		Activity ac = Robolectric.buildActivity(NoKeyActivity.class).setup().get();
		GVoiceSDK.Init(ac);
		GVoiceSDK.InitGVoice("player1");
		assertTrue(GameHost.logs("GVoiceSDK").contains("GVoiceSDK init fail"));
		assertNull(shadowOf(ac).getLastRequestedPermission());
		// Even when called directly, engine setup sends no app info without the key.
		GVoiceSDK.initGvoice();
		assertFalse(GameHost.logs("GCloudVoiceEngine").contains("SetAppInfo"));
	}

	/** A game build without gvoice_appkey. */
	public static class NoKeyActivity extends Activity
	{
		/**
		 * The wrapper is built once and cached, so every lookup goes through the same instance.
		 */
		private Resources m_Res;

		@Override
		public Resources getResources()
		{
			if (m_Res == null)
			{
				Resources r = super.getResources();
				// The wrapper reuses the real assets, metrics and configuration, so every other
				// resource resolves as before.
				m_Res = new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration())
				{
					@Override
					public int getIdentifier(String name, String type, String pkg)
					{
						// A zero id is how Android reports a missing resource, so only the app key
						// appears absent.
						return "gvoice_appkey".equals(name) ? 0 : super.getIdentifier(name, type, pkg);
					}
				};
			}
			return m_Res;
		}
	}

	private static void await(String notified)
	{
		// The awaited text doubles as the failure message; the wait lasts up to ten seconds.
		assertTrue(notified, GameHost.waitFor(() -> GameHost.logs("GVoiceNotify").contains(notified), 10000));
	}
}
