/*
 * Static Android helpers for an SDK that handle Play on-demand asset packs, runtime permissions,
 * app language, device and network facts, emulator detection, input filters, dialogs, a shared
 * loading dialog and JSON conversion. The asset-pack calls share a set of static progress fields:
 * GetOndemandAssetPath resets them and may start an asynchronous state query, the listener
 * installed by DownloadOndemandAssetPack overwrites them on every update, and
 * GetAssetPackDownloadInfo reads them back by mode after XlAccountAPI.m_Inst is notified.
 * Permission checking is a two-step protocol: checkPermissionGranted remembers the activity and
 * asks the system, and the host activity must forward its result to onRequestPermissionsResult
 * here. setLanguage, getDeviceLanguage, saveLanguage and loadLanguage agree on one table of
 * language codes "0" to "6". Every loading-dialog call is posted to the UI thread and works on one
 * shared dialog field.
 */
package com.dalrovel.sdk;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.LocaleList;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.google.android.play.core.assetpacks.AssetPackStates;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so the class is used without instances and its fields act as
 * process-wide state shared by all callers.
 */
public class XlUtil {
	
	/**
	 * Holds the last identifier built by getDeviceID, rebuilt from scratch on each call except in
	 * AppsFlyer mode, which leaves it untouched.
	 */
	static String	m_kDeviceID = "";
    /**
     * Cache for getDensity; zero means the display has not been queried yet.
     */
    static float	m_fDensity;
    /**
     * Byte counters and percentage of the most recent asset-pack state seen, returned by
     * GetAssetPackDownloadInfo modes 1 to 3.
     */
    static long		m_nBytesDownloaded;
	static long		m_nTotalBytesToDownload;
	static int		m_nTransferProgressPercentage;
	/**
	 * Limits the cellular-data confirmation to one showing between resets done by
	 * GetOndemandAssetPath.
	 */
	static boolean	m_bWaitForWifiConfirmationShown;
	/**
	 * Raw AssetPackStatus code of the latest state, returned as mode 0 of
	 * GetAssetPackDownloadInfo.
	 */
	static int		m_nAssetPackStatus;

	/**
	 * Activity passed to the latest checkPermissionGranted, kept so the later result callback has
	 * a window to show the error dialog on.
	 */
	static Activity m_CheckPermissionAC;

	static boolean DEBUG_LOG = false;
    static final String TAG = "XlUtil";

    /**
     * onRequestPermissionsResult only reacts to this code, so requests sent elsewhere with another
     * code are ignored there.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 888;

	/**
	 * Returns the pack's assets folder when it is already on the device; otherwise returns "" at
	 * once and the counters arrive later through the EVENTCALL_ASSETPACK_PREPARED event, after
	 * which the caller reads GetAssetPackDownloadInfo.
	 */
	public static String GetOndemandAssetPath(final Activity _ac, final String _assetPackName)
	{
		if (_ac == null) return "";
		
		// Clearing the shared fields first keeps values from an earlier pack or download out of
		// this query's result and re-arms the Wi-Fi confirmation.
		m_nAssetPackStatus = 0;
		m_nBytesDownloaded = 0;
		m_nTotalBytesToDownload = 0;
		m_nTransferProgressPercentage = 0;
		m_bWaitForWifiConfirmationShown = false;

		String Result = "";
		
		AssetPackManager assetPackManager = AssetPackManagerFactory.getInstance(_ac);

		// A null location means the pack is not available locally yet; it may still be
		// downloadable.
		AssetPackLocation assetPackPath = assetPackManager.getPackLocation(_assetPackName);
	
		if (assetPackPath == null) { // asset pack is not ready
			Log.i(TAG, "AssetPack not Download.");

			// The query asks about this single pack, so the result map normally holds just this
			// name.
			Task<AssetPackStates> pendingTask = assetPackManager.getPackStates(Collections.singletonList(_assetPackName));
			pendingTask.addOnCompleteListener(new OnCompleteListener<AssetPackStates>() {
					@Override
					public void onComplete(Task<AssetPackStates> task) {
						try {
							// If the pack name is absent from the result, get returns null and the
							// status calls throw. The catch then sends "assetpack_prepared" with the
							// fields as reset above (status 0, UNKNOWN).
							AssetPackState assetPackState = task.getResult().packStates().get(_assetPackName);

							m_nAssetPackStatus = assetPackState.status();
							m_nBytesDownloaded = assetPackState.bytesDownloaded();
							m_nTotalBytesToDownload = assetPackState.totalBytesToDownload();
							m_nTransferProgressPercentage = assetPackState.transferProgressPercentage();

							Log.i(TAG, "getPackStates onComplete totalBytesToDownload: " + assetPackState.totalBytesToDownload());

							// The event is sent only after all four fields are written, so a
							// listener that reads them on notification sees this pack's values.
							XlAccountAPI.m_Inst.notifyOnEventListener(XlAccountAPI.EVENTCALL_ASSETPACK_PREPARED);
						}
						catch (Exception e) {
							e.printStackTrace();
							XlAccountAPI.m_Inst.notifyOnEventListener(XlAccountAPI.EVENTCALL_ASSETPACK_PREPARED);
						}
					}
				});
		} else {
			// assetsPath is the folder the pack's files live in; callers build file paths under
			// it.
			String assetsPath = assetPackPath.assetsPath();
			Log.i(TAG, "AbsoluteAssetPath: " + assetsPath );

			Result = assetsPath;
		}
		
		return Result;
	}
	
	/**
	 * Diagnostic only: writes each locally available pack's name, storage method code and path to
	 * the log and returns nothing.
	 */
	public static void AssetPackList(final Activity _ac)
	{
		if (_ac == null) return;
		
		AssetPackManager assetPackManager = AssetPackManagerFactory.getInstance(_ac);
		
		Map<String, AssetPackLocation> assetPacks
		= assetPackManager.getPackLocations();

		for (final String key : assetPacks.keySet()) {
			AssetPackLocation assetPack = assetPacks.get(key);
			Log.i(TAG, String.format("PackName: %s StorageType: %d Path: %s", key, assetPack.packStorageMethod(), assetPack.assetsPath()));
		}
	}
	
	/**
	 * Reads back the shared fields by mode: 0 status, 1 bytes downloaded, 2 total bytes, 3
	 * transfer percent. Any other mode logs an error and returns -1. For example, after a
	 * DOWNLOADING update with 512 of 2048 bytes, mode 1 gives 512 and mode 2 gives 2048.
	 */
	public static long GetAssetPackDownloadInfo(int _mode){
		Log.d(TAG, "GetAssetPackDownloadInfo mode: "+ _mode);

		switch (_mode) {
			case 0:
				return m_nAssetPackStatus;
			case 1:
				return m_nBytesDownloaded;
			case 2:
				return m_nTotalBytesToDownload;
			case 3:
				return m_nTransferProgressPercentage;
			default:
				Log.e(TAG, "GetAssetPackDownloadInfo mode: "+_mode + " is not valid.");
				break;
		}
		
		return -1;
	}

	public static void DownloadOndemandAssetPack(final Activity _ac, final String packName) {
		if (_ac==null) return;
		
		AssetPackManager assetPackManager = AssetPackManagerFactory.getInstance(_ac);

		AssetPackLocation assetPackPath = assetPackManager.getPackLocation(packName);
	
		// An installed pack is never fetched again; the caller is pointed to GetOndemandAssetPath
		// instead.
		if (assetPackPath !=null){
			Log.e(TAG, "This pack is downloaded. Please call GetOndemandAssetPath to get resourse. PackName: "+packName);
			return;
		}
		
		// The listener copies each update of this pack into the shared fields, and completion is
		// reported through EVENTCALL_ASSETPACK_COMPLETED.
		final AssetPackStateUpdateListener listener = new AssetPackStateUpdateListener() {
			@Override
			public void onStateUpdate(AssetPackState assetPackState) {
				// Each download's listener follows its own pack only.
				if (!packName.equals(assetPackState.name())) return;

				// The status is stored before the switch, so mode 0 follows every update,
				// including codes no case below handles.
				m_nAssetPackStatus = assetPackState.status();

				switch (assetPackState.status()) {
					case AssetPackStatus.COMPLETED:
						Log.i(TAG, "COMPLETED");

						m_nBytesDownloaded = assetPackState.bytesDownloaded();
						m_nTotalBytesToDownload = assetPackState.totalBytesToDownload();
						m_nTransferProgressPercentage = assetPackState.transferProgressPercentage();
						// Unregistering on completion stops further updates of the finished pack
						// from overwriting the final counters.
						assetPackManager.unregisterListener(this);
						XlAccountAPI.m_Inst.notifyOnEventListener(XlAccountAPI.EVENTCALL_ASSETPACK_COMPLETED);
						break;
					case AssetPackStatus.DOWNLOADING:
						m_nBytesDownloaded = assetPackState.bytesDownloaded();
						m_nTotalBytesToDownload = assetPackState.totalBytesToDownload();
						m_nTransferProgressPercentage = assetPackState.transferProgressPercentage();

						// Worked example: 512 of 2048 bytes logs "25.00". This value is only
						// logged; the stored percentage comes from transferProgressPercentage.
						double perc = 100.0*m_nBytesDownloaded / m_nTotalBytesToDownload;
						Log.i(TAG, "DOWNLOADING Percent=" + String.format("%.2f",perc));
						break;
					case AssetPackStatus.FAILED:
						Log.e(TAG, "StateUpdate error errorCode: " + assetPackState.errorCode());
						m_nBytesDownloaded = assetPackState.bytesDownloaded();
						m_nTotalBytesToDownload = assetPackState.totalBytesToDownload();
						m_nTransferProgressPercentage = assetPackState.transferProgressPercentage();
						break;
					case AssetPackStatus.CANCELED:
						Log.i(TAG, "CANCELED");
						m_nBytesDownloaded = assetPackState.bytesDownloaded();
						m_nTotalBytesToDownload = assetPackState.totalBytesToDownload();
						m_nTransferProgressPercentage = assetPackState.transferProgressPercentage();
						break;
					case AssetPackStatus.PENDING:
						Log.i(TAG, "Pending");
						m_nBytesDownloaded = assetPackState.bytesDownloaded();
						m_nTotalBytesToDownload = assetPackState.totalBytesToDownload();
						m_nTransferProgressPercentage = assetPackState.transferProgressPercentage();
						break;
					case AssetPackStatus.UNKNOWN:
						Log.i(TAG, "UNKNOWN");
						m_nBytesDownloaded = assetPackState.bytesDownloaded();
						m_nTotalBytesToDownload = assetPackState.totalBytesToDownload();
						m_nTransferProgressPercentage = assetPackState.transferProgressPercentage();
						break;
					case AssetPackStatus.WAITING_FOR_WIFI:
						m_nBytesDownloaded = assetPackState.bytesDownloaded();
						m_nTotalBytesToDownload = assetPackState.totalBytesToDownload();
						m_nTransferProgressPercentage = assetPackState.transferProgressPercentage();
						// The flag is never cleared in this listener, so later Wi-Fi waits show no
						// dialog until GetOndemandAssetPath resets it.
						if (!m_bWaitForWifiConfirmationShown){
							ShowCellularDataConfirmation(_ac); // Call API show  dialog
							m_bWaitForWifiConfirmationShown = true;
						}
						break;
					// TRANSFERRING follows DOWNLOADING; its percentage tracks the transfer stage,
					// not the bytes received.
					case AssetPackStatus.TRANSFERRING:
						m_nBytesDownloaded = assetPackState.bytesDownloaded();
						m_nTotalBytesToDownload = assetPackState.totalBytesToDownload();
						m_nTransferProgressPercentage = assetPackState.transferProgressPercentage();

						Log.i(TAG, "TRANSFERRING percent: "+ assetPackState.transferProgressPercentage());
						break;
					case AssetPackStatus.NOT_INSTALLED:
						Log.i(TAG, "NOT_INSTALLED");
						m_nBytesDownloaded = assetPackState.bytesDownloaded();
						m_nTotalBytesToDownload = assetPackState.totalBytesToDownload();
						m_nTransferProgressPercentage = assetPackState.transferProgressPercentage();
						break;
				}
			}
		};

		// The listener is registered before fetch so that the first state updates are not missed.
		// Each call adds another listener, which stays until its pack completes or
		// RemoveOndemandAssetPack clears them.
		assetPackManager.registerListener(listener);
		assetPackManager.fetch(Collections.singletonList(packName));
	}

	public static void RemoveOndemandAssetPack(final Activity _ac, final String packName)
	{
		if (_ac == null) return;

		AssetPackManager assetPackManager = AssetPackManagerFactory.getInstance(_ac);
		// clearListeners drops every registered listener, including those of downloads of other
		// packs. Those downloads then stop updating the shared fields and never send the completed
		// event.
		assetPackManager.clearListeners();
		assetPackManager.removePack(packName);
	}

	/**
	 * Shows Play's dialog that lets the user allow a download over mobile data. The outcome is
	 * only logged; no field here changes with it.
	 */
	public static void ShowCellularDataConfirmation(final Activity _ac) {
		if (_ac ==null) return;
		
		AssetPackManager assetPackManager = AssetPackManagerFactory.getInstance(_ac);
	
		Task<Integer> task = assetPackManager.showCellularDataConfirmation(_ac);
		task.addOnSuccessListener(new OnSuccessListener<Integer>() {
			@Override
			public void onSuccess(Integer resultCode) {
				if (resultCode == Activity.RESULT_OK) {
					Log.d(TAG, "Confirmation dialog has been accepted.");
				} else if (resultCode == Activity.RESULT_CANCELED) {
					Log.d(TAG, "Confirmation dialog has been denied by the user.");
				}
			}
		});
	}

	/**
	 * Diagnostic only: logs the count and names of the top-level entries in the app's bundled
	 * assets; an IOException is printed and ignored.
	 */
	public static void aabInstallAssetList(final Activity _ac) {
		if (_ac == null) return;

		AssetManager assetManager = _ac.getAssets();
		try {
			String[] list = assetManager.list("");
			Log.i(TAG,"aabInstallAssetList: "+list.length);
			for (String liststr : list) Log.i(TAG,"list: "+liststr);

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static boolean hasGooglePlayServices(final Activity _ac){
		if (_ac==null) return false;

		// Any result other than SUCCESS counts as unavailable, including states the user could fix
		// by updating or enabling the services.
		if(GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(_ac) != ConnectionResult.SUCCESS) {
			Log.d(TAG, "No Google Play Service!");
			return false;
		}
		
		return true;
	}

	/**
	 * Below API 23 permissions are granted at install, so the answer is true without a check; from
	 * API 23 on, ac must be non-null.
	 */
	public static boolean check_permission(final Activity ac,String Permission) {
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int result = ContextCompat.checkSelfPermission(ac, Permission);
			if (result == PackageManager.PERMISSION_GRANTED) {
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

	public static void checkPermissionGranted(final Activity ac,String... Permissions)
	{
		// The activity is stored even on old API levels, so a later result callback always refers
		// to the latest caller.
		m_CheckPermissionAC = ac;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			// runtime permissions only exist from Marshmallow on
			return;
		}

		// Stops at the first denied permission and requests the whole array at once, so already
		// granted entries are asked again in the same system prompt. The result reaches the
		// activity, which must pass it on to onRequestPermissionsResult below.
		for (String Permission:Permissions) {
			if (ContextCompat.checkSelfPermission(ac, Permission) == PackageManager.PERMISSION_DENIED) {
				Log.e(TAG, Permission + " Denied! Need User grant permission.");
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					ActivityCompat.requestPermissions(ac, Permissions, REQUEST_CODE_ASK_PERMISSIONS);
				} else {
					onPermissionErrorDialog(ac);
				}

				return;
			}
		}

		Log.d(TAG, ac.getLocalClassName() + " All permission granted!");

	}

	/**
	 * If any requested permission comes back not granted, the error dialog is shown on the stored
	 * activity. An empty grantResults array, which a cancelled request can produce, counts as
	 * success because the loop never runs. Example: results {GRANTED, DENIED} stop at index 1, log
	 * permissions[1] and show the dialog.
	 */
	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		boolean bReqSuccess = true;

		switch (requestCode) {
			case REQUEST_CODE_ASK_PERMISSIONS:
				for (int i=0;i<grantResults.length;i++){
					if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
						Log.e(TAG,  permissions[i] + " Denied by User! ");
						bReqSuccess = false;
						break;
					}
				}

				// Receive permissions result
				if (bReqSuccess == false) {
					if (m_CheckPermissionAC != null) {
						onPermissionErrorDialog(m_CheckPermissionAC);
					}
				}
				break;
		}
	}

	/**
	 * The message comes from the string resource x_permission_msg when it exists, else the
	 * built-in English text. The dialog cannot be cancelled and its only button finishes the
	 * activity, so the user cannot go on there without the permissions.
	 */
	static void onPermissionErrorDialog(final Activity _ac){
		int nMsg = GetResourseIdByName(_ac,"string","x_permission_msg");

		String kMsg = "Please agree permissions to continue!";

		if (nMsg != 0) {
			kMsg = _ac.getResources().getString(nMsg);
		}

		AlertDialog.Builder dlg = GetDialog(_ac,"",kMsg);

		dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				_ac.finish();
			}
		});

		dlg.show();
	}

	public static void configRequestedOrientation(Activity ac) {
		// 螢幕方向
		if (XlAccountAPI.m_bIsFragment) return;

		// The string resource screen_orientation must hold an integer orientation constant; a
		// missing resource leaves the orientation alone.
		int  nOri = GetResourseIdByName(ac,"string","screen_orientation");

		if (nOri==0) return;

		String value = ac.getResources().getString(nOri);

		try {
			// A value that is not a number is ignored silently and the current orientation stays.
			ac.setRequestedOrientation(Integer.parseInt(value));
		} catch (NumberFormatException e) {

		}
	}

	/**
	 * type 1 returns the full default locale string, type 2 its country, and any other type a
	 * language code from the same table as setLanguage. Example: locale ja_JP gives "ja_JP", "JP"
	 * or "3". Languages outside the table, and Chinese variants other than zh_CN, give "0".
	 */
	public static String getDeviceLanguage(int type) {
		Locale _locale = Locale.getDefault();
		String _kLanguage = _locale.toString();
		String _kCountry = _locale.getCountry();

		String _kValue = "0";
		if (_kLanguage.startsWith("zh_TW")) {
			_kValue = "0";
		} else if (_kLanguage.startsWith("zh_CN")) {
			_kValue = "1";
		} else if (_kLanguage.startsWith("en")) {
			_kValue = "2";
		} else if (_kLanguage.startsWith("ja")) {
			_kValue = "3";
		} else if (_kLanguage.startsWith("ko")) {
			_kValue = "4";
		} else if (_kLanguage.startsWith("fr")) {
			_kValue = "5";
		} else if (_kLanguage.startsWith("de")) {
			_kValue = "6";
		}

		if (type == 1) {
			return _kLanguage;
		} else if (type == 2) {
			return _kCountry;
		} else {
			return _kValue;
		}
	}

	/**
	 * Turns a language code into a Locale, with "0" and any unknown code meaning traditional
	 * Chinese, and writes it into the given context's resources. On API 24+ the returned context
	 * is a new configuration context that carries the locale, so callers must use the return
	 * value. A null context or code returns the context unchanged.
	 */
	public static Context setLanguage(Context context, String kLang) {
		if (context == null || kLang == null) {
			Log.e(TAG, "setLanguage error. Context = null");
			return context;
		}
		
		Locale locale = null;
		
		switch (kLang) {
			case "1":
				locale = Locale.SIMPLIFIED_CHINESE;
				break;
			case "2":
				locale = Locale.ENGLISH;
				break;
			case "3":
				locale = Locale.JAPANESE;
				break;
			case "4":
				locale = Locale.KOREAN;
				break;
			case "5":
				locale = Locale.FRENCH;
				break;
			case "6":
				locale = Locale.GERMAN;
				break;
			case "0":
			default:
				locale = Locale.TRADITIONAL_CHINESE;
				break;
		}

		// API 24 and later use a LocaleList; older versions only offer the single locale field.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

			LocaleList localeList = new LocaleList(locale);
			Resources resources = context.getResources();
			Configuration configuration = resources.getConfiguration();
			configuration.setLocales(localeList);
			resources.updateConfiguration(configuration, resources.getDisplayMetrics());
			context = context.createConfigurationContext(configuration);

		} else {

			Resources resources = context.getResources();
			Configuration configuration = resources.getConfiguration();
			configuration.locale = locale;
			resources.updateConfiguration(configuration, resources.getDisplayMetrics());
		}
		
		Log.d(TAG,String.format("setLanguage (%s): %s ",kLang,locale.toString()));
		
		return context;
	}

	/**
	 * Persists the language code in the private file "lang", replacing any previous value.
	 */
	public static void saveLanguage(Context context, String kLang) {
		saveFile(context,"lang", kLang);
	}
	
	/**
	 * Returns "" when no code was ever saved and null when the file is empty. setLanguage maps ""
	 * to traditional Chinese and returns the context unchanged for null.
	 */
	public static String loadLanguage(Context context) {
		return readFile(context, "lang");
	}
	
	/**
	 * Looks for the interface named wlan0 and formats its hardware address as colon-separated hex
	 * without zero padding. For example, bytes 0x00 and 0x1A give "0:1a". wlan0 without an address
	 * gives ""; no wlan0, or any exception, gives the fixed string at the end.
	 */
	public static String getMacAddr() {
		try {
			List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
		
			for (NetworkInterface nif : all) {
				if (!nif.getName().equalsIgnoreCase("wlan0")) continue;
	
				byte[] macBytes = nif.getHardwareAddress();
				if (macBytes == null) {
					return "";
				}
				
	            StringBuilder mac = new StringBuilder();
	                       
                for (byte b : macBytes) {
                    mac.append(Integer.toHexString(b & 0xFF) + ":");
	            }
	            
	            if (mac.length() > 0) {
	                mac.deleteCharAt(mac.length() - 1);
	            }
	            return mac.toString();
	        }
	    } catch (Exception ex) {
	    	
	    }
	    
		return "02:00:00:00:00:00";
	}

    public static String getDeviceID(final Activity ac) {
        // The integer resource xldeviceid selects the mode; when it is missing the mode is 0.
        int nDeviceIdRes = GetResourseIdByName(ac,"integer","xldeviceid");
		
		int nDeviceIdMode = 0;

		if (nDeviceIdRes != 0) {
			nDeviceIdMode = ac.getResources().getInteger(nDeviceIdRes);	
		}

		// Mode 1 returns the AppsFlyer ID as is, with no model suffix and without updating
		// m_kDeviceID.
		if (nDeviceIdMode == 1) {
			return AppsFlyerLib.getInstance().getAppsFlyerUID(ac);
		}
		
        // The serial number is used unless it reads "UNKNOWN", in which case the ANDROID_ID
        // setting replaces it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            m_kDeviceID = Build.SERIAL;
            if (ac != null)
            if (m_kDeviceID.equalsIgnoreCase("UNKNOWN"))
            {
                m_kDeviceID = Settings.Secure.getString(ac.getContentResolver(),Settings.Secure.ANDROID_ID);
            }
        } else {
        	m_kDeviceID = getMacAddr();
        }

        // Example: ANDROID_ID "abc123" and model "AB 12" give "abc123+AB 12", which the next step
        // turns into "abc123+AB_12".
        m_kDeviceID += "+" + Build.MODEL;

		m_kDeviceID = m_kDeviceID.replaceAll("\\s","_"); //需排除空白, encode時會變成 + , 對XA 解碼時, 會被轉成空白

        return m_kDeviceID;
    }

	/**
	 * Whole seconds since the Unix epoch, truncated by integer division, as text; getTimeStampLong
	 * returns the same value as a number.
	 */
	public static String getTimeStamp() {
		return String.valueOf(System.currentTimeMillis()/1000);
	}

	public static long getTimeStampLong() {
		return System.currentTimeMillis()/1000;
	}

	/**
	 * Returns the MD5 digest as lowercase hex, padding each byte to two digits so the result is
	 * always 32 characters, for example byte 0x0F becomes "0f". "" is returned only if MD5 is
	 * unavailable.
	 */
	public final static String getMD5(String data) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so the same text hashes the same only
			// under the same charset.
			digest.update(data.getBytes());
			byte[] messageDigest = digest.digest();

			StringBuilder hexString = new StringBuilder();

			for (byte b : messageDigest)
			{
				String h = Integer.toHexString(0xFF & b);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}

			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}

	// 取得系統總記憶體大小(單位MB)
	public static long getMemoryTotal(final Activity _ac)
	{
		if (_ac==null) return 0;
		
		// totalMem is in bytes and is divided by 1048576 (2^20), truncating; 3221225472 bytes
		// gives 3072. On API 15 and below the field is not read and 0 is returned.
		long MEM_TOTAL = 0;
		ActivityManager.MemoryInfo localMemoryInfo = new ActivityManager.MemoryInfo();
		((ActivityManager)_ac.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(localMemoryInfo);
		// 若在 Android 4.1 或以上的版本，可從 localMemoryInfo.totalMem 獲取
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
			MEM_TOTAL = localMemoryInfo.totalMem / 1048576L;

		return MEM_TOTAL;
	}

	// 目前可用記憶體(單位MB)
	public static long getMemoryAvailable(final Activity _ac)
	{
		if (_ac==null) return 0;

		long MEM_FREE = 0;
		ActivityManager.MemoryInfo localMemoryInfo = new ActivityManager.MemoryInfo();
		((ActivityManager)_ac.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(localMemoryInfo);
		// Same byte-to-MB conversion as getMemoryTotal, applied to the memory the system reports
		// as available.
		MEM_FREE = localMemoryInfo.availMem / 1048576L;

		return MEM_FREE;
	}

	// 目前已使用記憶體(單位MB)
	public static long getMemoryUsed() {
		Debug.MemoryInfo memInfo = new Debug.MemoryInfo();
		Debug.getMemoryInfo(memInfo);
		// Total PSS of this process, in KB; dividing by 1024 truncates, so 153600 KB gives 150.
		long usage = memInfo.getTotalPss(); // KB
		return usage / 1024;
	}

	// 取得外部儲存空間大小(單位MB)
	public static long getExternalStorage() {
		// Measures the primary external storage volume and returns its total size in MB.
		final StatFs stats = new StatFs(Environment.getExternalStorageDirectory().getPath());

		// Before API 18 the size is blocks times block size, cast to long first so the product
		// cannot overflow int: 1000000 blocks of 4096 bytes make 4096000000 bytes, or 3906 MB.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
			return stats.getTotalBytes() / 1048576L;
		else
			return (long) stats.getBlockCount() * stats.getBlockSize() / 1048576L;

	}

	// 取得外部儲存空間剩餘空間(單位MB)
	public static long getExternalStorageAvailable()
	{
		try {

			long   nFreeStorageMb = 0;

			// Same computation as getExternalStorage, but over available blocks; an
			// IllegalArgumentException from StatFs is logged and 0 is returned.
			final StatFs stats = new StatFs(Environment.getExternalStorageDirectory().getPath());

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				nFreeStorageMb = stats.getAvailableBytes() / 1048576L;
			} else {
				nFreeStorageMb = (long) stats.getAvailableBlocks() * stats.getBlockSize() / 1048576L;
			}

			return nFreeStorageMb;
		} catch (IllegalArgumentException e)
		{
			Log.e(TAG,e.getLocalizedMessage());
		}

		return 0;
	}

	/**
	 * Finds the button with resource id x_back inside v and makes it finish the activity; without
	 * the button nothing is wired.
	 */
	public static void configBackButton(final Activity _kActivity,View v) {
		ImageButton btn = v.findViewById(XlUtil.GetResourseIdByName(_kActivity,"id","x_back"));

		if (btn!=null) {
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					_kActivity.finish();
				}
			});
		}

	}

	/**
	 * Turns the action bar into a bare up-arrow bar using the drawable x_back_img. If setting the
	 * indicator throws, a visible "Back" title is shown instead. An activity without an action bar
	 * is left alone.
	 */
	public static void configActionBar(final Activity _kActivity) {
		final ActionBar bar = _kActivity.getActionBar();

		if (bar!=null) {
			bar.setLogo(null);
			bar.setIcon(null);
			bar.setDisplayUseLogoEnabled(false);
			bar.setDisplayShowTitleEnabled(false);
			bar.setDisplayHomeAsUpEnabled(true);

			try {
				int id = _kActivity.getResources().getIdentifier("x_back_img", "drawable", _kActivity.getPackageName());
				bar.setHomeAsUpIndicator(id);
			}catch (Exception e) {
				Log.e(TAG,e.getMessage());
				bar.setTitle("Back");
				bar.setDisplayShowTitleEnabled(true);
			}
		}
	}

	/**
	 * Clears the logo, icon, custom view and title before hiding, so nothing is left on the bar if
	 * it is shown again.
	 */
	public static void hideActionBar(final Activity _kActivity) {
		final ActionBar bar = _kActivity.getActionBar();

		if (bar!=null) {
			bar.setLogo(null);
			bar.setIcon(null);
			bar.setDisplayShowCustomEnabled(false);
			bar.setDisplayUseLogoEnabled(false);
			bar.setDisplayShowTitleEnabled(false);
			bar.hide();
		}
	}

	/**
	 * Account-name filters, applied in array order: the length filter caps the text at 15
	 * characters first.
	 */
	public static InputFilter[] GetAccountInputFilter() {
		InputFilter[] filters = new InputFilter[2];

		filters[0] = new InputFilter.LengthFilter(15);

		filters[1] = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

				for (int i = start; i < end; i++)
				{
					// Any control, space or non-ASCII character rejects the whole inserted chunk,
					// because returning "" replaces all of it. Pasting "ab_c" inserts nothing,
					// while "abc" is kept.
					if (source.charAt(i) <= ' ' || source.charAt(i) >= 0x7f)
					{
						return "";
					} else if  (!Character.isLetterOrDigit(source.charAt(i)))
					{
						return "";
					}
				}
				// null tells the framework to accept the input unchanged.
				return null;
			}
		};

		return filters;
	}

	/**
	 * Password filters: at most 15 characters, each printable ASCII from 0x21 to 0x7E, so spaces
	 * are excluded. One bad character rejects the whole insertion; pasting "pa ss" inserts
	 * nothing.
	 */
	public static InputFilter[] GetPasswordInputFilter() {
		InputFilter[] filters = new InputFilter[2];

		filters[0] = new InputFilter.LengthFilter(15);

		filters[1] = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

				for (int i = start; i < end; i++)
				{
					if (source.charAt(i) < 0x21 || source.charAt(i) > 0x7E)
					{
						return "";
					}
				}
				return null;
			}
		};

		return filters;
	}

	/**
	 * Looks up a resource id by type and name in the activity's own package; 0 means no such
	 * resource, and callers here treat 0 as absent.
	 */
	public static int GetResourseIdByName(final Activity ac, String className, String name) {
		return ac.getResources().getIdentifier(name, className, ac.getPackageName());
	}

	/**
	 * pacName is not used; the lookup always goes to the activity's own package.
	 */
	public static int GetResourseIdByName(final Activity ac, String pacName, String className, String name) {
		return GetResourseIdByName(ac,className,name);
	}
	
	/**
	 * Finds the generated styleable attribute array by field name through reflection. The class
	 * name is built from getPackageName, so it is found only when the generated R class lives in
	 * that package; any failure gives null.
	 */
	public static int[] GetStyleableIntArray(final Context ac, String name) {
		try {
			String fullClassName = ac.getPackageName() + ".R$styleable";

			Class<?> styleableClass = Class.forName(fullClassName);
			for (Field field : styleableClass.getFields())
            {
				if (field.getName().equals(name))
				{
					return (int[]) field.get(null);
				}
            }
			
		} catch (Throwable t) {
			t.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Builds a dialog themed with the style HoloLightDialogTheme; title and msg must be non-null,
	 * and empty ones are simply not set.
	 */
	public static AlertDialog.Builder GetDialog(final Activity ac, String title, String msg) {
		int nStyleId = XlUtil.GetResourseIdByName(ac,"style","HoloLightDialogTheme");

		AlertDialog.Builder dlg = new AlertDialog.Builder(new ContextThemeWrapper(ac, nStyleId));
		// A non-cancelable dialog ignores back presses and outside taps, so callers must add a
		// button that closes it.
		dlg.setCancelable(false);
		
		if (!title.isEmpty())
			dlg.setTitle(title);
		
		if (!msg.isEmpty())
			dlg.setMessage(msg);
		
		return dlg;
	}
	
	/**
	 * Blocks the calling thread; an interruption ends the sleep early and is only logged, so
	 * callers cannot tell it from a full sleep.
	 */
	public static void sleep(long nMSec){
		try {
			Thread.sleep(nMSec);
        } catch (InterruptedException e) {
			Log.d(TAG,e.getMessage());
        }                
	}
	
	/**
	 * Launches another installed app through its launcher intent; the result returns to _ac's
	 * onActivityResult with launch_code. An app with no launcher activity is only logged.
	 */
	public static void openApk(final Activity _ac, String apkname, int launch_code)
	{
		Intent intent = _ac.getPackageManager().getLaunchIntentForPackage(apkname);
		if (intent!=null)
    	{
			Log.d(TAG, "LaunchIntentForPackage: " + apkname);
			_ac.startActivityForResult(intent, launch_code);
    	}
    	else
    	{
    		Log.d(TAG, "Can't found app: " + apkname );
    	}
	}
	
	/**
	 * Returns 0 for a null activity, no manager, no connection or an unlisted connection type, 1
	 * for Wi-Fi, and 2 to 4 for grouped mobile generations.
	 */
	public static int GetNetworkType(final Activity ac){
		if (ac==null) return 0;
		
		ConnectivityManager manager = (ConnectivityManager) ac.getSystemService(Context.CONNECTIVITY_SERVICE);	
		if (manager==null) return 0;
		
		NetworkInfo networkinfo = manager.getActiveNetworkInfo();
        if(networkinfo==null || !networkinfo.isConnected()){
        	return 0;
        } else {
        	if(networkinfo.getType() == ConnectivityManager.TYPE_WIFI) {
				return NETWORK_WIFI;
        	}else if(networkinfo.getType() == ConnectivityManager.TYPE_MOBILE){
				switch(networkinfo.getSubtype()){
					case TelephonyManager.NETWORK_TYPE_1xRTT:
					case TelephonyManager.NETWORK_TYPE_CDMA:
					case TelephonyManager.NETWORK_TYPE_EDGE:
					case TelephonyManager.NETWORK_TYPE_IDEN:
					case TelephonyManager.NETWORK_TYPE_GPRS:
						return NETWORK_2G;
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
					case TelephonyManager.NETWORK_TYPE_EHRPD:
					case TelephonyManager.NETWORK_TYPE_HSDPA:
					case TelephonyManager.NETWORK_TYPE_HSPA:
					case TelephonyManager.NETWORK_TYPE_HSPAP:
					case TelephonyManager.NETWORK_TYPE_HSUPA:
					case TelephonyManager.NETWORK_TYPE_UMTS:
						return NETWORK_3G;
					case TelephonyManager.NETWORK_TYPE_LTE:
						return NETWORK_4G;
					default:
						// Unlisted mobile subtypes come back as their raw TelephonyManager number,
						// for example NETWORK_TYPE_NR as 20, so callers must treat values above 4
						// as unmapped subtypes.
						return networkinfo.getSubtype();
				}
			}
        }
        
		return 0;
	}
	
	/**
	 * Buckets the current Wi-Fi RSSI into levels 0 to 4, with 4 the strongest; a null activity or
	 * missing manager gives 0.
	 */
	public static int GetWifiSignalLevel(final Activity ac){
		if (ac==null) return 0;

		WifiManager manager = (WifiManager) ac.getSystemService(Context.WIFI_SERVICE);
		
		if (manager==null) return 0;
		
		WifiInfo winfo = manager.getConnectionInfo();
		
		int numberOfLevels = 5;

		return  WifiManager.calculateSignalLevel(winfo.getRssi(), numberOfLevels);
	}
	
	/**
	 * Reflective handle to the hidden property getter, looked up once; volatile makes the
	 * double-checked locking below publish it safely to other threads.
	 */
	private static volatile Method  mSysPropGet;

	/**
	 * Reads a system property through the hidden SystemProperties.get(key, default); any
	 * reflection or invocation failure returns kDefault.
	 */
	public static String getSysProp(final String kProp,final String kDefault)
	{
		String kRet = kDefault;

		try {
			if (mSysPropGet == null)
			{
				synchronized (XlUtil.class)
				{
					if (mSysPropGet == null)
					{
						Class<?> clrSystemProp = Class.forName("android.os.SystemProperties");
						mSysPropGet = clrSystemProp.getDeclaredMethod("get", String.class,String.class);
					}
				}
			}

			// A static method is invoked with null as the receiver.
			kRet = (String) mSysPropGet.invoke(null,kProp,kDefault);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return kRet;
	}

	/**
	 * Name recorded by the latest isEmulator call; "" until it runs or when nothing was found.
	 */
	private static String m_kEmulator = "";

	public static String getEmulator(){
		return m_kEmulator;
	}

	/**
	 * Paths checked in this order; the first match stops the search and decides the recorded name.
	 */
	private static final String[] mEmulatorList = {
			"/system/bin/nox",
			"/system/bin/nox-prop",
			"/system/bin/nox-vbox-sf",
			"/data/.bluestacks.prop",
			"/system/bin/bstcmd_shim",
			"/system/bin/bstfolderd",
			"/system/bin/bstsyncfs",
			"/system/bin/microvirtd",
			"/system/bin/microvirt-prop",
			"/system/bin/ttVM-prop",
			"/system/bin/ttVM-vbox-sf",
			"/system/bin/windroyed",
			"/system/bin/droid4x",
			"/system/bin/droid4x-prop",
			"/system/bin/droid4x-vbox-sf",
			"/system/bin/androVM-prop",
			"/system/bin/androVM-vbox-sf",
			"/system/bin/qemu_props",
			"/system/lib/libhoudini.so"
	};

	/**
	 * Each call rescans and overwrites m_kEmulator. A path counts as present if it opens, or if
	 * opening fails with a message containing "(Operation not permitted)", meaning the file is
	 * there but unreadable. The recorded name is the text after the last slash. If no path
	 * matches, a directory at /system/lib/arm records "arm".
	 */
	public static boolean isEmulator() {
		String FileName = "";
		boolean bFind = false;

		for(String file : mEmulatorList) {
			FileName = file;
			FileReader fr = null;
			try {
				fr = new FileReader(FileName);
				if (fr!=null) fr.close();
				fr = null;
				// the file can be opened, so it exists
				bFind = true;
				break;
			} catch (IOException e) {
				String error = e.getMessage();
				if (error != null && error.contains("(Operation not permitted)")) {
					bFind = true;
					break;
				}
			}
		}

		if (bFind) {
			// Example: a hit on "/system/bin/qemu_props" records "qemu_props".
			m_kEmulator = FileName.substring(FileName.lastIndexOf("/")+1);

			Log.d(TAG, "Is emulator: " + m_kEmulator);
		} else {
			if (new File("/system/lib/arm").isDirectory()) {
				m_kEmulator = "arm";

				bFind = true;
				Log.d(TAG, "Is emulator: " + m_kEmulator);
			} else {
				Log.d(TAG, "Is not emulator");
			}
		}

		return bFind;
	}
	
	/**
	 * A null path makes the File constructor throw, which is caught, so the result is false.
	 */
	public static boolean isFileExist(String path) {
		boolean ret = false;
		
		try {
			File file = new File(path);
			ret = file.exists();
			Log.d(TAG, String.format("isFileExist: %s path: %s ",Boolean.toString(ret),path));
		} catch (NullPointerException e){
			Log.e(TAG,e.getLocalizedMessage());
		}
		
		return ret;
	}
	
	/**
	 * Copies one bundled asset to a file path in 1 KB chunks, overwriting any existing file. The
	 * parent folder must exist; a missing asset or an unwritable path returns false.
	 */
	public static boolean copyAssetsToSDCard(final Activity _ac, String assetPath, String sdcardPath) {
		Log.d(TAG, String.format("copyAssets : %s ToSDCard: %s",assetPath,sdcardPath));

		if (_ac == null) return false;
        boolean bRet = false;
        try {
            AssetManager am = _ac.getAssets();
            InputStream is = am.open(assetPath);
            OutputStream os = new FileOutputStream(sdcardPath);
            
            byte[] buffer = new byte[1024];
            int length = 0;
            while ((length = is.read(buffer)) != -1)
                os.write(buffer, 0, length);
            
            is.close();
            os.flush();
            os.close();

            bRet = true;
        } catch (Exception e) {
        	Log.e(TAG, e.toString());
        	return bRet;
        }

        return bRet;
	}
	
	/**
	 * Writes the text to an app-private file, replacing its contents, using the default charset;
	 * failures are only printed.
	 */
	public static void saveFile(final Context context, String file, String message) {
		try {
			FileOutputStream out = context.openFileOutput(file, Context.MODE_PRIVATE);
			
			out.write(message.getBytes());

			out.close();

			Log.d(TAG, "saveFile: "+file);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * Returns just the first line; "" when the file is missing and null when it is empty.
	 */
	public static String readFile(final Context context, String file) {
		String result = "";
		
		try {
			FileInputStream in = context.openFileInput(file);
			InputStreamReader reader = new InputStreamReader(in);
			
			BufferedReader br = new BufferedReader(reader);
			
			result = br.readLine();
			br.close();
			Log.d(TAG, "readFile: "+file);
		} catch (IOException e) {
            Log.d(TAG, "readFile not found: "+file);
		}
		
		return result;
	}

	/**
	 * Returns the device's default zone ID, such as "Europe/Paris".
	 */
	public static String getTimeZone() {
		TimeZone tz = TimeZone.getDefault();
		return tz.getID();
	}
	
	
	/**
	 * Joins the string resources RSA1 to RSA4 in order; all four must exist, since a missing one
	 * yields id 0 and getString then throws.
	 */
	public static String getGoogleStoreRSA(final Activity ac) {
		if (ac==null) return "";
		
		String key = ac.getString(XlUtil.GetResourseIdByName(ac,"string","RSA1"));
		key += ac.getString(XlUtil.GetResourseIdByName(ac,"string","RSA2"));
		key += ac.getString(XlUtil.GetResourseIdByName(ac,"string","RSA3"));
		key += ac.getString(XlUtil.GetResourseIdByName(ac,"string","RSA4"));
		
		return key;
	}

	/**
	 * Reads a manifest meta-data string for key; the manifest must declare meta-data, otherwise
	 * the bundle is null and the lookup throws. A missing or non-string key gives null.
	 */
	public static String getMetaDataFromApplication(final Activity ac, String key) {
		String value = "";
		
		ApplicationInfo appInfo = null;
		
		try {
			appInfo = ac.getPackageManager().getApplicationInfo(ac.getPackageName(), PackageManager.GET_META_DATA);
			
			Bundle aBundle = appInfo.metaData;

			value = aBundle.getString(key);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return value;
	}

	/**
	 * Opens the URI in whatever app handles ACTION_VIEW; when none exists the URI is only logged.
	 */
	public static void openURL(final Activity _ac,Uri kURL) {
		if (_ac==null) return;

		try {
			_ac.startActivity(new Intent(Intent.ACTION_VIEW, kURL));
		} catch (ActivityNotFoundException e) {
			Log.d(TAG, "Can't open Uri: " + kURL.toString() );
		}
	}

	/**
	 * True only when accessibility is on and the enabled-services list contains this package name,
	 * compared case-insensitively as a substring. For example, "com.a/.Svc:com.b/.Other" matches
	 * the package "com.a".
	 */
	public static boolean isAccessibilitySettingsOn(final Context context) {
        int accessibilityEnabled = 0;

		try {
		    accessibilityEnabled = Settings.Secure.getInt(
                    context.getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
			Log.e(TAG,e.getMessage());
        }
        
        // If the setting cannot be read, the value stays 0 and the result is false.
        if (accessibilityEnabled == 1) {
            String settingValue = Settings.Secure.getString(context.getContentResolver(),
            		Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
            	return settingValue.toLowerCase().contains(context.getPackageName().toLowerCase());
            }
        } 
        
        return false;
    }
	
	/**
	 * Opens the system accessibility screen only when this app's service is not found enabled;
	 * otherwise it just logs.
	 */
	public static void openAccessibilitySettings(final Context context) {
		if (!isAccessibilitySettingsOn(context)) {
			Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
		    context.startActivity(intent);
		} else {
			Log.d(TAG, "Accessibility Setting is ON!");
		}
	}
	
	/**
	 * Joins the device ABIs with "|" in preference order, for example "arm64-v8a|armeabi-v7a".
	 * Before API 21 only the two legacy fields are used.
	 */
	public static String getABIs() {
		String ABIs = "";
		
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
			ABIs = Build.CPU_ABI;
			ABIs += "|" + Build.CPU_ABI2;
		}
		else {
			for(int i = 0; i < Build.SUPPORTED_ABIS.length; ++i) {
				if (i > 0) ABIs += "|";
				ABIs += Build.SUPPORTED_ABIS[i];
			}
		}
		
		return ABIs;
	}

	/**
	 * Uses the launch intent as the test, so an installed app without a launcher activity reports
	 * false.
	 */
	public static boolean IsAppInstalled(final Activity _ac, String apkName)
	{
		Intent intent = _ac.getPackageManager().getLaunchIntentForPackage(apkName);
		if (intent!=null)
		{
			Log.d(TAG, "LaunchIntentForPackage: " + apkName);
			return  true;
		}
		else
		{
			Log.d(TAG, "Can't found app: " + apkName);
			return  false;
		}
	}

	public static float getDensity(final Activity _ac)
	{
		// After the first call the cached value is returned and _ac is not used; density is dpi
		// divided by 160, so 480 dpi gives 3.0.
		if (m_fDensity !=0) return m_fDensity;

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager w = (WindowManager) _ac.getSystemService(Context.WINDOW_SERVICE);

		w.getDefaultDisplay().getMetrics(metrics);

		Log.d(TAG,"density" + ":" + metrics.density);

		m_fDensity = metrics.density;
		return m_fDensity;
	}

	public static String getMetaData(final Activity _ac,String name) {

		String value = "";

		ApplicationInfo appInfo = null;

		try {
			appInfo = _ac.getPackageManager().getApplicationInfo(_ac.getPackageName(), PackageManager.GET_META_DATA);

			Bundle aBundle = appInfo.metaData;

			value = aBundle.getString(name);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return value;
	}

	/**
	 * Return values of GetNetworkType; raw subtype numbers above 4 can also come back from it.
	 */
	static public final int NETWORK_UNKNOW = 	0;
	static public final int NETWORK_WIFI = 	1;
	static public final int NETWORK_2G = 	2;
	static public final int NETWORK_3G = 	3;
	static public final int NETWORK_4G = 	4;

	/**
	 * One dialog shared by every caller; it is only read or written inside runOnUiThread blocks,
	 * which keeps access on the UI thread.
	 */
	private static XlProgressDialog m_ProgressDialog = null;

	public static void ShowLoadingProgress(final Activity _ac, final String _kMsg) {
		if (_ac == null) return;

		_ac.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// Show does nothing while a dialog already exists, so a new message is not
				// applied; SetLoadingProgressMsg changes it instead.
				if (m_ProgressDialog == null) {

					int styleLoading = XlUtil.GetResourseIdByName(_ac, "style", "xlRealTimeDialog");
					m_ProgressDialog = new XlProgressDialog(_ac, styleLoading);
					m_ProgressDialog.setMessage(_kMsg);
					m_ProgressDialog.setCancelable(false);
					m_ProgressDialog.show();
				}
			}
		});
	}

	public static void HideLoadingProgress(final Activity _ac)
	{
		if (_ac == null) return;

		_ac.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if (m_ProgressDialog != null) {
					m_ProgressDialog.dismiss();
					// Nulling the field lets the next ShowLoadingProgress create a fresh dialog,
					// possibly on a different activity.
					m_ProgressDialog = null;
				}
			}
		});

	}

	/**
	 * Changes only a dialog that is currently shown; with none, the call does nothing.
	 */
	public static void SetLoadingProgressMsg(final Activity _ac, final String _kMsg) {

		if (_ac == null) return;

		_ac.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if (m_ProgressDialog != null) {
					m_ProgressDialog.setMessage(_kMsg);
				}
			}
		});
	}

	/**
	 * Passes the colour string on to the shown dialog's message; ignored when no dialog exists.
	 */
	public static void SetLoadingProgressMsgColor(final Activity _ac, final String _kColor) {

		if (_ac == null) return;

		_ac.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if (m_ProgressDialog != null) {
					m_ProgressDialog.setMessageColor(_kColor);
				}
			}
		});
	}

	/**
	 * Passes the colour string on to the shown dialog's bar; ignored when no dialog exists.
	 */
	public static void SetLoadingProgressBarColor(final Activity _ac, final String _kColor) {

		if (_ac == null) return;

		_ac.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if (m_ProgressDialog != null) {
					m_ProgressDialog.setBarColor(_kColor);
				}
			}
		});
	}

	/**
	 * Deep-converts a JSONObject: nested arrays become Lists and nested objects become HashMaps,
	 * while strings, numbers, booleans and JSONObject.NULL stay as they are. Key order is not
	 * kept. Example: {"a":[1,{"b":2}]} becomes a=[1, {b=2}].
	 */
	public static HashMap<String, Object> JObjectToMap(JSONObject jobj) throws JSONException {

		HashMap<String, Object> retMap = new HashMap<String, Object>();

		Iterator<String> keys = jobj.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Object value = jobj.get(key);
			if (value instanceof JSONArray) {
				value = JArraytoList((JSONArray) value);
			} else if (value instanceof JSONObject) {
				value = JObjectToMap((JSONObject) value);
			}
			retMap.put(key, value);
		}
		return retMap;
	}

	/**
	 * Array counterpart of JObjectToMap; the two call each other for nested values, and element
	 * order is kept.
	 */
	static List<Object> JArraytoList(JSONArray array) throws JSONException {
		List<Object> list = new ArrayList<Object>();
		for (int i = 0; i < array.length(); i++) {
			Object value = array.get(i);
			if (value instanceof JSONArray) {
				value = JArraytoList((JSONArray) value);
			} else if (value instanceof JSONObject) {
				value = JObjectToMap((JSONObject) value);
			}
			list.add(value);
		}
		return list;
	}

	/**
	 * labelRes 0 means the manifest label is literal text, so nonLocalizedLabel is used; otherwise
	 * the resource is resolved in the context's current locale.
	 */
	public static String getApplicationName(Context context) {
		ApplicationInfo applicationInfo = context.getApplicationInfo();
		int stringId = applicationInfo.labelRes;
		return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
	}

	public static void hideSoftKeyboard(Activity _ac, View _view) {

		if (_ac == null) {
			Log.i(TAG,"hideSoftKeyboard _ac is null");
			return;
		}

		if (_view == null) {
			Log.i(TAG,"hideSoftKeyboard _view is null");
			return;
		}

		InputMethodManager imm = (InputMethodManager) _ac.getSystemService(Context.INPUT_METHOD_SERVICE);

		if (imm  != null) {
			// The view must be attached to a window, since its token names the window whose
			// keyboard is hidden; flag 0 adds no options.
			imm.hideSoftInputFromWindow(_view.getWindowToken(), 0);
		} else {
			Log.i(TAG,"hideSoftKeyboard imm is null");
		}
	}

}
