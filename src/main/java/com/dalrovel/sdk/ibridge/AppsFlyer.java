/*
 * Wraps the AppsFlyer attribution library behind static calls. Init stores the activity and dev
 * key, sets device ids, debug logging and tracking, registers a conversion listener that only logs
 * results, and then starts tracking. Every event method afterwards checks the stored activity and
 * returns silently until Init has succeeded. After that check, it builds a map of named parameters
 * and hands it to trackEvent under a fixed event name. The AppsFlyer UID read during Init is
 * cached for GetAppsFlyerUID.
 */
package com.dalrovel.sdk.ibridge;

import android.app.Activity;
import android.provider.Settings;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.dalrovel.sdk.XlAccountAPI;
import com.dalrovel.sdk.XlUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppsFlyer {
	private static final String TAG = "AppsFlyer";
	private static String m_kDevKey;
	/**
	 * Stays as initialized when Init returns early on a missing dev key, and GetAppsFlyerUID
	 * returns it as is.
	 */
	private static String m_kAppsFlyerId = "";
	/**
	 * Set only by Init after the dev key check; every event method treats a null here as tracking
	 * being off.
	 */
	private static Activity m_AC = null;
	
	public static void Init(Activity AC, String kDevKey) {
		// Returning here leaves m_AC null, which turns every other method in this class except
		// GetAppsFlyerUID into a no-op.
		if (kDevKey == null || kDevKey.isEmpty()) {
			Log.d(TAG, "AppsFlyer is deactivate! DevKey is empty.");
			return;
		}
		
		m_AC = AC;
		m_kDevKey = kDevKey;
		
		// The ANDROID_ID is handed to the library, while the customer user id comes from
		// XlUtil.getDeviceID instead.
		String Android_ID = Settings.Secure.getString(m_AC.getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.i(TAG, "Android_ID:" + Android_ID);
        // All of this configuration is applied before the init and startTracking calls at the end
        // of this method.
        AppsFlyerLib.getInstance().setCollectIMEI(false);
        Log.i(TAG, "setCollectIMEI: false");
        AppsFlyerLib.getInstance().setAndroidIdData(Android_ID);
        AppsFlyerLib.getInstance().setCustomerUserId(XlUtil.getDeviceID(m_AC));
        AppsFlyerLib.getInstance().sendDeepLinkData(AC);
        boolean bDebug = false;
        // Debug logging is on only if the appflyer_debug string resource parses as the integer 1:
        // a resource id of 0 skips the check, "1" enables it, and text such as "true" throws
        // NumberFormatException, which is logged and leaves it off.
        int nDebugId = XlUtil.GetResourseIdByName(m_AC, "string", "appflyer_debug");
        if (nDebugId != 0) {
            try {
            	bDebug = Integer.parseInt(m_AC.getResources().getString(nDebugId)) == 1;
            } catch (NumberFormatException e) {
            	Log.d(TAG, e.getMessage());
            }
        }
        AppsFlyerLib.getInstance().setDebugLog(bDebug);
        // Runs after m_AC is set, so its null guard passes and device tracking is switched back on
        // at every Init.
        AppsFlyerEventEnable();
        
        m_kAppsFlyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(m_AC);
        Log.i(TAG, "Initialized! UID:" + m_kAppsFlyerId);
        Log.i(TAG, "AppsFlyer sdk " + AppsFlyerLib.getInstance().getSdkVersion());
        
        // The listener only logs conversion data and failures; app-open attribution data is
        // ignored.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            
        	@Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                for (String attrName : conversionData.keySet())
                    Log.i(TAG, "attribute: " + attrName + " = " + conversionData.get(attrName));
            }
            
        	@Override
            public void onConversionDataFail(String errorMessage) {
                Log.e(TAG, "error getting conversion data: " + errorMessage);
            }
            
        	@Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
            }
            
        	@Override
        	public void onAttributionFailure(String res) {
        		Log.e(TAG, "error onAttributionFailure : " + res);
        	}
        };
        AppsFlyerLib.getInstance().init(m_kDevKey, conversionListener, m_AC.getApplicationContext());
        AppsFlyerLib.getInstance().startTracking(m_AC.getApplication());
	}
	
	/**
	 * This and AppsFlyerEventDisable only flip the library's device tracking flag, and both do
	 * nothing before Init.
	 */
	public static void AppsFlyerEventEnable() {
		if(m_AC == null) return;
		AppsFlyerLib.getInstance().setDeviceTrackingDisabled(false);
	}
	
	public static void AppsFlyerEventDisable() {
		if(m_AC == null) return;
		AppsFlyerLib.getInstance().setDeviceTrackingDisabled(true);
	}
	
	public static void SetUserEmails(String... email) {
		if(m_AC == null) return;
		// The addresses are passed with the SHA256 crypt type, asking the library to hash them
		// with SHA-256.
		AppsFlyerLib.getInstance().setUserEmails(AppsFlyerProperties.EmailsCryptType.SHA256, email);
	}
	
	/**
	 * Copies only String, Integer, Long, Float and Double values from the JSON object, so
	 * booleans, nested objects, arrays and JSON null are dropped; for example {"lv":3,"vip":true}
	 * is sent as {lv=3}.
	 */
	public static void AppsFlyerEvent(String eventName, JSONObject eventParameters){
		if(m_AC == null) return;
		Map<String, Object> eventValue = new HashMap<String, Object>();
		Iterator<String> iter = eventParameters.keys();
		while (iter.hasNext()) {
			// A JSONException on one key is printed, and the loop goes on to the next key.
			try {
				String eventKey = iter.next();
				Object obj = eventParameters.get(eventKey);
				if(obj instanceof String) {
					eventValue.put(eventKey, obj);
				} else if(obj instanceof Integer) {
					eventValue.put(eventKey, obj);
				} else if(obj instanceof Long) {
					eventValue.put(eventKey, obj);
				} else if(obj instanceof Float) {
					eventValue.put(eventKey, obj);
				} else if(obj instanceof Double) {
					eventValue.put(eventKey, obj);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// If no value survived the type filter, the event is sent with a null map rather than an
		// empty one.
		if(eventValue.isEmpty()) {
			AppsFlyerLib.getInstance().trackEvent(m_AC, eventName, null);
		} else {
			AppsFlyerLib.getInstance().trackEvent(m_AC, eventName, eventValue);	
		}
		Log.d(TAG, String.format("AppsFlyerEvent: %s parm: %s", eventName, eventValue.toString()));
	}
	
	public static void AppsFlyerEventAccountMakeTry(String szType){
		if(m_AC == null) return;
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("RegType", szType);
		AppsFlyerLib.getInstance().trackEvent(m_AC, "af_try_registration", eventValue);
	}
	
	public static void AppsFlyerEventAccountMakeOk(String szType){
		if(m_AC == null) return;
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("RegType", szType);
		AppsFlyerLib.getInstance().trackEvent(m_AC, "af_complete_registration", eventValue);
	}
	
	public static void AppsFlyerEventCharacterMakeTry(){
		if(m_AC == null) return;
		AppsFlyerLib.getInstance().trackEvent(m_AC, "af_character_make_try", null);
	}

	public static void AppsFlyerEventCharacterMakeOk(String szRaceId){
		if(m_AC == null) return;
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("RaceID", szRaceId);
		AppsFlyerLib.getInstance().trackEvent(m_AC, "af_character_make_ok", eventValue);
	}

	/**
	 * Sends two events: a dynamic name such as levelup_12 for szKeyLevel "12", then
	 * af_level_achieved carrying the level and the account user id.
	 */
	public static void AppsFlyerEventAchievedLevel(String szKeyLevel){
		if(m_AC == null) return;
		AppsFlyerLib.getInstance().trackEvent(m_AC, "levelup_"+szKeyLevel, null);
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("af_level", szKeyLevel); 
		eventValue.put("af_param_1", XlAccountAPI.GetUserID());
		AppsFlyerLib.getInstance().trackEvent(m_AC, "af_level_achieved", eventValue);
	}

	public static void AppsFlyerEventBeginTutorial(String szTutoID){
		if(m_AC == null) return;
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("TutoID", szTutoID);
		AppsFlyerLib.getInstance().trackEvent(m_AC, "tutorial_begin", eventValue);
	}

	public static void AppsFlyerEventCompletedTutorial(String szTutoID){
		if(m_AC == null) return;
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("TutoID", szTutoID);
		AppsFlyerLib.getInstance().trackEvent(m_AC, "tutorial_complete", eventValue);
	}

	/**
	 * Same payload as the two tutorial methods above, but under the af_-prefixed event names, so
	 * the two pairs are reported as separate events.
	 */
	public static void xlAppsFlyerEventBeginTutorial(String szTutoID){
		if(m_AC == null) return;
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("TutoID", szTutoID);
		AppsFlyerLib.getInstance().trackEvent(m_AC, "af_tutorial_begin", eventValue);
	}

	public static void xlAppsFlyerEventCompletedTutorial(String szTutoID){
		if(m_AC == null) return;
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("TutoID", szTutoID);
		AppsFlyerLib.getInstance().trackEvent(m_AC, "af_tutorial_completion", eventValue);
	}
	
	/**
	 * The price goes under af_price here but under af_revenue in AppsFlyerEventPayment; the
	 * quantity is fixed at 1 in both.
	 */
	public static void AppsFlyerEventInitiatedCheckOut(float nIAPPrice, String kIAPName, String kIAPCurrency){
		if(m_AC == null) return;
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("af_price", nIAPPrice);
		eventValue.put("af_content_type", "IAP");
		eventValue.put("af_content_id", kIAPName);
		eventValue.put("af_currency", kIAPCurrency);
		eventValue.put("af_quantity", 1);
		AppsFlyerLib.getInstance().trackEvent(m_AC, "af_initiated_checkout", eventValue);
	}

	public static void AppsFlyerEventPaymentInfo(){
		if(m_AC == null) return;
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("af_success", 1);
		AppsFlyerLib.getInstance().trackEvent(m_AC, "af_add_payment_info", eventValue);
	}
	
	/**
	 * On top of the checkout fields, attaches the account user id and the order id from IAPHandler
	 * as af_param_1 and af_param_2.
	 */
	public static void AppsFlyerEventPayment(float nIAPPrice, String kIAPName, String kIAPCurrency){
		if(m_AC == null) return;
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("af_revenue", nIAPPrice);
		eventValue.put("af_content_type", "IAP");
		eventValue.put("af_content_id", kIAPName);
		eventValue.put("af_currency", kIAPCurrency);
		eventValue.put("af_quantity", 1);
		eventValue.put("af_param_1", XlAccountAPI.GetUserID());
		eventValue.put("af_param_2", IAPHandler.getOrderID());
		AppsFlyerLib.getInstance().trackEvent(m_AC, "af_purchase", eventValue);
	}
	
	/**
	 * The integer credit count is reported in the af_price field, with the spend type and item id
	 * as content type and content id.
	 */
	public static void AppsFlyerEventSpentCredits(int nSpentCredits, String SpentType, String SpentItemID){
		if(m_AC == null) return;
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("af_content_type", SpentType);
		eventValue.put("af_content_id", SpentItemID);
		eventValue.put("af_price", nSpentCredits);
		AppsFlyerLib.getInstance().trackEvent(m_AC, "af_spent_credits", eventValue);
	}
	
	public static String GetAppsFlyerUID() {
		return m_kAppsFlyerId;
	}
}
