/*
 * Runs the startup flow as a stand-alone activity by delegating to XlStartupImp. onCreate takes
 * the content view from it, and the lifecycle, key, permission and result callbacks are forwarded
 * to it after the platform's own handling. The exception is permission results, which skip super.
 * The fragment host calls onViewCreated with true, while this host passes false.
 */
package com.dalrovel.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

public class XlStartupActivity extends Activity
{
    final String        TAG = "XlStartupActivity";
    XlStartupImp        m_XlStartupImp;

    @Override
    protected void attachBaseContext(Context base)
    {
        // Wraps the base context with the saved language before anything else uses it, so
        // resources resolve in that locale.
        super.attachBaseContext(XlUtil.setLanguage(base, XlUtil.loadLanguage(base)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        m_XlStartupImp          = new XlStartupImp();
        View view               = m_XlStartupImp.onCreate(this, savedInstanceState);
        setContentView(view);
        // Called only after setContentView has attached the view XlStartupImp returned.
        m_XlStartupImp.onViewCreated(false);
        Log.d(TAG, "create done");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is consumed here. XlStartupImp is told first, and then the activity closes
        // regardless.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            m_XlStartupImp.onBackPressed();
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Forwarded without calling super, so only XlStartupImp sees the results.
        m_XlStartupImp.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        m_XlStartupImp.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        m_XlStartupImp.onResume();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        m_XlStartupImp.onStop();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        m_XlStartupImp.onStart();
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        m_XlStartupImp.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        m_XlStartupImp.onActivityResult(requestCode, resultCode, data);
    }
}
