package com.dalrovel.unityactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.vending.util.IabPurchaseActivity;
import com.android.vending.util.IabTestStore;
import com.dalrovel.GameHost;
import com.dalrovel.sdk.XlAccountAPI;
import com.dalrovel.sdk.XlDepositActivity;
import com.dalrovel.sdk.XlReBuy;
import com.dalrovel.sdk.ibridge.IAPHandler;
import com.dalrovel.sdk.ibridge.JXLSDKMgr;
import com.dalrovel.stubs.GameServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import java.util.regex.Pattern;

/** The payment jobs as the game drives them: Google Play IAP, web payment, age check, re-buy. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest
{
	ActivityController<MainActivity> m_Host;
	MainActivity m_Main;

	@After
	public void unpaid()
	{
		IabTestStore.setPaid(false);
	}

	// A guest, logged in as the game does it first.
	void login()
	{
		m_Host = GameHost.launch();
		m_Main = m_Host.get();
		JXLSDKMgr.OnAutoLogin(1);
		assertNotNull(GameHost.awaitCallback("GetLoginDataCB"));
	}

	// xlpaycheck_mode "1", which XlAccountAPI reads at Init.
	static void payCheckMode() throws Exception
	{
		Field f = XlAccountAPI.class.getDeclaredField("m_nPayCheckMode");
		f.setAccessible(true);
		f.setInt(null, 1);
	}

	// The store's screen shows while the game is paused; its result comes back before the game resumes
	// (bResume false: the game is still away).
	void buy(Activity host, String product, String payload, int type, boolean bResume)
	{
		if (host == m_Main)
			assertTrue(JXLSDKMgr.IAP_OrderStart(product, payload, type));
		Intent store = shadowOf(host).getNextStartedActivityForResult().intent;
		if (host == m_Main)
			m_Host.pause();
		IabPurchaseActivity screen = Robolectric.buildActivity(IabPurchaseActivity.class, store).setup().get();
		shadowOf(host).receiveResult(store, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		if (bResume)
			m_Host.resume();
		GameHost.waitFor(() -> true, 0);
	}

	static int count(String prefix)
	{
		return ("\n" + GameHost.logs("MainActivity")).split("\n" + prefix, -1).length - 1;
	}

	static boolean await(String prefix, int n)
	{
		return GameHost.waitFor(() -> count(prefix) >= n, 10000);
	}

	static boolean awaitLog(String tag, String text)
	{
		return GameHost.waitFor(() -> GameHost.logs(tag).contains(text), 10000);
	}

	// The last shown alert dialog whose title or message holds the text.
	static AlertDialog dialog(String text)
	{
		GameHost.waitFor(() -> true, 0);
		AlertDialog found = null;
		for (Dialog d : ShadowDialog.getShownDialogs())
		{
			if (!(d instanceof AlertDialog))
				continue;
			ShadowAlertDialog s = shadowOf((AlertDialog) d);
			if (("" + s.getTitle() + s.getMessage()).contains(text))
				found = (AlertDialog) d;
		}
		return found;
	}

	static Intent started(Activity from, Class<?> screen)
	{
		Intent i;
		while ((i = shadowOf(from).getNextStartedActivity()) != null && !i.getComponent().getClassName().equals(screen.getName()));
		return i;
	}

	View view(String id)
	{
		return m_Main.findViewById(m_Main.getResources().getIdentifier(id, "id", m_Main.getPackageName()));
	}

	// Web_OrderStart: the deposit screen with the payment page and the order's parameters.
	Intent webOrder(String name, String product, String payload)
	{
		assertTrue(JXLSDKMgr.Web_OrderStart(name, product, payload));
		Intent page = started(m_Main, XlDepositActivity.class);
		assertTrue(page.getStringExtra("weburl").matches(".*target=payment.*&order_key=\\w*&productid=" + product
				+ "&packagename=" + m_Main.getPackageName() + "&payload=" + payload + "&productname=" + name));
		return page;
	}

	static String fetch(String url) throws Exception
	{
		try (InputStream in = new URL(url.replace(" ", "%20")).openStream())
		{
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	// What the payment page does on Pay: it goes to its paid page, which hands this result to xlgame.success.
	static String payOnPage(String url) throws Exception
	{
		String html = fetch(url);
		html = html.substring(html.indexOf("<a href=\"") + 9);
		String paid = fetch(html.substring(0, html.indexOf('"')).replace("&amp;", "&"));
		return paid.substring(paid.indexOf("stringify(") + 10, paid.indexOf("));window.xlgame.close"));
	}

	// The page calls the deposit screen's JavaScript interface.
	static void page(Intent page, String method, String arg) throws Exception
	{
		XlDepositActivity screen = Robolectric.buildActivity(XlDepositActivity.class, page).setup().get();
		WebView web = (WebView) screen.findViewById(screen.getResources().getIdentifier("x_WebView", "id", screen.getPackageName()));
		Object xlgame = shadowOf(web).getJavascriptInterface("xlgame");
		Method m = xlgame.getClass().getMethod(method, String.class);
		m.setAccessible(true);
		m.invoke(xlgame, arg);
	}

	// Web_OrderFinish: the game is told it is consumed and the server closes the order.
	static void finishWebOrder(String product, String payload, int n)
	{
		JXLSDKMgr.Web_OrderFinish(product, payload);
		assertEquals("IAPConsumeSuccessCB " + payload, GameHost.callback("IAPConsumeSuccessCB"));
		String closed = "OnWebPayFinish Result: {\"status\":\"1\"}";
		assertTrue(GameHost.waitFor(() -> GameHost.logs("XlAccountAPI").split(Pattern.quote(closed), -1).length > n, 10000));
	}

	static String md5(String s) throws Exception
	{
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
	}

	// Job: store list, a paid purchase, its retry while unconsumed, and its finish.
	@Test
	public void googlePlayPurchaseIsRetriedUntilFinished()
	{
		login();
		String list = JXLSDKMgr.GetIAPStoreList();
		for (String id : new String[] { "gem_60", "gem_300", "month_card" })
			assertTrue(list, list.contains("\"productId\":\"" + id + "\""));
		IabTestStore.setPaid(true);
		buy(m_Main, "gem_60", "p1", 0, true);
		String bought = GameHost.callback("IAPPurchaseSuccessCB");
		assertTrue(bought, bought.contains("\"productId\":\"gem_60\"") && bought.endsWith(" p1"));
		JXLSDKMgr.IAP_OrderRetry();
		assertEquals(2, count("IAPPurchaseSuccessCB"));
		assertEquals(bought, GameHost.callback("IAPPurchaseSuccessCB"));
		JXLSDKMgr.IAP_OrderFinish("gem_60", "p1");
		assertEquals("IAPConsumeSuccessCB p1", GameHost.awaitCallback("IAPConsumeSuccessCB"));
		m_Host.pause().resume();
		JXLSDKMgr.IAP_OrderRetry();
		assertEquals(2, count("IAPPurchaseSuccessCB"));
	}

	// Unpaid the store ends as a user cancel (-1005): the game hears it, event 903, no dialog. A store screen
	// gone without data (-1002) shows the IAP Info dialog with the account hint.
	@Test
	public void failedPurchaseShowsADialogUnlessCancelled()
	{
		login();
		buy(m_Main, "gem_60", "p1", 0, true);
		assertTrue(GameHost.callback("IAPPurchaseFailCB").contains("-1005"));
		assertTrue(GameHost.logs("XlHttpLog").contains("\"eventID\":903"));
		assertNull(dialog("IAP Info"));
		assertTrue(JXLSDKMgr.IAP_OrderStart("gem_60", "p2", 0));
		shadowOf(m_Main).receiveResult(shadowOf(m_Main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertTrue(GameHost.callback("IAPPurchaseFailCB").contains("-1002"));
		String hint = m_Main.getString(m_Main.getResources().getIdentifier("x_google_iap_1002_msg", "string", m_Main.getPackageName()));
		String shown = shadowOf(dialog("IAP Info")).getMessage().toString();
		assertTrue(shown, shown.contains("-1002") && shown.endsWith(hint));
	}

	// A purchase the store holds (bought before pay-check mode), retried in pay-check mode.
	void checkedAndConsumed(String product, String payload) throws Exception
	{
		IabTestStore.setPaid(true);
		buy(m_Main, product, payload, 0, true);
		payCheckMode();
		JXLSDKMgr.IAP_OrderRetry();
		assertEquals("IAPConsumeSuccessCB " + payload, GameHost.awaitCallback("IAPConsumeSuccessCB"));
	}

	// Pay-check mode: the server's 1 consumes; -2 (checked before, but answered while the game was away, so
	// the inventory held nothing to consume) consumes on retry; any other status (here the server refuses an
	// empty subscription receipt) gives IAPConsumeFailCB.
	@Test
	public void payCheckStatusDecidesTheConsume() throws Exception
	{
		login();
		checkedAndConsumed("gem_60", "p1");
		buy(m_Main, "gem_300", "p2", 0, false);
		assertEquals("IAPPurchaseSuccessCB  p2", GameHost.callback("IAPPurchaseSuccessCB"));
		assertTrue(awaitLog("IAPHandler", "No ConsumeItem"));
		m_Host.resume();
		GameHost.waitFor(() -> true, 0);
		JXLSDKMgr.IAP_OrderRetry();
		assertTrue(await("IAPConsumeSuccessCB", 2));
		assertEquals("IAPConsumeSuccessCB p2", GameHost.callback("IAPConsumeSuccessCB"));
		assertTrue(GameHost.logs("JXLSDKMgr").contains("pay_check result:-2"));
		JXLSDKMgr.IAP_ReQueryStoreSubsReceipt();
		assertTrue(GameHost.awaitCallback("IAPConsumeFailCB").startsWith("IAPConsumeFailCB IAP pay_check fail: {\"status\":\"-11075\""));
		assertEquals(2, count("IAPConsumeSuccessCB"));
	}

	// A subscription stays in the store: its details and receipt are listed and re-sent on request; in
	// pay-check mode the server checks the receipt and it is reported consumed without a store call.
	@Test
	public void subscriptionsGiveWhatTheStoreHolds() throws Exception
	{
		login();
		IabTestStore.setPaid(true);
		assertEquals("", JXLSDKMgr.IAP_GetSubscribeReceipt());
		buy(m_Main, "month_card", "s1", 1, true);
		assertTrue(JXLSDKMgr.IAP_GetSubscribe().contains("\"productId\":\"month_card\""));
		String receipt = JXLSDKMgr.IAP_GetSubscribeReceipt();
		assertTrue(receipt, receipt.contains("month_card") && receipt.contains("s1"));
		JXLSDKMgr.IAP_ReQueryStoreSubsReceipt();
		assertTrue(await("IAPPurchaseSuccessCB", 2));
		assertEquals("IAPPurchaseSuccessCB " + receipt + " ", GameHost.callback("IAPPurchaseSuccessCB"));
		payCheckMode();
		JXLSDKMgr.IAP_ReQueryStoreSubsReceipt();
		assertEquals("IAPConsumeSuccessCB s1", GameHost.awaitCallback("IAPConsumeSuccessCB"));
	}

	// Job: the payment page's success, its verify, the retry of an order paid while the game was away,
	// each finished by the game and then no longer retried, and the signed deposit page.
	@Test
	public void webPaymentOnTheDepositPage() throws Exception
	{
		login();
		Intent order = webOrder("300 Gems", "gem_300", "w1");
		String result = payOnPage(order.getStringExtra("weburl"));
		page(order, "success", result);
		assertEquals("IAPPurchaseSuccessCB " + result + " w1", GameHost.callback("IAPPurchaseSuccessCB"));
		JXLSDKMgr.Web_OrderVerify();
		assertTrue(awaitLog("XlAccountAPI", "OnWebPayVerify Result: {\"status\":\"1\",\"product_id\":\"gem_300\",\"payload\":\"w1\"}"));
		finishWebOrder("gem_300", "w1", 1);
		String away = payOnPage(webOrder("60 Gems", "gem_60", "w2").getStringExtra("weburl"));
		JXLSDKMgr.Web_OrderRetry();
		assertTrue(await("IAPPurchaseSuccessCB", 2));
		assertEquals("IAPPurchaseSuccessCB " + away + " w2", GameHost.callback("IAPPurchaseSuccessCB"));
		finishWebOrder("gem_60", "w2", 2);
		JXLSDKMgr.Web_OrderRetry();
		assertTrue(await("IAPPurchaseSuccessCB", 3));
		assertTrue(GameHost.callback("IAPPurchaseSuccessCB").startsWith("IAPPurchaseSuccessCB {\"status\":\"0\",\"data\":{}}"));
		String aid = XlAccountAPI.GetUserID();
		JXLSDKMgr.OpenDeposit(5, 7);
		String url = started(m_Main, XlDepositActivity.class).getStringExtra("weburl");
		assertTrue(url, url.endsWith("?appid=1001&aid=" + aid + "&sg=1&sid=7&cid=5&sig=" + md5("m21001" + aid + "175gv")));
	}

	// The page's failure: its errmsg in a dialog and IAPPurchaseFailCB. Its success in pay-check mode
	// also finishes the order for the game.
	@Test
	public void webPaymentFailureAndPayCheckSuccess() throws Exception
	{
		login();
		Intent order = webOrder("300 Gems", "gem_300", "w1");
		String fail = "{\"status\":\"-11077\",\"errmsg\":\"The payment was cancelled.\"}";
		page(order, "failure", fail);
		assertEquals("IAPPurchaseFailCB " + fail, GameHost.callback("IAPPurchaseFailCB"));
		assertEquals("The payment was cancelled.", shadowOf(dialog("IAP Info")).getMessage().toString());
		assertNull(GameHost.callback("IAPPurchaseSuccessCB"));
		payCheckMode();
		page(order, "success", payOnPage(order.getStringExtra("weburl")));
		assertEquals("IAPConsumeSuccessCB w1", GameHost.callback("IAPConsumeSuccessCB"));
	}

	// Job: close leaves without a quota; a level gives the quota and order key, which the web payment uses.
	@Test
	public void ageCheckGivesQuotaAndOrderKey()
	{
		login();
		JXLSDKMgr.OnShowAgeView("xlstore", "gem_300", "12", "a1");
		view("xl_ac_close").performClick();
		assertNull(view("xl_ac_agelv2_btn"));
		JXLSDKMgr.OnShowAgeView("xlstore", "gem_300", "12", "a1");
		view("xl_ac_agelv2_btn").performClick();
		String quota = GameHost.awaitCallback("AgeViewQuotaCB");
		assertTrue(quota, quota.matches("AgeViewQuotaCB 10000 OK\\d+"));
		assertEquals(1, count("AgeViewQuotaCB"));
		assertNull(view("xl_ac_agelv2_btn"));
		String key = quota.substring(quota.lastIndexOf(' ') + 1);
		assertTrue(webOrder("300 Gems", "gem_300", "a1").getStringExtra("weburl").contains("&order_key=" + key + "&"));
	}

	// Job: a refunded order makes the login answer -11036; its dialog opens the re-buy list. Unpaid (-1005)
	// the tap changes nothing, a store screen gone without data shows IAP Info; paid the new purchase is
	// checked, the list reloads empty, closes and opens login.
	@Test
	public void refundedOrderIsBoughtAgain() throws Exception
	{
		login();
		checkedAndConsumed("gem_60", "r1");
		assertTrue(GameServer.voidOrder(IAPHandler.getOrderID()));
		JXLSDKMgr.OnAutoLogin(0);
		assertTrue(GameHost.waitFor(() -> dialog("(-11036)") != null, 10000));
		dialog("(-11036)").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		GameHost.waitFor(() -> true, 0);
		XlReBuy rebuy = Robolectric.buildActivity(XlReBuy.class, started(m_Main, XlReBuy.class)).setup().get();
		RecyclerView list = (RecyclerView) rebuy.findViewById(rebuy.getResources().getIdentifier("xl_rebuy_list", "id", rebuy.getPackageName()));
		assertTrue(GameHost.waitFor(() -> list.getAdapter().getItemCount() == 1, 10000));
		list.measure(800, 800);
		list.layout(0, 0, 800, 800);
		IabTestStore.setPaid(false);
		list.getChildAt(0).performClick();
		buy(rebuy, null, null, 0, false);
		assertFalse(rebuy.isFinishing());
		assertFalse(GameHost.logs("XlReBuy").contains("OnReIAPPayCheck"));
		list.getChildAt(0).performClick();
		shadowOf(rebuy).receiveResult(shadowOf(rebuy).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertTrue(shadowOf(dialog("IAP Info")).getMessage().toString().contains("-1002"));
		IabTestStore.setPaid(true);
		list.getChildAt(0).performClick();
		buy(rebuy, null, null, 0, false);
		assertTrue(GameHost.waitFor(rebuy::isFinishing, 10000));
		assertTrue(GameHost.logs("XlReBuy").contains("OnReIAPPayCheck Result: {\"status\":\"1\""));
		assertNotNull(m_Main.getFragmentManager().findFragmentById(android.R.id.content));
	}
}
