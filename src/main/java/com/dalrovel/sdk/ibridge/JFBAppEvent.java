/*
 * Sends Facebook App Events through one shared static AppEventsLogger. Init must run first: it
 * stores the Activity, creates the logger and activates the app. Every other method returns
 * without logging while the stored Activity is null. Most methods fill a Bundle with fixed
 * parameter names and log a fixed event name, while FBEvent turns arbitrary JSON into parameters.
 */
package com.dalrovel.sdk.ibridge;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JFBAppEvent 
{
	static final String TAG = "JFBAppEvent";
	public static AppEventsLogger m_Eventlogger;
	private static Activity m_kAC = null;
	
	
	
	/**
	 * Calling it again replaces both the stored Activity and the logger.
	 */
	public static void  Init(Activity ac)
	{
		m_kAC = ac;
		m_Eventlogger = AppEventsLogger.newLogger(m_kAC );
		AppEventsLogger.activateApp(m_kAC.getApplication());
	}
	
	/**
	 * Logs the activate event name directly, as an event separate from the activateApp call in
	 * Init.
	 */
	public static void	FBEventActivatedApp()
	{
		if( m_kAC == null) return;
		m_Eventlogger.logEvent("fb_mobile_activate_app");
	}

	/**
	 * Copies only String, Integer, Long, Float and Double values; booleans, nested objects, arrays
	 * and JSON null are dropped. Example: {"lv":3,"name":"x","ok":true} logs lv=3 and name=x. If
	 * no value survives, the event is logged without parameters.
	 */
	public static void	FBEvent( String pName, JSONObject jParam )
	{
		if( m_kAC == null) return;
		Bundle bTemp = new Bundle(); 
		Iterator<String> it =  jParam.keys();
		while(it.hasNext())
		{
			try 
			{
				String pKey = it.next();
				Object pValue = jParam.get(pKey);
				if( pValue instanceof String )				
					bTemp.putString(pKey,(String)pValue);
				else if( pValue instanceof Integer)
					bTemp.putInt(pKey,(Integer)pValue);
				else if( pValue instanceof Long)				
					bTemp.putLong(pKey,(Long)pValue );
				else if( pValue instanceof Float)				
					bTemp.putFloat(pKey,(Float)pValue );
				else if( pValue instanceof Double)				
					bTemp.putDouble(pKey,(Double)pValue);	 
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
		if( bTemp.isEmpty() )
		{
			m_Eventlogger.logEvent(pName);
		}else
		{
			m_Eventlogger.logEvent(pName,bTemp);
		}
		Log.d(TAG, String.format("FBEvent: %s parm: %s", pName,bTemp.toString()));
	}

	public static void	FBEventAchievedLevel(String pLevel)
	{
		if( m_kAC == null) return;
		Bundle bTemp = new Bundle(); 
		bTemp.putString("fb_level", pLevel );
		m_Eventlogger.logEvent("fb_mobile_level_achieved",bTemp);
	}
		
	public static void	FBEventAccountMakeTry(String pMethod)
	{
		if( m_kAC == null) return;
		Bundle bTemp = new Bundle(); 
		bTemp.putString("fb_registration_method", pMethod );
		m_Eventlogger.logEvent("fb_mobile_try_registration",bTemp);
	}

	public static void	FBEventAccountMakeOk(String pMethod)
	{
		if( m_kAC == null) return;
		Bundle bTemp = new Bundle(); 
		bTemp.putString("fb_registration_method", pMethod );
		m_Eventlogger.logEvent("fb_mobile_complete_registration",bTemp);
	}
	public static void	FBEventCharacterMakeTry()
	{
		if( m_kAC == null) return;
		m_Eventlogger.logEvent("fb_mobile_character_make_try");
	}
	/**
	 * Uses a custom event name and a "RaceID" key instead of the fb_ standard names used
	 * elsewhere.
	 */
	public static void	FBEventCharacterMakeOk(String pRaceId)
	{
		if( m_kAC == null) return;
		Bundle bTemp = new Bundle(); 
		bTemp.putString("RaceID", pRaceId );
		m_Eventlogger.logEvent("fb_mobile_character_make_ok",bTemp);
	}
	public static void	FBEventBeginTutorial(String pTutorialNo)
	{
		if( m_kAC == null) return;
		Bundle bTemp = new Bundle(); 
		bTemp.putString("fb_content_id", pTutorialNo );
		m_Eventlogger.logEvent("fb_mobile_tutorial_begin",bTemp);
	}
	public static void	FBEventCompletedTutorial(String pTutorialNo)
	{
		if( m_kAC == null) return;
		Bundle bTemp = new Bundle(); 

		bTemp.putString("fb_content_id", pTutorialNo );

		m_Eventlogger.logEvent("fb_mobile_tutorial_completion",bTemp);
	}

	
	/**
	 * Double.parseDouble(Float.toString(...)) keeps the float's decimal text, so 4.99f is logged
	 * as 4.99 rather than 4.989999771118164. The currency here is only a Bundle parameter.
	 */
	public static void	FBEventInitiatedCheckOut(float fTotal, String pProductID, String pCurrency)
	{
		if( m_kAC == null) return;
		Bundle bTemp = new Bundle(); 
		bTemp.putString("fb_content_type", "IAP" );
		bTemp.putString("fb_content_id", pProductID );
		bTemp.putString("fb_currency", pCurrency );
		bTemp.putLong("fb_num_items", 1 );
		bTemp.putLong("fb_payment_info_available", 1 );
		m_Eventlogger.logEvent("fb_mobile_initiated_checkout",Double.parseDouble(Float.toString(fTotal)),bTemp);
	}
	
	public static void	FBEventPaymentInfo()
	{
		if( m_kAC == null) return;
		Bundle bTemp = new Bundle(); 

		bTemp.putLong("fb_success", 1);
		m_Eventlogger.logEvent("fb_mobile_add_payment_info",bTemp);
	}
	/**
	 * Logged through logPurchase, which takes the amount and the currency as separate arguments
	 * instead of Bundle entries.
	 */
	public static void	FBEventPurchased(float fTotal, String pProductID, String pCurrency)
	{
		if( m_kAC == null) return;
		Bundle bTemp = new Bundle(); 
		bTemp.putString("fb_content_type", "IAP" );
		bTemp.putString("fb_content_id", pProductID );
		bTemp.putString("fb_currency", pCurrency );
		bTemp.putLong("fb_num_items", 1 );
		// The float's shortest decimal text is used, so 0.99f is logged as 0.99.
		// Currency.getInstance throws for a null or non-ISO 4217 code.
		m_Eventlogger.logPurchase( new BigDecimal(Float.toString(fTotal)),Currency.getInstance(pCurrency),bTemp);
		Log.d(TAG, String.format("FBEventPurchased parm: %s", bTemp.toString()));
	}
	/**
	 * iTotal is passed as the event's value to sum, and the credit type and ID go in as content
	 * parameters.
	 */
	public static void	FBEventSpentCredits(int iTotal, String pType,String pID)
	{
		if( m_kAC == null) return;
		Bundle bTemp = new Bundle(); 
		bTemp.putString("fb_content_type", pType );
		bTemp.putString("fb_content_id", pID );
		m_Eventlogger.logEvent("fb_mobile_spent_credits",iTotal,bTemp);
	}
	
	
}
