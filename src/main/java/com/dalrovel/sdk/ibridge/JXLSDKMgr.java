/*
 * Bridges a game engine to a set of Android SDK components through static methods that share one
 * stored Activity. Init stores the Activity and an optional IXLSDKCallBack, then Inits creates the
 * components and registers their event listeners. Each event is sent to a native C method when no
 * Java callback is set, or to the callback when one is. Almost every public entry point returns
 * early until an Activity is stored, so Init must run first. One instance owns the network and
 * battery receivers, which are registered on demand and removed in onDestroy, while the EventLog
 * methods build JSON payloads for XlHttpLog and the analytics wrappers.
 */
package com.dalrovel.sdk.ibridge;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Debug;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ViewGroup;

import com.dalrovel.sdk.XlAccountAPI;
import com.dalrovel.sdk.XlAgeView;
import com.dalrovel.sdk.XlAgreeView;
import com.dalrovel.sdk.XlFirstViewAPI;
import com.dalrovel.sdk.XlFloatWebViewActivity;
import com.dalrovel.sdk.XlFloatWebViewFragment;
import com.dalrovel.sdk.XlFloatingBall;
import com.dalrovel.sdk.XlHttpLog;
import com.dalrovel.sdk.XlPermissionCheck;
import com.dalrovel.sdk.XlPhoto;
import com.dalrovel.sdk.XlPlayVideo;
import com.dalrovel.sdk.XlUtil;
import com.dalrovel.sdk.XlWebDataAsynTask;
import com.dalrovel.sdk.XlWebPayData;
import com.dalrovel.sdk.push.XlPushMgr;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Apart from its receivers and listener, the class works through static members; Inits creates a
 * single instance, m_JXLSDKMgr, so the receiver fields and the cached mobile signal level have an
 * owner.
 */
public class JXLSDKMgr {

	/**
	 * Fires on connectivity and Wi-Fi RSSI broadcasts. It reads the current network type and
	 * reports it with a strength: the Wi-Fi level from XlUtil for Wi-Fi, the cached mobile level
	 * for 2G/3G/4G, and 0 for any other type.
	 */
	private class NetworkStateReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {

            int type = XlUtil.GetNetworkType(m_kActivity);
            switch (type){
                case XlUtil.NETWORK_WIFI:
                    getNetworkState(type, XlUtil.GetWifiSignalLevel(m_kActivity));
                    break;
                case XlUtil.NETWORK_2G:
                case XlUtil.NETWORK_3G:
                case XlUtil.NETWORK_4G:
                    // The mobile level is not read here; it is the last value cached by
                    // CPhoneStateListener, so it stays 0 until the first signal-strength callback
                    // arrives.
                    getNetworkState(type, m_nMobileSignalStrength);
                    break;
                default:
                    getNetworkState(type, 0);
                    break;
            }
        }
    }

	/**
	 * Gets signal-strength updates from TelephonyManager once onRegisterNetworkReceiver has
	 * registered it. Only 2G/3G/4G refresh the cache and report; for Wi-Fi or no network the
	 * switch has no matching case and nothing is sent.
	 */
	private class CPhoneStateListener extends PhoneStateListener{

        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);

            int type = XlUtil.GetNetworkType(m_kActivity);
            switch (type) {
                case XlUtil.NETWORK_2G:
                case XlUtil.NETWORK_3G:
                case XlUtil.NETWORK_4G:
                    try {
                        // getLevel is found and invoked by reflection. If either step throws, the
                        // error is logged and the previously cached level is reported unchanged.
                        Method method = signalStrength.getClass().getDeclaredMethod("getLevel");
                        m_nMobileSignalStrength = (int)method.invoke(signalStrength);
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }

                    getNetworkState(type, m_nMobileSignalStrength);
                    break;
            }
        }
    }

	/**
	 * Every outgoing event in the class uses this same choice: the native method when
	 * m_JavaCallBack is null, otherwise the Java interface method with the same arguments.
	 */
	private void getNetworkState(int type, int strength){

	    if(m_JavaCallBack == null) CNetworkStateCB(type,strength);
	    else m_JavaCallBack.NetworkStateCB(type,strength);
    }

    /**
     * Null means not registered; the register and unregister methods use these fields as flags.
     */
    NetworkStateReceiver m_NetTypeReceiver;
    CPhoneStateListener m_PhoneStateLinster;

    /**
     * Both halves register only while their field is null, so enabling twice does not register
     * twice. SetNetworkStateListener posts this to the UI thread.
     */
    private void onRegisterNetworkReceiver(){

        // Before Init there is no Context to register with, so the call does nothing.
        if(m_kActivity == null) return;

        if(m_NetTypeReceiver == null){
            m_NetTypeReceiver = new NetworkStateReceiver();
            IntentFilter _filter = new IntentFilter();
            _filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            _filter.addAction("android.net.wifi.RSSI_CHANGED");
            // Both the connectivity change and the Wi-Fi RSSI actions reach NetworkStateReceiver,
            // so the game hears about type changes and about Wi-Fi strength changes.
            m_kActivity.registerReceiver(m_NetTypeReceiver, _filter);
        }

        if(m_PhoneStateLinster == null){
            m_PhoneStateLinster = new CPhoneStateListener();
            TelephonyManager _TelephonyManager = (TelephonyManager) m_kActivity.getSystemService(Context.TELEPHONY_SERVICE);
            _TelephonyManager.listen(m_PhoneStateLinster, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        }
    }

    /**
     * Undoes onRegisterNetworkReceiver and resets each field to null, so a later enable builds
     * fresh objects instead of reusing ones that are no longer registered.
     */
    private void onUnregisterNetworkReceiver(){

	    if(m_kActivity == null) return;

        if(m_NetTypeReceiver != null){
            m_kActivity.unregisterReceiver(m_NetTypeReceiver);
            m_NetTypeReceiver = null;
        }

        if(m_PhoneStateLinster != null){
            TelephonyManager _TelephonyManager = (TelephonyManager) m_kActivity.getSystemService(Context.TELEPHONY_SERVICE);
            // LISTEN_NONE stops the signal-strength callbacks for this listener before the
            // reference is dropped.
            _TelephonyManager.listen(m_PhoneStateLinster, PhoneStateListener.LISTEN_NONE);
            m_PhoneStateLinster = null;
        }
    }

	/**
	 * Maps the platform battery status to the codes the game receives: 0 unknown, 1 discharging or
	 * not charging, 2 charging, 3 full. Any other value, including -1 when the extra is missing,
	 * keeps the initial 0.
	 */
	private class BatteryStateReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {

            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            int nStatus = 0;
            switch (status) {
                case BatteryManager.BATTERY_STATUS_UNKNOWN:
                    nStatus = 0;
                    break;
                case BatteryManager.BATTERY_STATUS_CHARGING:
                    nStatus = 2;
                    break;
                case BatteryManager.BATTERY_STATUS_DISCHARGING:
                case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                    nStatus = 1;
                    break;
                case BatteryManager.BATTERY_STATUS_FULL:
                    nStatus = 3;
                    break;
            }
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // The result is a fraction, not a percentage: level 45 with scale 100 gives 0.45. A
            // scale of 0 skips the division and leaves -1.0.
            float batteryPct = -1.0f;
            if(scale != 0){
                batteryPct = (float)level / (float)scale;
            }

			Log.d(TAG, String.format("BatteryEvent(%d) status: %d batteryPct: %f", status, nStatus, batteryPct));
            getBatteryState(nStatus, batteryPct);
        }
    }

    BatteryStateReceiver m_BatteryStateReceiver = null;

    private void getBatteryState(int nStatus, float batteryPct){

        if (m_JavaCallBack == null) CBatteryStateCB(nStatus, batteryPct);
        else m_JavaCallBack.BatteryStateCB(nStatus,batteryPct);
    }

    /**
     * true registers the receiver once and false unregisters it; repeated calls with the same
     * value change nothing. ACTION_BATTERY_CHANGED is a sticky broadcast, so a fresh registration
     * gets the current battery state right away.
     */
    public void registerBatteryReceiver(boolean bEnable){

	    if(m_kActivity == null) return;

        if(bEnable){
            if(m_BatteryStateReceiver == null){
                m_BatteryStateReceiver = new BatteryStateReceiver();
                m_kActivity.registerReceiver(m_BatteryStateReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            }
        } else{
            if(m_BatteryStateReceiver != null){
                m_kActivity.unregisterReceiver(m_BatteryStateReceiver);
                m_BatteryStateReceiver = null;
            }
        }
    }

	/**
	 * Last mobile signal level from CPhoneStateListener; NetworkStateReceiver reads it for
	 * cellular networks.
	 */
	int m_nMobileSignalStrength						= 0;

	private static final String TAG						= "JXLSDKMgr";

	/**
	 * Records whether xlDebugLog has set up XlHttpLog. Inits calls XlHttpLog.Init on its own
	 * without setting this flag.
	 */
	static boolean isLogInit = false;
	
	/**
	 * The one Activity shared by every static method. It is null until Init, and most entry points
	 * return early while it is null.
	 */
	private static Activity m_kActivity					= null;
	
	/**
	 * Product id from the latest EventLog_purchase_checkout; the call, cancel and success payment
	 * logs attach it as "productid".
	 */
	private static String m_kIapIdTemp					= "";
	private static IAPHandler m_kIAPHandler				= null;
    private static FacebookHandler m_FacebookHandler	= null;
    private static XlAccountAPI m_xlAPI					= null;
    private static TwitterSDK m_Twitter					= null;
    private static LineSDK m_lineSDK					= null;
    private static XlPlayVideo m_PlayVideo				= null;
    private static JXLSDKMgr m_JXLSDKMgr                = null;

	/**
	 * Set when Inits runs and again by each EventLog_patch_start; EventLog_patch_end subtracts it
	 * to get the patch duration.
	 */
	private static long m_nPatchTimestamp				= 0;
	/**
	 * Set by OnLoginResult and cleared by the next lifecycle event of type 5, which it causes to
	 * skip one pause notification.
	 */
	private static boolean m_bLoginResult				= false;

	/**
	 * Sends a log string with memory figures as a debug event. On its first use it reads the
	 * xllog_url string resource to set up XlHttpLog. Byte counts are divided by 1048576 to give
	 * MiB: an availMem of 3221225472 is reported as "3072".
	 */
	private static void xlDebugLog(Activity a, String log) {
		if (a == null) return;

		if (!isLogInit) {
			int id = XlUtil.GetResourseIdByName(a, "string", "xllog_url");
			if (id != 0) {
				String url = a.getResources().getString(id);
				XlHttpLog.Init(a, url, "");
				isLogInit = true;
			}
		}

		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);
		long remainMem = mi.availMem / 1048576L;
		String totalMem;
		// MemoryInfo.totalMem exists only from API 16, so older devices get a text note instead of
		// a number.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			totalMem = "" + (mi.totalMem / 1048576L);
		} else {
			totalMem = "Only support SDK >= 16";
		}

		Debug.MemoryInfo dmi = new Debug.MemoryInfo();
		Debug.getMemoryInfo(dmi);

		// getTotalPss is in kilobytes, so dividing by 1024 gives MiB.
		int usedMem = dmi.getTotalPss() / 1024;

		// threshold is the available-memory level at which the system treats memory as low;
		// lowMemory shows whether that point has been reached.
		long threshold = mi.threshold / 1048576L;
		boolean islowMem = mi.lowMemory;

		JSONObject data = new JSONObject();

		try {
			data.put("log", log);
			data.put("totalMem", totalMem);
			data.put("remainMem", remainMem + "");
			data.put("usedMem", usedMem + "");
			data.put("threshold", threshold + "");
			data.put("islowMem", islowMem + "");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		XlHttpLog.OnEventLog(XlHttpLog.EVENT_DEBUG_LOG, data);
	}

	/**
	 * When null, events go to the native C methods and JniInit calls CInit. When set by an Init
	 * overload, events go to this interface.
	 */
	static private IXLSDKCallBack m_JavaCallBack = null;
	/**
	 * The callback is stored before delegating, so calling again with the same Activity swaps the
	 * callback even though Init(a) then returns without re-initialising.
	 */
	static public void Init(Activity a, IXLSDKCallBack cb) {
		m_JavaCallBack = cb;
		Init(a);
	}

	/**
	 * Passing the same Activity again does nothing. A different Activity reruns Inits, which
	 * builds the handlers again. The parent view for SDK UI is the Activity's content view.
	 */
	static public void Init(Activity a) {
		if(m_kActivity == a) return;
		
		m_kActivity = a;
		XlAccountAPI.m_ParentView = (ViewGroup)a.findViewById(android.R.id.content);
		Inits();
	}

	/**
	 * Like the Init(Activity, IXLSDKCallBack) overload, but the caller also supplies the parent
	 * view.
	 */
	static public void Init(Activity a, ViewGroup v, IXLSDKCallBack cb) {
		m_JavaCallBack = cb;
		Init(a, v);
	}

	/**
	 * Same guard as Init(Activity), but SDK views attach to the ViewGroup the caller supplies
	 * instead of the content view.
	 */
	static public void Init(Activity a, ViewGroup v) {
		if(m_kActivity == a) return;

		m_kActivity = a;
		XlAccountAPI.m_ParentView = v;
		Inits();
	}
	
	/**
	 * Order matters. The instance and the account API listeners come first, then logging, Facebook
	 * and AppsFlyer, then the parts that need Google Play services, then UI components, push, ads,
	 * permissions and photo. JniInit comes last, so the native side starts only after every
	 * listener is in place.
	 */
	static private void Inits() {
        // This instance owns the receiver fields used by SetNetworkStateListener,
        // SetBatteryStateListener and onDestroy.
        m_JXLSDKMgr = new JXLSDKMgr();

        Log.i(TAG, "XLSDK Init Start");

        m_xlAPI = new XlAccountAPI(m_kActivity);

        m_xlAPI.setOnLoginProcessListener(new XlAccountAPI.OnLoginProcessListener() {

			@Override
			public void onCompleted(int type) {
		        OnLoginResult(type);
			}
		});

        m_xlAPI.setOnRegiserProcessListener(new XlAccountAPI.OnRegiserProcessListener() {
			
			@Override
			public void onCompleted(int type) {
				OnFirstRegisterResult(type);
				
			}
		});

        m_xlAPI.setOnLifeCycleListener(new XlAccountAPI.OnLifeCycleListener() {

			@Override
			public void onCompleted(int type) {
			    OnLifeCycleResult(type);
			}
		});

        m_xlAPI.setOnEventListener(new XlAccountAPI.OnEventListener() {

			@Override
			public void onEventCall(String event, Object... params) {
				// Events are told apart by name; any name not listed here is ignored.
				switch(event){
				case "login_cancel":
					
					// A cancelled login clears the login-in-progress flag before the cancel is
					// reported, just as OnLoginResult does for a finished login.
					XlAccountAPI.setIsLogin(false);

					if(m_JavaCallBack == null) COtherEvents("XLSDK_LOGIN_CANCEL", "");
					else  m_JavaCallBack.OtherEventsCB("XLSDK_LOGIN_CANCEL", "");
					break;
				case "logout_finish":

					if(m_JavaCallBack == null) COtherEvents("XLSDK_LOGOUT", "");
					else  m_JavaCallBack.OtherEventsCB("XLSDK_LOGOUT", "");
					break;
				case "iap_pay_check_result":
					// params[0] holds the server's check result as JSON. Status "1" or "-2" leads
					// to consuming the purchase through the IAP handler, and any other status
					// reports a consume failure carrying the raw JSON. Bad JSON only prints a
					// stack trace and sends no callback.
					try{
						String payCheckData = (String) params[0];
						JSONObject payCheckRet = new JSONObject(payCheckData);
						String status = payCheckRet.getString("status");
						if(status.contentEquals("1") || status.contentEquals("-2")){
                            String skuID = payCheckRet.getString("product_id");
                            String payload = payCheckRet.getString("payload");
                            Log.d(TAG, String.format("pay_check result:%s consume product: %s payload: %s",status, skuID, payload));
                            m_kIAPHandler.ConsumeItem(skuID, payload);
                        }else{
                            if(m_JavaCallBack == null) CIAPConsumeFail("IAP pay_check fail: " + payCheckData);
                            else m_JavaCallBack.IAPConsumeFailCB("IAP pay_check fail: " + payCheckData);
                        }

					}catch (JSONException e)
					{
						e.printStackTrace();
					}
					break;

				case "webpay_success":
                    // The success log goes out before the game is notified, using the tid and
                    // product id recorded earlier.
                    EventLog_purchase_successpayment();
                    String result = (String)params[0];
                    // The order and product ids come from the XlWebPayData singleton filled during
                    // the web payment, not from the event parameters.
                    String orderID = XlWebPayData.getInst().m_xlPayload;
                    String productID = XlWebPayData.getInst().m_xlProductId;

                    if(m_JavaCallBack == null) CIAPPurchaseSuccess(result, orderID);
					else m_JavaCallBack.IAPPurchaseSuccessCB(result, orderID);

					// With pay-check mode 1, Web_OrderFinish runs right after the success report,
					// and it also sends a consume success carrying the same order id.
					if(XlAccountAPI.GetPayCheckMode() == 1){
                        Web_OrderFinish(productID, orderID);
                    }

                    break;
				case "webpay_fail":
					// Runs on the UI thread because it shows a dialog. The cancel log is written
					// first. A payload without "errmsg" makes getString throw, so neither the
					// failure callback nor the dialog runs and only the stack trace is printed.
					m_kActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
							    EventLog_purchase_cancelpayment();
								String strJson = (String)params[0];
								JSONObject failJson = new JSONObject(strJson);
								String errMsg = failJson.getString("errmsg");
                                if(m_JavaCallBack == null) CIAPPurchaseFail(strJson);
                                else m_JavaCallBack.IAPPurchaseFailCB(strJson);

                                XlUtil.GetDialog(m_kActivity, "IAP Info", errMsg)
										.setPositiveButton("OK",new DialogInterface.OnClickListener() {

											public void onClick(DialogInterface oDialog, int i) {}})
										.show();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
					break;
				case "firstview_finish":
				    result = (String)params[0];
				    // params[1] is unboxed by the cast, so the sender must pass an Integer.
				    int gotoLogin = (int)params[1];
					if(m_JavaCallBack == null) CFirstViewFinish(result, gotoLogin);
					else m_JavaCallBack.FirstViewFinishCB(result, gotoLogin);
					break;
				case "webpay_check_receipt":
					m_kActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Log.d(TAG, (String)params[0]);
						}
					});
					break;
				case "xpay_ga_event":
				    // Joins the String parameters to "xplus" with underscores, skipping anything
				    // that is not a String: ("pay", "open") becomes "xplus_pay_open". The result
				    // is only logged.
				    StringBuilder strBuild = new StringBuilder();
				    strBuild.append("xplus");
				    for (Object obj : params)
                    {
				        if (obj instanceof String)
                        {
                            strBuild.append("_");
                            strBuild.append(obj);
                        }
                    }

					Log.i(TAG, "xpay_ga_event: " + strBuild.toString());

					break;
                case "twitter_share_succ":
                    result = (String)params[0];
                    if(m_JavaCallBack == null) COtherEvents("XLSDK_TWITTER_SHARE_SUCC", result);
                    else m_JavaCallBack.OtherEventsCB("XLSDK_TWITTER_SHARE_SUCC", result);
                    break;
                case "lang_translate":
                    result = (String)params[0];
                    if(m_JavaCallBack == null) COtherEvents("XLSDK_LANG_TRANS", result);
                    else m_JavaCallBack.OtherEventsCB("XLSDK_LANG_TRANS", result);
                    break;
                case "assetpack_prepared":
                    if(m_JavaCallBack == null) COtherEvents("XLSDK_ASSETPACK_PREPARED", "");
                    else m_JavaCallBack.OtherEventsCB("XLSDK_ASSETPACK_PREPARED", "");
                    break;
                case "assetpack_completed":
                    if(m_JavaCallBack == null) COtherEvents("XLSDK_ASSETPACK_COMPLETED", "");
                    else m_JavaCallBack.OtherEventsCB("XLSDK_ASSETPACK_COMPLETED", "");
                    break;

				}
			}
		});
        

                        
        /////log system/////
        int id = XlUtil.GetResourseIdByName(m_kActivity, "string", "xllog_url");
        // The logging backend is set up only when a string resource named xllog_url exists; with
        // no such resource, XlHttpLog is not initialised here.
        if(id != 0) {
            String url = m_kActivity.getResources().getString(id);
            XlHttpLog.Init(m_kActivity, url, "");
        }
        
        //////Facebook//////
        m_FacebookHandler = new FacebookHandler(m_kActivity);
        
        m_FacebookHandler.setOnEventListener(new FacebookHandler.OnEventListener() {
			
			@Override
			public void onEventCall(String event, Object... params) {
				// FBLogin and FBShareSuccess forward at once. FBInviteData first concatenates
				// every String parameter with no separator, so ("a", "b") is sent as "ab".
				if(event.contentEquals("FBLogin")){
					if(m_JavaCallBack == null) CGetFBLogined();
					else m_JavaCallBack.FBLoginedCB();
				}		
				else if(event.contentEquals("FBInviteData")){
					StringBuilder strBuild = new StringBuilder();
				    for (Object obj : params)
                    {
				        if (obj instanceof String)
                        {
                            strBuild.append(obj);
                        }
                    }
				    String param = strBuild.toString();
					Log.i(TAG, "SendFBInvite=" + param);
					if(m_JavaCallBack == null) CGetFBInviteData(param);
					else m_JavaCallBack.FBInviteDataCB(param);
				}
				else if(event.contentEquals("FBShareSuccess")){
					String param = (String)params[0];
					if(m_JavaCallBack == null) COtherEvents("XLSDK_FB_SHARE_SUCC", param);
                    else m_JavaCallBack.OtherEventsCB("XLSDK_FB_SHARE_SUCC", param);
				}
			}
		});
        
        
        ///AppFlyer///
        id = XlUtil.GetResourseIdByName(m_kActivity, "string", "appflyer_devkey");
        // AppsFlyer starts only when the appflyer_devkey string resource is present.
        if(id != 0) {
            String appflyer_key = m_kActivity.getResources().getString(id);
            AppsFlyer.Init(m_kActivity, appflyer_key);
        }

        ///Firebase///
        if(XlUtil.hasGooglePlayServices(m_kActivity)){

            Firebase.Init(m_kActivity);
            // Records whether the device looks like an emulator as a crash-log key.
            Firebase.SetCrashLog("isEmulator", XlUtil.getEmulator());


            ////IAP////
            m_kIAPHandler = new IAPHandler(m_kActivity);

            m_kIAPHandler.setOnEventListener(new IAPHandler.OnEventListener() {

                @Override
                public void onEventCall(int event, String... params) {
                    switch(event){
                        // params are the sku, the payload and the consume data. In pay-check mode
                        // 1 the game gets success with an empty sku, and the server check follows;
                        // its answer returns as iap_pay_check_result, which consumes the item. In
                        // any other mode the game gets the sku and payload and must call
                        // IAP_OrderFinish to consume.
                        case IAPHandler.IAP_PURCHASE_SUCCESS: // purchase finished
                            EventLog_purchase_successpayment();
                            String skuID = params[0];
                            String payload = params[1];
                            String ConsumeData = params[2];
                            if(XlAccountAPI.GetPayCheckMode() == 1){
                                if(m_JavaCallBack == null) CIAPPurchaseSuccess("", payload);
                                else m_JavaCallBack.IAPPurchaseSuccessCB("", payload);

                                m_xlAPI.OnIAPPayCheck(skuID, payload, ConsumeData);
                            }else{
                                if(m_JavaCallBack == null) CIAPPurchaseSuccess(skuID, payload);
                                else m_JavaCallBack.IAPPurchaseSuccessCB(skuID, payload);
                            }
                            break;
                        case IAPHandler.IAP_PURCHASE_FAIL: // purchase failed
                            // The UI part runs on the UI thread. A message containing "-1005" only
                            // writes the cancel log. A message containing "-1002" gets a localised
                            // resource text appended after a blank line, and every non-"-1005"
                            // message is shown in a dialog.
                            m_kActivity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    if(params[0].contains("-1005")){
                                        EventLog_purchase_cancelpayment();
                                    }else{
                                        String UIMessage = params[0];
                                        if(UIMessage.contains("-1002")){
                                            int id = XlUtil.GetResourseIdByName(m_kActivity, "string", "x_google_iap_1002_msg");
                                            String msg = "";
                                            // If the x_google_iap_1002_msg resource is missing, an
                                            // empty string is appended, leaving the original
                                            // message plus two newlines.
                                            if(id != 0) msg = m_kActivity.getResources().getString(id);
                                            UIMessage += "\n\n";
                                            UIMessage += msg;
                                        }

                                        XlUtil.GetDialog(m_kActivity, "IAP Info", UIMessage)
                                                .setPositiveButton("OK",new DialogInterface.OnClickListener() {

                                                    public void onClick(DialogInterface oDialog, int i) {}})
                                                .show();
                                    }
                                }
                            });

                            // The failure callback fires on the calling thread as soon as the
                            // runnable is posted, so it can reach the game before the dialog
                            // appears.
                            if(m_JavaCallBack == null) CIAPPurchaseFail(params[0]);
                            else m_JavaCallBack.IAPPurchaseFailCB(params[0]);
                            break;
                        case IAPHandler.IAP_CONSUME_SUCCESS: // consume finished
                            if(m_JavaCallBack == null) CIAPConsumeSuccess(params[0]);
                            else m_JavaCallBack.IAPConsumeSuccessCB(params[0]);
                            break;
                        case IAPHandler.IAP_CONSUME_FAIL: // consume failed
                            if(m_JavaCallBack == null) CIAPConsumeFail(params[0]);
                            else m_JavaCallBack.IAPConsumeFailCB(params[0]);
                            break;
                    }
                }
            });


            ///AdMob///
            AdMob.Init(m_kActivity, new AdMob.IAdMobEvent(){

                @Override
                public void onEvent(String event, String... params) {
                    // AdMob event names and their first parameter reach the game unchanged through
                    // the generic event channel.
                    if(m_JavaCallBack == null) COtherEvents( event, params[0]);
                    else m_JavaCallBack.OtherEventsCB(event, params[0]);

                }
            });

        }
        
        ///FloatBall///
        XlFloatingBall.getInstance(m_kActivity).setOnEventListener(new XlFloatingBall.OnEventListener() {
			
			@Override
			public void onEventCall(int eventCode, String... params) {
				// Only the close event is forwarded; other floating-ball events are ignored.
				if(eventCode == XlFloatingBall.FLOATBALL_EVENT_CLOSE){
					if(m_JavaCallBack == null) CFloatBallHideCallBack();
					else m_JavaCallBack.FloatBallHideCB();
				}
			}
		});

        // Starting the patch clock at init means an EventLog_patch_end with no earlier patch_start
        // measures from initialisation.
        m_nPatchTimestamp = XlUtil.getTimeStampLong();

        ///AgeView///
        XlAgeView.getInstance(m_kActivity).setOnEventListener(new XlAgeView.OnEventListener() {
			
			@Override
			public void onEventCall(int eventCode, String... params) {
				// Only the quota event is forwarded, with its first two parameters as age info and
				// quota.
				if(eventCode == XlAgeView.AGEVIEW_EVENT_GETQUOTA){
					if(m_JavaCallBack == null) CAgeViewQuotaCB(params[0], params[1]);
					else m_JavaCallBack.AgeViewQuotaCB(params[0], params[1]);
				}
			}
		});

        ///AgreeView///
        XlAgreeView.getInstance(m_kActivity).setOnEventListener(new XlAgreeView.OnEventListener() {
            
            @Override
            public void onEventCall(int eventCode, String... params) {
                // Only the OK click is forwarded.
                if(eventCode == XlAgreeView.AGREEVIEW_EVENT_CLICK_OK){
                    if(m_JavaCallBack == null) CAgreeViewOKCB();
                    else m_JavaCallBack.AgreeViewOKCB();
                }
            }
        });
        
        ///PlayVideo///
        m_PlayVideo = XlPlayVideo.getInstance(m_kActivity);

        m_PlayVideo.setOnEventListener(new XlPlayVideo.OnEventListener() {

            @Override
            public void onEventCall(String event, String... params) {
                switch (event){
                    // Only the finish event is forwarded, under the XLSDK_PLAYVIDEO_FINISH name.
                    case "video_finish":
                        if(m_JavaCallBack == null) COtherEvents("XLSDK_PLAYVIDEO_FINISH", "");
                        else m_JavaCallBack.OtherEventsCB("XLSDK_PLAYVIDEO_FINISH", "");
                        break;

                }
            }
        });
        
        ///Push Notification///
        XlPushMgr.init(m_kActivity);

        // Audience Network events are forwarded by name with their first parameter, like AdMob
        // events.
        AudienceNetworkSDK.Init(m_kActivity, new AudienceNetworkSDK.IAudienceNetworkEvent() {
            @Override
            public void onEvent(String event, String... params) {
                if(m_JavaCallBack == null) COtherEvents( event, params[0]);
                else m_JavaCallBack.OtherEventsCB(event, params[0]);
            }
        });

        XlPermissionCheck.getInstance(m_kActivity).setOnEventListener(new XlPermissionCheck.OnEventListener() {
            @Override
            public void onEventCall(int eventCode, String... params) {
                // params[0] is split on ':'. The startup event forwards the second piece, so
                // "startup:granted" sends "granted", and it needs at least one colon in the
                // string. The request event forwards the whole string.
                String[] strs = params[0].split(":");
                switch (eventCode){
                    case XlPermissionCheck.PERMISSION_STARTUP:
                        if(m_JavaCallBack == null) COtherEvents("XLSDK_PERMISSION_STARTUP", strs[1]);
                        else  m_JavaCallBack.OtherEventsCB("XLSDK_PERMISSION_STARTUP", strs[1]);
                        break;
                    case XlPermissionCheck.PERMISSION_REQUEST:
                        if(m_JavaCallBack == null) COtherEvents("XLSDK_PERMISSION_REQUEST", params[0]);
                        else  m_JavaCallBack.OtherEventsCB("XLSDK_PERMISSION_REQUEST", params[0]);
                        break;
                }
            }
        });

        AIHelp.getInstance(m_kActivity).Init();
        
        XlPhoto.getInstance(m_kActivity).setOnEventListener(new XlPhoto.OnEventListener() {
            @Override
            public void onEventCall(String event, String... params) {
                // Photo events are forwarded by name with their first parameter.
                if(m_JavaCallBack == null) COtherEvents( event, params[0]);
                else m_JavaCallBack.OtherEventsCB(event, params[0]);
            }
        });

        Log.i(TAG, "XLSDK Init End");

        // Kept last so that native initialisation sees a fully wired SDK.
        JniInit();
	}

    /**
     * May be called from any thread; the AdMob call is posted to the stored Activity's UI thread,
     * so Init must already have run.
     */
    static public void ShowRewardAd(final String _kADUnitID)
    {
        m_kActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                AdMob.showRewardedVideoAd(_kADUnitID);
            }
        });
    }

    /**
     * Same threading rule as ShowRewardAd, for a banner ad.
     */
    static public void ShowBannerAd(final String _kADUnitID)
    {
        m_kActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                AdMob.showBannerAd(_kADUnitID);
            }
        });
    }

    /**
     * Same threading rule as ShowRewardAd, for an interstitial ad.
     */
    static public void ShowInterstitialAd(final String _kADUnitID)
    {
        m_kActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                AdMob.showInterstitialAd(_kADUnitID);
            }
        });
    }

    /**
     * The Audience Network calls here and below follow the same rule as the AdMob ones: posted to
     * the UI thread of the Activity stored by Init.
     */
    static public void ShowFBRewardAd(final String _kPlacementID)
    {
        m_kActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AudienceNetworkSDK.showRewardedAd(_kPlacementID);
            }
        });
    }

    static public void ShowFBBannerAd(final String _kPlacementID)
    {
        m_kActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AudienceNetworkSDK.showBannerAd(_kPlacementID);
            }
        });
    }

    static public void ShowFBInterstitialAd(final String _kPlacementID)
    {
        m_kActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AudienceNetworkSDK.showInterstitialAd(_kPlacementID);
            }
        });
    }

	static public String GetDeviceLanguage(int type){
		return XlUtil.getDeviceLanguage(type);
	}

	/**
	 * Applies the language to the Activity first, then saves it so it can be restored later.
	 */
	static public void SetLanguage(String lang){
        if(m_kActivity == null) return;
        XlUtil.setLanguage(m_kActivity, lang);
		XlUtil.saveLanguage(m_kActivity, lang);
	}

	static public String getDeviceID(){
		return XlUtil.getDeviceID(m_kActivity);
	}
    
    static public String getChannel(){
        return XlAccountAPI.GetChannel();
    }
	
	/**
	 * The xltrans_key string resource decides the backend: with it, Google translation is used;
	 * without it, the account API's own TranslateAPI.
	 */
	static public void LanguageTranslate(String text, String sourceLanguage){
        if(m_kActivity == null || m_xlAPI == null) return;

        int id = XlUtil.GetResourseIdByName(m_kActivity, "string", "xltrans_key");
        if(id == 0) m_xlAPI.TranslateAPI(text, sourceLanguage);
        else m_xlAPI.GoogleTranslateAPI(text, sourceLanguage);
	}
	
	/**
	 * The host Activity must forward its own onActivityResult here. Each component that exists
	 * gets the same request and result codes, and each decides whether the request is its own.
	 */
	static public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(m_kActivity == null) return;

        Log.i(TAG, "onActivityResult! requestCode:"+requestCode + " resultCode:" + resultCode);

        if(m_xlAPI != null) XlAccountAPI.onActivityResult(requestCode, resultCode, data);
		if(m_kIAPHandler != null) m_kIAPHandler.onActivityResult(requestCode, resultCode, data);
		if(m_FacebookHandler != null) m_FacebookHandler.onActivityResult(requestCode, resultCode, data);
		if(m_Twitter != null) m_Twitter.onActivityResult(requestCode, resultCode, data);
		if(XlFloatWebViewFragment.getInstance() != null) XlFloatWebViewFragment.getInstance().onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * The host Activity must forward permission results here. The permission checker always gets
	 * them, and the floating web view fragment and the photo helper get them when they exist.
	 */
	static public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(m_kActivity == null) return;

        Log.i(TAG, "onRequestPermissionsResult! requestCode:"+requestCode);

        XlPermissionCheck.getInstance(m_kActivity).onRequestPermissionsResult(requestCode, permissions, grantResults);

        if(XlFloatWebViewFragment.getInstance() != null) XlFloatWebViewFragment.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);

        if(XlPhoto.getInstance(m_kActivity) != null) XlPhoto.getInstance(m_kActivity).onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	static public void onStart(){
        if(m_kActivity == null) return;

        Log.i(TAG, "onStart");
	}

	static public void onStop(){
        if(m_kActivity == null) return;

        Log.i(TAG, "onStop");
	}
	
	/**
	 * Pauses video playback and AdMob while the Activity is in the background; onResume undoes
	 * both.
	 */
	static public void onPause(){
        if(m_kActivity == null) return;

        Log.i(TAG, "onPause");

		if(m_PlayVideo != null) m_PlayVideo.Pause();

        AdMob.onPause();
	}
	
	/**
	 * Also gives the IAP handler a chance to act when the Activity returns.
	 */
	static public void onResume(){
        if(m_kActivity == null) return;

		Log.i(TAG, "onResume");

        if(m_kIAPHandler != null) m_kIAPHandler.onResume();

        if(m_PlayVideo != null) m_PlayVideo.Resume();

        AdMob.onResume();
		
	}
	
	/**
	 * Works on the given Activity without checking the stored one. It closes whichever web view
	 * mode is in use, shuts down HTTP logging and IAP, removes the network and battery receivers,
	 * and stops AdMob.
	 */
	static public void onDestroy(Activity activity) {
		if(activity == null) return;

        if(XlAccountAPI.m_bIsFragment)XlFloatWebViewFragment.onDestroy(activity);
        else XlFloatWebViewActivity.onDestroy(activity);

        XlFirstViewAPI.onDestroy(activity);

		Log.i(TAG, "onDestroy");
        XlHttpLog.Shutdown();
		if(m_kIAPHandler != null) m_kIAPHandler.onDestroy();
		if(m_JXLSDKMgr != null) m_JXLSDKMgr.onUnregisterNetworkReceiver();
		if(m_JXLSDKMgr != null) m_JXLSDKMgr.registerBatteryReceiver(false);
        AdMob.onDestroy();
	}

    /**
     * In C callback mode, hands the device id to native code; in Java callback mode, native
     * initialisation is skipped.
     */
    static private void JniInit()
    {
        if(m_JavaCallBack == null)
        {
            CInit(XlUtil.getDeviceID(m_kActivity));
            Log.d(TAG, "C callback mode");
        }
        else Log.d(TAG, "Java callback mode");
    }

    /**
     * Type 4 sends a resume notification. Type 5 sends a pause notification unless a login result
     * arrived since the last type 5, and it clears that flag each time. For example: login
     * success, then type 5 (no pause sent), then another type 5 (pause sent). Other types are
     * ignored.
     */
    static private void OnLifeCycleResult(int type) {

        switch(type){
            case 4:
                if(m_JavaCallBack == null) CNotifyResume();
                else m_JavaCallBack.NotifyResumeCB();
                break;
            case 5:
                if(!m_bLoginResult){
                    if(m_JavaCallBack == null) CNotifyPause();
                    else m_JavaCallBack.NotifyPauseCB();
                }
                m_bLoginResult = false;
                break;
        }
    }

	/**
	 * Runs for every login outcome. It clears the in-progress flag and marks m_bLoginResult, so
	 * the pause that follows a login screen is swallowed. Only success loads store sku details,
	 * sends the user id and JSON, logs the event and sets the AIHelp config update flag.
	 */
	static private void OnLoginResult(int type) {
		XlAccountAPI.setIsLogin(false);
		
		m_bLoginResult = true;
		
		if(type == XlAccountAPI.LOGIN_SUCCEEDED){
			if(m_kIAPHandler != null) m_kIAPHandler.getIAPSkuDetailsList(XlAccountAPI.m_kIAPSkuList);
			if(m_JavaCallBack == null) CGetLoginData(XlAccountAPI.GetUserID(), XlAccountAPI.GetRetvarJSON());
			else m_JavaCallBack.GetLoginDataCB(XlAccountAPI.GetUserID(), XlAccountAPI.GetRetvarJSON());

			XlHttpLog.XlEvent_LoginSuccessToGame();

            m_xlAPI.setAIHelpConfigUpdate(true);
		}
	}
	
	/**
	 * Maps register types 0 to 5 to the labels create, facebook, fast, google, twitter and line,
	 * and sends each label to four trackers. Any other type records nothing.
	 */
	static private void OnFirstRegisterResult(int type) {
		
		switch(type){
		case 0://create
			JFBAppEvent.FBEventAccountMakeOk("create");
			AppsFlyer.AppsFlyerEventAccountMakeOk("create");
			XlHttpLog.XlEvent_AccountMakeOk("create");
            Firebase.EventAccountMakeOk("create");
			break;
		case 1://facebook
			JFBAppEvent.FBEventAccountMakeOk("facebook");
			AppsFlyer.AppsFlyerEventAccountMakeOk("facebook");
			XlHttpLog.XlEvent_AccountMakeOk("facebook");
            Firebase.EventAccountMakeOk("facebook");
            break;
		case 2://fast
			JFBAppEvent.FBEventAccountMakeOk("fast");
			AppsFlyer.AppsFlyerEventAccountMakeOk("fast");
			XlHttpLog.XlEvent_AccountMakeOk("fast");
            Firebase.EventAccountMakeOk("fast");
            break;
		case 3://google
			JFBAppEvent.FBEventAccountMakeOk("google");
			AppsFlyer.AppsFlyerEventAccountMakeOk("google");
			XlHttpLog.XlEvent_AccountMakeOk("google");
            Firebase.EventAccountMakeOk("google");
            break;
		case 4://twitter
			JFBAppEvent.FBEventAccountMakeOk("twitter");
			AppsFlyer.AppsFlyerEventAccountMakeOk("twitter");
			XlHttpLog.XlEvent_AccountMakeOk("twitter");
            Firebase.EventAccountMakeOk("twitter");
            break;
		case 5://line
			JFBAppEvent.FBEventAccountMakeOk("line");
			AppsFlyer.AppsFlyerEventAccountMakeOk("line");
			XlHttpLog.XlEvent_AccountMakeOk("line");
            Firebase.EventAccountMakeOk("line");
            break;
		}
		
	}
	
	static public int GetNetworkType() {
	    // Returns 0 before Init instead of asking XlUtil.
	    if(m_kActivity == null) return 0;

		return XlUtil.GetNetworkType(m_kActivity);
	}

	///Use this if we want to receive wifi state changed.
	static public void SetNetworkStateListener(final boolean _bEnable){

        // Both checks are needed because the instance that owns the receivers is created only by
        // Inits. Registration and removal are posted to the UI thread.
        if(m_kActivity == null || m_JXLSDKMgr == null) return;

        m_kActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(_bEnable) m_JXLSDKMgr.onRegisterNetworkReceiver();
                else m_JXLSDKMgr.onUnregisterNetworkReceiver();
            }
        });


    }

    /**
     * Only the Activity is checked; m_JXLSDKMgr is set in the same Inits run that must have
     * happened to store the Activity.
     */
    static public void SetBatteryStateListener(final boolean _bEnable){

        if(m_kActivity == null) return;

        m_kActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_JXLSDKMgr.registerBatteryReceiver(_bEnable);
            }
        });
    }

    /**
     * Tries the market: scheme first. If no app handles it, it falls back to the web store page,
     * and if that also fails the error is only logged.
     */
    static public void openStoreComment(){

        if(m_kActivity == null) return;

        boolean marketFound = false;
        try {
            Intent marketIntent = rateIntent("market://details");
            m_kActivity.startActivity(marketIntent);
            marketFound = true;

        } catch (ActivityNotFoundException e) {
            Log.e(TAG, e.getLocalizedMessage());
        }

        if (!marketFound) {
            try {
                Intent otherIntent = rateIntent("https://play.google.com/store/apps/details");
                m_kActivity.startActivity(otherIntent);

            } catch (ActivityNotFoundException e) {
                Log.e(TAG, e.getLocalizedMessage());
            }
        }
    }

    static private Intent rateIntent(String url) {
        String appName = m_kActivity.getPackageName();
        return new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, appName)));
    }

    /**
     * Schedules a local notification from hour, minute and second strings, passed through
     * unchanged.
     */
    static public void LocalPushAdd(int requestCode, String title, String message, String nHour, String nMin, String nSec, boolean isSet){
        if(m_kActivity == null) return;
        XlPushMgr.setPush(m_kActivity, requestCode, title, message, nHour, nMin, nSec, isSet);
    }

    /**
     * The delay is given in seconds as a string and passed on in milliseconds: "90" becomes 90000.
     * A non-numeric string makes Long.parseLong throw.
     */
    static public void LocalPushAdd(int requestCode, String title, String message, String secs, boolean isSet){
        if(m_kActivity == null) return;
        long nSec = Long.parseLong(secs);
        XlPushMgr.setPush(m_kActivity, requestCode, title, message, nSec*1000, isSet);
    }

    /**
     * Cancels the single local notification scheduled under this request code.
     */
    static public void LocalPushClear(int requestCode){
        if(m_kActivity == null) return;
        XlPushMgr.cancelPush(m_kActivity, requestCode);
    }

    static public void LocalPushClearAll(){
        if(m_kActivity == null) return;
        XlPushMgr.cancelAllPush(m_kActivity);
    }

    /**
     * Turns on Firebase push and the local push switch together; OnDisablePush turns both off.
     */
    static public void OnEnablePush(){
        if(m_kActivity == null) return;
        Firebase.EnablePushAndSentToServer();
        XlPushMgr.OnPushSwitch(m_kActivity, true);
    }

    static public void OnDisablePush(){
        if(m_kActivity == null) return;
        Firebase.DisablePushAndSentToServer();
        XlPushMgr.OnPushSwitch(m_kActivity, false);
    }

    /**
     * Returns false before Init; otherwise returns the stored local push switch.
     */
    static public boolean IsPushEnable(){
        if(m_kActivity == null) return false;
        return XlPushMgr.getPushSwitch(m_kActivity);
    }


	static public void OnShowPayRuleView() {
	    if(m_kActivity == null) return;

		// Opens the page that getMobileRedirUrl builds for "payrule".
		XlAccountAPI.OpenWebView(XlAccountAPI.getMobileRedirUrl("payrule"));
	}
	
	static public void OnLogin() {
        if(m_kActivity == null) return;

        XlAccountAPI.Login();
	}

    static public void OnAutoLogin(int type) {
        if(m_kActivity == null) return;

        // The type is passed straight to the account API's automatic login.
        m_xlAPI.AutoLogin(type);
    }
	
	static public void OnLogout() {
        if(m_kActivity == null) return;

        XlAccountAPI.Logout();
	}

    /**
     * Delegates to XlAccountAPI and, unlike most entry points, does not check for an Activity.
     */
    static public int GetLoginStatus(){
        return XlAccountAPI.GetLoginStatus();
    }
	
	static public void OnCallGameStart(String aid,String cid,String sid,String cname){
        if(m_kActivity == null) return;

        Log.d(TAG, "OnCallGameStart! aid:" + aid + " cid:" + cid + " sid:" + sid + " cname:" + cname);

        // Stores the character id, world id and name on the account API, then tags the Firebase
        // crash log with account, world and character.
        m_xlAPI.SetCharid(cid);
        m_xlAPI.SetWorldid(sid);
        m_xlAPI.SetCharName(cname);
        Firebase.SetGameStartCrashLog(aid, sid, cid);
	}

	static public void OnCallGameStart(String aid,String cid,String sid,String cname,String param){
        if(m_kActivity == null) return;

        // The extra JSON is parsed before the shared steps of the four-argument overload run.
        m_xlAPI.ParsingGameStartJSON(param);
        OnCallGameStart(aid, cid, sid, cname);
	}
	
	/**
	 * Stores character and world, then opens the deposit page. The query carries app id, user id,
	 * sg, world and character, plus a sig made by MD5 over those same values in that order between
	 * fixed leading and trailing strings.
	 */
	static public void OpenDeposit(int charid,int worldid){
        if(m_kActivity == null) return;

		String cid = charid + "";
		String sid = worldid + "";
		m_xlAPI.SetCharid(cid);
		m_xlAPI.SetWorldid(sid);
		
		String sgType = "1";
		String url = "http://shop.example/store/game_select_in.php?appid=" + XlAccountAPI.GetAppid();
		url += "&aid=" + XlAccountAPI.GetUserID();
		url += "&sg=" + sgType;
		url += "&sid=" + sid;
		url += "&cid=" + cid;
		
		String md5 = XlUtil.getMD5("m2" + XlAccountAPI.GetAppid() + XlAccountAPI.GetUserID() + sgType + sid + cid +"gv");
		
		url += "&sig=" + md5;
		
		m_xlAPI.OpenDeposite(url);
		
	}
	
	static public void OpenWebView(String url) {
        if(m_kActivity == null) return;

        XlAccountAPI.OpenWebView(url);
	}

    /**
     * Opens the redirect page built from a page name and a parameter.
     */
    static public void OpenWebView(String page, String param) {
        if(m_kActivity == null) return;

        XlAccountAPI.OpenWebView(XlAccountAPI.getMobileRedirUrl(page, param));

    }

    /**
     * Has no Activity check, unlike ShowFloatingBall.
     */
    static public boolean IsFloatingBallShow(){
        return XlFloatingBall.getInstance(m_kActivity).isFloatBallShow();
    }

    /**
     * Shows the floating ball at the given position.
     */
    static public void ShowFloatingBall(int x, int y){
        if(m_kActivity == null) return;
        XlFloatingBall.getInstance(m_kActivity).setFloatBallVisible(x, y);
    }
	
	static public void OnShowAgeView(String userName, String birth, String serialNum, String gameAge) {
        if(m_kActivity == null) return;
		
		XlAgeView.getInstance(m_kActivity).showAgeView(userName, birth, serialNum, gameAge);
	}

    static public void OnShowAgreeView() {
        if(m_kActivity == null) return;

        XlAgreeView.getInstance(m_kActivity).showAgreeView();
    }
	
	static public void SetSubmittal(int type){
        if(m_kActivity == null) return;

		m_xlAPI.SetSubmittal(type);
	}
	
	/**
	 * The three FirstView entry points differ only in the mode string passed: default, patched or
	 * logined.
	 */
	static public void FirstView() {
        if(m_kActivity == null) return;

        Log.i(TAG, "FirstView called!");

		m_xlAPI.OpenFirstViewActivity("default");
	}

    static public void FirstViewPatched() {
        if(m_kActivity == null) return;

        Log.i(TAG, "FirstViewPatched called!");

        m_xlAPI.OpenFirstViewActivity("patched");
    }

    static public void FirstViewLogined() {
        if(m_kActivity == null) return;

        Log.i(TAG, "FirstViewLogined called!");

        m_xlAPI.OpenFirstViewActivity("logined");
    }


	static public void FBLogin() {
        if(m_kActivity == null) return;

		// The result comes back through the FBLogin event set up in Inits.
		m_FacebookHandler.Login();
	}
	
	/**
	 * The logout callback fires right after LogOut is requested, without waiting for a Facebook
	 * event.
	 */
	static public void FBLogout() {
        if(m_kActivity == null) return;

		m_FacebookHandler.LogOut();
		
		if(m_JavaCallBack == null) CGetFBLogout();
		else m_JavaCallBack.FBLogoutCB();		
	}
	
	/**
	 * Any invite data comes back through the FBInviteData event.
	 */
	static public void SendFBInvite(String caption, String host) {
        if(m_kActivity == null) return;

		m_FacebookHandler.AppInvitesRequest(caption, host);
	}

	static public boolean IsFBLogined() {
        if(m_kActivity == null) return false;

		return m_FacebookHandler.isLogin();
	}

    static public void FBShare(int type, String objectId, String title, String desc, String actionType){
        if(m_kActivity == null) return;

        m_FacebookHandler.ShareHandle(type, objectId, title, desc, actionType);
    }
	
	/**
	 * Plays the named video resource; the second overload adds position and size.
	 */
	static public void PlayVideo(String resName, int enableBtnFlag,boolean bFullScreen, String skuGoogle){
        if(m_kActivity == null) return;

		// The flag, fullscreen setting and sku are passed to XlPlayVideo unchanged; when playback
		// ends, the video_finish event reports it.
		m_PlayVideo.Play(resName, enableBtnFlag, bFullScreen, skuGoogle);
	}

    static public void PlayVideo(String resName, int enableBtnFlag,boolean bFullScreen,int xPos,int yPos,int nWidth,int nHeight, String skuGoogle){
        if(m_kActivity == null) return;

        m_PlayVideo.Play(resName, enableBtnFlag, bFullScreen, xPos, yPos, nWidth, nHeight, skuGoogle);
    }

    static public void StopVideo(){
        if(m_kActivity == null) return;
        m_PlayVideo.Stop();
    }

    /**
     * Creates the Twitter helper on first use. If the user is not logged in, it only starts login
     * and shares nothing, so the caller must call again once logged in.
     */
    static public void TwitterShare(int type,String msg, String title,String url) {
        if(m_kActivity == null) return;

        if(m_Twitter == null) m_Twitter = new TwitterSDK(m_kActivity);

        if(!m_Twitter.IsLogin()) m_Twitter.Login();
        else m_Twitter.Share(type,msg, title, url);

    }

    static public void LineShare(int type, String msg, String picPath){
        if(m_kActivity == null) return;

        // Creates the LINE helper on first use and keeps it for later shares.
        if(m_lineSDK == null)m_lineSDK = new LineSDK(m_kActivity);

        m_lineSDK.Share(type, msg, picPath);

    }

    static public byte[] HttpsDownload(String _kUrl){
        // Returns an empty array before Init; otherwise returns what DownloadFile gives back for
        // the URL.
        if(m_kActivity == null) return new byte[0];

        XlWebDataAsynTask oWebDataAsynTask = new XlWebDataAsynTask(m_kActivity);

        return oWebDataAsynTask.DownloadFile(_kUrl);
    }

    static public void PermissionStartup(){
        if(m_kActivity == null) return;
        // Starts the permission checks run at startup; the outcome arrives as
        // XLSDK_PERMISSION_STARTUP.
        XlPermissionCheck.getInstance(m_kActivity).StartupPermission();
    }

    static public void PermissionRequest(String strPermission){
        if(m_kActivity == null) return;

        // The result arrives as an XLSDK_PERMISSION_REQUEST event carrying the full result string.
        XlPermissionCheck.getInstance(m_kActivity).RequestPermission(strPermission);
    }

	static public void ShowAIHelp() {
		m_xlAPI.ShowAIHelp();
	}

    static public void savePictureToAlbum(byte[] data, int format){
        if(m_kActivity == null) return;
        // Only the bytes are passed on to XlPhoto.
        XlPhoto.getInstance(m_kActivity).SavePictureToAlbum(data);
    }
	

	
	//////////event log//////////

	static private long GetAndIncreaseTId(){
        // Keeps a persistent counter "tid" in private preferences. It reads, adds one and writes
        // back with commit, so the first call ever returns 1. Returns 0 before Init.
        if(m_kActivity == null) return 0;
		SharedPreferences settings = m_kActivity.getSharedPreferences("xl_JXLSDKMgr_prefs", Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = settings.edit();
		long nId = settings.getLong("tid", 0);
		nId++;
		edit.putLong("tid", nId);
		edit.commit();
		return nId;
	}
	
	/**
	 * Reads without incrementing, so the checkout, call, cancel, success and done events share the
	 * tid last issued by EventLog_purchase_showlist.
	 */
	static private long GetTId(){
        if(m_kActivity == null) return 0;
		SharedPreferences settings = m_kActivity.getSharedPreferences("xl_JXLSDKMgr_prefs", Activity.MODE_PRIVATE);
		return settings.getLong("tid", 0);
	}
	
	static public void printGameEventLog( int type, String dataStr){
        if(m_kActivity == null) return;
		
		try{
		    // A null or empty payload becomes an empty JSON object. Text that is not valid JSON is
		    // printed and nothing is sent.
		    if(null == dataStr || dataStr.length() == 0)dataStr="{}";
			JSONObject data = new JSONObject(dataStr);
			XlHttpLog.OnEventLog(type, data);
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}

    static public void printGameEventLog( int type, String data, String target){
        if(m_kActivity == null) return;

        try{
            if(null == data || data.length() == 0)data="{}";
            JSONObject dataJs = new JSONObject(data);
            // target is a colon-separated list of sink codes: 0 XlHttpLog, 1 Facebook app events,
            // 2 Firebase, 3 AppsFlyer. "0:2" sends to XlHttpLog and Firebase, unknown codes are
            // skipped, and a repeated code sends twice. For the third-party sinks the int type is
            // turned into a string.
            String[] arrayTarget = target.split(":");
            for(int i = 0; i < arrayTarget.length; i++){
                switch (arrayTarget[i]){
                    case "0":
                        XlHttpLog.OnEventLog(type, dataJs);
                        break;
                    case "1":
                        JFBAppEvent.FBEvent(type+"", dataJs);
                        break;
                    case "2":
                        Firebase.logEvent(type+"",dataJs);
                        break;
                    case "3":
                        AppsFlyer.AppsFlyerEvent(type+"", dataJs);
                        break;
                }
            }


        }catch (JSONException e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Same as the int overload, but the event type is a name.
	 */
	static public void printGameEventLog( String type, String dataStr){
        if(m_kActivity == null) return;
		
		try{
		    if(null == dataStr || dataStr.length() == 0)dataStr="{}";
			JSONObject data = new JSONObject(dataStr);
			XlHttpLog.OnEventLog(type, data);
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}

    /**
     * Same sink codes as the int overload; the type name goes to each sink unchanged.
     */
    static public void printGameEventLog( String type, String data, String target){
        if(m_kActivity == null) return;

        try{
            if(null == data || data.length() == 0)data="{}";
            JSONObject dataJs = new JSONObject(data);
            String[] arrayTarget = target.split(":");
            for(int i = 0; i < arrayTarget.length; i++){
                switch (arrayTarget[i]){
                    case "0":
                        XlHttpLog.OnEventLog(type, dataJs);
                        break;
                    case "1":
                        JFBAppEvent.FBEvent(type, dataJs);
                        break;
                    case "2":
                        Firebase.logEvent(type,dataJs);
                        break;
                    case "3":
                        AppsFlyer.AppsFlyerEvent(type, dataJs);
                        break;
                }
            }


        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

	//step0//
	static public void EventLog_SetEnable(int enable){
		// Passed to XlHttpLog even before Init, since there is no Activity check.
		XlHttpLog.SetEnable(enable);
	}
	
	static public void EventLog_TapToStart(){
        if(m_kActivity == null) return;
		// The step events here and below send no payload, only the event id.
		XlHttpLog.OnEventLog(XlHttpLog.EVENT_TAP_TO_START, null);
	}
	
	//step1//
	static public void EventLog_ShowAnnounce(){
        if(m_kActivity == null) return;

		XlHttpLog.OnEventLog(XlHttpLog.EVENT_SHOW_ANNOUNCE, null);
	}
	
	//step2//
	static public void EventLog_ShowServerList(){
        if(m_kActivity == null) return;

		XlHttpLog.OnEventLog(XlHttpLog.EVENT_SHOW_SERVER_LIST, null);
	}
	
	static public void EventLog_SelectServer(){
        if(m_kActivity == null) return;

		XlHttpLog.OnEventLog(XlHttpLog.EVENT_SELECT_SERVER, null);
	}
	
	static public void EventLog_ClickEnterWorld(String id){
        if(m_kActivity == null) return;

		JSONObject data = new JSONObject();
		try {
			// The server id goes into the payload under "serverid".
			data.put("serverid", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		XlHttpLog.OnEventLog(XlHttpLog.EVENT_CLICK_ENTER_WORLD, data);
	}
	
	//step3//
	static public void EventLog_GetCharacterList(){
        if(m_kActivity == null) return;

		// Besides the server log, this marks a character-creation attempt in Facebook, AppsFlyer
		// and Firebase.
		XlHttpLog.OnEventLog(XlHttpLog.EVENT_GET_CHARACTER_LIST, null);
		JFBAppEvent.FBEventCharacterMakeTry();
		AppsFlyer.AppsFlyerEventCharacterMakeTry();
        Firebase.EventCharacterMakeTry();
	}
	
	static public void EventLog_ClickCreateCharacter(){
        if(m_kActivity == null) return;

		XlHttpLog.OnEventLog(XlHttpLog.EVENT_CLICK_CREATE_CHARACTER, null);
	}
	
	static public void EventLog_CreateCharacterSucceed(String raceType, String headPortrait){
        if(m_kActivity == null) return;

		JSONObject data = new JSONObject();
		
		try {
			data.put("racetype", raceType);
			data.put("headPortrait", headPortrait);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The race type is both logged to the server and passed to the three trackers as the
		// created character's type.
		XlHttpLog.OnEventLog(XlHttpLog.EVENT_CREATE_CHARACTER_SUCCEEDED, data);
		JFBAppEvent.FBEventCharacterMakeOk(raceType);
		AppsFlyer.AppsFlyerEventCharacterMakeOk(raceType);
        Firebase.EventCharacterMakeOk(raceType);
	}
	
	
	//step5//
	static public void EventLog_EnterMainScene(){
        if(m_kActivity == null) return;

		XlHttpLog.OnEventLog(XlHttpLog.EVENT_ENTER_MAIN_SCENE, null);
	}

	/**
	 * Both tutorial_* methods only check for an Activity and record nothing; the xlTutorial_*
	 * variants do the tracking.
	 */
	static public void EventLog_tutorial_begin(String tutorialName){
        if(m_kActivity == null) return;
	}
	
	static public void EventLog_tutorial_complete(String tutorialName){
        if(m_kActivity == null) return;
	}

	static public void EventLog_xlTutorial_begin(String tutorialName){
        if(m_kActivity == null) return;

		// The tutorial name is sent to AppsFlyer, Facebook and Firebase, then logged.
		AppsFlyer.xlAppsFlyerEventBeginTutorial(tutorialName);
		JFBAppEvent.FBEventBeginTutorial(tutorialName);
        Firebase.EventBeginTutorial(tutorialName);
		Log.d(TAG, "EventLog_xlTutorial_begin: " + tutorialName);
	}

	static public void EventLog_xlTutorial_complete(String tutorialName){
        if(m_kActivity == null) return;

		AppsFlyer.xlAppsFlyerEventCompletedTutorial(tutorialName);
		JFBAppEvent.FBEventCompletedTutorial(tutorialName);
        Firebase.EventCompletedTutorial(tutorialName);
		Log.d(TAG, "EventLog_xlTutorial_complete: " + tutorialName);
	}
	
	static public void EventLog_levelup(int level){
        if(m_kActivity == null) return;

		// The level goes to the trackers as a decimal string, so 12 is sent as "12".
		AppsFlyer.AppsFlyerEventAchievedLevel(Integer.toString(level));
		JFBAppEvent.FBEventAchievedLevel(Integer.toString(level));
        Firebase.EventAchievedLevel(Integer.toString(level));
		Log.d(TAG, "EventLog_levelup: " + level);
	}

    static public void EventLog_SpentCredits(int gem, String GemEventId, String ItemId){
        if(m_kActivity == null) return;

        // The gem amount, gem event id and item id are sent as given to each tracker.
        JFBAppEvent.FBEventSpentCredits(gem, GemEventId, ItemId);
        Firebase.EventSpendCredits(gem, GemEventId, ItemId);
        AppsFlyer.AppsFlyerEventSpentCredits(gem,GemEventId,ItemId);
        Log.d(TAG, String.format("EventLog_SpentCredits Gem:%d GemEventID:%s ItemID:%s ", gem, GemEventId, ItemId));
    }
	

	
	static public void EventLog_purchase_showlist(String from){
        if(m_kActivity == null) return;

		JSONObject data = new JSONObject();
		
		try {
			// Opening the store list issues a new tid, which starts the purchase sequence that the
			// later payment logs share.
			data.put("tid", GetAndIncreaseTId());
			data.put("from", from);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		XlHttpLog.OnEventLog(XlHttpLog.EVENT_PAY_SHOW_LIST, data);
	}
	
	static public void EventLog_purchase_checkout(float val, String productId, String currency)
	{
        if(m_kActivity == null) return;

		// Sends the checkout to the three trackers, then logs it to the server under the current
		// tid.
		AppsFlyer.AppsFlyerEventInitiatedCheckOut(val, productId, currency);
		JFBAppEvent.FBEventInitiatedCheckOut(val, productId, currency);
        Firebase.EventInitiatedCheckOut(val, productId, currency);
		//log to server
		JSONObject data = new JSONObject();
		try {
			data.put("tid", GetTId());
			data.put("productid", productId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		XlHttpLog.OnEventLog(XlHttpLog.EVENT_PAY_CHECKOUT, data);
		
		// Remembers the product so the later call, cancel and success logs can name it without
		// being passed it.
		m_kIapIdTemp = productId;
	}
	
	static private void EventLog_purchase_callpayment()
	{
        if(m_kActivity == null) return;

		JSONObject data = new JSONObject();
		try {
			data.put("tid", GetTId());
			data.put("productid", m_kIapIdTemp);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		XlHttpLog.OnEventLog(XlHttpLog.EVENT_PAY_CALL, data);

		AppsFlyer.AppsFlyerEventPaymentInfo();
		JFBAppEvent.FBEventPaymentInfo();
        Firebase.EventPaymentInfo();
	}
	
	static private void EventLog_purchase_cancelpayment()
	{
        if(m_kActivity == null) return;

		JSONObject data = new JSONObject();
		try {
			data.put("tid", GetTId());
			data.put("productid", m_kIapIdTemp);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		XlHttpLog.OnEventLog(XlHttpLog.EVENT_PAY_CANCEL, data);
	}
	
	static private void EventLog_purchase_successpayment()
	{
        if(m_kActivity == null) return;

		JSONObject data = new JSONObject();
		try {
			data.put("tid", GetTId());
			data.put("productid", m_kIapIdTemp);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		XlHttpLog.OnEventLog(XlHttpLog.EVENT_PAY_SUCCESS, data);
	}
	
	static public void EventLog_purchase_complete(float val, String productId, String currency)
	{
        if(m_kActivity == null) return;

		AppsFlyer.AppsFlyerEventPayment(val, productId, currency);
		JFBAppEvent.FBEventPurchased(val, productId, currency);
        Firebase.EventPayment(val, productId, currency);
		//log to server
		JSONObject data = new JSONObject();
		try {
			data.put("tid", GetTId());
			data.put("productid", productId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		XlHttpLog.OnEventLog(XlHttpLog.EVENT_PAY_DONE, data);
	}
	
	static public void EventLog_patch_start(String flow){
        if(m_kActivity == null) return;

		JSONObject data = new JSONObject();
		
		try {
			data.put("flow", flow);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		XlHttpLog.OnEventLog(XlHttpLog.EVENT_PATCH_START, data);
		// The timestamp is taken after the start event is sent, and patch_end measures from it.
		m_nPatchTimestamp = XlUtil.getTimeStampLong();
	}
	
	static public void EventLog_patch_error(String flow, String filename, String errmsg){
        if(m_kActivity == null) return;

		JSONObject data = new JSONObject();
		
		try {
			data.put("flow", flow);
			data.put("filename", filename);
			// The error message is sent under the key "type".
			data.put("type", errmsg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		XlHttpLog.OnEventLog(XlHttpLog.EVENT_PATCH_ERROR, data);
	}
	
	static public void EventLog_patch_end(String flow, String count, String size){
        if(m_kActivity == null) return;

		// Duration is the difference of two getTimeStampLong readings: a start at 1000 and an end
		// at 4500 give 3500 under "during".
		long nPatchTime = XlUtil.getTimeStampLong() - m_nPatchTimestamp;
		
		JSONObject data = new JSONObject();
		
		try {
			data.put("flow", flow);
			data.put("count", count);
			data.put("size", size);
			data.put("during", nPatchTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		XlHttpLog.OnEventLog(XlHttpLog.EVENT_PATCH_END, data);
	}
	
	// for API to java CallBack
	static private native void CFirstViewFinish(String id, int needLogin);

	/**
	 * Native callbacks implemented by the engine; each is called only when no Java callback is
	 * set.
	 */
	static private native void CGetLoginData(String id, String retval);

    static private native void CNotifyResume();

    static private native void CNotifyPause();

	static private native void CGetFBInviteData(String strData);
	
	static private native void CGetFBLogined();
	
	static private native void CGetFBLogout();

	static private native void CIAPPurchaseSuccess(String sku, String payload);

	static private native void CIAPPurchaseFail(String msg);

	static private native void CIAPConsumeSuccess(String sku);

	static private native void CIAPConsumeFail(String msg);

	/**
	 * Called only by JniInit, in C callback mode, with the device id.
	 */
	static private native void CInit(String deviceID);

    static private native void CNetworkStateCB(int type, int reType);

    static private native void CBatteryStateCB(int state, float batteryLevel);

	static private native void CFloatBallHideCallBack();

    static private native void CAgeViewQuotaCB(String ageInfo, String quota);

    static private native void CAgreeViewOKCB();

    /**
     * Generic channel for events with no dedicated method: fixed XLSDK_* names and names forwarded
     * unchanged from AdMob, Audience Network and the photo helper.
     */
    static private native void COtherEvents(String event, String result);
	
	
	/**
	 * Does nothing; the matching start method always returns false.
	 */
	public static void FridayStore_OrderFinish(final String store, final String orderid) {
		return;
	}
	
	public static boolean FridayStore_OrderStart(final String store, float price, final String currency, final String addition) {
		return false;
	}
		
	public static void FridayStore_OrderRetry() {
		return;
	}
	
	/**
	 * Returns "" when there is no IAP handler or no Google account; otherwise returns the sku
	 * details for the list held by XlAccountAPI.
	 */
	public static String GetIAPStoreList(){
		if(m_kIAPHandler != null && m_kIAPHandler.bHasGoogleAccount)	return m_kIAPHandler.getIAPSkuDetailsList(XlAccountAPI.m_kIAPSkuList);
		else return "";
	}
	
	/**
	 * Returns false before Init or without an IAP handler and Google account. Otherwise it logs
	 * the payment call and starts the purchase, with the order id as payload. true only means the
	 * request was made; the result comes through the IAP event listener.
	 */
	public static boolean IAP_OrderStart(final String productid, final String orderId, int type){
        if(m_kActivity == null) return false;

		if(m_kIAPHandler != null && m_kIAPHandler.bHasGoogleAccount){
			EventLog_purchase_callpayment();
            Log.d(TAG, String.format("IAP_OrderStart product: %s payload: %s type: %d", productid,orderId, type));
			m_kIAPHandler.PurchaseItem(productid, orderId, type);
		}else{
			return false;
		}
		return true;
	}
	
	/**
	 * Consumes a purchased item. It is needed when pay-check mode is not 1, since only the
	 * server-check path consumes on its own.
	 */
	public static void IAP_OrderFinish(final String productId, final String payload) {
        if(m_kActivity == null) return;
		if(m_kIAPHandler == null) return;
        Log.d(TAG, String.format("IAP_OrderFinish product: %s payload: %s", productId,payload));
		m_kIAPHandler.ConsumeItem(productId, payload);
	}
	
	public static void IAP_OrderRetry() {
        if(m_kActivity == null) return;
		if(m_kIAPHandler == null) return;
		// Hands the retry to the IAP handler.
		m_kIAPHandler.RetryItem();
	}

    /**
     * These subscription helpers check only for an IAP handler; the getters return "" when there
     * is none.
     */
    public static void IAP_ReQueryStoreSubsReceipt() {
        if(m_kIAPHandler == null) return;
        m_kIAPHandler.requeryStoreSubsReceipt();
    }

    public static String IAP_GetSubscribe(){
        if(m_kIAPHandler == null) return "";
        return m_kIAPHandler.getSubsItems();
    }

    public static String IAP_GetSubscribeReceipt(){
        if(m_kIAPHandler == null) return "";
        return m_kIAPHandler.getSubscribeReceipt();
    }


	/**
	 * Logs the payment call, then opens the payment page. The order key from XlWebPayData, product
	 * id, package name, payload and product name are added to the query as given. Returns true
	 * whenever an Activity exists; the outcome arrives as webpay_success or webpay_fail.
	 */
	public static boolean Web_OrderStart(final String productName, final String productId, final String payload) {
        if(m_kActivity == null) return false;

        EventLog_purchase_callpayment();
        Log.d(TAG, String.format("Web_OrderStart Name: %s ID: %s payload: %s", productName, productId, payload));

        String url = XlAccountAPI.getMobileRedirUrl("payment");
        url += "&order_key=" + XlWebPayData.getInst().m_xlOrderKey;
        url += "&productid=" + productId;
        url += "&packagename=" + m_kActivity.getPackageName();
        url += "&payload=" + payload;
        url += "&productname=" + productName;
        m_xlAPI.OnWebPayStart(url);
        return true;
	}

	/**
	 * Tells the account API the web payment is done, then sends a consume success carrying the
	 * payload in the sku position.
	 */
	public static void Web_OrderFinish(final String productId, final String payload) {
        if(m_kActivity == null) return;

		Log.d(TAG, String.format("Web_OrderFinish productID: %s payload: %s", productId,payload));
        m_xlAPI.OnWebPayFinish();
        if(m_JavaCallBack == null) CIAPConsumeSuccess(payload);
        else m_JavaCallBack.IAPConsumeSuccessCB(payload);
	}
	
	public static void Web_OrderRetry() {
        if(m_kActivity == null) return;

		Log.d(TAG, "Web_OrderRetry");
		m_xlAPI.OnWebPayRetry();
	}

	public static void Web_OrderVerify() {
        if(m_kActivity == null) return;

		Log.d(TAG, "Web_OrderVerify");
		// The account API carries out the check; any receipt detail arrives as
		// webpay_check_receipt, which only logs it.
		m_xlAPI.OnWebPayVerify();
	}

	/**
	 * The loading-progress helpers pass the stored Activity to XlUtil with no null check.
	 */
	public static void ShowLoadingProgress(String message){
        XlUtil.ShowLoadingProgress(m_kActivity, message);
	}

	public static void HideLoadingProgress(){
        XlUtil.HideLoadingProgress(m_kActivity);
	}

	public static void SetLoadingProgressMsg(String message){
		XlUtil.SetLoadingProgressMsg(m_kActivity, message);
	}

	public static void SetLoadingProgressMsgColor(String color){
		XlUtil.SetLoadingProgressMsgColor(m_kActivity, color);
	}

	public static void SetLoadingProgressBarColor(String color){
		XlUtil.SetLoadingProgressBarColor(m_kActivity, color);
	}

    /**
     * The asset-pack helpers pass straight to XlUtil; a finished download is reported through the
     * assetpack_* events.
     */
    public static String GetAssetPackPath(String _strPackName){

	    return XlUtil.GetOndemandAssetPath(m_kActivity, _strPackName);
    }

    public static void RemoveAssetPack(String _strPackName){
	    XlUtil.RemoveOndemandAssetPack(m_kActivity, _strPackName);
    }

    public static long GetAssetPackDownloadInfo(int paramHandle){
	    return XlUtil.GetAssetPackDownloadInfo(paramHandle);
    }

    public static void DownloadAssetPack(String _strPackName){
	    XlUtil.DownloadOndemandAssetPack(m_kActivity, _strPackName);
    }

	/**
	 * Java side of the native callbacks: one method for each native callback except CInit. When an
	 * Init overload stores an implementation, every event goes here instead of to native code.
	 */
	public interface IXLSDKCallBack {
		/**
		 * needLogin is the integer that the firstview_finish event sends as its second parameter.
		 */
		void FirstViewFinishCB(String id, int needLogin);

		void GetLoginDataCB(String id, String retval);

        /**
         * NotifyResumeCB and NotifyPauseCB come from lifecycle types 4 and 5; OnLifeCycleResult
         * can skip a pause right after a login result.
         */
        void NotifyResumeCB();

        void NotifyPauseCB();

		void FBLoginedCB();

		void FBLogoutCB();

		void FBInviteDataCB(String strData);

		/**
		 * In pay-check mode 1 the sku is an empty string and the item is consumed after the server
		 * check; in other modes the game gets the sku and must finish the order.
		 */
		void IAPPurchaseSuccessCB(String sku, String payload);

		void IAPPurchaseFailCB(String msg);

		void IAPConsumeSuccessCB(String sku);

		void IAPConsumeFailCB(String msg);

		void FloatBallHideCB();

        /**
         * type is an XlUtil network type; reType is the Wi-Fi level, the cached mobile level, or 0
         * for other types.
         */
        void NetworkStateCB(int type, int reType);

        /**
         * state uses the 0 to 3 codes from BatteryStateReceiver; batteryLevel is a fraction such
         * as 0.45, or -1.0 when the scale is 0.
         */
        void BatteryStateCB(int state, float batteryLevel);

        void AgeViewQuotaCB(String ageInfo, String quota);

        void AgreeViewOKCB();

        /**
         * Receives both fixed XLSDK_* event names and names forwarded unchanged from ad networks
         * and the photo helper, each with a single string result.
         */
        void OtherEventsCB(String event, String result);

	}
}
