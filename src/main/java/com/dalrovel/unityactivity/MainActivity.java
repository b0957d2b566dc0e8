/*
 * Host activity that hands the Android lifecycle to JXLSDKMgr and receives the SDK's results
 * through the IXLSDKCallBack methods, each of which only writes one log line. Test helpers find
 * these callbacks by reading the log for this tag and matching the start of each message, so tests
 * depend on both the tag and the callback name that leads every message.
 */
package com.dalrovel.unityactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dalrovel.sdk.ibridge.JXLSDKMgr;

/**
 * The game's (host's) activity: starts the SDK in Java callback mode, forwards its lifecycle and
 * results to JXLSDKMgr, and logs each callback it receives.
 */
public class MainActivity extends Activity implements JXLSDKMgr.IXLSDKCallBack
{
	/**
	 * Must stay "MainActivity", because GameHost.callback and Screens.count read the logs for
	 * exactly this tag.
	 */
	private static final String TAG = "MainActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The activity is passed both as the host and as the callback receiver, so the SDK's
		// results come back to the methods below.
		JXLSDKMgr.Init(this, this);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		JXLSDKMgr.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		JXLSDKMgr.onStop();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		JXLSDKMgr.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		JXLSDKMgr.onResume();
	}

	@Override
	protected void onDestroy()
	{
		// The SDK is told before super.onDestroy runs, while the activity is still alive.
		JXLSDKMgr.onDestroy(this);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		JXLSDKMgr.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		JXLSDKMgr.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void FirstViewFinishCB(String id, int needLogin) { Log.i(TAG, "FirstViewFinishCB " + id + " " + needLogin); }

	/**
	 * Screens.awaitLogin counts lines that start with "GetLoginDataCB" to wait for the n-th
	 * sign-in, so each call must log exactly one such line.
	 */
	@Override
	public void GetLoginDataCB(String id, String retval) { Log.i(TAG, "GetLoginDataCB " + id + " " + retval); }

	@Override
	public void NotifyResumeCB() { Log.i(TAG, "NotifyResumeCB"); }

	@Override
	public void NotifyPauseCB() { Log.i(TAG, "NotifyPauseCB"); }

	@Override
	public void FBLoginedCB() { Log.i(TAG, "FBLoginedCB"); }

	@Override
	public void FBLogoutCB() { Log.i(TAG, "FBLogoutCB"); }

	@Override
	public void FBInviteDataCB(String strData) { Log.i(TAG, "FBInviteDataCB " + strData); }

	@Override
	public void IAPPurchaseSuccessCB(String sku, String payload) { Log.i(TAG, "IAPPurchaseSuccessCB " + sku + " " + payload); }

	@Override
	public void IAPPurchaseFailCB(String msg) { Log.i(TAG, "IAPPurchaseFailCB " + msg); }

	@Override
	public void IAPConsumeSuccessCB(String sku) { Log.i(TAG, "IAPConsumeSuccessCB " + sku); }

	@Override
	public void IAPConsumeFailCB(String msg) { Log.i(TAG, "IAPConsumeFailCB " + msg); }

	@Override
	public void FloatBallHideCB() { Log.i(TAG, "FloatBallHideCB"); }

	@Override
	public void NetworkStateCB(int type, int reType) { Log.i(TAG, "NetworkStateCB " + type + " " + reType); }

	@Override
	public void BatteryStateCB(int state, float batteryLevel) { Log.i(TAG, "BatteryStateCB " + state + " " + batteryLevel); }

	@Override
	public void AgeViewQuotaCB(String ageInfo, String quota) { Log.i(TAG, "AgeViewQuotaCB " + ageInfo + " " + quota); }

	@Override
	public void AgreeViewOKCB() { Log.i(TAG, "AgreeViewOKCB"); }

	@Override
	public void OtherEventsCB(String event, String result) { Log.i(TAG, "OtherEventsCB " + event + " " + result); }
}
