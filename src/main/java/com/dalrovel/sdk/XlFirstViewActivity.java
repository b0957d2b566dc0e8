package com.dalrovel.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Activity host of the first-view announcements (activity mode). XlFirstViewAPI shows the items of
 * the "JsonArgsList" extra over this activity's content and sets the result "group" and
 * "closecmd" when it ends, Back included.
 */
public class XlFirstViewActivity extends Activity {

	final String TAG = "XlFirstViewActivity";

	@Override
	protected void attachBaseContext(Context base) {
		String language = XlUtil.loadLanguage(base);
		super.attachBaseContext(XlUtil.setLanguage(base, language));
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(TAG, "onCreate");
		XlUtil.configRequestedOrientation(this);
		XlFirstViewAPI.m_JsonArgsList = (ArrayList<XlFirstViewAPI.SJsonArgs>) getIntent().getSerializableExtra("JsonArgsList");
		XlFirstViewAPI.Init(this);
		XlFirstViewAPI.showFirstView((ViewGroup) findViewById(android.R.id.content));
	}

	@Override
	public void onBackPressed() {
		XlFirstViewAPI.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		XlFirstViewAPI.onDestroy(this);
	}
}
