/*
 * Hosts the screen that XlLoginedImp builds as a full activity, passing XlLoginedImp the lifecycle
 * steps, the permission results and the activity results; the back key is handled here, so
 * XlLoginedImp reacts first and the activity then closes.
 */
package com.dalrovel.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

public class XlLoginedActivity extends Activity {
    final String TAG = "XlLoginedActivity";
    XlLoginedImp m_XlLoginedImp;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The stored language is applied to the base context before attachment, so resources
        // resolved for this activity follow it.
        newBase = XlUtil.setLanguage(newBase, XlUtil.loadLanguage(newBase));
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate");
        m_XlLoginedImp = new XlLoginedImp();
        View view = m_XlLoginedImp.onCreate(XlLoginedActivity.this, savedInstanceState);
        setContentView(view);
        // false tells XlLoginedImp it is hosted by an activity, not a fragment; its onCreate has
        // already built the view it works on.
        m_XlLoginedImp.onViewCreated(false);
        Log.d(TAG, "create done");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled on key down: XlLoginedImp's onBackPressed runs, then this activity
        // finishes whatever that call did, and returning true keeps the default back handling from
        // running as well.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            m_XlLoginedImp.onBackPressed();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go only to XlLoginedImp; the superclass handler is not called.
        m_XlLoginedImp.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onPause() {
        super.onPause();
        m_XlLoginedImp.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        m_XlLoginedImp.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        m_XlLoginedImp.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        m_XlLoginedImp.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        m_XlLoginedImp.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        m_XlLoginedImp.onActivityResult(requestCode, resultCode, data);
    }
}
