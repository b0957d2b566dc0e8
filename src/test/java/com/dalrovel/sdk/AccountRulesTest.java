/*
 * Drives the account screens through JXLSDKMgr on a MainActivity that setUp launches fresh for
 * each test. The game asks for a screen, the Screens helpers type, tap and answer dialogs, and the
 * assertions read the outcome from alerts, views, the login status and GameHost's logs. A sent
 * request is detected by a new loading dialog in the log, so local input checks can be told apart
 * from server answers. Several tests change static XlAccountAPI fields such as kBaseURL and
 * m_bIsFragment and depend on the order of their own calls.
 */
package com.dalrovel.sdk;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.dalrovel.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.dalrovel.GameHost;
import com.dalrovel.sdk.ibridge.JXLSDKMgr;
import com.dalrovel.unityactivity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/** The rules the account jobs rest on: input checks, the server's error codes and their dialogs, login status, fragment vs activity mode. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest
{
	/**
	 * The activity the helpers act on; relaunchedStatus replaces it, so later lookups use the
	 * newest launch.
	 */
	MainActivity m_Main;

	@Before
	public void setUp()
	{
		m_Main = GameHost.launch().get();
	}

	// Each request shows a new loading dialog.
	static int requestsSent()
	{
		// Callers only compare a count taken before a tap with one taken after, so the absolute
		// value returned here is never relied on.
		return GameHost.logs("XlProgressDialog").split("create").length;
	}

	/** Fills the three fields and taps the button; returns whether the screen sent a request. */
	boolean submit(String[] ids, String account, String pwd, String confirm)
	{
		type(m_Main, ids[0], account);
		type(m_Main, ids[1], pwd);
		type(m_Main, ids[2], confirm);
		// Taken after typing, so only the tap can add a new loading dialog.
		int before = requestsSent();
		click(m_Main, ids[3]);
		// A local check that rejects the input shows its alert without creating a loading dialog,
		// which makes this return false.
		return requestsSent() > before;
	}

	@Test
	public void createAndLinkCheckLengthsAndConfirmationBeforeSending()
	{
		// The agreement on the startup screen is accepted before x_reg moves on to the create
		// screen.
		JXLSDKMgr.OnLogin();
		agree(m_Main);
		click(m_Main, "x_reg");
		String[] create = { "x_create_username", "x_create_password", "x_password_confirm", "x_CreateNewBtn" };
		// A five-character name is one below the 6 to 15 range.
		assertFalse(submit(create, "abcde", "secret99", "secret99"));
		alert("account name must be 6 to 15");
		// The name has 17 characters, yet only the password alert is expected, and the next line
		// finds 15 characters in the field, so the field itself caps the name.
		assertFalse(submit(create, "abcdefghijklmnopq", "12345", "12345"));
		alert("password must be 6 to 15");
		assertEquals(15, text(m_Main, "x_create_username").length());
		assertFalse(submit(create, "abcdef", "secret99", "secret98"));
		alert("do not match");
		// A fresh valid name, a six-character password (the lowest allowed length) and a matching
		// confirmation pass every local check, so a request goes out.
		assertTrue(submit(create, uniqueName("ab"), "123456", "123456"));
		press(alert("created"), BUTTON_POSITIVE);
		awaitLogin(1);

		// The Link screen has its own copy of the checks.
		JXLSDKMgr.OnLogout();
		// Confirming the logout question ends the account session before the auto logins below.
		press(alert("Log out"), BUTTON_POSITIVE);
		// After the logout, OnAutoLogin(1) logs in again and OnAutoLogin(2) then opens the Link
		// screen, whose field ids are listed next.
		JXLSDKMgr.OnAutoLogin(1);
		awaitLogin(2);
		JXLSDKMgr.OnAutoLogin(2);
		String[] link = { "x_username", "x_password", "x_password_confirm", "x_LinkBtn" };
		assertFalse(submit(link, "abcde", "secret99", "secret99"));
		alert("account name must be 6 to 15");
		assertFalse(submit(link, "abcdef", "12345", "12345"));
		alert("password must be 6 to 15");
		assertFalse(submit(link, "abcdef", "secret99", "Secret99"));
		alert("do not match");
		// The rejected link attempts left the account alone: status 1 is a saved ID and password
		// without a name, as loginStatusComesFromTheSavedAccount shows.
		assertEquals(1, JXLSDKMgr.GetLoginStatus());
	}

	@Test
	public void serverErrorsShowTheirDialogs()
	{
		// A name the server has: its own message for the code.
		String name = uniqueName("taken");
		// The name now exists on the server, so the create request is answered with code -11011.
		serverAccount(m_Main, name, "secret99");
		JXLSDKMgr.OnLogin();
		agree(m_Main);
		click(m_Main, "x_reg");
		type(m_Main, "x_create_username", name);
		type(m_Main, "x_create_password", "secret99");
		type(m_Main, "x_password_confirm", "secret99");
		click(m_Main, "x_CreateNewBtn");
		press(alert("(-11011) This account name is already taken."), BUTTON_POSITIVE);
		// Pressing OK on the error dialog clears XlAccountAPI.m_bIsOnLogin.
		assertFalse("OK ends the login", XlAccountAPI.m_bIsOnLogin);

		// No answer the client can read: the connection message.
		String url = XlAccountAPI.kBaseURL;
		// One extra character makes the request miss the API; the URL is put back straight after
		// the tap, before the alert is awaited.
		XlAccountAPI.kBaseURL = url + "x";
		click(m_Main, "x_CreateNewBtn");
		XlAccountAPI.kBaseURL = url;
		press(alert("(-1) Could not reach the server."), BUTTON_POSITIVE);
		// The failed request leaves no login, so the status is 0.
		assertEquals(0, JXLSDKMgr.GetLoginStatus());
	}

	@Test
	public void autoLoginWithAChangedPasswordReopensTheLoginInsteadOfADialog()
	{
		String name = uniqueName("changed");
		serverAccount(m_Main, name, "secret99");
		// The saved account has an ID, a name and an old password with status 2, while the server
		// holds secret99, so the auto login fails on the password.
		XlAccountAPI.SaveUserID("1");
		XlAccountAPI.SaveUserName(name);
		XlAccountAPI.SaveUserPassword("oldpass1");
		XlAccountAPI.SetLoginStatus(2);
		JXLSDKMgr.OnAutoLogin(0);
		// Instead of an error dialog, the screen showing x_logined_id appears; waitFor polls for
		// it with a limit of 10000.
		assertTrue(GameHost.waitFor(() -> view(m_Main, "x_logined_id") != null, 10000));
		// Whichever dialog came last must not be showing.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		// A guest's wrong password has no such exception: the dialog shows.
		XlAccountAPI.ClearAccountData();
		// After ClearAccountData, OnAutoLogin(1) gives a fresh guest whose saved password is then
		// overwritten, so the next auto login answers -11031.
		JXLSDKMgr.OnAutoLogin(1);
		awaitLogin(1);
		XlAccountAPI.SaveUserPassword("oldpass1");
		JXLSDKMgr.OnAutoLogin(0);
		alert("(-11031)");
	}

	@Test
	public void anUnknownDeviceAccountIsLoggedOutAfterItsDialog()
	{
		// An ID with a password and no name is status 1; the server does not know this ID, so it
		// answers -11035.
		XlAccountAPI.SaveUserID("42");
		XlAccountAPI.SaveUserPassword("guestpw1");
		XlAccountAPI.SetLoginStatus(1);
		// After an auto login, OK opens the login view under the logout question.
		JXLSDKMgr.OnAutoLogin(0);
		press(alert("(-11035)"), BUTTON_POSITIVE);
		assertNotNull(view(m_Main, "x_start_game"));
		// Declining keeps the account, so the Logined screen is still there to be opened.
		press(alert("guest"), BUTTON_NEGATIVE);
		JXLSDKMgr.OnLogin();
		click(m_Main, "x_start_game");
		// This time the error came from the Logined screen's start button, and OK closes that
		// screen before the logout question appears.
		press(alert("(-11035)"), BUTTON_POSITIVE);
		assertNull("the Logined screen closed", view(m_Main, "x_start_game"));
		press(alert("guest"), BUTTON_POSITIVE);
		// Accepting the logout sends the game XLSDK_LOGOUT and resets the status to 0.
		assertNotNull(GameHost.callback("OtherEventsCB XLSDK_LOGOUT"));
		assertEquals(0, JXLSDKMgr.GetLoginStatus());
		// The screen it closed opens again for the next account.
		JXLSDKMgr.OnAutoLogin(1);
		awaitLogin(1);
		JXLSDKMgr.OnLogin();
		assertNotNull(view(m_Main, "x_start_game"));
	}

	@Test
	public void theAgreementPagesReturnToTheLoginScreen()
	{
		JXLSDKMgr.OnLogin();
		// Each pair names the link to tap and a fragment that the loaded page URL must contain.
		String[][] links = { { "x_startup_agreement_term", "target=license" }, { "x_startup_agreement_regulation", "target=agreement" } };
		for (String[] link : links)
		{
			click(m_Main, link[0]);
			WebView web = (WebView) view(m_Main, "x_WebView");
			assertTrue(shadowOf(web).getLastLoadedUrl().contains(link[1]));
			// The web page replaces the startup view while it is open.
			assertNull(view(m_Main, "x_fast_login"));
			shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "jsapi://close");
			assertNotNull(view(m_Main, "x_fast_login"));
		}
	}

	@Test
	public void loginStatusComesFromTheSavedAccount()
	{
		// With nothing saved the status is 0; after each relaunch it is read again from the saved
		// fields: an ID alone stays 0, adding a password gives 1, adding a name gives 2.
		assertEquals(0, JXLSDKMgr.GetLoginStatus());
		XlAccountAPI.SaveUserID("7");
		assertEquals(0, relaunchedStatus());
		XlAccountAPI.SaveUserPassword("pw1234");
		assertEquals(1, relaunchedStatus());
		XlAccountAPI.SaveUserName("named7");
		assertEquals(2, relaunchedStatus());
	}

	int relaunchedStatus()
	{
		// A new launch, so the status is read from storage instead of kept from the previous
		// activity.
		m_Main = GameHost.launch().get();
		return JXLSDKMgr.GetLoginStatus();
	}

	@Test
	public void fragmentScreensOpenAgainOnTheNextActivityWhenTheirsWasDestroyed()
	{
		// Six openers, matched by index with the view id each screen's layout must contain.
		List<Consumer<Activity>> opens = Arrays.asList(a -> XlStartupFragment.instanceView(a, ""),
			a -> XlCreateFragment.instanceView(a, ""), a -> XlLoginFragment.instanceView(a, ""),
			a -> XlLinkFragment.instanceView(a, ""), a -> XlLoginedFragment.instanceView(a, ""),
			a -> XlWebViewFragment.instanceView(a, "http://127.0.0.1:18080/help"));
		String[] ids = { "x_fast_login", "x_create_username", "x_LoginBtn", "x_LinkBtn", "x_start_game", "x_WebView" };
		// An activity separate from m_Main, so destroying it below leaves the game's launched
		// activity alone.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		for (int i = 0; i < ids.length; i++)
		{
			opens.get(i).accept(c.get());
			assertNotNull(ids[i], view(c.get(), ids[i]));
			// Destroying the host takes the screen with it; the same instanceView call on a new
			// activity must show the screen again.
			c.pause().stop().destroy();
			c = Robolectric.buildActivity(MainActivity.class).setup();
			opens.get(i).accept(c.get());
			assertNotNull(ids[i], view(c.get(), ids[i]));
		}
	}

	@Test
	public void activityModeRunsTheScreensAsActivities() throws Exception
	{
		// The resources configure fragment mode (xllogin_subview 1), and this test switches it off
		// for its own run.
		assertTrue("fragment mode is the setting", XlAccountAPI.m_bIsFragment);
		XlAccountAPI.m_bIsFragment = false;
		newDevice(m_Main);
		JXLSDKMgr.OnLogin();
		// With fragments off, OnLogin starts XlStartupActivity for LOGIN_REQUEST_CODE instead of
		// adding views to the game's activity.
		Activity startup = started(m_Main, XlStartupActivity.class, XlAccountAPI.LOGIN_REQUEST_CODE);
		assertNull("nothing in the game's view", view(m_Main, "x_fast_login"));
		agree(startup);
		click(startup, "x_reg");
		// The create screen is started from the startup activity with request code 6002.
		Activity create = started(startup, XlCreateActivity.class, 6002);
		String name = uniqueName("act");
		type(create, "x_create_username", name);
		type(create, "x_create_password", "secret99");
		type(create, "x_password_confirm", "secret99");
		click(create, "x_CreateNewBtn");
		press(alert("created"), BUTTON_POSITIVE);
		awaitLogin(1);
		// Results travel back up the chain: create to startup, then startup to the game.
		returnResult(create, startup);
		returnResult(startup, m_Main);

		// Logined: start game, then log out to a new Startup, where the Apple page logs in.
		JXLSDKMgr.OnLogin();
		Activity logined = started(m_Main, XlLoginedActivity.class, XlAccountAPI.LOGINED_REQUEST_CODE);
		assertTrue(text(logined, "x_logined_id").contains(name));
		click(logined, "x_start_game");
		awaitLogin(2);
		// Start game finishes the Logined activity with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(logined).getResultCode());
		returnResult(logined, m_Main);
		JXLSDKMgr.OnLogin();
		logined = started(m_Main, XlLoginedActivity.class, XlAccountAPI.LOGINED_REQUEST_CODE);
		click(logined, "x_logout");
		press(alert("Log out"), BUTTON_POSITIVE);
		// Logging out starts a new Startup from the Logined activity with request code 0, and the
		// Logined activity finishes.
		startup = started(logined, XlStartupActivity.class, 0);
		assertTrue(logined.isFinishing());
		agree(startup);
		click(startup, "applelogin");
		// The Apple page is started from the game's activity, not from Startup, with
		// WEBVIEW_REQUEST_CODE.
		Activity web = started(m_Main, XlWebViewActivity.class, XlAccountAPI.WEBVIEW_REQUEST_CODE);
		Object xlgame = shadowOf((WebView) view(web, "x_WebView")).getJavascriptInterface("xlgame");
		// The page's script would call getSocialLoginData through the xlgame interface; reflection
		// makes the same call with a party, a unique party_id and a token.
		java.lang.reflect.Method m = xlgame.getClass().getDeclaredMethod("getSocialLoginData", String.class);
		m.setAccessible(true);
		m.invoke(xlgame, "{\"party\":\"apple\",\"party_id\":\"" + uniqueName("apple.") + "\",\"token\":\"t0k3n\"}");
		awaitLogin(3);
		// The social login closes both the web page and the Startup behind it.
		assertTrue(web.isFinishing() && startup.isFinishing());

		// A guest's Link screen, Facebook linked there.
		JXLSDKMgr.OnLogout();
		press(alert("Log out"), BUTTON_POSITIVE);
		JXLSDKMgr.OnAutoLogin(1);
		awaitLogin(4);
		JXLSDKMgr.OnAutoLogin(2);
		// In activity mode the Link screen is also started with LOGIN_REQUEST_CODE.
		Activity link = started(m_Main, XlLinkActivity.class, XlAccountAPI.LOGIN_REQUEST_CODE);
		click(link, "xlfblink");
		signIn(link);
		press(alert("linked"), BUTTON_POSITIVE);
		awaitLogin(5);
		assertEquals(Activity.RESULT_OK, shadowOf(link).getResultCode());
		returnResult(link, m_Main);
		// Linking Facebook moves the guest to status 2, the status of a named account.
		assertEquals(2, JXLSDKMgr.GetLoginStatus());
	}
}
