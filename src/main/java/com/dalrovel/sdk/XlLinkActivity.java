/*
 * Shows the link screen by passing its content view and each lifecycle, permission and
 * activity-result callback to an XlLinkImp. Before that, it wraps the base context with the saved
 * language.
 */
package com.dalrovel.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class XlLinkActivity extends Activity{

	final String TAG = "XlLinkActivity";
	XlLinkImp m_XlLinkImp;

	@Override
	protected void attachBaseContext(Context newBase) {

		//customize language
		super.attachBaseContext(XlUtil.setLanguage(newBase,XlUtil.loadLanguage(newBase)));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG,"onCreate");

		m_XlLinkImp = new XlLinkImp(); 
		// onViewCreated runs only after the view returned by XlLinkImp.onCreate has been set as
		// the content.
		setContentView(m_XlLinkImp.onCreate(this, savedInstanceState));
		m_XlLinkImp.onViewCreated(false);

		Log.d(TAG,"create done"); 
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		// The result goes only to XlLinkImp; super is not called here.
		m_XlLinkImp.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode,resultCode,data);
		m_XlLinkImp.onActivityResult(requestCode, resultCode, data);
	}	

	@Override
	protected void onPause() 
	{
		super.onPause();
		m_XlLinkImp.onPause();
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		m_XlLinkImp.onResume();
	}

	@Override
	protected void onStop() 
	{
		super.onStop();
		m_XlLinkImp.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
		m_XlLinkImp.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		m_XlLinkImp.onDestroy();
	}
}
