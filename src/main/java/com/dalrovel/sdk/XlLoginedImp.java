/*
 * Builds the screen shown to a user who is already logged in, either with a named account or as a
 * guest, and handles its buttons. onCreate must run first to keep the activity and inflate the
 * layout; onViewCreated then fills in the user text, wires the buttons and records whether the
 * screen lives in a fragment or in its own activity. The start button sends a login request and,
 * on status "1", stores the returned account data and closes; logout clears the account and opens
 * the startup screen; link opens the link screen. Closing, navigation and lifecycle notifications
 * each branch on m_bIsFragment.
 */
package com.dalrovel.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class XlLoginedImp {
    final String TAG = "XlLoginedImp";
    Activity m_MainAC;
    View                        m_View;
    Button mLinkButton;
    /**
     * False until onViewCreated sets it; picks the fragment or activity path in finish, navigation
     * and the lifecycle notifications.
     */
    boolean m_bIsFragment;


    boolean bIsAccount = false;
    /**
     * Set only when toStartUpView launches the startup activity, so that onStop skips its
     * notification.
     */
    boolean bIsToStarup = false;

    public XlLoginedImp()
    {

    }



    public View onCreate(Activity MainAc, Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        m_MainAC = MainAc;
        // The keep-screen-on flag goes on the host activity's window, not on the inflated view.
        m_MainAC.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        int id = XlUtil.GetResourseIdByName(MainAc,"layout", "x_logined");
        // Inflated without a parent; the fragment or activity that receives the returned view
        // attaches it.
        m_View = MainAc.getLayoutInflater().inflate(id, null, false);
        return m_View;
    }


    public void onViewCreated(boolean bIsFragment) {

        m_bIsFragment = bIsFragment;

        if(bIsFragment)
        {
            // In fragment mode the root drops its background and becomes clickable, so taps on
            // empty areas are consumed here rather than reaching views under the fragment.
            LinearLayout  linearLayout = (LinearLayout)m_View.findViewById(m_MainAC.getResources().getIdentifier("xl_logined_rootlayout", "id", m_MainAC.getPackageName()));
            linearLayout.setBackground(null);
            linearLayout.setClickable(true);
        }

        int id_link = m_MainAC.getResources().getIdentifier("x_LinkBtn", "id", m_MainAC.getPackageName());
        mLinkButton = (Button) m_View.findViewById(id_link);

        TextView id_view = (TextView)m_View.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "x_logined_id"));


        // An account login greets by user name and hides the link button; any other status shows
        // the user ID and leaves the link button visible.
        if (XlAccountAPI.GetLoginStatus() == XlAccountAPI.LOGIN_STATUS_ACCOUNTLOGIN) {

            ((Button) m_View.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "x_LinkBtn"))).setVisibility(View.GONE);
            int strID = XlUtil.GetResourseIdByName(m_MainAC, "string", "x_logined_msg");
            id_view.setText (m_MainAC.getString(strID, XlAccountAPI.GetUserName()));
            bIsAccount = true;
            mLinkButton.setVisibility(View.GONE);
        } else {

            int strID = XlUtil.GetResourseIdByName(m_MainAC, "string", "x_guest_msg");
            id_view.setText (m_MainAC.getString(strID, XlAccountAPI.GetUserID()));
            mLinkButton.setVisibility(View.VISIBLE);
        }

        ClickListener();

        ImageButton backBtn = (ImageButton) m_View.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "x_back"));
        // The back button is optional in the layout, so it is wired only when found.
        if( backBtn != null ) {
            backBtn.setOnClickListener (new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    onBackPressed();

                }
            });
        }


        XlUtil.configRequestedOrientation(m_MainAC);

        Log.d(TAG, "create done");
    }




    public void onDestroy() {

    }

    public void onStart(){

    }




    /**
     * In fragment mode this goes through the static fragment instance, which is null after that
     * fragment's finish, so a second call does nothing.
     */
    public void finish() {
        if(m_bIsFragment)
        {
            if(XlLoginedFragment.getInstance() != null)
                XlLoginedFragment.getInstance().finish();
        }
        else
            m_MainAC.finish();
    }

    public void onBackPressed() {
        Log.i(TAG, "onBackPressed");

        // Listeners get "login_cancel" only when the API instance exists; the screen closes either
        // way.
        if(XlAccountAPI.m_Inst != null) {
            XlAccountAPI.m_Inst.notifyOnEventListener("login_cancel");
        }
        finish();

    }


    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        XlUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }



    String [] RequirePermissionList = {
    };


    protected void onActivityResult(int requestCode, int resultCode, Intent data){

		// Any request that returns RESULT_OK closes this screen, for example the link activity
		// started by toLinkView; other result codes leave it open.
		if(resultCode == Activity.RESULT_OK)
            finish();
    }



    public void onStop() {
        // Lifecycle codes are reported only when this screen is its own activity; a stop caused by
        // launching the startup activity is not reported.
        if(!m_bIsFragment)
        {
            if (XlAccountAPI.m_Inst != null && !bIsToStarup) {
                XlAccountAPI.m_Inst.notifyOnLifeCycleListener(6);
            }
        }
    }

    public void onPause(){
        // Unlike onStop, pause and resume report in activity mode with no startup exception.
        if (!m_bIsFragment) {
            if (XlAccountAPI.m_Inst != null) {
                XlAccountAPI.m_Inst.notifyOnLifeCycleListener(5);
            }
        }
    }


    public void onResume(){
        if (!m_bIsFragment) {
            if (XlAccountAPI.m_Inst != null) {
                XlAccountAPI.m_Inst.notifyOnLifeCycleListener(4);
            }
        }
    }


    void ClickListener() {
        ((Button) m_View.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "x_start_game"))).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Login();
                    }
                });

        ((Button) m_View.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "x_LinkBtn"))).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toLinkView();
                    }
                });

        Button logout_btn = ((Button) m_View.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "x_logout")));
        logout_btn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both branches show the same OK and Cancel dialog and differ only in the
                        // message: an account login asks for confirmation, a guest gets the ID
                        // note.
                        if (XlAccountAPI.GetLoginStatus() == XlAccountAPI.LOGIN_STATUS_ACCOUNTLOGIN) {
                            String msg = m_MainAC.getResources().getString(XlUtil.GetResourseIdByName(m_MainAC, "string", "x_logout_confirm"));
                            AlertDialog.Builder dialog = XlUtil.GetDialog(m_MainAC, "", msg);

                            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialogInterface, final int n) {
                                    // In fragment mode toStartUpView already closes this fragment,
                                    // so the following finish finds no instance and does nothing;
                                    // in activity mode it closes this activity after the startup
                                    // activity is launched.
                                    XlAccountAPI.ClearAccountData();
                                    toStartUpView();
                                    finish();
                                }
                            });

                            dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialogInterface, final int n) {
                                }
                            });
                            dialog.show();
                        } else {
                            String msg = m_MainAC.getResources().getString(XlUtil.GetResourseIdByName(m_MainAC, "string", "x_logout_id_note"));
                            AlertDialog.Builder dialog = XlUtil.GetDialog(m_MainAC, "", msg);

                            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialogInterface, final int n) {
                                    XlAccountAPI.ClearAccountData();
                                    toStartUpView();
                                    finish();
                                }
                            });

                            dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialogInterface, final int n) {
                                }
                            });
                            dialog.show();
                        }
                    }
                });

        //hide fastlogout button
        if(XlAccountAPI.GetLoginStatus() == XlAccountAPI.LOGIN_STATUS_FASTLOGIN) {
            // The flag is read only for fast login, from a string resource that must hold an
            // integer; a missing resource gives id 0 and is skipped, and a non-numeric value makes
            // parseInt throw.
            int fastLogoutId = XlUtil.GetResourseIdByName(m_MainAC, m_MainAC.getPackageName(), "string", "xlhide_fast_logout");
            if (fastLogoutId != 0) {
                int fastlogout = Integer.parseInt(m_MainAC.getResources().getString(fastLogoutId));
                Log.d(TAG, "xlhide_fast_logout " + fastlogout);
                if(fastlogout == 1) {
                    // INVISIBLE hides the button but keeps its space in the layout.
                    logout_btn.setVisibility(View.INVISIBLE);
                }
            }
        }
    }



    void Login()
    {
        HashMap<String, String> args = new HashMap<String, String>();

        // The request names the user by account name for an account login, otherwise by user ID,
        // and always adds the stored password.
        if (XlAccountAPI.GetLoginStatus() == XlAccountAPI.LOGIN_STATUS_ACCOUNTLOGIN) {
            XlAccountAPI.MakeArg(args, XlAccountAPI.METHOD_ARGMENT_KEY_ACCOUNT, XlAccountAPI.GetUserName());
        } else {
            XlAccountAPI.MakeArg(args, XlAccountAPI.METHOD_ARGMENT_KEY_ID, XlAccountAPI.GetUserID());
        }
        XlAccountAPI.MakeArg(args, XlAccountAPI.METHOD_ARGMENT_KEY_PASSWORD, XlAccountAPI.GetUserPassword());

        String url = XlAccountAPI.MakeURL(XlAccountAPI.METHOD_LOGIN, args);
        // The URL carries the password, so it is not logged
        if (XlUtil.DEBUG_LOG)
            Log.i(TAG, "login request sent");

        XlWebDataAsynTask httpTask = new XlWebDataAsynTask(m_MainAC);
        httpTask.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
            @Override
            public void onCompleted(String Result) {

                // The result carries the session token, so only its length is logged
                if (XlUtil.DEBUG_LOG)
                    Log.i(TAG, "Result length: " + (Result == null ? 0 : Result.length()));

                JSONObject obj = null;
                // true when the login succeeded and the account data was stored
                boolean bIsSuccess = false;
                // Starts at "-1" so a null or empty response reaches the error dialog with that
                // status and a null object.
                String sJSON_Result = "-1";
                if (Result != null && Result.length() != 0) {
                    try {
                        obj = new JSONObject(Result);
                        sJSON_Result = obj.getString("status");

                        if (sJSON_Result.equals("1")) {
                            // The data field is read as a string and parsed again; any missing key
                            // throws and is caught, leaving bIsSuccess false, so the error dialog
                            // gets status "1" while values saved before the failure remain stored.
                            JSONObject data = new JSONObject(obj.getString("data"));
                            XlAccountAPI.SaveUserID(data.getString("id"));
                            XlAccountAPI.SaveUserName(data.getString("account_name"));
                            XlAccountAPI.SetToken(data.getString("token"));
                            XlAccountAPI.SetShowAgeList(data.getString("age_list"));
                            XlAccountAPI.SetDefaultServer(data.getString("default_server"));
                            XlAccountAPI.SetRetvarJSON(data.getString("retvar"));

                            JSONArray iap_store_list = data.getJSONArray("iap_list");
                            XlAccountAPI.setIAPStoreList(iap_store_list);

                            bIsSuccess = true;
                        } else
                            bIsSuccess = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                if(bIsSuccess) {
                    // On success with no API instance the screen stays open and nothing is
                    // notified.
                    if (XlAccountAPI.m_Inst != null) {
                        // RESULT_OK is set before closing so that in activity mode the caller
                        // receives it; the success listener is told only after the screen has
                        // closed.
                        m_MainAC.setResult(Activity.RESULT_OK);
                        finish();
                        XlAccountAPI.m_Inst.notifyOnLoginProcessListener(XlAccountAPI.LOGIN_SUCCEEDED);
                    }
                }else{
                    XlAccountAPI.showAPIConnectionErrDialog(m_MainAC, sJSON_Result, obj , true);
                }
            }
        });
        httpTask.execute(url);

    }

    void toLinkView()
    {
        // In fragment mode this screen is removed and the link fragment shown in its place; in
        // activity mode the link activity is started and its RESULT_OK later closes this screen
        // through onActivityResult.
        if (m_bIsFragment) {
            finish();
            XlLinkFragment.instanceView(m_MainAC, "");
        }
        else {
            Intent intent = new Intent(m_MainAC.getApplicationContext(), XlLinkActivity.class);
            m_MainAC.startActivityForResult(intent, XlAccountAPI.LINK_REQUEST_CODE);
        }
    }

    void toStartUpView() {
        if(m_bIsFragment) {
            finish();
            XlStartupFragment.instanceView(m_MainAC, "");
        }
        else {

            Intent intent = new Intent(m_MainAC.getApplicationContext(), XlStartupActivity.class);
            m_MainAC.startActivityForResult(intent, 6005);
            // Set after launching so the onStop that follows sends no lifecycle code.
            bIsToStarup = true;
        }

    }
}
