/*
 * Checks the non-view SDK jobs the game calls through JXLSDKMgr: device and network info, network
 * and battery listeners, Facebook, Twitter and LINE sharing, ads, customer support, translation,
 * downloads, the store page, asset packs, and game-start data carried into later requests. Each
 * test launches MainActivity through GameHost and calls JXLSDKMgr. It then checks return values,
 * the callbacks and log lines GameHost records, or the activities and system-service state that
 * the Robolectric shadows keep. runForResult acts as the OS for screens the SDK starts for a
 * result. The @After hook stops the log queue that each launch starts.
 */
package com.dalrovel.unityactivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;

import com.dalrovel.GameHost;
import com.dalrovel.sdk.XlAccountAPI;
import com.dalrovel.sdk.XlHttpLog;
import com.dalrovel.sdk.ibridge.JXLSDKMgr;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.twitter.sdk.android.core.identity.TwitterLoginActivity;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/** The service jobs as the game calls them through JXLSDKMgr, from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest
{
	// The next launch starts another log queue and this one would keep sending: stop it, as onDestroy does.
	@After
	public void stopLogQueue()
	{
		XlHttpLog.Shutdown();
	}

	static MainActivity launch()
	{
		return GameHost.launch().get();
	}

	/**
	 * Counts hits of part in text; the search restarts one character after each hit, so overlaps
	 * count: count("aaa", "aa") is 2, and a missing part gives 0.
	 */
	static int count(String text, String part)
	{
		int n = 0;
		for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1))
			n++;
		return n;
	}

	/** Runs the screen the SDK started for a result, as the OS would, and hands its result back to MainActivity. */
	static void runForResult(MainActivity a, Class<? extends Activity> screen)
	{
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertNotNull(r);
		assertEquals(screen.getName(), r.intent.getComponent().getClassName());
		// setup drives the screen through create, start and resume, so it sets its result as it
		// would when run.
		Activity s = Robolectric.buildActivity(screen, r.intent).setup().get();
		// receiveResult hands that code and data to MainActivity's onActivityResult, under the
		// request code the SDK used, which completes the SDK's flow.
		shadowOf(a).receiveResult(r.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		GameHost.waitFor(() -> true, 0);
	}

	@Test
	public void deviceInfo()
	{
		MainActivity a = launch();
		String id = JXLSDKMgr.getDeviceID();
		// The device id ends with "+" and the model with whitespace turned into underscores: model
		// "Pixel 7" gives an id ending "+Pixel_7". The next line checks that a second call returns
		// the same id.
		assertTrue(id, id.endsWith("+" + Build.MODEL.replaceAll("\\s", "_")));
		assertEquals(id, JXLSDKMgr.getDeviceID());
		assertEquals("local", JXLSDKMgr.getChannel());

		// Changes the JVM-wide default locale. The modes then give the SDK's own code for it (0),
		// language_COUNTRY (1) and the country (2).
		Locale.setDefault(Locale.JAPAN);
		assertEquals("3", JXLSDKMgr.GetDeviceLanguage(0));
		assertEquals("ja_JP", JXLSDKMgr.GetDeviceLanguage(1));
		assertEquals("JP", JXLSDKMgr.GetDeviceLanguage(2));

		// Kept for later requests, and applied to the resources.
		JXLSDKMgr.SetLanguage("4");
		assertEquals(Locale.KOREAN, a.getResources().getConfiguration().getLocales().get(0));
		assertTrue(XlAccountAPI.MakeURLContent(0, null).contains("&lang=4&"));

		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Wi-Fi is reported as 1, LTE mobile data as 4, and no active network as 0.
		assertEquals(1, JXLSDKMgr.GetNetworkType());
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 13 /* LTE */, true, NetworkInfo.State.CONNECTED));
		assertEquals(4, JXLSDKMgr.GetNetworkType());
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(0, JXLSDKMgr.GetNetworkType());
	}

	@Test
	public void networkAndBatteryListeners()
	{
		MainActivity a = launch();
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the first network callback must report type 0.
		shadowOf(cm).setActiveNetworkInfo(null);
		Intent net = new Intent("android.net.conn.CONNECTIVITY_CHANGE");
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
				.putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 100);

		JXLSDKMgr.SetNetworkStateListener(true);
		JXLSDKMgr.SetBatteryStateListener(true);
		a.sendBroadcast(net);
		a.sendBroadcast(battery);
		GameHost.waitFor(() -> true, 0);
		assertEquals("NetworkStateCB 0 0", GameHost.callback("NetworkStateCB"));
		// BATTERY_STATUS_CHARGING arrives as 2, and level 40 of scale 100 as the fraction 0.4.
		assertEquals("BatteryStateCB 2 0.4", GameHost.callback("BatteryStateCB"));
		// On mobile data a signal change reports the new level.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 13 /* LTE */, true, NetworkInfo.State.CONNECTED));
		// Setting a signal strength notifies the SDK's signal listener, which reports the network
		// type again (4 on LTE).
		shadowOf(a.getSystemService(TelephonyManager.class)).setSignalStrength(new SignalStrength());
		GameHost.waitFor(() -> true, 0);
		assertEquals("NetworkStateCB 4 0", GameHost.callback("NetworkStateCB"));

		// Once turned off, the same broadcasts and signal change must not call back, so the totals
		// stay at the two network and one battery callbacks from above.
		JXLSDKMgr.SetNetworkStateListener(false);
		JXLSDKMgr.SetBatteryStateListener(false);
		a.sendBroadcast(net);
		a.sendBroadcast(battery);
		shadowOf(a.getSystemService(TelephonyManager.class)).setSignalStrength(new SignalStrength());
		GameHost.waitFor(() -> true, 0);
		String log = GameHost.logs("MainActivity");
		assertEquals(2, count(log, "NetworkStateCB"));
		assertEquals(1, count(log, "BatteryStateCB"));
	}

	@Test
	public void facebookLoginInviteShareLogout()
	{
		MainActivity a = launch();
		// Logging out first makes the test start signed out whatever an earlier run left behind.
		JXLSDKMgr.FBLogout();
		assertEquals("FBLogoutCB", GameHost.callback("FBLogoutCB"));
		assertFalse(JXLSDKMgr.IsFBLogined());

		JXLSDKMgr.FBLogin();
		// Facebook login runs as a screen for a result; its returned result is what triggers
		// FBLoginedCB.
		runForResult(a, FacebookActivity.class);
		assertEquals("FBLoginedCB", GameHost.callback("FBLoginedCB"));
		assertTrue(JXLSDKMgr.IsFBLogined());
		// The login is logged, its token is not.
		assertFalse(GameHost.logs("FacebookHandler").contains(AccessToken.getCurrentAccessToken().getToken()));

		JXLSDKMgr.SendFBInvite("Join me", "host");
		runForResult(a, FacebookActivity.class);
		// The invite reports the local user id followed by ":".
		assertEquals("FBInviteDataCB " + FacebookActivity.localUserId(a) + ":", GameHost.callback("FBInviteDataCB"));

		JXLSDKMgr.FBShare(0, "", "http://127.0.0.1/game", "game", "Come play");
		runForResult(a, FacebookActivity.class);
		// A successful share logs the local user id followed by "_".
		assertTrue(GameHost.logs("MainActivity").contains("OtherEventsCB XLSDK_FB_SHARE_SUCC " + FacebookActivity.localUserId(a) + "_"));

		JXLSDKMgr.FBLogout();
		assertFalse(JXLSDKMgr.IsFBLogined());
	}

	@Test
	public void twitterAndLineShare()
	{
		MainActivity a = launch();
		// Signed out: the share signs in first; the next share opens the composer.
		JXLSDKMgr.TwitterShare(0, "My score", "http://127.0.0.1/game", "/none.png");
		runForResult(a, TwitterLoginActivity.class);
		JXLSDKMgr.TwitterShare(0, "My score", "http://127.0.0.1/game", "/none.png");
		Intent composer = shadowOf(a).getNextStartedActivity();
		assertEquals(ComposerActivity.class.getName(), composer.getComponent().getClassName());
		// The composer text is the message, a newline, then the URL.
		assertEquals("My score\nhttp://127.0.0.1/game", composer.getStringExtra("text"));

		// LINE absent: its store page; installed: LINE's share.
		JXLSDKMgr.LineShare(0, "hi there", "");
		// With the app not installed, the share opens its store page instead.
		assertEquals("https://play.google.com/store/apps/details?id=jp.naver.line.android", shadowOf(a).getNextStartedActivity().getDataString());
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("jp.naver.line.android");
		ResolveInfo line = new ResolveInfo();
		line.activityInfo = new ActivityInfo();
		line.activityInfo.packageName = "jp.naver.line.android";
		line.activityInfo.name = "jp.naver.line.android.Main";
		// Both a launcher intent and an info intent now resolve for the package, so the package
		// manager reports the app as installed.
		shadowOf(a.getPackageManager()).addResolveInfoForIntent(launcher, line);
		shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_INFO).setPackage("jp.naver.line.android"), line);
		JXLSDKMgr.LineShare(0, "hi there", "");
		// Installed, the text goes into a share URL, URL-encoded with the space as "+".
		assertEquals("line://msg/text/hi+there", shadowOf(a).getNextStartedActivity().getDataString());
	}

	@Test
	public void ads()
	{
		ActivityController<MainActivity> c = GameHost.launch();
		MainActivity a = c.get();
		JXLSDKMgr.ShowRewardAd("reward-unit");
		JXLSDKMgr.ShowInterstitialAd("inter-unit");
		JXLSDKMgr.ShowFBRewardAd("fb-reward");
		JXLSDKMgr.ShowFBInterstitialAd("fb-inter");
		// Waits up to 5 s for all four ads to log a close state, since they finish asynchronously;
		// each reward unit must log its reward, and there must be two start states of each kind.
		GameHost.waitFor(() -> count(GameHost.logs("MainActivity"), "_STATE close") == 4, 5000);
		String log = GameHost.logs("MainActivity");
		assertTrue(log, log.contains("OtherEventsCB XLSDK_REWARD_AD_GET reward-unit"));
		assertTrue(log, log.contains("OtherEventsCB XLSDK_REWARD_AD_GET fb-reward"));
		assertEquals(log, 2, count(log, "XLSDK_REWARD_AD_STATE start"));
		assertEquals(log, 2, count(log, "XLSDK_INTER_AD_STATE start"));

		ViewGroup content = a.findViewById(android.R.id.content);
		int before = content.getChildCount();
		// Each banner adds one child to the content view; calling again with an empty unit id
		// removes it.
		JXLSDKMgr.ShowBannerAd("banner-unit");
		JXLSDKMgr.ShowFBBannerAd("fb-banner");
		GameHost.waitFor(() -> content.getChildCount() == before + 2, 5000);
		assertEquals(before + 2, content.getChildCount());
		JXLSDKMgr.ShowBannerAd("");
		JXLSDKMgr.ShowFBBannerAd("");
		GameHost.waitFor(() -> true, 0);
		assertEquals(before, content.getChildCount());

		// A banner still up when the activity is destroyed: the recreated activity gets a new one.
		JXLSDKMgr.ShowBannerAd("banner-unit");
		GameHost.waitFor(() -> content.getChildCount() == before + 1, 5000);
		c.pause().stop().destroy();
		ViewGroup again = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(android.R.id.content);
		int n = again.getChildCount();
		JXLSDKMgr.ShowBannerAd("banner-unit");
		assertTrue(GameHost.waitFor(() -> again.getChildCount() == n + 1, 5000));
	}

	@Test
	public void customerSupportGetsItsConfigOnce()
	{
		launch();
		JXLSDKMgr.ShowAIHelp();
		// Waits up to 10 s for the FAQ page to open; the second call opens it again.
		GameHost.waitFor(() -> GameHost.logs("ELvaChatServiceSdk").contains("FAQs"), 10000);
		JXLSDKMgr.ShowAIHelp();
		GameHost.waitFor(() -> count(GameHost.logs("ELvaChatServiceSdk"), "FAQs") == 2, 5000);
		String faqs = GameHost.logs("ELvaChatServiceSdk");
		// Both openings carry the tags, yet the config API result is logged only once, so the
		// second opening reuses the fetched config.
		assertEquals(faqs, 2, count(faqs, "elva-tags=android"));
		assertEquals(1, count(GameHost.logs("XlAccountAPI"), "aihelp api result"));
	}

	@Test
	public void translation()
	{
		launch();
		JXLSDKMgr.LanguageTranslate("good game", "en");
		// awaitCallback waits for the callback line that begins with the given text; the result
		// carries the language tag and the text.
		assertEquals("OtherEventsCB XLSDK_LANG_TRANS [en] good game", GameHost.awaitCallback("OtherEventsCB XLSDK_LANG_TRANS"));
	}

	@Test
	public void httpsDownload()
	{
		launch();
		// The local server on port 18080 returns the body "download pack.bin\n"; a missing path
		// yields an empty array, not null.
		assertArrayEquals("download pack.bin\n".getBytes(StandardCharsets.UTF_8), JXLSDKMgr.HttpsDownload("http://127.0.0.1:18080/download/pack.bin"));
		assertEquals(0, JXLSDKMgr.HttpsDownload("http://127.0.0.1:18080/missing").length);
	}

	@Test
	public void storeReviewOpensTheMarketElseTheWebPage()
	{
		MainActivity a = launch();
		// The first attempt uses the market scheme for this package.
		JXLSDKMgr.openStoreComment();
		assertEquals("market://details?id=" + a.getPackageName(), shadowOf(a).getNextStartedActivity().getDataString());

		// No store app: the store's web page.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Intent web = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://play.google.com/store/apps/details?id=" + a.getPackageName()));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "browser.Main";
		shadowOf(a.getPackageManager()).addResolveInfoForIntent(web, browser);
		JXLSDKMgr.openStoreComment();
		assertEquals(web.getDataString(), shadowOf(a).getNextStartedActivity().getDataString());
	}

	@Test
	public void assetPacks()
	{
		launch();
		// Before any download, the path is empty and the pack reports NOT_INSTALLED once the SDK
		// sends PREPARED.
		assertEquals("", JXLSDKMgr.GetAssetPackPath("level2"));
		GameHost.awaitCallback("OtherEventsCB XLSDK_ASSETPACK_PREPARED");
		assertEquals(8, JXLSDKMgr.GetAssetPackDownloadInfo(0)); // NOT_INSTALLED

		JXLSDKMgr.DownloadAssetPack("level2");
		GameHost.awaitCallback("OtherEventsCB XLSDK_ASSETPACK_COMPLETED");
		assertEquals(4, JXLSDKMgr.GetAssetPackDownloadInfo(0)); // COMPLETED
		// After completion, mode 3 reports 100.
		assertEquals(100, JXLSDKMgr.GetAssetPackDownloadInfo(3));
		String path = JXLSDKMgr.GetAssetPackPath("level2");
		assertTrue(path, new File(path).isDirectory() && path.contains("level2"));
		// Another pack completes once: the first pack's listener is gone.
		JXLSDKMgr.DownloadAssetPack("level3");
		GameHost.waitFor(() -> count(GameHost.logs("MainActivity"), "XLSDK_ASSETPACK_COMPLETED") >= 2, 10000);
		assertEquals(2, count(GameHost.logs("MainActivity"), "XLSDK_ASSETPACK_COMPLETED"));
		JXLSDKMgr.RemoveAssetPack("level3");

		// Removing the pack deletes the directory whose path was returned above.
		JXLSDKMgr.RemoveAssetPack("level2");
		assertFalse(new File(path).exists());
	}

	@Test
	public void gameStartInfoIsCarriedByLaterCalls()
	{
		launch();
		JXLSDKMgr.SetSubmittal(2);
		// Sets the character id, server id and name carried by later redirect URLs (with the name
		// URL-encoded, "Hero+One") and the Crashlytics keys; SetSubmittal(2) goes into request
		// content.
		JXLSDKMgr.OnCallGameStart("5001", "77", "3", "Hero One");
		String redir = XlAccountAPI.getMobileRedirUrl("news");
		assertTrue(redir, redir.contains("&cid=77") && redir.contains("&sid=3") && redir.contains("&char_name=Hero+One"));
		assertTrue(XlAccountAPI.MakeURLContent(0, null).contains("&submittal=2&"));
		String keys = GameHost.logs("FirebaseStandIn");
		assertTrue(keys, keys.contains("crashlytics key ServerID=3") && keys.contains("crashlytics key CharacterID=77"));

		// The long form: a level, or the game's start config as JSON.
		JXLSDKMgr.OnCallGameStart("5001", "78", "4", "Hero", "35");
		assertTrue(XlAccountAPI.getMobileRedirUrl("news").contains("&charlevel=35"));
		JXLSDKMgr.OnCallGameStart("5001", "78", "4", "Hero", "{\"vip\":2}");
		assertEquals(2, XlAccountAPI.GetGameStartConfig().optInt("vip"));
	}
}
