package com.dalrovel.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

/**
 * Activity host of the web view screen (XlAccountAPI.OpenWebView in activity mode). All behaviour
 * lives in XlWebViewImp, which reads "weburl" itself; the host passes on the "ui_type" extra. It runs
 * in the main process, where the Apple login/link page reaches XlStartupImp and XlLinkImp.
 */
public class XlWebViewActivity extends Activity {

	final String TAG = "XlWebViewActivity";
	XlWebViewImp m_XlWebViewImp;

	@Override
	protected void attachBaseContext(Context base) {
		String language = XlUtil.loadLanguage(base);
		super.attachBaseContext(XlUtil.setLanguage(base, language));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(TAG, "onCreate");
		XlWebViewImp.EUITYPE uiType = (XlWebViewImp.EUITYPE) getIntent().getSerializableExtra("ui_type");
		if (uiType == null)
			uiType = XlWebViewImp.EUITYPE.NONE;

		m_XlWebViewImp = new XlWebViewImp();
		View v = m_XlWebViewImp.onCreate(this, savedInstanceState, uiType);
		setContentView(v);
		m_XlWebViewImp.onViewCreated(false);

		Log.d(TAG, "create done");
	}

	@Override
	public void onBackPressed() {
		m_XlWebViewImp.onBackPressed();
	}

	@Override
	protected void onStart() {
		super.onStart();
		m_XlWebViewImp.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		m_XlWebViewImp.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		m_XlWebViewImp.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		m_XlWebViewImp.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		m_XlWebViewImp.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		m_XlWebViewImp.onActivityResult(requestCode, resultCode, data);
	}
}
