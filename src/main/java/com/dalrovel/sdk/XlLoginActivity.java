/*
 * Hosts the login screen as a full activity, with XlLoginImp building the view and doing the work,
 * while this class passes on the permission results, the activity results and each lifecycle step
 * after calling the framework's own handling.
 */
package com.dalrovel.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

public class XlLoginActivity extends Activity {
    final String TAG = "XlLoginActivity";

    XlLoginImp m_XlLoginImp;
    Activity mThisActivity;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Applying the stored language here, before the base context is attached, makes every
        // resource this activity loads use that language.
        newBase = XlUtil.setLanguage(newBase, XlUtil.loadLanguage(newBase));
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Log.i(TAG, "XlLoginActivity onCreate");

        m_XlLoginImp = new XlLoginImp();
        // XlLoginImp.onCreate must run first, because onViewCreated looks up widgets in the view
        // it inflates.
        View view = m_XlLoginImp.onCreate(XlLoginActivity.this, savedInstanceState);
        setContentView(view);
        // false selects activity mode: XlLoginImp's finish then ends this activity, and its pause
        // and resume report to the lifecycle listener.
        m_XlLoginImp.onViewCreated(false);
        Log.d(TAG, "create done");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The permission result goes only to XlLoginImp, which passes it on to XlUtil; the
        // superclass handler isn't called.
        m_XlLoginImp.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onPause() {
        super.onPause();
        m_XlLoginImp.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        m_XlLoginImp.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        m_XlLoginImp.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        m_XlLoginImp.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        m_XlLoginImp.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        m_XlLoginImp.onActivityResult(requestCode, resultCode, data);
    }
}
