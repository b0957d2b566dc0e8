/*
 * Serves as a process-wide entry point for an account login and payment SDK. The constructor
 * stores the host Activity and itself in static fields, reads the app id, server URL, channel,
 * secret and flags from string resources, and derives the login state from saved preferences.
 * Server requests are built by MakeURLContent from fixed app, device and session fields, a hash,
 * and the caller's arguments, then run by XlWebDataAsynTask, whose completion callback parses the
 * JSON reply. Views open as fragments or as activities for result depending on m_bIsFragment, and
 * results reach the game through listener interfaces, mostly as named events on OnEventListener.
 * The constructor must run first, since most static helpers return early or fall back to defaults
 * while m_Activity is null.
 */
package com.dalrovel.sdk;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.ViewGroup;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.dalrovel.sdk.ibridge.AIHelp;
import com.dalrovel.sdk.ibridge.Firebase;
import com.dalrovel.sdk.ibridge.IAPHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XlAccountAPI 
{	
	/**
	 * Logged by the constructor at startup.
	 */
	public static final String VERSION = "5.4.8";
	static final String TAG = "XlAccountAPI";
	/**
	 * Result codes for OnLoginProcessListener; AutoLogin reports LOGIN_SUCCEEDED after a reply
	 * with status "1".
	 */
	public static final int LOGIN_FAIL = -1;
	public static final int LOGIN_SUCCEEDED = 0;
	
	/**
	 * Set at construction by InitLoginStatus from saved data: account login needs a stored account
	 * name and password, fast login needs a stored user id and password, and anything else is
	 * unlogged.
	 */
	public static final int LOGIN_STATUS_UNLOGIN = 0;
	public static final int LOGIN_STATUS_FASTLOGIN = 1;
	public static final int LOGIN_STATUS_ACCOUNTLOGIN = 2;
	/**
	 * Modes for AutoLogin(int): DEFAULT opens the login UI when nothing is stored, FASTCREATE
	 * creates an account through XlStartupImp, and LINK opens the link view, but only for a
	 * fast-login user.
	 */
	public static final int AUTOLOGIN_MODE_DEFAULT = 0;
	public static final int AUTOLOGIN_MODE_FASTCREATE = 1;
	public static final int AUTOLOGIN_MODE_LINK = 2;
	
	/**
	 * Values passed to getMobileRedirUrl, which sends them as the target parameter of a redir
	 * request.
	 */
	public static final String METHOD_REDIR_TARGET_LICENSE = "license";
	public static final String METHOD_REDIR_TARGET_AGREEMENT = "agreement";
	public static final String METHOD_REDIR_TARGET_REPORT = "report";
	public static final String METHOD_REDIR_TARGET_TWITTER = "twitter";
	public static final String METHOD_REDIR_TARGET_FB = "fb";
	public static final String METHOD_REDIR_TARGET_LOBI  = "lobi";
	public static final String METHOD_REDIR_TARGET_CS  = "cs";
	public static final String METHOD_REDIR_TARGET_PAYRULE = "payrule";
	public static final String METHOD_REDIR_TARGET_NEWS = "news";
	public static final String METHOD_REDIR_TARGET_WEB = "web";
	public static final String METHOD_REDIR_TARGET_XPAY = "xpay";
	public static final String METHOD_REDIR_TARGET_PRIZE = "prize";
	public static final String METHOD_REDIR_TARGET_PAYMENT = "payment";
	public static final String METHOD_REDIR_TARGET_LOGIN_APPLE = "login_apple_1";
	
	/**
	 * Event names delivered to OnEventListener.onEventCall. The extra arguments differ by event;
	 * for example, firstview_finish carries the group name and a close flag, and lang_translate
	 * carries the translated text.
	 */
	public static final String EVENTCALL_ASSETPACK_PREPARED = "assetpack_prepared";
	public static final String EVENTCALL_ASSETPACK_COMPLETED = "assetpack_completed";
	public static final String EVENTCALL_WEBPAY_SUCCESS = "webpay_success";
	public static final String EVENTCALL_WEBPAY_FAIL = "webpay_fail";
	public static final String EVENTCALL_WEBPAY_CHECK_RECEIPT = "webpay_check_receipt";
	public static final String EVENTCALL_FIRSTVIEW_FINISH = "firstview_finish";
	public static final String EVENTCALL_TWITTER_SHARE_SUCC = "twitter_share_succ";
	public static final String EVENTCALL_LOGIN_CANCEL = "login_cancel";
	public static final String EVENTCALL_LOGOUT_FINISH = "logout_finish";
	public static final String EVENTCALL_IAP_PAY_CHECK_RESULT = "iap_pay_check_result";
	public static final String EVENTCALL_XPAY_GAEVENT = "xpay_ga_event";
	public static final String EVENTCALL_LANG_TRANSLATE = "lang_translate";
	
	/**
	 * Request codes for startActivityForResult. In onActivityResult, the two login codes clear the
	 * in-progress login flag and the three first-view codes report firstview_finish. The link view
	 * reuses LOGIN_REQUEST_CODE.
	 */
	public static final int LOGIN_REQUEST_CODE = 6001;
	public static final int CREATE_REQUEST_CODE = 6002;
	public static final int RESULT_REQUEST_CODE = 6003;
	public static final int FASTIN_REQUEST_CODE = 6004;
	public static final int LINK_REQUEST_CODE = 6005;
	public static final int LOGINED_REQUEST_CODE = 6006;
	public static final int DEPOSITE_REQUEST_CODE = 6007;
	public static final int WEBVIEW_REQUEST_CODE = 6008;
	public static final int FIRSTVIEW_REQUEST_CODE = 6009;
	public static final int FIRSTVIEW_PATCHED_REQUEST_CODE = 6010;
	public static final int FIRSTVIEW_LOGINED_REQUEST_CODE = 6011;
	public static final int FB_SHARE_REQUEST_CODE = 6012;
	public static final int TWITTER_SHARE_REQUEST_CODE = 6013;
	public static final int LINE_REQUEST_CODE = 6014;
	
	/**
	 * Indexes into kMethod. The order must match that array, because MakeURLContent reads
	 * kMethod[method] directly, and a value outside 0 to 15 throws ArrayIndexOutOfBoundsException.
	 */
	public static final int METHOD_CREATE_ACCOUNT = 0;
	public static final int METHOD_CREATE_ACCOUNT_QUICKLY = 1;
	public static final int METHOD_MAPPING = 2;
	public static final int METHOD_LOGIN = 3;
	public static final int METHOD_SOCIAL_LOGIN = 4;
	public static final int METHOD_FOLD = 5;
	public static final int METHOD_REDIR = 6;
	public static final int METHOD_PUSHTOKEN = 7;
	public static final int METHOD_SOCIAL_MAPPING = 8;
	public static final int METHOD_PAY_PREPARE = 9;
	public static final int METHOD_PAY_SUCCESS = 10;
	public static final int METHOD_PAY_UNFINISH = 11;
	public static final int METHOD_PAY_CHECK = 12;
	public static final int METHOD_REBUY = 13;
	public static final int METHOD_PAY_CHECK_RETURN = 14;	
	public static final int METHOD_AIHELP = 15;
	
	/**
	 * Indexes into kArgKeys, which MakeArg uses to turn a constant into its wire parameter name.
	 * For example, METHOD_ARGMENT_ACCOUNTID (9) becomes "aid" and METHOD_ARGMENT_SERVERID (10)
	 * becomes "sid".
	 */
	public static final int METHOD_ARGMENT_KEY_ID = 0;
	public static final int METHOD_ARGMENT_KEY_ACCOUNT = 1;
	public static final int METHOD_ARGMENT_KEY_PASSWORD = 2;
	public static final int METHOD_ARGMENT_KEY_NEW_PASSWORD = 3;
	public static final int METHOD_ARGMENT_KEY_SOCIAL_PLATFORM = 4;
	public static final int METHOD_ARGMENT_KEY_FB_ID = 5;
	public static final int METHOD_ARGMENT_KEY_SOCIAL_TOKEN = 6;
	public static final int METHOD_ARGMENT_TARGET = 7;
	public static final int METHOD_ARGMENT_TOKEN = 8;
	public static final int METHOD_ARGMENT_ACCOUNTID = 9;
	public static final int METHOD_ARGMENT_SERVERID = 10;
	public static final int METHOD_ARGMENT_CHARACTERID = 11;
	public static final int METHOD_ARGMENT_KEY_SOCIAL_ID = 12;
	public static final int METHOD_ARGMENT_KEY_PAYMENT = 13;
	public static final int METHOD_ARGMENT_KEY_LEVEL = 14;
	public static final int METHOD_ARGMENT_KEY_AUTHTIME = 15;
	public static final int METHOD_ARGMENT_KEY_PRODUCTID = 16;
	public static final int METHOD_ARGMENT_KEY_PACKNAME = 17;
	public static final int METHOD_ARGMENT_KEY_PPV1 = 18;
	public static final int METHOD_ARGMENT_KEY_ORDERKEY = 19;
	public static final int METHOD_ARGMENT_KEY_APIVERSION = 20;
	public static final int METHOD_ARGMENT_KEY_BUNDLEID = 21;
	public static final int METHOD_ARGMENT_KEY_CHARNAME = 22;
	public static final int METHOD_ARGMENT_KEY_USERID = 23;
	public static final int METHOD_ARGMENT_KEY_CHARLEVEL = 24;
	public static final int METHOD_ARGMENT_KEY_PAYLOAD = 25;
	
	/**
	 * Keys inside the STORE_NAME preferences file. ClearAccountData clears the whole file, so the
	 * open-app flag and the advertising id are lost on logout along with the credentials.
	 */
	static final String USER_OPEN_APP = "xlUserOpenApp";
	static final String USER_ID_KEY = "xlUserID";
	static final String USER_ACCOUNT_KEY = "xlUserAccount";
	static final String USER_PASSWORD_KEY = "xlUserPassword";	
	static final String USER_ADID_KEY = "xlADID";
	static final String STORE_NAME = "xl_LoginSDK_Prefs";
	
	/**
	 * When true, views open through each fragment class's instanceView instead of as activities.
	 * The constructor turns it on when the integer resource xllogin_subview exists and is
	 * non-zero.
	 */
	public static boolean m_bIsFragment = false;
	/**
	 * Read, not written, by this class; it is the parent view passed to
	 * XlFirstViewAPI.showFirstView in fragment mode.
	 */
	public static ViewGroup m_ParentView = null;
	
	/**
	 * The last constructed instance. Static code reaches the instance listeners through it, so
	 * those notifications are skipped wherever it is checked and found null.
	 */
	public static XlAccountAPI m_Inst = null;
	static Activity m_Activity = null;
	static String m_kAppid = "";
	static String m_kChannel = "";
	/**
	 * Sent as the submittal parameter on every request built by MakeURLContent; it changes only
	 * through SetSubmittal.
	 */
	static int m_nSubmittal = 0;
	static JSONObject m_kGameStartConfig = null;
	static String m_kCharid = "";
	static String m_kCharName = "";
	static String m_kCharLevel= "";
	static String m_kWorldid = "";
	static String m_kWorldName = "";
	/**
	 * Appended as the secret parameter when getHashKey hashes a request. It stays empty when the
	 * xlogin_secretkey resource is absent.
	 */
	static String m_kSecretkey = "";
	
	/**
	 * Token from the last successful AutoLogin reply, sent as the token parameter in redirect
	 * URLs.
	 */
	static String m_Token = "";
	static String m_ShowAgeList = "";
	static String m_DefaultServer = "";
	static String m_RetvarJSON = "";
	
	static int m_nLoginState = LOGIN_STATUS_UNLOGIN;
	static int m_nAutoLoginMode = AUTOLOGIN_MODE_DEFAULT;
	/**
	 * Stays 0 unless the xlpaycheck_mode resource is exactly "1"; GetPayCheckMode exposes it.
	 */
	static int m_nPayCheckMode = 0;
	
	/**
	 * Product ids from the iap_list array of the login reply. Each setIAPStoreList call replaces
	 * the contents rather than adding to them.
	 */
	public static List<String> m_kIAPSkuList = new ArrayList<String>();
	
	/**
	 * While true, ShowAIHelp fetches its config from the server before showing. After a successful
	 * fetch it becomes false, and the cached m_AIHelpConfig is reused until
	 * setAIHelpConfigUpdate(true) drops it.
	 */
	static boolean m_bAIHelpConfigUpdate = true;
	static JSONObject m_AIHelpConfig = null;
	
	/**
	 * Request endpoint. SetAppid replaces it when the xlogin_url resource is non-empty.
	 */
	static String kBaseURL = "https://mapi.example/api/xl_api.php";
	/**
	 * Prefix of the method parameter, giving values such as mobile.account_login.
	 */
	static final String m_kMethodid = "mobile";
	static String m_kPlatform = "Android";
	/**
	 * Filled lazily by GetSessionID and then kept for the life of the process.
	 */
	static String m_kSessionID = "";
	
	/**
	 * Wire method names indexed by the METHOD_ constants; index 13 (METHOD_REBUY) maps to
	 * order_void_list.
	 */
	static final String kMethod[] = 
	{
		"create_account",
		"create_account_quickly",
		"create_account_mapping",
		"account_login",
		"social_login",
		"fold",
		"redir",
		"push_token",
		"social_mapping",
		"pay_prepare",
		"pay_success",
		"pay_unfinish",
		"pay_check",
		"order_void_list",
		"pay_check_return",
		"aihelp"
	};
	
	/**
	 * Wire parameter names indexed by the METHOD_ARGMENT_ constants: 26 entries, covering indexes
	 * 0 to 25.
	 */
	static final String kArgKeys[] = 
	{
		"id",
        "mid",
        "pwd",
        "new_pwd",
        "provider",
        "fbid",
        "accesstoken",
        "target",
        "token",
        "aid",
        "sid",
        "cid",
        "socialid",
        "payment",
        "level",
        "authtime",
        "productId",
        "packageName",
        "ppv1",
        "orderkey",
        "apiversion",
        "bundleid",
        "char_name",
        "xluserid",
        "charlevel",
        "payload"
	};
	
	/**
	 * Only one listener is held; a later call replaces the earlier listener.
	 */
	public void setOnLoginProcessListener( OnLoginProcessListener _l)	{ m_OnLoginProcessListener = _l; }
	OnLoginProcessListener m_OnLoginProcessListener;
	/**
	 * Before calling the listener, records the stored user id with XlFileHandler and passes it to
	 * Firebase.sendRegistrationToServer. All three steps are skipped when no listener is set.
	 */
	void notifyOnLoginProcessListener(int msg)
	{
		if (m_OnLoginProcessListener != null)
		{
			XlFileHandler.setLoginAccountID(GetUserID());
			Firebase.sendRegistrationToServer(GetUserID());
			m_OnLoginProcessListener.onCompleted(msg);
		}
	}
	
	public void setOnLifeCycleListener( OnLifeCycleListener _l)	{ m_OnLifeCycleListener = _l; }
	OnLifeCycleListener m_OnLifeCycleListener;
	/**
	 * Forwards msg only when a listener is set.
	 */
	void notifyOnLifeCycleListener(int msg)
	{
		if (m_OnLifeCycleListener != null)
		{
			m_OnLifeCycleListener.onCompleted(msg);
		}
	}
		
	public void setOnRegiserProcessListener( OnRegiserProcessListener _l)	{ m_OnRegiserProcessListener = _l; }
	OnRegiserProcessListener m_OnRegiserProcessListener;	
	/**
	 * Forwards msg only when a listener is set.
	 */
	void notifyOnRegiserProcessListener(int msg)
	{
		if (m_OnRegiserProcessListener != null)
		{
			m_OnRegiserProcessListener.onCompleted(msg);
		}
	}

	/**
	 * Must be created with the host Activity before any static call, because it fills m_Activity,
	 * m_Inst and the configuration fields those calls read. A second construction overwrites all
	 * of them.
	 */
	public XlAccountAPI(Activity _activity)
	{		
		m_Activity = _activity;
		m_Inst = this;		  
		Log.i(TAG, "Version: " + VERSION);
		Log.i(TAG,"TimeZone: " + XlUtil.getTimeZone());
		Log.i(TAG,String.format("DeviceLanguage: %s langCode: %s country: %s", XlUtil.getDeviceLanguage(1), XlUtil.getDeviceLanguage(0), XlUtil.getDeviceLanguage(2)));
		Log.i(TAG, "Store Channel: " + XlUtil.getMetaDataFromApplication(_activity, "CHANNEL"));
		try
		{
			// Encoded once here because MakeURLContent appends hardware and platform_ver without
			// encoding. If encoding throws, both keep their empty defaults.
			kDeviceModel = URLEncoder.encode(android.os.Build.MODEL,"UTF-8");
			kPlatform_ver = URLEncoder.encode(android.os.Build.VERSION.RELEASE,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Log.i(TAG, "DeviceModel: " + kDeviceModel);
		Log.i(TAG, "DeviceOS: " + kPlatform_ver);
		
		// A missing resource gives id 0 and leaves fragment mode at its default of false; any
		// non-zero integer value turns it on.
		int subview_res_id = XlUtil.GetResourseIdByName(m_Activity, "integer", "xllogin_subview");
		if(subview_res_id != 0)
		{
			int subview = m_Activity.getResources().getInteger(subview_res_id);
			Log.i(TAG, "LoginSubView: " + subview);
			if(subview == 0)
			{
				m_bIsFragment = false;
			}
			else
			{
				m_bIsFragment = true;
			}
		}
			
		// Unlike the optional resources below, app id, URL and channel are read without a zero-id
		// check, so these three string resources must exist or getString throws
		// Resources.NotFoundException.
		String appid = m_Activity.getResources().getString(XlUtil.GetResourseIdByName(m_Activity, "string", "xlogin_appid"));
		String url = m_Activity.getResources().getString(XlUtil.GetResourseIdByName(m_Activity, "string", "xlogin_url"));
		SetAppid(appid,url);
		
		String channel = m_Activity.getResources().getString(XlUtil.GetResourseIdByName(m_Activity, "string", "xlogin_channel"));
		SetChannel(channel);
		
		int res_id = XlUtil.GetResourseIdByName(m_Activity, "string", "xlogin_secretkey");
		if(res_id != 0)
		{
			m_kSecretkey = m_Activity.getResources().getString(res_id);
		}
		
		// Debug logging is turned on only when xldebug is exactly "1"; nothing here turns it off
		// again.
		int debug_res_id = XlUtil.GetResourseIdByName(m_Activity, "string", "xldebug");
		if(debug_res_id != 0)
		{
			String debug = m_Activity.getResources().getString(debug_res_id);
			if(debug.contentEquals("1") == true)
			{
				XlUtil.DEBUG_LOG = true;
			}
		}
		Log.i(TAG, "DEBUG_LOG : " + XlUtil.DEBUG_LOG);
		
		int paycheck_res_id = XlUtil.GetResourseIdByName(m_Activity, "string", "xlpaycheck_mode");
		if(paycheck_res_id != 0)
		{
			String paycheck = m_Activity.getResources().getString(paycheck_res_id);
			if(paycheck.contentEquals("1") == true)
			{
				m_nPayCheckMode = 1;	//enable paycheck mode.
			}
		}		
		Log.i(TAG, "IAP PayCheckMode : " + m_nPayCheckMode );		
		
		// The advertising id is fetched in the background only when Play services are present.
		// Otherwise nothing new is stored, and GetADID returns any value saved earlier, or "0".
		if(XlUtil.hasGooglePlayServices(m_Activity) == true)
		{
			retrieveAdvertisingID(m_Activity);
		}
		
		XlFileHandler.setAssetManager(m_Activity, "");
		// Runs last because it reads the saved credentials from preferences through m_Activity,
		// which is set at the top.
		InitLoginStatus();
	}
	
	/**
	 * Guards against opening a second login flow: Login and AutoLogin() return early while it is
	 * true.
	 */
	public static void setIsLogin(boolean flag) { 
		m_bIsOnLogin = flag; 
		Log.i(TAG, "setIsLogin: "+ m_bIsOnLogin);
	}
	static boolean m_bIsOnLogin = false;
	
	/**
	 * Tag of the fragment currently shown; the OK handler for error -11035 removes the fragment
	 * with this tag.
	 */
	public static void setNowFragmentTAG(String tag) { m_kNowFragmentTAG = tag; }
	static String m_kNowFragmentTAG = "";
	
	/**
	 * Stores value under the wire name for key. The value is not encoded here, so callers encode
	 * it where needed, as getMobileRedirUrl does for the character name. A repeated key overwrites
	 * the earlier value.
	 */
	public static void MakeArg(Map<String, String> args, int key, String value)
	{
		args.put(kArgKeys[key], value);
	}
	
	/**
	 * Builds the request string in a fixed order. The hashkey covers only the first three fields
	 * and the secret, because it is computed before anything else is appended. Device, channel,
	 * version, language, session, currency and country follow, then each args entry as key=value
	 * without encoding, in HashMap iteration order. Returns an empty string when no Activity is
	 * set.
	 */
	public static String MakeURLContent(int method, Map<String, String> args)
	{
		if(m_Activity == null)
		{
			return "";
		}	
		
		String content = "appid=" + m_kAppid;
		content += "&method=" + m_kMethodid + "." + kMethod[method];
		content += "&rp_data_type=json";
		// For example, "appid=A&method=mobile.account_login&rp_data_type=json" is hashed together
		// with "&secret=" and the key, and the result is added as hashkey.
		String authkey = getHashKey(content);
		content += "&hashkey=" + authkey;
		try {
			content += "&" + "deviceid=" + URLEncoder.encode(XlUtil.getDeviceID(m_Activity),"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		content += "&" + "appchannel=" + m_kChannel;
		content += "&" + "submittal=" + m_nSubmittal;
		content += "&" + "platform=" + m_kPlatform;
		content += "&" + "hardware=" + kDeviceModel;
		content += "&" + "platform_ver=" + kPlatform_ver;
		
		//APPVer
		try {
			// If the package info cannot be read, appver is left out and the request is still
			// built.
			PackageInfo pinfo = m_Activity.getPackageManager().getPackageInfo(m_Activity.getPackageName(), 0);
			String versionName = pinfo.versionName;
			content += "&" + "appver=" + versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		//Language
		content += "&" + "lang=" + XlUtil.loadLanguage(m_Activity);
		
		//Session ID
		content += "&sessionid=" + GetSessionID();
		
		//currency
		content += "&currency=" + IAPHandler.getStoreCurrency();
		
		//country code
		content += "&cy=" + XlUtil.getDeviceLanguage(2);
		
		// A null args map, as the fold request uses, yields only the common fields.
		if(args != null)
		{
			for(String key: args.keySet())
			{
				content += "&" + key + "=";
				content += args.get(key);
			}
		}
		
		return content;
	}
		
	/**
	 * GET form: kBaseURL, then "?", then the content. POST callers instead pass kBaseURL and the
	 * content to the task separately.
	 */
	public static String MakeURL(int method, Map<String, String> args)
	{
		if(m_Activity == null)
		{
			return "";
		}					
		
		String url = kBaseURL + "?";
		url += MakeURLContent(method,args);		
		return url;
	}
	
	/**
	 * Builds a redir request from the stored user id, world, character, token and level. Only the
	 * character name is URL-encoded; the other values go out as stored.
	 */
	public static String getMobileRedirUrl(String target)
	{		
		Map<String, String> argList = new HashMap<String, String>();
		MakeArg(argList, METHOD_ARGMENT_TARGET, target);
		MakeArg(argList, METHOD_ARGMENT_ACCOUNTID, GetUserID());
		MakeArg(argList, METHOD_ARGMENT_SERVERID, GetWorldid());
		MakeArg(argList, METHOD_ARGMENT_CHARACTERID, GetCharid());
		MakeArg(argList, METHOD_ARGMENT_TOKEN, GetToken());
		MakeArg(argList, METHOD_ARGMENT_KEY_CHARLEVEL, GetCharLevel());
		
		try {
			MakeArg(argList, METHOD_ARGMENT_KEY_CHARNAME, URLEncoder.encode(GetCharName(),"utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return MakeURL(XlAccountAPI.METHOD_REDIR, argList);	
	}
	
	/**
	 * event is concatenated directly after the built URL with no separator added, so any leading &
	 * must already be part of event.
	 */
	public static String getMobileRedirUrl(String target, String event)
	{
		String url = getMobileRedirUrl(target);
		url += event;
		return url;
	}
	
	/**
	 * Returns the MD5 of content followed by "&secret=" and the secret key. Java strings are
	 * immutable, so the += here does not change the caller's content, and the secret never appears
	 * in the request string.
	 */
	static String getHashKey(String content)
	{
		content += "&secret=" + m_kSecretkey;
		return XlUtil.getMD5(content);
	}
	
	/**
	 * An empty url keeps the current kBaseURL; a null url would throw on isEmpty.
	 */
	public void SetAppid(String appid, String url)
	{ 
		m_kAppid = appid;	
		if(!url.isEmpty())
		{
			kBaseURL = url;
		}
	}
	public static String GetAppid(){ return m_kAppid; }	
	
	/**
	 * Takes effect on the next request built, since MakeURLContent reads the field each time.
	 */
	public void SetSubmittal(int submittal)
	{ 
		m_nSubmittal = submittal;
		Log.i(TAG, "SetSubmittal " + m_nSubmittal);
	}
	
	public void SetGameStartConfig(JSONObject data)
	{
		m_kGameStartConfig = data;
	}

	public static JSONObject GetGameStartConfig()
	{
		return m_kGameStartConfig;
	}

	public void SetChannel(String channel)
	{
		m_kChannel = channel;
	}
	public static String GetChannel(){ return m_kChannel; }
	
	/**
	 * Character and world values set by the game are read when redir, pay-check and translation
	 * requests are built; each starts as an empty string.
	 */
	public void SetCharid(String charid)	{ m_kCharid = charid; }
	public static String GetCharid(){ return m_kCharid; }
	
	public void SetCharName(String charname) { m_kCharName = charname; }
	public static String GetCharName(){ return m_kCharName; }
	
	public void SetCharLevel(String charlevel) { m_kCharLevel = charlevel; }
	public static String GetCharLevel(){ return m_kCharLevel; }	
	
	public void SetWorldid(String worldid)	{ m_kWorldid = worldid; }
	public static String GetWorldid(){ return m_kWorldid; }
	
	public void SetWorldName(String worldname) { m_kWorldName = worldname; }
	public static String GetWorldName(){ return m_kWorldName; }
	
	public static void SetLoginStatus(int status){ m_nLoginState = status; }
	public static int GetLoginStatus(){ return m_nLoginState; }
	
	/**
	 * Read by nothing else in this class; the mode only steers the branch taken in AutoLogin(int).
	 */
	public static void SetAutoLoginMode(int mode){ Log.i(TAG,"SetAutoLoginMode: " + mode); m_nAutoLoginMode = mode; }
	public static int GetAutoLoginMode(){ return m_nAutoLoginMode; }	
	
	public static void SetToken(String token)
	{ 
		m_Token = token;
	}
	public static String GetToken(){ return m_Token; }
	
	public static void SetShowAgeList(String ageList)
	{ 
		m_ShowAgeList = ageList; 
		Log.i(TAG, "SetShowAgeList " + m_ShowAgeList);
	}
	
	/**
	 * Parses the age_list value saved from the login reply. A non-numeric value, or one never set,
	 * is logged and gives 0.
	 */
	public static int IsShowAgeList()
	{
		int nShowAgeList = 0;
		try
		{
		    nShowAgeList = Integer.parseInt(m_ShowAgeList);
		}
		catch(NumberFormatException e)
		{
		    Log.e(TAG, e.getMessage());
		}
		return nShowAgeList; 
	}
	
	public static void SetDefaultServer(String server){ m_DefaultServer = server; }
	public static String GetDefaultServer(){ return m_DefaultServer; }
	
	public static void SetRetvarJSON(String retvar){ m_RetvarJSON = retvar; }
	public static String GetRetvarJSON(){ return m_RetvarJSON; }
	
	/**
	 * True whenever an account name is stored, whatever the password or the login state.
	 */
	public boolean IsBindingAccount()
	{
		String username = GetUserName();
		if(username.length() > 0)
			return true;
		
		return false;
	}
	
	/**
	 * Returns 1 only for LOGIN_STATUS_ACCOUNTLOGIN; fast-login users count as not bound.
	 */
	public static int isBinded()
	{
		if(GetLoginStatus() == LOGIN_STATUS_ACCOUNTLOGIN)
			return 1;
		
		return 0;
	}
	
	/**
	 * Used for both logged-in states. Activity mode uses LOGINED_REQUEST_CODE so onActivityResult
	 * clears the in-progress flag when the view closes.
	 */
	static void toLoginedView() {
		if(m_bIsFragment)
		{
			XlLoginedFragment.instanceView(m_Activity, "");
		}
		else
		{
			Intent intent = new Intent(m_Activity.getApplicationContext(),XlLoginedActivity.class);
			m_Activity.startActivityForResult(intent, LOGINED_REQUEST_CODE);
		}
	}
	/**
	 * Activity mode uses LOGIN_REQUEST_CODE, which onActivityResult treats as the end of a login
	 * flow.
	 */
	static void toStartupView() {
		if(m_bIsFragment)
		{
			XlStartupFragment.instanceView(m_Activity, "");
		}
		else
		{
			Intent intent = new Intent(m_Activity.getApplicationContext(),XlStartupActivity.class);
			m_Activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
		}		
	}
	/**
	 * Uses the same request code as the startup view, so closing it also clears the in-progress
	 * flag.
	 */
	static void toLinkView() {
		if(m_bIsFragment)
		{
			XlLinkFragment.instanceView(m_Activity, "");
		}
		else
		{
			Intent intent = new Intent(m_Activity.getApplicationContext(),XlLinkActivity.class);
			m_Activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
		}		
	}
	
	/**
	 * Does nothing without an Activity, without an app id, or while a login flow is open.
	 * Otherwise it opens the logged-in view for either saved state or the startup view, logs the
	 * show event, and sets the in-progress flag. The flag stays set until onActivityResult or an
	 * error dialog clears it.
	 */
	public static void Login()
	{
		if(m_Activity == null)
		{
			Log.i(TAG, "m_Activity is null");
			return;
		}
		
		if(m_kAppid.isEmpty())
		{
			Log.i(TAG, "AppID is empty");
			return;
		}
		
		if (m_bIsOnLogin)
		{
			Log.i(TAG, "login view is show!");
			return;
		}
		
		if(GetLoginStatus() == LOGIN_STATUS_ACCOUNTLOGIN)
		{
			toLoginedView();
		}
		else if(GetLoginStatus() == LOGIN_STATUS_FASTLOGIN)
		{
			toLoginedView();
		}
		else
		{
			toStartupView();
		}	
		XlHttpLog.OnEventLog(XlHttpLog.EVENT_SHOW_LOGIN_VIEW, null);		
		
		setIsLogin(true);
	}
	
	/**
	 * Stores the mode, then branches. LINK opens the link view only for a fast-login user. Any
	 * other mode with saved credentials goes to the silent AutoLogin(). With nothing saved,
	 * DEFAULT shows the login UI and FASTCREATE creates a quick account; any other value with
	 * nothing saved does nothing.
	 */
	public void AutoLogin(int mode)
	{
		SetAutoLoginMode(mode);
			
		if(mode == AUTOLOGIN_MODE_LINK)
		{
			if(GetLoginStatus() == LOGIN_STATUS_FASTLOGIN)
				toLinkView();
			else
				Log.d(TAG, "AutoLogin mode = " + mode + ", but no fastlogin account.");
		}
		else if(GetLoginStatus() != LOGIN_STATUS_UNLOGIN)
		{
			AutoLogin();
		}
		else
		{
			if(mode == AUTOLOGIN_MODE_DEFAULT)
				Login();
			else if(mode == AUTOLOGIN_MODE_FASTCREATE)
			{
				XlStartupImp kImp = new XlStartupImp();
				kImp.FastinAccount(m_Activity);
			}
		}
	}
	/**
	 * Logs in silently by POSTing account_login with saved data. Account login sends the saved
	 * account name, fast login sends the saved id, and both send the saved password. With no saved
	 * state it falls back to Login(), which opens the UI.
	 */
	public void AutoLogin()
	{
		if(m_bIsOnLogin)
			return;
		
		Map<String, String> argList = null;
		
		if(GetLoginStatus() == LOGIN_STATUS_ACCOUNTLOGIN)
		{
			argList= new HashMap<String, String>();
			MakeArg(argList, METHOD_ARGMENT_KEY_ACCOUNT, GetUserName());
		}
		else if(GetLoginStatus() == LOGIN_STATUS_FASTLOGIN)
		{
			argList= new HashMap<String, String>();
			MakeArg(argList, METHOD_ARGMENT_KEY_ID, GetUserID());
		}
		else
		{
			Login();
			return;
		}
				
		// Set before the request so that a second call during the round trip returns early. The
		// success path leaves it set; the error paths below clear it.
		setIsLogin(true);
		MakeArg(argList, METHOD_ARGMENT_KEY_PASSWORD, GetUserPassword());
		
		String content = MakeURLContent(METHOD_LOGIN, argList);		
		XlWebDataAsynTask kTask = new XlWebDataAsynTask(m_Activity, XlWebDataAsynTask.eMethodType.Java_Post, true);
		kTask.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener()
		{
			@Override
			public void onCompleted(String result)
			{
				Log.i(TAG, "Result: " + result);					
				JSONObject topJSON = null;
				boolean isSuccessed = false;
				String statusCode = "-1";
				// A null or empty reply skips parsing and leaves statusCode at "-1", which leads
				// to the generic error dialog.
				if (result != null && result.length() != 0)
				{
					try
					{
						topJSON = new JSONObject(result);
						// Only status "1" counts as success. Every field read below must be
						// present: a missing one throws, and the reply is treated as a failure
						// even though the fields read before it were already saved.
						statusCode = topJSON.getString("status");
						if (statusCode.equals("1"))
						{
							// data arrives as a string holding JSON, so it is parsed a second
							// time.
							JSONObject kResultData = new JSONObject(topJSON.getString("data"));
							SaveUserID(kResultData.getString("id"));
							SaveUserName(kResultData.getString("account_name"));							
							SetToken(kResultData.getString("token"));
							SetShowAgeList(kResultData.getString("age_list"));
							SetDefaultServer(kResultData.getString("default_server"));
							SetRetvarJSON(kResultData.getString("retvar"));
							setIAPStoreList(kResultData.getJSONArray("iap_list"));
							isSuccessed = true;
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
						isSuccessed = false;
					}				
				}
								
				if (isSuccessed)
				{
					if (m_Inst != null)
					{
						m_Inst.notifyOnLoginProcessListener(LOGIN_SUCCEEDED);
					}
				}
				else
				{
					// For an account login, code -11031 clears the flag and reopens the login UI
					// instead of showing the error dialog; the saved credentials stay in place.
					if(GetLoginStatus() == LOGIN_STATUS_ACCOUNTLOGIN && statusCode.equals("-11031"))
					{
						Log.i(TAG, "Auto Login Change Password Exception! re-login.");
						setIsLogin(false);
						Login();
					}
					else
					{
					showAPIConnectionErrDialog(m_Activity, statusCode, topJSON);
					}
				}
			}
		});
		kTask.execute(kBaseURL, content);		
	}	
	
	/**
	 * Asks for confirmation with a message that depends on the login state; only the OK button
	 * clears the stored data. Button labels fall back to OK and Cancel when their resources are
	 * missing, but the message resources are read without that check.
	 */
	public static void Logout()
	{
		if(m_Activity == null)
			return;
		
		if(GetLoginStatus() == LOGIN_STATUS_UNLOGIN)
		{
			Log.i(TAG, "Call Logout, but NOT login yet.");
			return;
		}
		
		String ok = "OK";
		String cancel = "Cancel";
		
		int res_ok = XlUtil.GetResourseIdByName(m_Activity, "string", "x_ok");		
		if(res_ok != 0)
			ok = m_Activity.getResources().getString(res_ok);
		
		int res_cancel = XlUtil.GetResourseIdByName(m_Activity, "string", "x_cancel");
		if(res_cancel != 0)
			cancel = m_Activity.getResources().getString(res_cancel);
		
		if(GetLoginStatus() == LOGIN_STATUS_ACCOUNTLOGIN)
		{
			int res = XlUtil.GetResourseIdByName(m_Activity, "string", "x_logout_confirm");
			String note = m_Activity.getResources().getString(res);
			XlUtil.GetDialog(m_Activity,"",note)
			.setPositiveButton(ok, new DialogInterface.OnClickListener(){			
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					// ClearAccountData also resets the login state and sends logout_finish, so the
					// game learns of the logout only after the user confirms.
					XlAccountAPI.ClearAccountData();
				}			
			})
			.setNegativeButton(cancel, new DialogInterface.OnClickListener(){			
				@Override
				public void onClick(DialogInterface dialog, int which) {}			
			})		
			.show();
		}
		else if(GetLoginStatus() == LOGIN_STATUS_FASTLOGIN)
		{
			int res = XlUtil.GetResourseIdByName(m_Activity, "string", "x_logout_id_note");
			String note =  m_Activity.getResources().getString(res);
			XlUtil.GetDialog(m_Activity,"",note)
			.setPositiveButton(ok, new DialogInterface.OnClickListener(){			
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					XlAccountAPI.ClearAccountData();
				}			
			})
			.setNegativeButton(cancel,new DialogInterface.OnClickListener(){			
				@Override
				public void onClick(DialogInterface dialog, int which) {}			
			})		
			.show();
		}
		else
		{
			Log.i(TAG, "Call Logout, but NOT login yet.");
		}
	}
	
	/**
	 * Clears the list first, so a JSON error partway through keeps only the ids read before it.
	 * array must not be null.
	 */
	public static void setIAPStoreList(JSONArray array)
	{
		m_kIAPSkuList.clear();
		try
		{
			for(int i = 0; i < array.length(); i++)
			{
				m_kIAPSkuList.add(array.getString(i));
			}
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
	}
	
	/**
	 * The checks run in order, so a stored account name wins over a stored id. With account "a",
	 * id "7" and password "p" the state is ACCOUNTLOGIN; with only id "7" and "p" it is FASTLOGIN;
	 * without a password it is UNLOGIN.
	 */
	private void InitLoginStatus()
	{		
		String pwd = GetUserPassword();
		String account = GetUserName();
		
		String id = GetUserID();
		
		//Conditions in order, from conditions 1 to 3
		if(account.length() > 0 && pwd.length() > 0)
		{
			SetLoginStatus(LOGIN_STATUS_ACCOUNTLOGIN);
		}
		else if(id.length() > 0 && pwd.length() > 0)
		{
			SetLoginStatus(LOGIN_STATUS_FASTLOGIN);
		}
		else 
		{
			SetLoginStatus(LOGIN_STATUS_UNLOGIN);
		}
	}
	
	public static int GetPayCheckMode()
	{
		return m_nPayCheckMode;
	}
		
	/**
	 * Shorthand for the full form with no reply JSON and without closing the current view.
	 */
	public static void showAPIConnectionErrDialog(Activity _kParentAc,String _kErrMsgID)
	{
		showAPIConnectionErrDialog(_kParentAc,_kErrMsgID,null,false);
	}
	
	public static void showAPIConnectionErrDialog(Activity _kParentAc,String _kErrMsgID,JSONObject args)
	{
		showAPIConnectionErrDialog(_kParentAc,_kErrMsgID,args,false);
	}	
	
	/**
	 * Shows an error dialog labelled with the code and, on OK, runs a code-specific follow-up and
	 * clears the in-progress login flag. The message comes from a string resource named after the
	 * code; codes not listed fall back to the -1 resource. If the parent is finishing, nothing is
	 * shown and the flag stays set.
	 */
	public static void showAPIConnectionErrDialog(Activity _kParentAc,String _kErrMsgID,JSONObject args,final boolean _bFinishView)
	{
		if(_kParentAc == null)
			return;
		
		String kFinalErrMsg = "";
		String kFinalSpecialErrUrl = ""; //This is for special err msg.-10902
		// args is read only for three codes. If it is null or lacks a field, the exception is
		// logged and the message stays empty. For -11036, the id inside the reply's data is saved
		// before the dialog appears.
		try
		{		
			if(_kErrMsgID.equals("-10901"))
                kFinalErrMsg = args.getString("errmsg");
            else if(_kErrMsgID.equals("-10902"))  //also carries a URL to open
            {
            	kFinalErrMsg = args.getString("errmsg");
            	kFinalSpecialErrUrl = args.getString("openurl");
            }
			else if(_kErrMsgID.equals("-11036"))
            {
            	JSONObject kData = new JSONObject(args.getString("data"));
            	SaveUserID(kData.getString("id"));                
            }
		}
		catch (Exception e){ e.printStackTrace(); }
	
		// Each listed code maps to x_rescode_err_ plus the code without its minus sign; for
		// example, "-11031" becomes x_rescode_err_11031. Unlisted codes keep the default.
		String str = "x_rescode_err_1";
		switch(_kErrMsgID)
		{
			case "-1":
				str = "x_rescode_err_1";
				break;
			case "-10001":
				str = "x_rescode_err_10001";
				break;
			case "-11001":
				str = "x_rescode_err_11001";
				break;
			case "-11002":
				str = "x_rescode_err_11002";
				break;
			case "-11011":
				str = "x_rescode_err_11011";
				break;
			case "-11012":
				str = "x_rescode_err_11012";
				break;
			case "-11013":
				str = "x_rescode_err_11013";
				break;
			case "-11021":
				str = "x_rescode_err_11021";
				break;
			case "-11022":
				str = "x_rescode_err_11022";
				break;
			case "-11023":
				str = "x_rescode_err_11023";
				break;
			case "-11024":
				str = "x_rescode_err_11024";
				break;
			case "-11031":
				str = "x_rescode_err_11031";
				break;
			case "-11032":
				str = "x_rescode_err_11032";
				break;
			case "-11033":
				str = "x_rescode_err_11033";
				break;
			case "-11034":
				str = "x_rescode_err_11034";
				break;
			case "-11035":
				str = "x_rescode_err_11035";
				break;
			case "-11036":
				str = "x_rescode_err_11036";
				break;
			case "-10902":
				str = "x_rescode_err_10902";
				break;
			case "-11061":
				str = "x_rescode_err_11061";
				break;
			case "-11062":
				str = "x_rescode_err_11062";
				break;
			case "-10999":
				str = "x_rescode_err_10999";
				break;
			case "-10901":
				str = "x_rescode_err_10901";
				break;
			case "-11071":
				str = "x_rescode_err_11071";
				break;
			case "-11072":
				str = "x_rescode_err_11072";
				break;
			case "-11073":
				str = "x_rescode_err_11073";
				break;
			case "-11074":
				str = "x_rescode_err_11074";
				break;
			case "-11075":
				str = "x_rescode_err_11075";
				break;
			case "-11076":
				str = "x_rescode_err_11076";
				break;
			case "-11077":
				str = "x_rescode_err_11077";
				break;
			case "-11078":
				str = "x_rescode_err_11078";
				break;
			case "-11079":
				str = "x_rescode_err_11079";
				break;
		}
		// The chosen resource must exist in the app, since getString is called on the looked-up id
		// directly.
		int res_id = XlUtil.GetResourseIdByName(_kParentAc, "string", str);
		String note = _kParentAc.getResources().getString(res_id);
		
		// For these two codes, the message text from the reply replaces the resource text, even
		// when it is empty.
		if(_kErrMsgID.equals("-10901") || _kErrMsgID.equals("-10902"))
        {
            note = kFinalErrMsg;
        }
		
		// Copied into a final local so that the anonymous click listener can capture it.
		final String kFinalSpecialErrUrlCallBack = kFinalSpecialErrUrl;
		if(!_kParentAc.isFinishing())
		{
			XlUtil.GetDialog(_kParentAc,"","(" + _kErrMsgID + ") " + note)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() 
			{	
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					// -10902 opens the openurl address if one came back. -11035 runs Logout (which
					// shows its own confirm dialog when logged in), optionally closes the current
					// view, and reopens login. -11036 opens XlReBuy.
					switch(_kErrMsgID)
					{
						case "-10902":
							if(!kFinalSpecialErrUrlCallBack.isEmpty())
							{
								Uri kUri = Uri.parse(kFinalSpecialErrUrlCallBack);
								XlUtil.openURL(_kParentAc, kUri);	
							}
							break;
						case "-11035":
							Logout();
							if(_bFinishView)
							{
								// In fragment mode, the fragment is found by the tag from
								// setNowFragmentTAG; commitAllowingStateLoss lets the removal
								// proceed even after the Activity has saved its state.
								if(m_bIsFragment)
								{
									FragmentManager manager = _kParentAc.getFragmentManager();
									Fragment frag = manager.findFragmentByTag(m_kNowFragmentTAG);
									if (frag != null) {
										Log.i(TAG, "remove fragment: "+ frag.getTag());
										manager.beginTransaction().remove(frag).commitAllowingStateLoss();
									}
								}
								else
								{
								_kParentAc.finish();
								}
							}
							// Cleared before Login() because Login returns early while the flag is
							// set.
							setIsLogin(false);
							Login();
							break;
						case "-11036":
							Intent intent = new Intent(m_Activity.getApplicationContext(),XlReBuy.class);
							m_Activity.startActivity(intent);
							break;
						default:
							break;
					}
					setIsLogin(false);
				}
			})
			.show();
			}		
		}
	
	/**
	 * Clears every key in the preferences file, not only the credentials, then marks the state
	 * unlogged and sends logout_finish through m_Inst.
	 */
	static void ClearAccountData()
	{	
		if(m_Activity == null) return;
		
		setIsLogin(false);
		SharedPreferences pref = m_Activity.getSharedPreferences(STORE_NAME,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.clear();
		// commit writes synchronously, so the Get methods read the cleared values immediately
		// after.
		editor.commit();
		SetLoginStatus(LOGIN_STATUS_UNLOGIN);
        
		m_Inst.notifyOnEventListener(EVENTCALL_LOGOUT_FINISH);
	}
	
	/**
	 * Each Save method opens its own editor and commits a single key; all of them do nothing
	 * without an Activity.
	 */
	public static void SaveUserID(String uid)
	{
		if(m_Activity == null) return;
		
		SharedPreferences pref = m_Activity.getSharedPreferences(STORE_NAME,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(USER_ID_KEY, uid);
		editor.commit();
	}
	
	public static void SaveUserName(String uname)
	{
		if(m_Activity == null) return;
		
		SharedPreferences pref = m_Activity.getSharedPreferences(STORE_NAME,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(USER_ACCOUNT_KEY, uname);
		editor.commit();
	}
	
	public static void SaveUserPassword(String pwd)
	{
		if(m_Activity == null) return;
		
		SharedPreferences pref = m_Activity.getSharedPreferences(STORE_NAME,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(USER_PASSWORD_KEY, pwd);
		editor.commit();
	}
	
	/**
	 * The flag is only ever written as 1. GetUserOpenApp returns 0 until this runs, and again
	 * after logout clears the file.
	 */
	public static void SaveUserOpenApp()
	{
		if(m_Activity == null) return;
		
		SharedPreferences pref = m_Activity.getSharedPreferences(STORE_NAME,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(USER_OPEN_APP, 1);
		editor.commit();
	}
	
	public static int GetUserOpenApp()
	{
		if(m_Activity == null) return 0;
		
		SharedPreferences pref = m_Activity.getSharedPreferences(STORE_NAME,Context.MODE_PRIVATE);
		return pref.getInt(USER_OPEN_APP, 0);	
	}	
	
	/**
	 * Read from preferences on every call rather than cached, so values saved by AutoLogin or
	 * cleared by logout are seen at once. Returns an empty string without an Activity.
	 */
	public static String GetUserID()
	{
		if(m_Activity == null) return "";
		
		SharedPreferences pref = m_Activity.getSharedPreferences(STORE_NAME,Context.MODE_PRIVATE);
		return pref.getString(USER_ID_KEY, "");	
	}
	
	public static String GetUserName()
	{
		if(m_Activity == null) return "";
		
		SharedPreferences pref = m_Activity.getSharedPreferences(STORE_NAME,Context.MODE_PRIVATE);
		return pref.getString(USER_ACCOUNT_KEY, "");		
	}
	
	public static String GetUserPassword()
	{
		if(m_Activity == null) return "";
		
		SharedPreferences pref = m_Activity.getSharedPreferences(STORE_NAME,Context.MODE_PRIVATE);
		return pref.getString(USER_PASSWORD_KEY, "");	
	}
	
	public static void SaveADID(String id)
	{
		if(m_Activity == null) return;
		
		SharedPreferences pref = m_Activity.getSharedPreferences(STORE_NAME,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(USER_ADID_KEY, id);
		editor.commit();		
	}
	
	/**
	 * Returns "0" both without an Activity and when no id has been saved.
	 */
	public static String GetADID()
	{
		if(m_Activity == null) return "0";
		
		SharedPreferences pref = m_Activity.getSharedPreferences(STORE_NAME,Context.MODE_PRIVATE);
		return pref.getString(USER_ADID_KEY, "0");		
	}
	
	/**
	 * Looks up the advertising id on a background thread, since getAdvertisingIdInfo blocks, then
	 * saves the result on the main thread in onPostExecute. Any lookup failure leaves adInfo null.
	 */
	public static void retrieveAdvertisingID(final Activity _ac) 
	{
	    AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() 
	    {
	        @Override
	        protected String doInBackground(Void... params) 
	        {
	            com.google.android.gms.ads.identifier.AdvertisingIdClient.Info adInfo = null;
				try {
					adInfo = com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(_ac);
				} catch (GooglePlayServicesNotAvailableException e) {
					e.printStackTrace();
					adInfo = null;
				} catch (GooglePlayServicesRepairableException e) {
					e.printStackTrace();
					adInfo = null;
				} catch (Exception e) {
					e.printStackTrace();
					adInfo = null;
				}

	            String id = "0";
	            
	            try
	            {
	            	// When adInfo is null, the exception from getId is caught and "0" is kept, so
	            	// "0" is what gets saved.
	            	id = adInfo.getId();
	            } catch (Exception e) {
					e.printStackTrace();
				}
	            return id;
	        }
	        
	        @Override
		    protected void onPostExecute(String id) 
		    {
		        SaveADID(id);
		    }
	    };

	    task.execute();
	}
	
	/**
	 * Builds a 7-character id from the 62 letters and digits once, then returns the same value.
	 * Each character uses index (int)(Math.random() * 62); a random 0.5 gives index 31, the letter
	 * f.
	 */
	public static String GetSessionID()
	{
		if(m_kSessionID != "")
			return m_kSessionID;

		for(int i = 0 ; i < 7 ; i++)
		{
			m_kSessionID += "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".charAt((int)(Math.random() * "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".length()));
		}		
		return m_kSessionID;
	}
	
	/**
	 * Filled by the constructor with the URL-encoded device model and OS release, and sent as
	 * hardware and platform_ver.
	 */
	public static String kDeviceModel = "";
	public static String kPlatform_ver = "";
	
	/**
	 * Stores the string as the game-start config when it parses as a JSON object. Any other
	 * non-empty string is taken as the character level instead: "35" fails to parse and sets the
	 * level to "35".
	 */
	public void ParsingGameStartJSON(String _kOtherJson)
    {
		if(_kOtherJson.isEmpty())
		{
			Log.d(TAG, "GameStart OtherJson is empty");
			return;
		}
		
		try
		{
			JSONObject _kStartConfig = new JSONObject(_kOtherJson);
			Log.d(TAG, "setGameStartJson: " + _kStartConfig.toString());
			SetGameStartConfig(_kStartConfig);
		}
		catch (Exception e) 
		{
			Log.d(TAG, "setCharLevel: " + _kOtherJson);	
			SetCharLevel(_kOtherJson);
		}
    }
	
    /**
     * The one-argument form passes EUITYPE.NONE. The URL opens as a fragment, or as an activity
     * for WEBVIEW_REQUEST_CODE with weburl and ui_type extras.
     */
    public static void OpenWebView(String url) 	{ OpenWebView(url, XlWebViewImp.EUITYPE.NONE); }	
	public static void OpenWebView(String url, XlWebViewImp.EUITYPE nuitype)
	{
		if(m_Activity == null)
			return;
			
		if(m_bIsFragment)
		{
			XlWebViewFragment.instanceView(m_Activity, url, nuitype);
		}
		else
		{
			Intent intent = new Intent(m_Activity.getApplicationContext(), XlWebViewActivity.class);
			intent.putExtra("weburl", url);
			intent.putExtra("ui_type", nuitype);
			m_Activity.startActivityForResult(intent, WEBVIEW_REQUEST_CODE);
		}		
	}
	
	/**
	 * Always opens an activity, even in fragment mode, and passes url as the weburl extra.
	 */
	public void OpenDeposite(String url)
	{
		if(m_Activity == null)
			return;
		
		Intent intent = new Intent(m_Activity.getApplicationContext(),XlDepositActivity.class);
		intent.putExtra("weburl", url);
		m_Activity.startActivityForResult(intent, DEPOSITE_REQUEST_CODE);
	}
	
	/**
	 * Fetches fold data by GET, keeps the entries for kGroup, drops leading entries already marked
	 * as skipped, and opens the first-view screen with the rest. When nothing remains or the reply
	 * is empty, firstview_finish is sent at once with the group and 0.
	 */
	public void OpenFirstViewActivity(String kGroup)
	{
		if(m_Activity == null)
			return;
		
		Log.i(TAG, "OpenFirstViewActivity called! " + kGroup);
		String url = MakeURL(METHOD_FOLD, null);
		XlWebDataAsynTask kFoldTask = new XlWebDataAsynTask(m_Activity,false);
		
		kFoldTask.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener()
		{
			@Override
			public void onCompleted(String result)
			{
				Log.i(TAG,"method fold result: " + result);
				ArrayList<XlFirstViewAPI.SJsonArgs> kJsonArgsList = new ArrayList<XlFirstViewAPI.SJsonArgs>();
				// A reply of two characters or fewer, such as "{}", or the text null, is treated
				// as no data.
				if(result!= null && result.length() > 2 && result.contentEquals("null") == false)
				{
					try 
					{
						JSONObject kresult = new JSONObject(result);
						// If the group key is missing, the JSONException ends parsing; entries
						// added before an exception stay in the list.
						JSONArray kArray = kresult.getJSONArray(kGroup);
						
						for(int i = 0; i< kArray.length(); i++)
                        {
                            JSONObject kChild = kArray.getJSONObject(i);
                            // Empty objects in the array are skipped.
                            if (kChild.length() <= 0)
                            {
                                continue;
                            }
                            XlFirstViewAPI.SJsonArgs kArgs = new XlFirstViewAPI.SJsonArgs();
                            kArgs.kGroup = kGroup;
                            // Numeric fields arrive as strings and are converted with
                            // Integer.parseInt.
                            kArgs.nId = Integer.parseInt(kChild.getString("idx"));                            
                            kArgs.kUrl = kChild.getString("url");  
                            // Platform, channel, account id and device id are appended after an &,
                            // with no ? added, to the URL the server sent.
                            kArgs.kUrl += "&platform=" + m_kPlatform;
                            kArgs.kUrl += "&channel=" + m_kChannel;
                            kArgs.kUrl += "&account_id=" + GetUserID();
                            try 
                            {                            	
                            	kArgs.kUrl += "&deviceid=" + URLEncoder.encode(XlUtil.getDeviceID(m_Activity),"utf-8");
							} 
                            catch (UnsupportedEncodingException e) 
                            {
								e.printStackTrace();
							}                            
                            kArgs.nClose = Integer.parseInt(kChild.getString("close"));
                            kArgs.nSkip = Integer.parseInt(kChild.getString("skip"));
                            kArgs.nNav_pos = Integer.parseInt(kChild.getString("nav_pos"));
                            kArgs.nNav_style = Integer.parseInt(kChild.getString("nav_style"));
                            kArgs.nReOpen = Integer.parseInt(kChild.getString("reopen"));
                            kJsonArgsList.add(kArgs);
                        }
					} catch (JSONException e) {
						Log.i(TAG, "No Fold data: " + kGroup);
					}
					
					// Removes only leading skipped entries. The loop stops at the first entry
					// OnCheckSkiped rejects, so later skipped entries stay in the list.
					while(kJsonArgsList.size() > 0)
					{
						XlFirstViewAPI.SJsonArgs kArgs = kJsonArgsList.get(0);
						if(XlFirstViewAPI.OnCheckSkiped(m_Activity, kArgs.kGroup, kArgs.nId) == true)
						{
							Log.i(TAG,"skiped: " + kArgs.kGroup + " " + kArgs.nId);
							kJsonArgsList.remove(kArgs);
						}								
						else
							break;
					}
					
					// A group other than default, patched or logined leaves the request code at 0.
					int kRequestCode = 0;
					Log.i(TAG, "JsonArgsList size: " + kJsonArgsList.size());
					if(kJsonArgsList.size() > 0) 
					{
						if(kGroup.contentEquals("default") == true)
						{
							kRequestCode = FIRSTVIEW_REQUEST_CODE;
						}
						else if(kGroup.contentEquals("patched") == true)
						{
							kRequestCode = FIRSTVIEW_PATCHED_REQUEST_CODE;
						}
						else if(kGroup.contentEquals("logined") == true)
						{
							kRequestCode = FIRSTVIEW_LOGINED_REQUEST_CODE;
						}
						
						if(m_bIsFragment)
						{
							// Fragment mode hands the list over through a static field of
							// XlFirstViewAPI; activity mode passes it as the JsonArgsList extra.
							XlFirstViewAPI.m_JsonArgsList = kJsonArgsList;
							XlFirstViewAPI.Init(m_Activity);
							XlFirstViewAPI.showFirstView(m_ParentView);
						}
						else
						{
							Intent intent = new Intent(m_Activity.getApplicationContext(),XlFirstViewActivity.class);
							intent.putExtra("JsonArgsList", kJsonArgsList);
							m_Activity.startActivityForResult(intent, kRequestCode);
						}						
						Log.i(TAG, "Start XlFirstView! JsonArgsList size: " + kJsonArgsList.size());
					}
					else
					{
						if (m_Inst != null)
				        {
							m_Inst.notifyOnEventListener(EVENTCALL_FIRSTVIEW_FINISH, kGroup, 0);
				        }						
					}
				}
				else
				{
					if (m_Inst != null)
			        {
						Log.i(TAG, "JsonArgsList size: " + kJsonArgsList.size());
						m_Inst.notifyOnEventListener(EVENTCALL_FIRSTVIEW_FINISH, kGroup, 0);
			        }
				}
			}
		});
		kFoldTask.execute(url);
	}
	
	 /**
	  * Must be called from the host Activity's onActivityResult. In fragment mode it first passes
	  * the result to any live startup or link fragment. The login codes then clear the in-progress
	  * flag, and the first-view codes send firstview_finish with the group extra (empty if absent)
	  * and closecmd (0 if absent).
	  */
	 public static void onActivityResult(int requestCode, int resultCode, Intent data)
	 {
		 Log.i(TAG,"onActivityResult! " + "requestCode:" + requestCode + " resultCode:" + resultCode);
		 
		 if(m_bIsFragment)
		 {
			 if (XlStartupFragment.getInstance() != null)
			 {
				 XlStartupFragment.getInstance().onActivityResult(requestCode, resultCode, data);
			 }
			 
			 if (XlLinkFragment.getInstance() != null)
			 {
				 XlLinkFragment.getInstance().onActivityResult(requestCode, resultCode, data);
			 }
		 }
		 
		 switch (requestCode) 
		 {
             case LOGIN_REQUEST_CODE:
             case LOGINED_REQUEST_CODE:
                 {
                     setIsLogin(false);
                 }
                 break;
                 
             case FIRSTVIEW_REQUEST_CODE:
             case FIRSTVIEW_PATCHED_REQUEST_CODE:
             case FIRSTVIEW_LOGINED_REQUEST_CODE:
                 {
                     // No event is sent when the result carries no Intent.
                     if (data != null)
                     {
                    	 String kGroup = data.getStringExtra("group");
                    	 if(kGroup == null)
                    	 {
                    		 kGroup = "";
                    	 }
                    	 
                    	 int nClosed = data.getIntExtra("closecmd", 0);
                    	 if (m_Inst != null)
                         {
                            m_Inst.notifyOnEventListener(EVENTCALL_FIRSTVIEW_FINISH, kGroup, nClosed);
                         }
				 }
                 }
                 break;
                 
             default:
                 break;
         }
	 }
	
	//===============================================================================================
	//IAP Verify starts
	//===============================================================================================
	public void OnWebPayStart(String tradeSeq)
	{
		// Passes tradeSeq to OpenDeposite as the web URL.
		OpenDeposite(tradeSeq);
	}
	
	/**
	 * Reports pay_success by GET with the user id and the stored order key; the reply is only
	 * logged.
	 */
	public void OnWebPayFinish()
	{
		if(m_Activity == null)
			return;
		
		Map<String, String> argList = new HashMap<String, String>();		
		
		MakeArg(argList, METHOD_ARGMENT_KEY_ID, GetUserID());
		MakeArg(argList, METHOD_ARGMENT_KEY_ORDERKEY, XlWebPayData.getInst().m_xlOrderKey);
				
		String url = MakeURL(METHOD_PAY_SUCCESS, argList);
		Log.i(TAG, url);
		XlWebDataAsynTask task = new XlWebDataAsynTask(m_Activity);
		
		task.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener()
		{
			@Override
			public void onCompleted(String result)
			{
				Log.i(TAG, "OnWebPayFinish Result: " + result);
			}
		});
		
		task.execute(url);
	}
	
	/**
	 * Requests pay_unfinish for the user and world. The reply is then handled as a web-store
	 * receipt: payment is set to xlstore, the reply goes to getReceiptData, and webpay_success is
	 * sent with the raw reply.
	 */
	public void OnWebPayRetry()
	{
		if(m_Activity == null)
			return;
		
		Map<String, String> argList = new HashMap<String, String>();		
		
		MakeArg(argList, METHOD_ARGMENT_ACCOUNTID, GetUserID());
		MakeArg(argList, METHOD_ARGMENT_SERVERID, GetWorldid());
				
		String url = MakeURL(METHOD_PAY_UNFINISH, argList);
		Log.i(TAG, url);
		XlWebDataAsynTask task = new XlWebDataAsynTask(m_Activity);
		
		task.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener()
		{
			@Override
			public void onCompleted(String result)
			{
				Log.i(TAG, "OnWebPayRetry Result: " + result);
				
				XlWebPayData.getInst().m_xlPayment = "xlstore";
				XlWebPayData.getInst().getReceiptData(result);
				notifyOnEventListener(EVENTCALL_WEBPAY_SUCCESS, result);
			}
		});
		
		task.execute(url);
	}
	
	/**
	 * POSTs a pay_check request built from the stored web-pay data and the current character.
	 * Order id, order key, payload and receipt are appended after the common fields without
	 * encoding, and the raw reply is sent as webpay_check_receipt.
	 */
	public void OnWebPayVerify()
	{ 
		if(m_Activity == null)
			return;
					
		String url = kBaseURL;
		Log.i(TAG,"OnWebPayVerify url: " + url);
        
        Map<String, String> argList = new HashMap<String, String>();
        MakeArg(argList, METHOD_ARGMENT_KEY_PAYMENT, XlWebPayData.getInst().m_xlPayment);
        MakeArg(argList, METHOD_ARGMENT_KEY_ID, GetUserID());
        MakeArg(argList, METHOD_ARGMENT_CHARACTERID, GetCharid());
        MakeArg(argList, METHOD_ARGMENT_SERVERID, GetWorldid());
        MakeArg(argList, METHOD_ARGMENT_KEY_LEVEL, GetCharLevel());
        MakeArg(argList, METHOD_ARGMENT_KEY_AUTHTIME, XlUtil.getTimeStamp());
        MakeArg(argList, METHOD_ARGMENT_KEY_PRODUCTID, XlWebPayData.getInst().m_xlProductId);
        MakeArg(argList, METHOD_ARGMENT_KEY_PACKNAME, m_Activity.getPackageName());
        String content = MakeURLContent(METHOD_PAY_CHECK, argList);
        
        content += "&orderId=" + XlWebPayData.getInst().m_xlOrderId;
        content += "&order_key=" + XlWebPayData.getInst().m_xlOrderKey;
        content += "&payload=" + XlWebPayData.getInst().m_xlPayload;
        content += "&receipt-data=" + XlWebPayData.getInst().m_xlReceipt;
        Log.i(TAG, "OnWebPayVerify postContent: " + content);
        
        XlWebDataAsynTask verifyTask = new XlWebDataAsynTask(m_Activity, XlWebDataAsynTask.eMethodType.Java_Post,true);
        verifyTask.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener()
        {
            @Override
            public void onCompleted(String result)
            {
            	Log.i(TAG, "OnWebPayVerify Result: " + result);
            	notifyOnEventListener(EVENTCALL_WEBPAY_CHECK_RECEIPT, result);
            }
        });
        verifyTask.execute(url,content);
	}
	
	/**
	 * Sends a store purchase to pay_check with payment "google" and mode=1. When status is "0" and
	 * the receipt is non-empty, the receipt is parsed for productId, purchaseToken and orderId.
	 * When status is "1", those three stay empty and the whole receipt is sent as receipt instead.
	 * The reply is forwarded as iap_pay_check_result.
	 */
	public void OnIAPPayCheck(String receipt, String payload, String status)
	{
		if(m_Activity == null)
			return;
		
		String url = kBaseURL;
		Log.i(TAG, "OnIAPPayCheck url: " + url);
		
		String kReceiptData = receipt;
		String productId = "";
		String orderId = "";
		String purchaseToken = "";
		try
		{
			if(kReceiptData.length() != 0 && status.equals("0"))
			{
				// Drops any text before the first {, so "abc{...}" becomes "{...}" before it is
				// parsed.
				kReceiptData = kReceiptData.substring(kReceiptData.indexOf('{'));
				JSONObject purchase = new JSONObject(kReceiptData);
				productId = purchase.getString("productId");
				purchaseToken = purchase.getString("purchaseToken");
				orderId = purchase.getString("orderId");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String paymethod = "google";
        Map<String, String> argList = new HashMap<String, String>();
        MakeArg(argList, METHOD_ARGMENT_KEY_PAYMENT, paymethod);
        MakeArg(argList, METHOD_ARGMENT_KEY_ID, GetUserID());
        MakeArg(argList, METHOD_ARGMENT_CHARACTERID, GetCharid());
        MakeArg(argList, METHOD_ARGMENT_SERVERID, GetWorldid());
        MakeArg(argList, METHOD_ARGMENT_KEY_LEVEL, GetCharLevel());
        MakeArg(argList, METHOD_ARGMENT_KEY_AUTHTIME, XlUtil.getTimeStamp());
        MakeArg(argList, METHOD_ARGMENT_KEY_PRODUCTID, productId);
        MakeArg(argList, METHOD_ARGMENT_KEY_PACKNAME, m_Activity.getPackageName());
        String content = MakeURLContent(METHOD_PAY_CHECK, argList);
        
        content += "&purchaseToken=" + purchaseToken;
        content += "&orderId=" + orderId;
        content += "&order_key=" + XlWebPayData.getInst().m_xlOrderKey;
        content += "&payload=" + payload;
       
        content += "&mode=1";
        if(status.equals("1"))
        {
        	content += "&receipt=" + kReceiptData;
        }
        Log.i(TAG, "OnIAPPayCheck postContent: " + content);
        
        XlWebDataAsynTask verifyTask = new XlWebDataAsynTask(m_Activity, XlWebDataAsynTask.eMethodType.Java_Post,true);
        verifyTask.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener()
        {
            @Override
            public void onCompleted(String result)
            {
            	Log.i(TAG, "OnIAPPayCheck Result: " + result);
            	notifyOnEventListener(EVENTCALL_IAP_PAY_CHECK_RESULT, result);
            }
        });
        verifyTask.execute(url,content);
	}
	
	//===============================================================================================
	// Callback
	//===============================================================================================
	
	public interface OnLoginProcessListener
	{
	    /**
	     * AutoLogin passes LOGIN_SUCCEEDED here after a reply with status "1".
	     */
	    public abstract void onCompleted(int aResult);
	}
	
	public interface OnLifeCycleListener
	{
	    public abstract void onCompleted(int aResult);
	}
	
	public interface OnRegiserProcessListener
	{
	    public abstract void onCompleted(int aResult);
	}
	
	public interface OnEventListener
	{
		/**
		 * Receives one of the EVENTCALL_ names plus event-specific arguments; aArgs is an empty
		 * array when the sender passes none.
		 */
		public abstract void onEventCall(String aResult,Object... aArgs);
	}
	
	/**
	 * Unlike the other listeners, this one is also reached from static code through m_Inst.
	 */
	OnEventListener m_OnEventListener = null;
	public void setOnEventListener( OnEventListener e ) { m_OnEventListener = e; }
	public void notifyOnEventListener(String msg, Object...aargs)
	{
		if(m_OnEventListener != null)
		{
			m_OnEventListener.onEventCall(msg,aargs);
		}
	}
	
	//===============================================================================================
	// AIHelp Start
	//===============================================================================================
	public void ShowAIHelp()
	{
		// With a cached config, shows the FAQ immediately. Otherwise it fetches the aihelp config
		// for the user, caches it on status 1, and shows it. A reply that cannot be parsed clears
		// the cache and shows the FAQ with a null config; a parsed reply with another status shows
		// nothing.
		if(m_Activity == null)
			return;
		
		if(m_bAIHelpConfigUpdate == false)
		{
			try
			{
				AIHelp.getInstance(m_Activity).ShowFAQs(XlUtil.JObjectToMap(m_AIHelpConfig));
			}
			catch(Exception exc)
			{
				exc.printStackTrace();
			}
			return;
		}
		
		Map<String, String> argList = new HashMap<String, String>();		
		MakeArg(argList, METHOD_ARGMENT_KEY_USERID, GetUserID());
				
		String url = MakeURL(METHOD_AIHELP, argList);
		Log.d(TAG, url);
		XlWebDataAsynTask task = new XlWebDataAsynTask(m_Activity);
		
		task.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener()
		{
			@Override
			public void onCompleted(String result)
			{
				Log.i(TAG, "aihelp api result: " + result);
				try
				{
					JSONObject resultJson = new JSONObject(result);
					if(resultJson.getInt("status") == 1)
					{
						m_AIHelpConfig = resultJson.getJSONObject("aihelp-config");
						setAIHelpConfigUpdate(false);
						AIHelp.getInstance(m_Activity).ShowFAQs(XlUtil.JObjectToMap(m_AIHelpConfig));
					}
				} 
				catch (Exception e) 
				{
					setAIHelpConfigUpdate(true);
					AIHelp.getInstance(m_Activity).ShowFAQs(null);
				}
			}
		});
		
		task.execute(url);
	}
	
	/**
	 * Setting it to true also drops the cached config, so the next ShowAIHelp fetches again.
	 */
	public void setAIHelpConfigUpdate(boolean flag)
	{
		Log.i(TAG, "setAIHelpConfigUpdate: " + flag);
		m_bAIHelpConfigUpdate = flag;
		if(flag)
		{
			m_AIHelpConfig = null;
		}
	}
	
	//===============================================================================================
	// Translation Start
	//===============================================================================================
	
	public void TranslateAPI(String contents, String lang)
	{
		// POSTs the URL-encoded text with app, user, world, character and target language to the
		// xltrans_url endpoint. Status 1 yields content; any other status or a parse failure
		// yields an empty string. lang_translate is sent either way.
		if(m_Activity == null)
			return;
		
		String url = m_Activity.getResources().getString(XlUtil.GetResourseIdByName(m_Activity, "string", "xltrans_url"));
		try {
			contents = URLEncoder.encode(contents, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String postContent = String.format("appid=%s&xluserid=%s&sid=%s&cid=%s&lang=%s&content=%s", 
				GetAppid(), GetUserID(), GetWorldid(), GetCharid(), lang, contents);		
		XlWebDataAsynTask kTask = new XlWebDataAsynTask(m_Activity, XlWebDataAsynTask.eMethodType.Java_Post, false);
		
		kTask.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener()
		{
			@Override
			public void onCompleted(String result)
			{
	            Log.i(TAG, "result: " + result);			            
	            String translatedText = "";
				try 
				{
					JSONObject resultJson = new JSONObject(result);
					if(resultJson.getInt("status") == 1)
					{
						translatedText = resultJson.getString("content");
					}
					
					Log.i(TAG, "translatedText: " + translatedText);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				
				if (m_Inst != null)
                 {
                	 m_Inst.notifyOnEventListener(EVENTCALL_LANG_TRANSLATE, translatedText);
                 }
			}
		});
		
		kTask.execute(url, postContent);
	}
	
	/**
	 * Posts key, q and target to the same xltrans_url endpoint and reads
	 * data.translations[0].translatedText. Returns early with no event when the xltrans_key
	 * resource is missing, and sends lang_translate with an empty string when the text cannot be
	 * read.
	 */
	public void GoogleTranslateAPI(String contents, String lang)
	{
		if(m_Activity == null)
			return;
		
		String url = m_Activity.getResources().getString(XlUtil.GetResourseIdByName(m_Activity, "string", "xltrans_url"));
		int res_id = XlUtil.GetResourseIdByName(m_Activity, "string", "xltrans_key");
		if(res_id == 0)
			return;
		
		String key = m_Activity.getResources().getString(res_id);
		
		try {
			contents = URLEncoder.encode(contents, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		String postContent = String.format("key=%s&q=%s&target=%s", key, contents, lang);
		XlWebDataAsynTask kTask = new XlWebDataAsynTask(m_Activity, XlWebDataAsynTask.eMethodType.Java_Post, false);
		
		kTask.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener()
		{
			@Override
			public void onCompleted(String result)
			{
	            Log.i(TAG, "result: " + result);			            
	            String translatedText = "";
				try {
	                JSONObject resultJson = new JSONObject(result);
	                JSONObject data = resultJson.getJSONObject("data");
	                JSONArray translations = data.getJSONArray("translations");
	                translatedText = translations.getJSONObject(0).getString("translatedText");
	                String detectedSourceLanguage =  translations.getJSONObject(0).getString("detectedSourceLanguage");
	                Log.i(TAG, "translatedText: " + translatedText);
	                Log.i(TAG, "detectedSourceLanguage: " + detectedSourceLanguage);
	              } 
				catch(Exception e)
				{
					e.printStackTrace();
				}
				if (m_Inst != null)
                 {
                	 m_Inst.notifyOnEventListener(EVENTCALL_LANG_TRANSLATE, translatedText);
                 }
			}
		});
		
		kTask.execute(url, postContent);
	}
}
