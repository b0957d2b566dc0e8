/*
 * Runs the login screen for both hosts, an activity or a fragment. onCreate keeps the host
 * activity and inflates the layout; onViewCreated must come next, since it records the mode, sets
 * input filters and wires the login and back buttons on that view. A login press sends the entered
 * account and password through XlWebDataAsynTask; on a "1" status the returned user data is saved,
 * listeners are told and the screen closes, otherwise an error dialog is shown. The mode flag
 * decides whether closing removes the fragment or finishes the activity, and whether pause and
 * resume notify the lifecycle listener.
 */
package com.dalrovel.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.HashMap;

import org.json.JSONObject;

public class XlLoginImp {
    final String TAG = "XlLoginImp";

    Activity m_MainAC = null;
    View m_View = null;
    boolean m_bIsFragment;

    String mLoginAccount = "";
    String mLoginPassword = "";

    String[] RequirePermissionList = {};

    public View onCreate(Activity _activity, Bundle savedInstanceState) {

        Log.i(TAG, "onCreate");
        m_MainAC = _activity;

        m_MainAC.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The layout is found by resource name at run time and inflated with no parent; the host
        // attaches the returned view.
        int resourse_id = XlUtil.GetResourseIdByName(m_MainAC, "layout", "x_login_account");
        m_View = m_MainAC.getLayoutInflater().inflate(resourse_id, null, false);

        return m_View;
    }

    public void onViewCreated(boolean _bIsFragment) {
        m_bIsFragment = _bIsFragment;
        // In fragment mode the root's background is removed, and its touch listener hides the
        // keyboard and returns true, so touches on empty space are consumed there.
        if(m_bIsFragment == true) {
            LinearLayout rootLayout = (LinearLayout)m_View.findViewById(m_MainAC.getResources().getIdentifier("xl_login_rootlayout", "id", m_MainAC.getPackageName()));
            rootLayout.setBackground(null);
            rootLayout.setClickable(true);
            rootLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    XlUtil.hideSoftKeyboard(m_MainAC, m_View);
                    return true;
                }
            });
        }

        // Both ids are resolved by name; if either widget is not in the layout, findViewById
        // returns null and setFilters throws.
        int TextID[] = {XlUtil.GetResourseIdByName(m_MainAC, "id", "x_username"),
                XlUtil.GetResourseIdByName(m_MainAC, "id", "x_password")
        };
        EditText textUid = (EditText) m_View.findViewById(TextID[0]);
        textUid.setFilters(XlUtil.GetAccountInputFilter());
        EditText textPassword = (EditText) m_View.findViewById(TextID[1]);
        textPassword.setFilters(XlUtil.GetPasswordInputFilter());

        ClickListener();

        ImageButton imageButton = (ImageButton)m_View.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "x_back"));
        // The back button is optional in the layout, so its listener is only attached when the
        // view exists.
        if(imageButton != null) {
            imageButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onBackPressed();
            }
            });
        }

        XlUtil.configRequestedOrientation(m_MainAC);
        Log.d(TAG, "create done");
    }

    public void onStart() {

    }

    public void onStop() {

    }

    /**
     * In fragment mode the keyboard is hidden using the fragment's view before removal, and
     * nothing happens if no fragment is registered; in activity mode the host activity is
     * finished.
     */
    public void finish() {
        if(m_bIsFragment == true) {
            if(XlLoginFragment.getInstance() != null) {
                XlUtil.hideSoftKeyboard(m_MainAC, XlLoginFragment.getInstance().getView());
                XlLoginFragment.getInstance().finish();
            }
        }
        else {
            m_MainAC.finish();
        }
    }

    public void onDestroy() {

    }

    /**
     * Fragment mode first puts the startup fragment in the content area and then removes this one;
     * activity mode simply finishes.
     */
    public void onBackPressed() {
        Log.i(TAG, "onBackPressed");
        if(m_bIsFragment == true) {
            toStartUpView();
        }
        finish();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        XlUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any of these six request codes returning RESULT_OK closes the login screen; other codes,
        // and the same codes with other results, change nothing.
        switch (requestCode) {
            case XlAccountAPI.LOGIN_REQUEST_CODE:
            case XlAccountAPI.CREATE_REQUEST_CODE:
            case XlAccountAPI.RESULT_REQUEST_CODE:
            case XlAccountAPI.FASTIN_REQUEST_CODE:
            case XlAccountAPI.LINK_REQUEST_CODE:
            case XlAccountAPI.LOGINED_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    finish();
                }
                break;
        }
    }

    public void onPause() {
        // Only activity mode reports pause, as 5, and resume below, as 4, and only while an
        // XlAccountAPI instance exists.
        if(m_bIsFragment == false) {
            if( XlAccountAPI.m_Inst != null ) {
                XlAccountAPI.m_Inst.notifyOnLifeCycleListener(5);
            }
        }
    }

    public void onResume() {
        if(m_bIsFragment == false) {
            if( XlAccountAPI.m_Inst != null ) {
                XlAccountAPI.m_Inst.notifyOnLifeCycleListener(4);
            }
        }
    }

    void ClickListener() {
        int btnID = XlUtil.GetResourseIdByName(m_MainAC, "id", "x_LoginBtn");

        Button btn = (Button) m_View.findViewById(btnID);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginAccount();
            }
        });
    }

    void LoginAccount() {

        // Account and password are read at click time and kept in fields, so the callback saves
        // exactly the values that were sent, even if the text changes while the request runs.
        mLoginAccount = ((EditText) m_View.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "x_username"))).getText().toString();
        mLoginPassword = ((EditText) m_View.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "x_password"))).getText().toString();

        HashMap<String, String> map = new HashMap<>();
        XlAccountAPI.MakeArg(map, XlAccountAPI.METHOD_ARGMENT_KEY_ACCOUNT, mLoginAccount);
        XlAccountAPI.MakeArg(map, XlAccountAPI.METHOD_ARGMENT_KEY_PASSWORD, mLoginPassword);
        String URL = XlAccountAPI.MakeURL(XlAccountAPI.METHOD_LOGIN, map);

        if(XlUtil.DEBUG_LOG)
            Log.i(TAG, URL);

        XlWebDataAsynTask task = new XlWebDataAsynTask(m_MainAC);
        task.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
            @Override
            public void onCompleted(String result) {
                if (XlUtil.DEBUG_LOG)
                    Log.i(TAG, "Result: " + result);

                boolean bIsLoginSuccess = false;
                JSONObject jsonObj = null;
                // Starts at "-1", so an empty or null result reaches the error dialog as "-1" with
                // a null JSON object. If status is "1" but a later key is missing, the throw is
                // caught and the dialog gets "1"; the values saved before that throw remain
                // stored.
                String Status = "-1";
                try {
                    if(result != null && result.length() != 0) {
                        jsonObj = new JSONObject(result);
                        Status = jsonObj.getString("status");
                        if (Status.equals("1")) {
                            JSONObject jsonObj_data = new JSONObject(jsonObj.getString("data"));
                            XlAccountAPI.SaveUserID(jsonObj_data.getString("id"));
                            XlAccountAPI.SaveUserName(mLoginAccount);
                            XlAccountAPI.SaveUserPassword(mLoginPassword);
                            XlAccountAPI.SetToken(jsonObj_data.getString("token"));
                            XlAccountAPI.SetShowAgeList(jsonObj_data.getString("age_list"));
                            XlAccountAPI.SetDefaultServer(jsonObj_data.getString("default_server"));
                            XlAccountAPI.SetRetvarJSON(jsonObj_data.getString("retvar"));
                            XlAccountAPI.setIAPStoreList(jsonObj_data.getJSONArray("iap_list"));

                            XlAccountAPI.SetLoginStatus(XlAccountAPI.LOGIN_STATUS_ACCOUNTLOGIN);

                            bIsLoginSuccess = true;
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                if(bIsLoginSuccess) {
                    // Success closes the screen only while an XlAccountAPI instance exists;
                    // without one, nothing visible happens.
                    if( XlAccountAPI.m_Inst != null ) {
                        XlAccountAPI.m_Inst.notifyOnLoginProcessListener(XlAccountAPI.LOGIN_SUCCEEDED);

                        // RESULT_OK is set on the host activity before it finishes, so in activity
                        // mode the caller's onActivityResult sees success.
                        m_MainAC.setResult(Activity.RESULT_OK);
                        finish();
                    }
                }
                else {
                    XlAccountAPI.showAPIConnectionErrDialog(m_MainAC, Status, jsonObj);
                }
            }
        });
        task.execute(URL);
    }

    void toStartUpView() {
        if(m_bIsFragment == true) {
            // Fragment mode swaps in the startup fragment; activity mode starts XlStartupActivity
            // for a result under request code 6005.
            XlStartupFragment.instanceView(m_MainAC, "");
        }
        else {
            Intent intent = new Intent(m_MainAC.getApplicationContext(), XlStartupActivity.class);
            m_MainAC.startActivityForResult(intent, 6005);
        }
    }
}
