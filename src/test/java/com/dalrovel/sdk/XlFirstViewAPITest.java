/*
 * Checks the first-view notice pages of each server group: which items open, which can be skipped,
 * which reopen, and the FirstViewFinishCB line the game gets when a group ends. Pages load
 * asynchronously, so awaitPage polls for the web view and checks its target. The first test runs
 * in fragment mode inside the game's activity; the second runs in activity mode, where the result
 * comes back through the game's activity.
 */
package com.dalrovel.sdk;

import static com.dalrovel.unityactivity.ViewJobsTest.back;
import static com.dalrovel.unityactivity.ViewJobsTest.page;
import static com.dalrovel.unityactivity.ViewJobsTest.url;
import static com.dalrovel.unityactivity.ViewJobsTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.dalrovel.GameHost;
import com.dalrovel.sdk.ibridge.JXLSDKMgr;
import com.dalrovel.unityactivity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * The server's groups: default = item 1 (close, reopen) and item 2 (close, skip, reopen);
 * patched = item 3 (close, shown once); logined = none.
 */
@RunWith(RobolectricTestRunner.class)
public class XlFirstViewAPITest
{
	static WebView awaitPage(Activity a, String target)
	{
		assertTrue(GameHost.waitFor(() -> view(a, "x_fv_webview") != null, 10000));
		WebView wv = view(a, "x_fv_webview");
		// The & after the target keeps notice_default_1 from matching a longer name such as
		// notice_default_10.
		assertTrue(url(wv), url(wv).contains("target=" + target + "&"));
		return wv;
	}

	static String finish(String group)
	{
		String cb = GameHost.awaitCallback("FirstViewFinishCB " + group);
		// Clearing the log lets a later wait for the same group find a new callback instead of
		// returning the old one.
		ShadowLog.clear();
		return cb;
	}

	@Test
	public void skippedItemStaysSkippedOnceItemShowsOnceEmptyGroupAnswersAtOnce()
	{
		MainActivity main = GameHost.launch().get();
		JXLSDKMgr.FirstView();
		awaitPage(main, "notice_default_1");
		// Item 1 has no skip button; item 2 has one.
		assertEquals(View.GONE, view(main, "x_fv_skip").getVisibility());
		view(main, "x_fv_close").performClick();
		awaitPage(main, "notice_default_2");
		assertEquals(View.VISIBLE, view(main, "x_fv_skip").getVisibility());
		view(main, "x_fv_skip").performClick();
		// Skipping item 2 ends the group with 0.
		assertEquals("FirstViewFinishCB default 0", finish("default"));

		// Item 1 reopens; the skipped item 2 is passed over, so closing item 1 ends the group.
		JXLSDKMgr.FirstView();
		awaitPage(main, "notice_default_1");
		view(main, "x_fv_close").performClick();
		assertEquals("FirstViewFinishCB default 0", finish("default"));
		assertNull(view(main, "x_fv_webview"));

		// Item 3 does not reopen: shown once, then the group answers at once.
		JXLSDKMgr.FirstViewPatched();
		// Back leaves item 3, and the group ends.
		back(awaitPage(main, "notice_patched_3"));
		assertEquals("FirstViewFinishCB patched 0", finish("patched"));
		// Item 3 has been shown once, so this call answers without opening a page.
		JXLSDKMgr.FirstViewPatched();
		assertEquals("FirstViewFinishCB patched 0", finish("patched"));
		// The logined group has no items, so it answers at once.
		JXLSDKMgr.FirstViewLogined();
		assertEquals("FirstViewFinishCB logined 0", finish("logined"));
		assertNull(view(main, "x_fv_webview"));
	}

	@Test
	public void activityModeShowsThePagesInTheFirstViewActivity()
	{
		MainActivity main = GameHost.launch().get();
		XlAccountAPI.m_bIsFragment = false;
		JXLSDKMgr.FirstView();
		// The start comes asynchronously, so waitFor polls until XlFirstViewActivity has been
		// started with request code 6009.
		assertTrue(GameHost.waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null, 10000));
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(6009, started.requestCode);
		XlFirstViewActivity host = Robolectric.buildActivity(XlFirstViewActivity.class, started.intent).setup().get();

		page(awaitPage(host, "notice_default_1"), "jsapi://close/1");
		awaitPage(host, "notice_default_2");
		// Back on item 2 finishes the host; here the group ends with 1, where the fragment-mode
		// close and skip gave 0.
		host.onBackPressed();
		assertTrue(host.isFinishing());
		// The OS hands the result back to the game's activity.
		shadowOf(main).receiveResult(started.intent, shadowOf(host).getResultCode(), shadowOf(host).getResultIntent());
		assertEquals("FirstViewFinishCB default 1", finish("default"));
	}
}
