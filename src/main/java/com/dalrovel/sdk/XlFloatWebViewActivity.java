package com.dalrovel.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

/**
 * Activity host of the floating ball's web pages (activity mode). All behaviour lives in
 * XlFloatWebViewImp, which reads the "weburl" and "target" extras itself. It runs in the
 * ":xlFloatWebView" process, which XlFloatWebViewImp.finishProcess ends.
 */
public class XlFloatWebViewActivity extends Activity {

	final static String TAG = "XlFloatWebViewActivity";
	XlFloatWebViewImp m_XlFloatWebViewImp;

	/**
	 * Called from the game's onDestroy: ends the float web view process if one is left.
	 */
	public static void onDestroy(Activity activity) {
		Log.i(TAG, "onDestroy(Activity)");
		XlFloatWebViewImp.finishProcess(activity);
	}

	@Override
	protected void attachBaseContext(Context base) {
		String language = XlUtil.loadLanguage(base);
		super.attachBaseContext(XlUtil.setLanguage(base, language));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(TAG, "onCreate");
		m_XlFloatWebViewImp = new XlFloatWebViewImp();
		View v = m_XlFloatWebViewImp.onCreate(this, savedInstanceState);
		setContentView(v);
		m_XlFloatWebViewImp.onViewCreated(false);

		Log.d(TAG, "create done");
	}

	@Override
	public void onBackPressed() {
		m_XlFloatWebViewImp.onBackPressed();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		m_XlFloatWebViewImp.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		m_XlFloatWebViewImp.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onStart() {
		super.onStart();
		m_XlFloatWebViewImp.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		m_XlFloatWebViewImp.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		m_XlFloatWebViewImp.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		m_XlFloatWebViewImp.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		m_XlFloatWebViewImp.onDestroy();
	}
}
