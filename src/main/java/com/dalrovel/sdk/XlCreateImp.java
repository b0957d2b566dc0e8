/*
 * Holds the account-creation screen's logic, shared by the activity and fragment hosts. onCreate
 * inflates the layout and keeps the screen on. onViewCreated must come next: it wires the input
 * filters and the create and back buttons, and records whether the host is a fragment, a flag
 * later methods use to choose between removing the fragment and finishing the activity. The create
 * button checks the three fields locally, sends the account and password to the server through
 * XlWebDataAsynTask, and on status "1" stores the returned session data through XlAccountAPI, logs
 * analytics events and shows a confirmation dialog that reports a login and closes the screen.
 */
package com.dalrovel.sdk;

import android.app.Activity;
import android.content.DialogInterface;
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

import com.dalrovel.sdk.ibridge.AppsFlyer;
import com.dalrovel.sdk.ibridge.Firebase;
import com.dalrovel.sdk.ibridge.JFBAppEvent;

import java.util.HashMap;

import org.json.JSONObject;

public class XlCreateImp {
    final String TAG = "XlCreateImp";

    Activity m_MainAC;
    View m_View;
    boolean m_bIsFragment;

    /**
     * Hold the field values read at the last press of the create button.
     */
    String mCreateAccount = "";
    String mCreatePassword = "";
    EditText accountEdit;
    EditText passwordEdit;
    EditText password_ConfirmEdit;

    String[] RequirePermissionList = {};

    public XlCreateImp()
    {

    }
    public View onCreate(Activity mainAC, Bundle savedInstanceState)
    {
        Log.i(TAG, "onCreate");
        m_MainAC = mainAC;

        // The flag is set on the host activity's window, so in fragment mode it covers the
        // activity beneath as well.
        m_MainAC.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        int xml_create_account = XlUtil.GetResourseIdByName(m_MainAC, "layout", "x_create_account");
        // Inflated with no parent; the host activity or fragment attaches it.
        m_View = m_MainAC.getLayoutInflater().inflate(xml_create_account, null, false);

        return m_View;
    }

    public void onViewCreated(boolean is_fragment) {
        m_bIsFragment = is_fragment;

        // In a fragment the root drops its background and consumes every touch, hiding the
        // keyboard. Taps on empty areas therefore close the keyboard and do not reach views behind
        // the screen.
        if (m_bIsFragment) {
            LinearLayout rootLayout = (LinearLayout)m_View.findViewById( XlUtil.GetResourseIdByName(m_MainAC, "id", "xl_ca_rootlayout"));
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

        accountEdit = (EditText) m_View.findViewById( XlUtil.GetResourseIdByName(m_MainAC, "id", "x_create_username"));
        accountEdit.setFilters(XlUtil.GetAccountInputFilter());

        passwordEdit = (EditText) m_View.findViewById( XlUtil.GetResourseIdByName(m_MainAC, "id","x_create_password"));
        passwordEdit.setFilters(XlUtil.GetPasswordInputFilter());

        password_ConfirmEdit = (EditText) m_View.findViewById( XlUtil.GetResourseIdByName(m_MainAC, "id", "x_password_confirm"));
        password_ConfirmEdit.setFilters(XlUtil.GetPasswordInputFilter());

        ClickListener();

        ImageButton backBtn = (ImageButton)m_View.findViewById( XlUtil.GetResourseIdByName(m_MainAC, "id", "x_back"));
        // The layout may have no back button, so a missing one is skipped.
        if( backBtn != null ) {
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        XlUtil.configRequestedOrientation(m_MainAC);
        Log.i(TAG, "create done");
    }

    public void onDestroy() {

    }

    public void onStart() {

    }

    public void onStop() {

    }

    /**
     * In fragment mode, hides the keyboard and removes the tracked fragment, doing nothing if none
     * is tracked. Otherwise it finishes the host activity.
     */
    public void finish()
    {
        if (m_bIsFragment)
        {
            if (XlCreateFragment.getInstance() != null)
            {
                XlUtil.hideSoftKeyboard(m_MainAC, XlCreateFragment.getInstance().getView());
                XlCreateFragment.getInstance().finish();
            }
        }
        else
        {
            m_MainAC.finish();
        }
    }

    public void onBackPressed()
    {
        Log.i(TAG, "onBackPressed");
        // In fragment mode the startup fragment is opened before this fragment is removed. In
        // activity mode the activity simply finishes.
        if (m_bIsFragment)
        {
            toStartUpView();
        }
        finish();
    }

    public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults)
    {
        XlUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onPause(){
        // Only the activity host reports lifecycle changes to XlAccountAPI, sending 5 on pause and
        // 4 on resume. The fragment host sends nothing.
        if (!m_bIsFragment)
        {
            if (XlAccountAPI.m_Inst != null) {
                XlAccountAPI.m_Inst.notifyOnLifeCycleListener(5);
            }
        }
    }

    public void onResume(){
        if (!m_bIsFragment)
        {
            if (XlAccountAPI.m_Inst != null) {
                XlAccountAPI.m_Inst.notifyOnLifeCycleListener(4);
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any child activity returning OK closes this screen, whatever
        // its request code.
        if (resultCode == Activity.RESULT_OK)
        {
            // For example, a startup activity started by toStartUpView that returns RESULT_OK
            // closes this screen as well.
            finish();
        }
    }

    void ClickListener() {
        Button con = (Button) m_View.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "x_CreateNewBtn"));
        con.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CreateAccount();
            }
        });
    }

    /**
     * Checks run in order and the first failure shows its own dialog: account length 6–15
     * (x_err_ac), then password length 6–15 (x_err_pw), then a matching confirmation (x_err_cpw).
     * For example, a 5-character account shows x_err_ac without the password being checked. Bounds
     * are inclusive, so 6 and 15 characters both pass.
     */
    void CreateAccount() {
        mCreateAccount = accountEdit.getText().toString();
        mCreatePassword = passwordEdit.getText().toString();
        if(( mCreateAccount.length() >= 6 ) && (mCreateAccount.length() <= 15 )) {
            if(( mCreatePassword.length() >= 6 ) && (mCreatePassword.length() <= 15 )) {
                String confirm_password = password_ConfirmEdit.getText().toString();
                if (confirm_password.equals(mCreatePassword)) {
                    Log.i(TAG, "CreateAccount allow ");
                    {
                        HashMap<String, String> account_arg = new HashMap<String, String>();
                        XlAccountAPI.MakeArg(account_arg, XlAccountAPI.METHOD_ARGMENT_KEY_ACCOUNT, mCreateAccount);
                        XlAccountAPI.MakeArg(account_arg, XlAccountAPI.METHOD_ARGMENT_KEY_PASSWORD, mCreatePassword);
                        // XlAccountAPI builds the request URL from the method and the account and
                        // password arguments. The request runs asynchronously through the task
                        // below.
                        String url = XlAccountAPI.MakeURL(XlAccountAPI.METHOD_CREATE_ACCOUNT, account_arg);

                        XlWebDataAsynTask mXlWebDataAsynTask = new XlWebDataAsynTask(m_MainAC);
                        mXlWebDataAsynTask.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
                            @Override
                            public void onCompleted(String result) {
                                boolean mb_done = false;
                                // Stays "-1" when the reply is empty or has no readable status,
                                // and that value is passed to the error dialog.
                                String retval = "-1";
                                JSONObject jsonResult = null;
                                if ( (result != null) && (result.length() != 0 ) ) {
                                    try {
                                        jsonResult = new JSONObject(result);
                                        retval = jsonResult.getString("status");

                                        // Only the string "1" counts as success. Its "data" field
                                        // holds JSON as a string, which is parsed a second time.
                                        if ( retval.equals("1") ) {
                                            JSONObject mResultJson = new JSONObject(jsonResult.getString("data"));
                                            XlAccountAPI.SaveUserID( mResultJson.getString("id"));
                                            XlAccountAPI.SaveUserName( mResultJson.getString("account_name"));
                                            XlAccountAPI.SaveUserPassword( mResultJson.getString("password"));
                                            XlAccountAPI.SetToken( mResultJson.getString("token"));
                                            XlAccountAPI.SetShowAgeList( mResultJson.getString("age_list"));

                                            XlAccountAPI.SetDefaultServer( mResultJson.getString("default_server"));
                                            XlAccountAPI.SetRetvarJSON( mResultJson.getString("retvar"));
                                            XlAccountAPI.setIAPStoreList( mResultJson.getJSONArray("iap_list"));

                                            // The login status is set before the dialog appears,
                                            // so the session is stored even if the user never
                                            // presses OK.
                                            XlAccountAPI.SetLoginStatus(XlAccountAPI.LOGIN_STATUS_ACCOUNTLOGIN);
                                            mb_done = true;

                                            // Records the same "create" event with each of the
                                            // four analytics bridges.
                                            AppsFlyer.AppsFlyerEventAccountMakeTry("create");
                                            XlHttpLog.XlEvent_AccountMakeTry("create");
                                            Firebase.EventAccountMakeTry("create");
                                            JFBAppEvent.FBEventAccountMakeTry("create");
                                            if (XlAccountAPI.m_Inst != null )
                                            {
                                                XlAccountAPI.m_Inst.notifyOnRegiserProcessListener(0);
                                            }
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                if ( mb_done ) {
                                    // Successfully got a user ID from server
                                    String Str_creat_success = m_MainAC.getResources().getString(
                                            XlUtil.GetResourseIdByName(m_MainAC, "string", "x_create_ok"));
                                    XlUtil.GetDialog(m_MainAC, "", Str_creat_success)
                                            .setPositiveButton("OK",
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                            // Reporting the login, setting the result and
                                                            // closing happen only when an XlAccountAPI instance
                                                            // exists.
                                                            if (XlAccountAPI.m_Inst != null) {
                                                                XlAccountAPI.m_Inst.notifyOnLoginProcessListener(XlAccountAPI.LOGIN_SUCCEEDED);
                                                                // The result is set on the host activity. In
                                                                // activity mode, a caller that used
                                                                // startActivityForResult receives RESULT_OK.
                                                                m_MainAC.setResult(Activity.RESULT_OK);
                                                                finish();
                                                            }
                                                        }
                                                    })
                                            .show();
                                } else {
                                    // XlAccountAPI builds the error dialog from the status and the
                                    // parsed reply, which is null when nothing could be parsed.
                                    XlAccountAPI.showAPIConnectionErrDialog(m_MainAC, retval, jsonResult);
                                }
                            }
                        });
                        mXlWebDataAsynTask.execute(url);
                    }
                } else {
                    Log.i(TAG, "CreateAccount deny");
                    String Str_creat_err = m_MainAC.getResources().getString(
                            XlUtil.GetResourseIdByName(m_MainAC, "string", "x_err_cpw"));
                    XlUtil.GetDialog(m_MainAC, "", Str_creat_err)
                            .setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                        }
                                    })
                            .show();
                }
            } else {
                String Str_creat_err = m_MainAC.getResources().getString(
                        XlUtil.GetResourseIdByName(m_MainAC, "string", "x_err_pw"));
                XlUtil.GetDialog(m_MainAC, "", Str_creat_err)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                })
                        .show();
            }
        } else {
            String Str_creat_err = m_MainAC.getResources().getString(
                    XlUtil.GetResourseIdByName(m_MainAC, "string", "x_err_ac"));
            XlUtil.GetDialog(m_MainAC, "", Str_creat_err)
                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            })
                    .show();
        }
    }

    /**
     * Fragment mode shows the startup fragment in the same activity. Activity mode starts
     * XlStartupActivity for result with request code 6005, and its RESULT_OK return closes this
     * screen through onActivityResult.
     */
    void toStartUpView()
    {
        if (m_bIsFragment)
        {
            XlStartupFragment.instanceView(m_MainAC, "");
        }else
        {
            Intent startupIntent = new Intent(m_MainAC.getApplicationContext(), XlStartupActivity.class);
            m_MainAC.startActivityForResult(startupIntent, 6005);
        }
    }
}
