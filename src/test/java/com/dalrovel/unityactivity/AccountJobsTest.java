/*
 * Runs each account flow as the game would: JXLSDKMgr calls, then the Screens helpers for back
 * presses, taps, typing, the agreement and dialog buttons on a freshly launched MainActivity. The
 * flows covered are guest, new account, password login, linking a guest, the auto-login modes,
 * logout and social login. Outcomes are read from GameHost callbacks, GetLoginStatus and
 * XlAccountAPI user values. Across these tests, status 1 follows a guest login, 2 follows an
 * account, social or linked login, and 0 follows a logout. awaitLogin takes the running count of
 * logins within the test, so each test numbers its logins from 1.
 */
package com.dalrovel.unityactivity;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.dalrovel.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.dalrovel.GameHost;
import com.dalrovel.sdk.XlAccountAPI;
import com.dalrovel.sdk.ibridge.JXLSDKMgr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;

/** The account jobs as the game reaches them: JXLSDKMgr calls, taps on the SDK's screens (fragment mode, the setting), the server stand-in answering. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest
{
	MainActivity m_Main;

	@Before
	public void setUp()
	{
		// A fresh host for each test, which every helper call uses.
		m_Main = GameHost.launch().get();
	}

	@Test
	public void guestLoginFromTheLoginScreen()
	{
		JXLSDKMgr.OnLogin();
		// Backing out of the login screen reports a cancel to the game and closes the screen.
		back(m_Main, "x_fast_login");
		assertNotNull(GameHost.callback("OtherEventsCB XLSDK_LOGIN_CANCEL"));
		assertNull(view(m_Main, "x_fast_login"));
		JXLSDKMgr.OnLogin();
		click(m_Main, "x_fast_login");
		// A tap before the agreement is accepted only shows the tip, and no login data reaches the
		// game.
		assertTrue("agreement tip", ShadowDialog.getLatestDialog().isShowing());
		assertNull(GameHost.callback("GetLoginDataCB"));
		agree(m_Main);
		click(m_Main, "x_fast_login");
		awaitLogin(1);
		assertTrue(GameHost.callback("GetLoginDataCB").contains("{\"aid\":\"" + XlAccountAPI.GetUserID()));
		assertEquals(1, JXLSDKMgr.GetLoginStatus());
		assertNull(view(m_Main, "x_fast_login"));
	}

	@Test
	public void createAccount()
	{
		JXLSDKMgr.OnLogin();
		agree(m_Main);
		click(m_Main, "x_reg");
		// After backing out of the create screen, the agreement is given again before the screen
		// is reopened.
		back(m_Main, "x_CreateNewBtn");
		agree(m_Main);
		click(m_Main, "x_reg");
		String name = uniqueName("maker");
		type(m_Main, "x_create_username", name);
		type(m_Main, "x_create_password", "secret99");
		type(m_Main, "x_password_confirm", "secret99");
		click(m_Main, "x_CreateNewBtn");
		// The creation dialog must be confirmed before the login completes.
		press(alert("created"), BUTTON_POSITIVE);
		awaitLogin(1);
		assertEquals(2, JXLSDKMgr.GetLoginStatus());
		assertEquals(name, XlAccountAPI.GetUserName());
		assertNull(view(m_Main, "x_CreateNewBtn"));
	}

	@Test
	public void accountLogin()
	{
		String name = uniqueName("player");
		serverAccount(m_Main, name, "secret99");
		JXLSDKMgr.OnLogin();
		agree(m_Main);
		click(m_Main, "x_login");
		type(m_Main, "x_username", name);
		type(m_Main, "x_password", "wrong999");
		click(m_Main, "x_LoginBtn");
		// The wrong password's error dialog is dismissed, and the login screen stays open for a
		// retry.
		press(alert("(-11031)"), BUTTON_POSITIVE);
		type(m_Main, "x_password", "secret99");
		click(m_Main, "x_LoginBtn");
		awaitLogin(1);
		assertEquals(2, JXLSDKMgr.GetLoginStatus());
		assertNull(view(m_Main, "x_LoginBtn"));
	}

	@Test
	public void loginedScreenLinksTheGuestThenStartsTheGame()
	{
		JXLSDKMgr.OnAutoLogin(1);
		awaitLogin(1);
		String guest = XlAccountAPI.GetUserID();
		JXLSDKMgr.OnLogin();
		assertTrue(text(m_Main, "x_logined_id").contains(guest));
		// The same button id first opens the link screen, which shows the guest id, and then
		// submits the link.
		click(m_Main, "x_LinkBtn");
		assertTrue(text(m_Main, "x_link_id").contains(guest));
		String name = uniqueName("linked");
		type(m_Main, "x_username", name);
		type(m_Main, "x_password", "secret99");
		type(m_Main, "x_password_confirm", "secret99");
		click(m_Main, "x_LinkBtn");
		press(alert("linked"), BUTTON_POSITIVE);
		awaitLogin(2);
		assertEquals(2, JXLSDKMgr.GetLoginStatus());

		JXLSDKMgr.OnLogin();
		assertTrue(text(m_Main, "x_logined_id").contains(name));
		// Once linked, the logined screen hides the link button and shows the account name.
		assertEquals(View.GONE, view(m_Main, "x_LinkBtn").getVisibility());
		click(m_Main, "x_start_game");
		awaitLogin(3);
		// Starting the game is the third login, and the user id stays the guest's, so linking
		// keeps the same id.
		assertEquals(guest, XlAccountAPI.GetUserID());
		assertNull(view(m_Main, "x_start_game"));
	}

	@Test
	public void autoLoginModes()
	{
		// Mode 0 with no earlier login opens the login screen, which the test backs out of.
		JXLSDKMgr.OnAutoLogin(0);
		back(m_Main, "x_fast_login");
		JXLSDKMgr.OnAutoLogin(1);
		awaitLogin(1);
		assertEquals(1, JXLSDKMgr.GetLoginStatus());
		// Mode 2 opens the link screen for the current guest.
		JXLSDKMgr.OnAutoLogin(2);
		type(m_Main, "x_username", uniqueName("auto"));
		type(m_Main, "x_password", "secret99");
		type(m_Main, "x_password_confirm", "secret99");
		click(m_Main, "x_LinkBtn");
		press(alert("linked"), BUTTON_POSITIVE);
		awaitLogin(2);
		// Mode 0 after an account login logs in again without showing the logined screen.
		JXLSDKMgr.OnAutoLogin(0);
		awaitLogin(3);
		assertNull(view(m_Main, "x_logined_id"));
		assertEquals(2, JXLSDKMgr.GetLoginStatus());
	}

	@Test
	public void logoutAsksFirst()
	{
		JXLSDKMgr.OnLogout();
		// With no one logged in, logout asks nothing.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		JXLSDKMgr.OnAutoLogin(1);
		awaitLogin(1);
		JXLSDKMgr.OnLogout();
		// Declining the guest's logout prompt keeps the login.
		press(alert("guest"), BUTTON_NEGATIVE);
		assertEquals(1, JXLSDKMgr.GetLoginStatus());
		JXLSDKMgr.OnLogout();
		press(alert("guest"), BUTTON_POSITIVE);
		assertNotNull(GameHost.callback("OtherEventsCB XLSDK_LOGOUT"));
		assertEquals(0, JXLSDKMgr.GetLoginStatus());
		assertEquals("", XlAccountAPI.GetUserID());
	}

	void logout()
	{
		JXLSDKMgr.OnLogout();
		// The confirm dialog for an account logout carries the text Log out.
		press(alert("Log out"), BUTTON_POSITIVE);
	}

	/** The Apple page's part: it hands the sign-in to the xlgame interface. */
	void applePage(String appleId) throws Exception
	{
		// The page's JavaScript interface is taken from the WebView's shadow and called by
		// reflection; setAccessible lets the call go through whatever the method's access.
		Object xlgame = shadowOf((WebView) view(m_Main, "x_WebView")).getJavascriptInterface("xlgame");
		Method m = xlgame.getClass().getDeclaredMethod("getSocialLoginData", String.class);
		m.setAccessible(true);
		m.invoke(xlgame, "{\"party\":\"apple\",\"party_id\":\"" + appleId + "\",\"token\":\"t0k3n\"}");
	}

	@Test
	public void socialLoginAndLink() throws Exception
	{
		newDevice(m_Main);
		// Each row holds the login button id, the party name used in the AppsFlyer registration
		// log, and the link button id.
		String[][] buttons = { { "fblogin", "facebook", "xlfblink" }, { "sign_in_button", "google", "xlgplink" },
				{ "twitterlogin", "twitter", "xltwitterlink" }, { "linelogin", "line", "xllinelink" }, { "applelogin", "apple", "xlapplelink" } };
		// The login count runs across both loops; the second loop adds two logins per party, one
		// guest and one link.
		int logins = 0;
		for (String[] b : buttons)
		{
			JXLSDKMgr.OnLogin();
			agree(m_Main);
			click(m_Main, b[0]);
			if (b[1].equals("apple"))
				applePage(uniqueName("apple."));
			else
				signIn(m_Main);
			awaitLogin(++logins);
			assertEquals(2, JXLSDKMgr.GetLoginStatus());
			assertNull(b[1], view(m_Main, "x_fast_login"));
			// Each social login logs an attempted registration naming its party.
			assertTrue(b[1], GameHost.logs("AppsFlyerLib").contains("af_try_registration {RegType=" + b[1] + "}"));
			logout();
		}

		// Another device's users link to guests from the Link screen.
		newDevice(m_Main);
		for (String[] b : buttons)
		{
			// On the new device each party links to a newly created guest: mode 1 logs the guest
			// in, and mode 2 opens the link screen.
			JXLSDKMgr.OnAutoLogin(1);
			awaitLogin(++logins);
			JXLSDKMgr.OnAutoLogin(2);
			click(m_Main, b[2]);
			if (b[1].equals("apple"))
				applePage(uniqueName("apple."));
			else
				signIn(m_Main);
			press(alert("linked"), BUTTON_POSITIVE);
			awaitLogin(++logins);
			assertEquals(b[1], 2, JXLSDKMgr.GetLoginStatus());
			logout();
		}
	}
}
