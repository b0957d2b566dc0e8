/*
 * Checks the web pages in activity mode: how their host activities are started, which URL they
 * load and how they close. Each test launches the game, switches XlAccountAPI.m_bIsFragment off
 * and opens a page through JXLSDKMgr or the floating ball. Robolectric only records the start, so
 * the host is built from the recorded intent. The float page's process name is read from the
 * manifest, and destroying the game must kill that process.
 */
package com.dalrovel.sdk;

import static com.dalrovel.unityactivity.ViewJobsTest.page;
import static com.dalrovel.unityactivity.ViewJobsTest.tap;
import static com.dalrovel.unityactivity.ViewJobsTest.top;
import static com.dalrovel.unityactivity.ViewJobsTest.url;
import static com.dalrovel.unityactivity.ViewJobsTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dalrovel.GameHost;
import com.dalrovel.sdk.ibridge.JXLSDKMgr;
import com.dalrovel.unityactivity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;

import java.util.Collections;

/** Activity mode (xllogin_subview 0): the web pages open in their own activities. */
@RunWith(RobolectricTestRunner.class)
public class WebViewHostsTest
{
	@Test
	public void webViewActivityShowsThePageAndClosesOnCommandOrBack()
	{
		MainActivity main = GameHost.launch().get();
		XlAccountAPI.m_bIsFragment = false;
		JXLSDKMgr.OnShowPayRuleView();
		// The pay rule page is started for a result with request code 6008.
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(6008, started.requestCode);
		Activity host = Robolectric.buildActivity(XlWebViewActivity.class, started.intent).setup().get();
		WebView wv = view(host, "x_WebView");
		// The page goes through the server's mobile.redir method; the & after payrule keeps a
		// longer target from matching.
		assertTrue(url(wv), url(wv).contains("method=mobile.redir") && url(wv).contains("&target=payrule&"));
		page(wv, "jsapi://close");
		assertTrue(host.isFinishing());

		JXLSDKMgr.OpenWebView("http://127.0.0.1:18080/help");
		started = shadowOf(main).getNextStartedActivityForResult();
		host = Robolectric.buildActivity(XlWebViewActivity.class, started.intent).setup().get();
		assertEquals("http://127.0.0.1:18080/help", url(view(host, "x_WebView")));
		// Back finishes the host with RESULT_CANCELED.
		host.onBackPressed();
		assertTrue(host.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(host).getResultCode());
	}

	@Test
	public void floatPageActivityRunsInItsOwnProcessWhichTheGameEnds() throws Exception
	{
		ActivityController<MainActivity> c = GameHost.launch();
		MainActivity main = c.get();
		XlAccountAPI.m_bIsFragment = false;
		JXLSDKMgr.ShowFloatingBall(1, 0);
		// The floating ball is the first child of the top view; tapping it brings up
		// x_floatball_prize.
		tap(((ViewGroup) top(main)).getChildAt(0));
		tap(view(main, "x_floatball_prize"));
		// Started without a result, unlike the pages above.
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals("prize", started.getStringExtra("target"));
		String process = main.getPackageName() + ":xlFloatWebView";
		// The manifest places this activity in the package's :xlFloatWebView process, read back
		// through the PackageManager.
		assertEquals(process, main.getPackageManager().getActivityInfo(started.getComponent(), PackageManager.GET_META_DATA).processName);

		Activity host = Robolectric.buildActivity(XlFloatWebViewActivity.class, started).setup().get();
		WebView wv = view(host, "x_fw_webview");
		assertTrue(url(wv), url(wv).contains("method=mobile.redir") && url(wv).contains("&target=prize&"));
		((XlFloatWebViewActivity) host).onActivityResult(8001, Activity.RESULT_CANCELED, null); // no chooser open
		tap(view(host, "x_fw_close"));
		assertTrue(host.isFinishing());

		// Here the page ran in this process; on a device it is the ":xlFloatWebView" one.
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(process, Process.myPid(), null);
		// The process list names the float process with this run's own pid, so when the game's
		// activity is destroyed, its kill of that process lands on this pid and can be observed.
		shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		c.pause().stop().destroy();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
