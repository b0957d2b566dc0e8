/*
 * Hosts the account-creation screen as a standalone activity. It wraps the base context in the
 * saved language, lets XlCreateImp inflate and wire the view, and forwards permission results,
 * pause, resume and activity results to it.
 */
package com.dalrovel.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

public class XlCreateActivity extends Activity {

    final String TAG = "XlCreateActivity";
    XlCreateImp m_XlCreateImp;

    @Override
    protected void attachBaseContext(Context base) {
        String language = XlUtil.loadLanguage(base);
        // The language has to be applied here, before any resources are read, so the inflated
        // layout shows the saved language's strings.
        super.attachBaseContext(XlUtil.setLanguage(base, language));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate");
        m_XlCreateImp = new XlCreateImp();
        View v = m_XlCreateImp.onCreate(this, savedInstanceState);
        setContentView(v);

        // false tells XlCreateImp it is not inside a fragment, so closing the screen finishes this
        // activity. This call must follow onCreate, which inflates the view it searches.
        m_XlCreateImp.onViewCreated(false);

        Log.d(TAG, "create done");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults)
    {
        m_XlCreateImp.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onPause(){
        super.onPause();
        m_XlCreateImp.onPause();
    }

    @Override
    protected void onResume(){
        super.onResume();
        m_XlCreateImp.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        m_XlCreateImp.onActivityResult(requestCode, resultCode, data);
    }
}
