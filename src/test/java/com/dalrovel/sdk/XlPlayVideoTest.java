/*
 * Checks video playback started through JXLSDKMgr.PlayVideo: what ends a video in each skip mode,
 * the XLSDK_PLAYVIDEO_FINISH event, removal of the player layout, and the patch mode progress bar.
 * play clears the log so an earlier finish line cannot be read as this play's, and returns the top
 * view, whose child 0 is the VideoView and child 1 the skip button. Stops may come from another
 * thread and finish on the main looper, so the tests call idle before reading the outcome.
 */
package com.dalrovel.sdk;

import static com.dalrovel.unityactivity.ViewJobsTest.idle;
import static com.dalrovel.unityactivity.ViewJobsTest.tap;
import static com.dalrovel.unityactivity.ViewJobsTest.top;
import static com.dalrovel.unityactivity.ViewJobsTest.videoFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.dalrovel.GameHost;
import com.dalrovel.sdk.ibridge.JXLSDKMgr;
import com.dalrovel.unityactivity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class XlPlayVideoTest
{
	/**
	 * The trailing space means the finish event carries an empty parameter in every case here.
	 */
	static final String FINISH = "OtherEventsCB XLSDK_PLAYVIDEO_FINISH ";

	static ViewGroup play(MainActivity main, String path, int skipMode)
	{
		ShadowLog.clear();
		JXLSDKMgr.PlayVideo(path, skipMode, false, "");
		return (ViewGroup) top(main);
	}

	@Test
	public void skipModesDecideWhatEndsTheVideo() throws Exception
	{
		MainActivity main = GameHost.launch().recreate().get(); // plays on the recreated activity
		String path = videoFile(main);

		// 0: no skip; a touch does nothing, the end of the video ends it.
		ViewGroup layout = play(main, path, 0);
		VideoView vv = (VideoView) layout.getChildAt(0);
		assertEquals(View.GONE, layout.getChildAt(1).getVisibility());
		tap(vv);
		assertNull(GameHost.callback("OtherEventsCB"));
		// Robolectric does not play the file, so the completion listener is called by hand.
		shadowOf(vv).getOnCompletionListener().onCompletion(new MediaPlayer());
		idle();
		assertEquals(FINISH, GameHost.callback("OtherEventsCB"));
		// After the end the layout has no parent: it has been taken off the screen.
		assertNull(layout.getParent());

		// 1: a touch anywhere ends it.
		layout = play(main, path, 1);
		tap(layout.getChildAt(0));
		assertEquals(FINISH, GameHost.callback("OtherEventsCB"));

		// 3: a touch shows the skip button; StopVideo ends it.
		layout = play(main, path, 3);
		View skip = layout.getChildAt(1);
		assertEquals(View.GONE, skip.getVisibility());
		tap(layout.getChildAt(0));
		// The first touch only reveals the button and reports nothing.
		assertEquals(View.VISIBLE, skip.getVisibility());
		assertNull(GameHost.callback("OtherEventsCB"));
		JXLSDKMgr.StopVideo();
		idle();
		assertEquals(FINISH, GameHost.callback("OtherEventsCB"));
		assertNull(layout.getParent());
	}

	@Test
	public void mediaWithoutAVideoSizePlaysAndTwoStopsEndItOnce() throws Exception
	{
		MainActivity main = GameHost.launch().get();
		File f = new File(main.getFilesDir(), "sound.m4a");
		// Four bytes give no video track and so no video size; playback must still start with the
		// file's path as its URI.
		Files.write(f.toPath(), new byte[] { 0, 0, 0, 24 });
		VideoView vv = (VideoView) play(main, f.getPath(), 0).getChildAt(0);
		assertEquals(f.getPath(), shadowOf(vv).getVideoURIString());

		// The game's thread stops it twice before the UI thread runs either stop.
		Thread t = new Thread(() -> { JXLSDKMgr.StopVideo(); JXLSDKMgr.StopVideo(); });
		t.start();
		t.join();
		idle();
		assertEquals(1, ShadowLog.getLogsForTag("MainActivity").stream().filter(l -> l.msg.equals(FINISH)).count());
	}

	@Test
	public void patchModeProgressCountsOnePerSecondInEachPlay() throws Exception
	{
		MainActivity main = GameHost.launch().get();
		String path = videoFile(main);
		XlPlayVideo video = XlPlayVideo.getInstance(main);
		// Patch mode shows a progress bar that counts seconds of play.
		video.m_nAnimMode = XlPlayVideo.ANIM_MODE_PATCH;
		for (int i = 0; i < 2; i++)
		{
			play(main, path, 0);
			// Advancing the main looper 2 s gives progress 2; on the second pass this shows the
			// count restarted instead of going on to 4.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			assertEquals(2, video.m_ProgressBar.getProgress());
			JXLSDKMgr.StopVideo();
			idle();
		}
	}

	@Test
	public void missingFileEndsAtOnce()
	{
		MainActivity main = GameHost.launch().get();
		View before = top(main);
		ShadowLog.clear();
		// Skip mode 2 with a file that does not exist: the finish event comes at once, and no
		// layout is put over the top view.
		JXLSDKMgr.PlayVideo(main.getFilesDir() + "/none.mp4", 2, false, "");
		assertEquals(FINISH, GameHost.callback("OtherEventsCB"));
		assertSame(before, top(main));
	}
}
