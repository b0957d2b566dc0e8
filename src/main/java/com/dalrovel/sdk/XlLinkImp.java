/*
 * Runs the screen where a signed-in user links their current user ID to a named account with a
 * password, or to a social sign-in. onCreate inflates the layout and must run before
 * onViewCreated. onViewCreated adds input filters and hides buttons according to string-resource
 * flags. It also creates one handler per social platform and sends each one's success event into a
 * link request. Every link request sends the current user ID and password plus the new credentials
 * through XlWebDataAsynTask. A reply whose status is "1" replaces the stored user ID, name,
 * password, token and session data in XlAccountAPI, then a success dialog closes the screen. The
 * activity and the fragment flag are static, so finish and SocialLinkProcess act on whichever
 * screen last ran onCreate and onViewCreated.
 */
package com.dalrovel.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrovel.sdk.ibridge.AppsFlyer;
import com.dalrovel.sdk.ibridge.FacebookHandler;
import com.dalrovel.sdk.ibridge.Firebase;
import com.dalrovel.sdk.ibridge.GooglePlusHandler;
import com.dalrovel.sdk.ibridge.JFBAppEvent;
import com.dalrovel.sdk.ibridge.LineSDK;
import com.dalrovel.sdk.ibridge.TwitterSDK;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class XlLinkImp {
    static final String TAG = "XlLinkImp";

    /**
     * Root view inflated by onCreate. Every findViewById in this class searches it, so any wiring
     * or link call made before onCreate has run throws a NullPointerException.
     */
    View m_View;

    /**
     * Static, so it is shared by all instances. It is written only by onCreate and read by the
     * static finish and SocialLinkProcess. SocialLinkProcess returns early while it is still null.
     */
    static Activity m_MainAC;
    /**
     * Set in onViewCreated. It decides whether finish closes the fragment or the activity, whether
     * back opens the logged-in view, and whether onPause and onResume report to the lifecycle
     * listener.
     */
    static boolean m_bIsFragment;
    /**
     * Filled from the username field each time LinkAccount runs. It stays empty until the link
     * button is first tapped.
     */
    String mLinkAccount = "";
    String mLinkPassword = "";

    String[] RequirePermissionList = {};

    //login platform
    FacebookHandler m_FacebookHandler;
    /**
     * The handler fields are created in onViewCreated and stay null before it. For that reason
     * onActivityResult checks each one before forwarding a result.
     */
    GooglePlusHandler m_GooglePlusHandler;
    TwitterSDK m_Twitter;
    LineSDK m_Line;

    /**
     * Stores the host activity for every later lookup and keeps the screen on while this window
     * holds the flag. It inflates the layout with no parent and attachToRoot false, so the caller
     * (fragment or activity) must attach the returned view itself.
     */
    public View onCreate(Activity ac, Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");

        m_MainAC = ac;

        m_MainAC.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Resource IDs here and below are fetched by type and name through XlUtil rather than
        // through a generated R class. The layout, views and strings must therefore exist under
        // exactly these names in the host app's resources.
        int layoutID = XlUtil.GetResourseIdByName(m_MainAC, "layout", "x_link_account");
        m_View = m_MainAC.getLayoutInflater().inflate(layoutID, null, false);
        return m_View;
    }

    /**
     * Must be called after onCreate, because everything here searches m_View and uses m_MainAC. It
     * wires the form, applies the hide flags, and creates and hooks up the social handlers in a
     * fixed order.
     */
    public void onViewCreated(boolean bIsFragment) {
        m_bIsFragment = bIsFragment;

        // Only in fragment mode is the root's background cleared and touch handling added. The
        // activity layout keeps its own background.
        if(m_bIsFragment) {
            int rootLayoutID = XlUtil.GetResourseIdByName(m_MainAC, "id", "xl_la_rootview");
            LinearLayout rootLayout= (LinearLayout)m_View.findViewById(rootLayoutID);
            rootLayout.setBackground(null);

            rootLayout.setClickable(true);
            rootLayout.setOnTouchListener(new View.OnTouchListener() {

                //Touch EditText 外的layout 自動隱藏鍵盤
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    XlUtil.hideSoftKeyboard(m_MainAC, m_View);
                    // Returning true consumes the touch, so taps on empty layout space hide the
                    // keyboard and go no further.
                    return true;
                }
            });
        }


        //顯示目前userid
        int xLinkIdTextID = XlUtil.GetResourseIdByName(m_MainAC, "id", "x_link_id");
        TextView xLinkIdTextView = (TextView)m_View.findViewById(xLinkIdTextID);

        String helloMessageTxt = "";

        // The four-argument lookup also passes the package name. The string is then used as a
        // format with the current user ID as its one argument. For example, a format of "ID: %s"
        // with user ID 123 would display "ID: 123".
        int helloMessageTxtID = XlUtil.GetResourseIdByName(m_MainAC, m_MainAC.getPackageName(), "string", "x_hello_msg");
        helloMessageTxt = m_MainAC.getString(helloMessageTxtID, XlAccountAPI.GetUserID());

        xLinkIdTextView.setText(helloMessageTxt);

        //設定帳號及密碼欄位的輸入過濾
        int xUserNameID = XlUtil.GetResourseIdByName(m_MainAC, "id", "x_username");
        EditText xUserNameTextView = (EditText)m_View.findViewById(xUserNameID);
        // The filters only restrict which characters can be typed. Length limits are checked later
        // in LinkAccount, not here.
        xUserNameTextView.setFilters(XlUtil.GetAccountInputFilter());

        int xPasswordID = XlUtil.GetResourseIdByName(m_MainAC, "id", "x_password");
        EditText xPasswordTextView = (EditText)m_View.findViewById(xPasswordID);
        // Both password fields share the same filter, so any text that fits one can also be typed
        // into the other, and the confirmation check can match.
        xPasswordTextView.setFilters(XlUtil.GetPasswordInputFilter());

        int xConfirmPasswordID = XlUtil.GetResourseIdByName(m_MainAC, "id", "x_password_confirm");
        EditText xConfirmPasswordTextView = (EditText)m_View.findViewById(xConfirmPasswordID);
        xConfirmPasswordTextView.setFilters(XlUtil.GetPasswordInputFilter());

        // The link button is wired only after m_View exists, because ClickListener searches it for
        // x_LinkBtn.
        ClickListener();

        int fastInLinkLayoutID = XlUtil.GetResourseIdByName(m_MainAC, "id", "xlfastinlinklayout");
        LinearLayout fastInLinkLayout = (LinearLayout)m_View.findViewById(fastInLinkLayoutID);

        int socialLinkLayoutID = XlUtil.GetResourseIdByName(m_MainAC, "id", "xlsociallinklayout");
        LinearLayout socialLinkLayout = (LinearLayout)m_View.findViewById(socialLinkLayoutID);

        // Default layout: the fast-in section is shown and the social section is hidden. The
        // xlhide_fast_binding flag below swaps the two.
        fastInLinkLayout.setVisibility(View.VISIBLE);
        socialLinkLayout.setVisibility(View.GONE);

        // Flag rule used by every block below: a resource ID of 0 means the string is not defined,
        // so the default stays. Otherwise the string must parse as an integer, or
        // NumberFormatException ends onViewCreated partway. Only the value 1 hides anything, so
        // "0" or "2" leave the default in place.
        int keyResId = XlUtil.GetResourseIdByName(m_MainAC, "string", "xlhide_fast_binding");
        int hide = 0;
        if(keyResId != 0) {
            // The flag is read as text and parsed. A value such as "1 " with a trailing space, or
            // "true", throws instead of hiding.
            hide = Integer.parseInt(m_MainAC.getResources().getString(keyResId));
            Log.d(TAG, "xlhide_fast_binding " + hide);
            if(hide == 1) {
                fastInLinkLayout.setVisibility(View.GONE);
                socialLinkLayout.setVisibility(View.VISIBLE);
            }
        }

        // Same flag rule, applied to the single button with ID xlfblink. Its click handler is
        // still set up further down, even when the button is hidden.
        keyResId = XlUtil.GetResourseIdByName(m_MainAC, "string", "xlhide_fb_login");
        hide = 0;
        if(keyResId != 0) {
            hide = Integer.parseInt(m_MainAC.getResources().getString(keyResId));
            Log.d(TAG, "xlhide_fb_login " + hide);
            if(hide == 1) {
                int fblinkID = XlUtil.GetResourseIdByName(m_MainAC, "id", "xlfblink");
                Button fbLinkButton = (Button) m_View.findViewById(fblinkID);
                fbLinkButton.setVisibility(View.GONE);
            }
        }

        // Same flag rule, for the button with ID xlgplink.
        keyResId = XlUtil.GetResourseIdByName(m_MainAC, "string", "xlhide_gp_login");
        hide = 0;
        if(keyResId != 0) {
            hide = Integer.parseInt(m_MainAC.getResources().getString(keyResId));
            Log.d(TAG, "xlhide_gp_login " + hide);
            if(hide == 1) {
                int gplinkID = XlUtil.GetResourseIdByName(m_MainAC, "id", "xlgplink");
                Button gpLinkButton = (Button) m_View.findViewById(gplinkID);
                gpLinkButton.setVisibility(View.GONE);
            }
        }

        // Same flag rule, for the button with ID xltwitterlink.
        keyResId = XlUtil.GetResourseIdByName(m_MainAC, "string", "xlhide_twitter_login");
        hide = 0;
        if(keyResId != 0) {
            hide = Integer.parseInt(m_MainAC.getResources().getString(keyResId));
            Log.d(TAG, "xlhide_twitter_login " + hide);
            if(hide == 1) {
                int twitterlinkID = XlUtil.GetResourseIdByName(m_MainAC, "id", "xltwitterlink");
                Button twitterLinkButton = (Button) m_View.findViewById(twitterlinkID);
                twitterLinkButton.setVisibility(View.GONE);
            }
        }

        // Same flag rule, for the button with ID xllinelink.
        keyResId = XlUtil.GetResourseIdByName(m_MainAC, "string", "xlhide_line_login");
        hide = 0;
        if(keyResId != 0) {
            hide = Integer.parseInt(m_MainAC.getResources().getString(keyResId));
            Log.d(TAG, "xlhide_line_login " + hide);
            if(hide == 1) {
                int linelinkID = XlUtil.GetResourseIdByName(m_MainAC, "id", "xllinelink");
                Button lineLinkButton = (Button) m_View.findViewById(linelinkID);
                lineLinkButton.setVisibility(View.GONE);
            }
        }

        // Same flag rule, for the button with ID xlapplelink. Here hiding only changes visibility,
        // and the click handler is still attached below.
        keyResId = XlUtil.GetResourseIdByName(m_MainAC, "string", "xlhide_apple_login");
        hide = 0;
        if(keyResId != 0) {
            hide = Integer.parseInt(m_MainAC.getResources().getString(keyResId));
            Log.d(TAG, "xlhide_apple_login " + hide);
            if(hide == 1) {
                // This hides the Apple button.
                int applelinkID = XlUtil.GetResourseIdByName(m_MainAC, "id", "xlapplelink");
                Button appleLinkButton = (Button) m_View.findViewById(applelinkID);
                appleLinkButton.setVisibility(View.GONE);
            }
        }

        //-------------------------------
        //Facebook Init.
        m_FacebookHandler = new FacebookHandler(m_MainAC);
        // The handler is given this screen's button, and a click starts its Login. On the
        // "FBLogin" event, LogOut runs first and facebookLoginLink runs second, so
        // facebookLoginLink reads m_FBID and m_FBToken after LogOut has been called.
        int fblinkID = XlUtil.GetResourseIdByName(m_MainAC, "id", "xlfblink");
        m_FacebookHandler.m_FBLoginBtn = (Button) m_View.findViewById(fblinkID);
        m_FacebookHandler.m_FBLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_FacebookHandler.Login();
            }
        });
        m_FacebookHandler.setOnEventListener(new FacebookHandler.OnEventListener() {
            @Override
            public void onEventCall(String event, Object... args) {
                // Only the "FBLogin" event starts a link. Any other event name passed to this
                // listener is ignored.
                if(event.contentEquals("FBLogin")) {
                    m_FacebookHandler.LogOut();
                    facebookLoginLink();
                }
            }
        });
        //-------------------------------
        //Google Init.
        m_GooglePlusHandler = new GooglePlusHandler(m_MainAC);
        int gplinkID = XlUtil.GetResourseIdByName(m_MainAC, "id", "xlgplink");
        // Google works the same way: the button click starts GooglePlusLogin. Once a token
        // arrives, GooglePlusLogout runs before GoogleLoginLink reads m_GoogleID and m_GoogleToken
        // from the handler.
        m_GooglePlusHandler.mSignInButton = (Button) m_View.findViewById(gplinkID);
        m_GooglePlusHandler.mSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_GooglePlusHandler.GooglePlusLogin();
            }
        });
        m_GooglePlusHandler.setOnGetTokenListener(new GooglePlusHandler.OnGetTokenListener() {
            @Override
            public void onCompleted(String info) {
                m_GooglePlusHandler.GooglePlusLogout();
                GoogleLoginLink();
            }
        });
        //-------------------------------
        m_Twitter = new TwitterSDK(m_MainAC);
        int twitterlinkID = XlUtil.GetResourseIdByName(m_MainAC, "id", "xltwitterlink");
        // Twitter: a click calls Login, and the "TwitterLoginSuccess" event logs out and then
        // sends the link request using m_Token and m_Secret.
        m_Twitter.m_TwitterButton = (Button) m_View.findViewById(twitterlinkID);
        m_Twitter.m_TwitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_Twitter.Login();
            }
        });
        m_Twitter.setOnEventListener(new TwitterSDK.OnEventListener() {
            @Override
            public void onEventCall(String event, Object... args) {
                if(event.contentEquals("TwitterLoginSuccess")) {
                    m_Twitter.Logout();
                    TwitterLoginLinkAPI();
                } else if(event.contentEquals("TwitterLoginFail")) {

                }
            }
        });
        //-------------------------------
        m_Line = new LineSDK(m_MainAC);
        int linelinkID = XlUtil.GetResourseIdByName(m_MainAC, "id", "xllinelink");
        // Line: on "LineLoginSuccess", the link request is sent directly, without calling a logout
        // first as the other three platforms do.
        m_Line.m_LineButton = (Button) m_View.findViewById(linelinkID);
        m_Line.m_LineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_Line.Login();
            }
        });
        m_Line.setOnEventListener(new LineSDK.OnEventListener() {
            @Override
            public void onEventCall(String event, Object... args) {
                if(event.contentEquals("LineLoginSuccess")) {
                    LineLoginLinkAPI();
                }
            }
        });
        //-------------------------------
        int applelinkID = XlUtil.GetResourseIdByName(m_MainAC, "id", "xlapplelink");
        Button appleLinkButton = (Button) m_View.findViewById(applelinkID);
        appleLinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppleLoginLink();
            }
        });
        //-------------------------------
        ImageButton back = (ImageButton) m_View.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "x_back"));
        // The back button is optional in the layout. The null check lets layouts without x_back
        // inflate and wire without failing.
        if(back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        // Orientation is set up last, once all views and listeners are in place.
        XlUtil.configRequestedOrientation(m_MainAC);

        Log.i(TAG, "create done");
    }

    /**
     * Static, so it closes the most recently created screen through the static fields. It first
     * resets the auto-login mode to default. In fragment mode it hides the keyboard and finishes
     * the XlLinkFragment singleton, doing nothing if no instance exists; otherwise it finishes the
     * stored activity.
     */
    public static void finish() {
        XlAccountAPI.SetAutoLoginMode(XlAccountAPI.AUTOLOGIN_MODE_DEFAULT);

        if(m_bIsFragment) {
            if(XlLinkFragment.getInstance() != null) {
                XlUtil.hideSoftKeyboard(m_MainAC, (XlLinkFragment.getInstance().getView()));
                XlLinkFragment.getInstance().finish();
            }
        } else {
            m_MainAC.finish();
        }
    }

    /**
     * Called from the back button and from the host's back handling. It reports a cancel or opens
     * the logged-in view, then always calls finish.
     */
    public void onBackPressed() {
        Log.i(TAG, "onBackPressed");

        // The mode must be read before finish, because finish resets it to AUTOLOGIN_MODE_DEFAULT.
        // Reading it afterwards would never see AUTOLOGIN_MODE_LINK.
        int nAutoLogin = XlAccountAPI.GetAutoLoginMode();
        if(nAutoLogin == XlAccountAPI.AUTOLOGIN_MODE_LINK) {
            // When this screen was opened for an auto-login link, the caller learns of the cancel
            // through the "login_cancel" event, and no other view is opened.
            XlAccountAPI.m_Inst.notifyOnEventListener("login_cancel");
        } else {
            // In activity mode no view is opened here; the activity just finishes and control
            // returns to whatever started it.
            if(m_bIsFragment)
                toLoginedView();
        }

        finish();
    }

    public void onDestroy() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        // Permission results are passed whole to XlUtil. This class keeps no permission state of
        // its own.
        XlUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onPause() {
        // Only an activity-hosted screen with a live XlAccountAPI instance reports pause, passing
        // 5. A fragment host's own lifecycle is not reported from here.
        if (!m_bIsFragment && XlAccountAPI.m_Inst != null) {
            XlAccountAPI.m_Inst.notifyOnLifeCycleListener(5);
        }
    }

    public void onResume() {
        // Same condition as onPause; resume passes 4 to the lifecycle listener.
        if (!m_bIsFragment && XlAccountAPI.m_Inst != null) {
            XlAccountAPI.m_Inst.notifyOnLifeCycleListener(4);
        }
    }

    /**
     * Every result is passed to all four social handlers, and each decides whether the request
     * code is its own. After that, a RESULT_OK from any of the six SDK request codes closes this
     * screen as well, so a child screen finishing successfully also closes this one.
     */
    public void onActivityResult(int nRequestCode, int nResultCode, Intent data) {
        Log.i(TAG, "onActivityResult " + "RequestCode=" + Integer.toString(nRequestCode) + " nResultCode=" + nResultCode);

        if(m_GooglePlusHandler != null ) {
            m_GooglePlusHandler.onActivityResult(nRequestCode, nResultCode, data);
        }

        if(m_FacebookHandler != null ) {
            m_FacebookHandler.onActivityResult(nRequestCode, nResultCode, data);
        }

        if(m_Twitter != null ) {
            m_Twitter.onActivityResult(nRequestCode, nResultCode, data);
        }

        if(m_Line != null ) {
            m_Line.onActivityResult(nRequestCode, nResultCode, data);
        }

        // Results with other request codes, or with any result code other than RESULT_OK, leave
        // the screen open after the handlers have seen them.
        if(nRequestCode == XlAccountAPI.LOGIN_REQUEST_CODE || nRequestCode == XlAccountAPI.CREATE_REQUEST_CODE
                || nRequestCode == XlAccountAPI.RESULT_REQUEST_CODE || nRequestCode == XlAccountAPI.FASTIN_REQUEST_CODE
                || nRequestCode == XlAccountAPI.LINK_REQUEST_CODE || nRequestCode == XlAccountAPI.LOGINED_REQUEST_CODE) {
            if(nResultCode == Activity.RESULT_OK) {
                finish();
                return;
            }
        }
    }

    /**
     * Connects the link button to LinkAccount. It must run after onCreate, because it searches
     * m_View.
     */
    void ClickListener() {

        int xLinkBtn_ID = XlUtil.GetResourseIdByName(m_MainAC, "id", "x_LinkBtn");
        Button xLinkBtn = (Button)m_View.findViewById(xLinkBtn_ID);
        xLinkBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LinkAccount();
            }
        });
    }

    /**
     * Reads the three fields and checks them in order: account length, password length, then
     * confirmation. The first failure shows its dialog and returns, so nothing is sent. When all
     * checks pass, it asks the server to attach the new account name and password to the current
     * user ID.
     */
    void LinkAccount() {

        int xUserNameID = XlUtil.GetResourseIdByName(m_MainAC, "id", "x_username");
        EditText xUserNameTextView = (EditText)m_View.findViewById(xUserNameID);
        mLinkAccount = xUserNameTextView.getText().toString();

        int xPasswordID = XlUtil.GetResourseIdByName(m_MainAC, "id", "x_password");
        EditText xPasswordTextView = (EditText)m_View.findViewById(xPasswordID);
        mLinkPassword = xPasswordTextView.getText().toString();

        int xConfirmPasswordID = XlUtil.GetResourseIdByName(m_MainAC, "id", "x_password_confirm");
        EditText xConfirmPasswordTextView = (EditText)m_View.findViewById(xConfirmPasswordID);

        // Lengths from 6 to 15 inclusive pass. For example, a 5-character name is rejected, 6 and
        // 15 are accepted, and 16 is rejected. An empty field has length 0 and is rejected here.
        if(mLinkAccount.length() < 6 || mLinkAccount.length() > 15){
            String msg = m_MainAC.getResources().getString(XlUtil.GetResourseIdByName(m_MainAC, "string", "x_err_ac"));
            String btnStr = "OK";
            // The OK button's listener is empty, so pressing it only dismisses the dialog and
            // leaves the typed text in place for correction.
            XlUtil.GetDialog(m_MainAC, "", msg).setPositiveButton(
                    btnStr,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();

            return;
        }

        // The password uses the same 6 to 15 inclusive range as the account name.
        if(mLinkPassword.length() < 6 || mLinkPassword.length() > 15){
            String msg = m_MainAC.getResources().getString(XlUtil.GetResourseIdByName(m_MainAC, "string", "x_err_pw"));
            String btnStr = "OK";
            XlUtil.GetDialog(m_MainAC, "", msg).setPositiveButton(
                    btnStr,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();

            return;
        }

        String sCPW = xConfirmPasswordTextView.getText().toString();
        // String.equals is an exact, case-sensitive match. "Abc123" against "abc123" is denied,
        // and the confirmation error dialog is shown.
        if(sCPW.equals(mLinkPassword) == false) {
            Log.i(TAG, "LinkAccount deny");
            String msg = m_MainAC.getResources().getString(XlUtil.GetResourseIdByName(m_MainAC, "string", "x_err_cpw"));
            String btnStr = "OK";
            XlUtil.GetDialog(m_MainAC, "", msg).setPositiveButton(
                    btnStr,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();

            return;
        }

        Log.i(TAG, "LinkAccount allow ");

        // The current user ID and stored password identify the existing user. The new account name
        // and password are the credentials being attached to it.
        HashMap<String, String> urlArgs = new HashMap<String, String>();
        XlAccountAPI.MakeArg(urlArgs, XlAccountAPI.METHOD_ARGMENT_KEY_ID, XlAccountAPI.GetUserID());
        XlAccountAPI.MakeArg(urlArgs, XlAccountAPI.METHOD_ARGMENT_KEY_PASSWORD, XlAccountAPI.GetUserPassword());
        XlAccountAPI.MakeArg(urlArgs, XlAccountAPI.METHOD_ARGMENT_KEY_ACCOUNT, mLinkAccount);
        XlAccountAPI.MakeArg(urlArgs, XlAccountAPI.METHOD_ARGMENT_KEY_NEW_PASSWORD, mLinkPassword);

        //網址變數
        final String urlStr = XlAccountAPI.MakeURL(XlAccountAPI.METHOD_MAPPING, urlArgs);

        if(XlUtil.DEBUG_LOG)
            Log.i(TAG, urlStr);

        // The one-argument constructor is the request form used for URL-only calls here. The
        // listener runs when the request completes and receives the reply text.
        XlWebDataAsynTask mDownloader = new XlWebDataAsynTask(m_MainAC);
        mDownloader.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
            @Override
            public void onCompleted(String info) {
                if(XlUtil.DEBUG_LOG)
                    Log.i(TAG, String.valueOf(info));

                // These defaults decide the error path: a null or empty reply, or a parse failure,
                // leaves isOK false. The error dialog then gets status "-1" unless a status was
                // read, and a null jsonObject if parsing failed.
                String status = "-1";
                String id = "";
                String token = "";
                String age_list = "";
                String default_server = "";
                String retvarJSON = "";
                JSONArray iaplistJSON = null;
                boolean isOK = false;
                JSONObject jsonObject = null;
                if(info !=null && info.length() !=0 ){
                    try {
                        //將字串轉換成JSON物件
                        jsonObject = new JSONObject(info);
                        // Only the exact string "1" counts as success. Any other status, such as
                        // "0", goes to the error dialog carrying that status and the parsed reply.
                        status = jsonObject.getString("status");
                        if(status.equals("1")){
                            // "data" is read as text and parsed again. org.json's getString
                            // returns the text of a nested object, so this works whether the
                            // server sends an object or a JSON string.
                            JSONObject data = new JSONObject(jsonObject.getString("data"));

                            // Each key is required. A missing one throws JSONException, which the
                            // catch below absorbs, leaving isOK false. Values saved before the
                            // missing key stay saved; for example, if "token" is absent, the ID,
                            // name and password are already stored.
                            id = data.getString("id");
                            XlAccountAPI.SaveUserID(id);

                            String Account_name = data.getString("account_name");

                            XlAccountAPI.SaveUserName(Account_name);

                            String Password = data.getString("password");
                            XlAccountAPI.SaveUserPassword(Password);

                            token = data.getString("token");
                            XlAccountAPI.SetToken(token);

                            age_list = data.getString("age_list");
                            XlAccountAPI.SetShowAgeList(age_list);

                            default_server = data.getString("default_server");
                            XlAccountAPI.SetDefaultServer(default_server);

                            retvarJSON = data.getString("retvar");
                            XlAccountAPI.SetRetvarJSON(retvarJSON);

                            iaplistJSON = data.getJSONArray("iap_list");
                            XlAccountAPI.setIAPStoreList(iaplistJSON);

                            // The login status is set only after every field has been read and
                            // stored, so it is never set when any key is missing.
                            XlAccountAPI.SetLoginStatus(XlAccountAPI.LOGIN_STATUS_ACCOUNTLOGIN);

                            isOK = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if(isOK) {

                    // While the activity is finishing, no dialog is built. Success is reported and
                    // the screen closed directly instead.
                    if(!m_MainAC.isFinishing()) {
                        String msg = m_MainAC.getResources().getString(XlUtil.GetResourseIdByName(m_MainAC, "string", "x_link_account_ok"));
                        String btnStr = "OK";
                        XlUtil.GetDialog(m_MainAC, "", msg).setPositiveButton(
                                btnStr,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // Both the success notification and the close depend on a
                                        // live XlAccountAPI instance. Without one, OK only
                                        // dismisses the dialog.
                                        if (XlAccountAPI.m_Inst != null) {
                                            XlAccountAPI.m_Inst.notifyOnLoginProcessListener(XlAccountAPI.LOGIN_SUCCEEDED);

                                            // The result is set before finish, so in activity mode
                                            // the caller's onActivityResult receives RESULT_OK.
                                            m_MainAC.setResult(Activity.RESULT_OK);
                                            finish();
                                        }
                                    }
                                }).show();
                    } else {
                        if (XlAccountAPI.m_Inst != null) {
                            XlAccountAPI.m_Inst.notifyOnLoginProcessListener(XlAccountAPI.LOGIN_SUCCEEDED);

                            m_MainAC.setResult(Activity.RESULT_OK);
                            finish();
                        }
                    }

                } else {
                    // The error dialog gets whatever status was read (or "-1") and the parsed
                    // reply, which may be null when the text was not valid JSON.
                    XlAccountAPI.showAPIConnectionErrDialog(m_MainAC, status, jsonObject);
                }
            }
        });
        // Starts the request. Everything after this happens in the listener above when the reply
        // arrives.
        mDownloader.execute(urlStr);
    }

    /**
     * getApplicationInfo throws NameNotFoundException when the named package is not installed.
     * That exception is turned into false, and finding the package returns true.
     */
    boolean checkFBAppInstall() {
        try{
            m_MainAC.getPackageManager().getApplicationInfo("com.facebook.katana", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e){
        }
        return false;
    }

    /**
     * Builds a custom dialog from the x_dialog layout in the TipDialog style. The views are looked
     * up on the dialog, not on m_View. Touching outside does not dismiss it. OK dismisses it first
     * and then starts the Facebook login, whose success event leads to facebookLoginLink.
     */
    void showFBAppInstallMsgDialog() {
        int dialogStyle = XlUtil.GetResourseIdByName(m_MainAC, "style", "TipDialog");
        final Dialog dg = new Dialog(m_MainAC, dialogStyle);
        dg.setCanceledOnTouchOutside(false);

        int dialogLayoutID = XlUtil.GetResourseIdByName(m_MainAC, "layout", "x_dialog");
        View view = m_MainAC.getLayoutInflater().inflate(dialogLayoutID, null);

        dg.setContentView(view);

        int dialog_title_ID = XlUtil.GetResourseIdByName(m_MainAC, "id", "x_dialog_title");
        TextView titleTextView = (TextView)dg.findViewById(dialog_title_ID);
        String title_Str = m_MainAC.getResources().getString(XlUtil.GetResourseIdByName(m_MainAC, "string", "x_fblogin_tip_title"));
        titleTextView.setText(title_Str);

        int dialog_msg_ID = XlUtil.GetResourseIdByName(m_MainAC, "id", "x_dialog_msg");
        TextView msgTextView = (TextView)dg.findViewById(dialog_msg_ID);
        String msg_Str = m_MainAC.getResources().getString(XlUtil.GetResourseIdByName(m_MainAC, "string", "x_fblogin_tip_msg"));
        msgTextView.setText(msg_Str);

        int dialog_okbtn_ID = XlUtil.GetResourseIdByName(m_MainAC, "id", "x_dialog_okbtn");
        Button okBtn = (Button)dg.findViewById(dialog_okbtn_ID);
        String gotoFBLogin_Str = m_MainAC.getResources().getString(XlUtil.GetResourseIdByName(m_MainAC, "string", "x_ok"));
        okBtn.setText(gotoFBLogin_Str);
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dg.dismiss();

                m_FacebookHandler.Login();
            }
        });

        dg.show();
    }

    /**
     * Builds the same argument set as the other social links, but with platform "google" and API
     * version "2". MakeURLContent turns the arguments into request content instead of a URL. Both
     * the base URL and that content go to execute, so the task gets the address and the body
     * separately.
     */
    void GoogleLoginLink() {
        if(XlUtil.DEBUG_LOG)
            Log.i(TAG, "Google ID=" + m_GooglePlusHandler.m_GoogleID);
        if(XlUtil.DEBUG_LOG)
            Log.i(TAG, "Google Token=" + m_GooglePlusHandler.m_GoogleToken);

        final String urlStr = XlAccountAPI.kBaseURL;
        Log.d(TAG, "GoogleLoginLink url: " + urlStr);
        HashMap<String, String> urlArgs = new HashMap<String, String>();
        XlAccountAPI.MakeArg(urlArgs, XlAccountAPI.METHOD_ARGMENT_KEY_ID, XlAccountAPI.GetUserID());
        XlAccountAPI.MakeArg(urlArgs, XlAccountAPI.METHOD_ARGMENT_KEY_PASSWORD, XlAccountAPI.GetUserPassword());
        XlAccountAPI.MakeArg(urlArgs, XlAccountAPI.METHOD_ARGMENT_KEY_SOCIAL_PLATFORM, "google");
        XlAccountAPI.MakeArg(urlArgs, XlAccountAPI.METHOD_ARGMENT_KEY_SOCIAL_ID, m_GooglePlusHandler.m_GoogleID);
        XlAccountAPI.MakeArg(urlArgs, XlAccountAPI.METHOD_ARGMENT_KEY_SOCIAL_TOKEN, m_GooglePlusHandler.m_GoogleToken);
        XlAccountAPI.MakeArg(urlArgs, XlAccountAPI.METHOD_ARGMENT_KEY_APIVERSION, "2");
        // GoogleStr holds the arguments, including the current password and the social token.
        // urlStr carries only the base address.
        final String GoogleStr = XlAccountAPI.MakeURLContent(XlAccountAPI.METHOD_SOCIAL_MAPPING, urlArgs);

        if(XlUtil.DEBUG_LOG)
            Log.i(TAG, GoogleStr);

        // This selects the Java POST method, and the extra flag is
        // passed to the task.
        XlWebDataAsynTask mDownloader = new XlWebDataAsynTask(m_MainAC, XlWebDataAsynTask.eMethodType.Java_Post, true);
        mDownloader.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
            @Override
            public void onCompleted(String info) {
                if(XlUtil.DEBUG_LOG)
                    Log.i(TAG, "Result:" + info);

                String status = "-1";
                String id = "";
                String token = "";
                String age_list = "";
                String default_server = "";
                String retvarJSON = "";
                JSONArray iaplistJSON = null;
                boolean isOK = false;
                JSONObject jsonObject = null;
                if(info !=null && info.length() !=0 ){
                    try {
                        //將字串轉換成JSON物件
                        jsonObject = new JSONObject(info);

                        // Reply handling matches LinkAccount up to the login status. After that,
                        // an extra "isfirst" integer is read.
                        status = jsonObject.getString("status");
                        if(status.equals("1")){
                            JSONObject data = new JSONObject(jsonObject.getString("data"));

                            id = data.getString("id");
                            XlAccountAPI.SaveUserID(id);

                            String Account_name = data.getString("account_name");
                            XlAccountAPI.SaveUserName(Account_name);

                            String Password = data.getString("password");
                            XlAccountAPI.SaveUserPassword(Password);

                            token = data.getString("token");
                            XlAccountAPI.SetToken(token);

                            age_list = data.getString("age_list");
                            XlAccountAPI.SetShowAgeList(age_list);

                            default_server = data.getString("default_server");
                            XlAccountAPI.SetDefaultServer(default_server);

                            retvarJSON = data.getString("retvar");
                            XlAccountAPI.SetRetvarJSON(retvarJSON);

                            iaplistJSON = data.getJSONArray("iap_list");
                            XlAccountAPI.setIAPStoreList(iaplistJSON);

                            XlAccountAPI.SetLoginStatus(XlAccountAPI.LOGIN_STATUS_ACCOUNTLOGIN);

                            // getInt throws when "isfirst" is missing or not numeric. The login
                            // status has already been set by then, but isOK stays false and the
                            // error dialog is shown.
                            int isFirst = data.getInt("isfirst");
                            // Only when isfirst is 1 are the four account-make events sent, each
                            // with "google", and the register listener notified with 3.
                            if(isFirst == 1) {

                                //Event
                                JFBAppEvent.FBEventAccountMakeTry("google");
                                AppsFlyer.AppsFlyerEventAccountMakeTry("google");
                                XlHttpLog.XlEvent_AccountMakeTry("google");
                                Firebase.EventAccountMakeTry("google");


                                if (XlAccountAPI.m_Inst != null) {
                                    XlAccountAPI.m_Inst.notifyOnRegiserProcessListener(3);
                                }
                            }

                            isOK = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Unlike LinkAccount, this path shows the dialog without checking isFinishing
                // first.
                if(isOK) {

                    //顯示綁定成功視窗
                    String msg = m_MainAC.getResources().getString(XlUtil.GetResourseIdByName(m_MainAC, "string", "x_link_account_ok"));
                    String btnStr = "OK";
                    XlUtil.GetDialog(m_MainAC, "", msg).setPositiveButton(
                            btnStr,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    if (XlAccountAPI.m_Inst != null){
                                        XlAccountAPI.m_Inst.notifyOnLoginProcessListener(XlAccountAPI.LOGIN_SUCCEEDED);

                                        m_MainAC.setResult(Activity.RESULT_OK);
                                        finish();
                                    }
                                }
                            }).show();

                } else {
                    XlAccountAPI.showAPIConnectionErrDialog(m_MainAC, status, jsonObject);
                }
            }
        });
        // Two arguments are passed to the POST task: the address first, then the built content.
        mDownloader.execute(urlStr, GoogleStr);
    }

    /**
     * Links the account with the Facebook ID and token held by the handler. It uses API version
     * "1", puts everything into one URL, and passes 1 to the register listener when isfirst is 1.
     */
    void facebookLoginLink() {
        if(XlUtil.DEBUG_LOG)
            Log.i(TAG, "FBID=" + m_FacebookHandler.m_FBID);
        if(XlUtil.DEBUG_LOG)
            Log.i(TAG, "FBToken=" + m_FacebookHandler.m_FBToken);

        HashMap<String, String> urlArgs = new HashMap<String, String>();
        XlAccountAPI.MakeArg(urlArgs, XlAccountAPI.METHOD_ARGMENT_KEY_ID, XlAccountAPI.GetUserID());
        XlAccountAPI.MakeArg(urlArgs, XlAccountAPI.METHOD_ARGMENT_KEY_PASSWORD, XlAccountAPI.GetUserPassword());
        XlAccountAPI.MakeArg(urlArgs, XlAccountAPI.METHOD_ARGMENT_KEY_SOCIAL_PLATFORM, "facebook");
        XlAccountAPI.MakeArg(urlArgs, XlAccountAPI.METHOD_ARGMENT_KEY_SOCIAL_ID, m_FacebookHandler.m_FBID);
        XlAccountAPI.MakeArg(urlArgs, XlAccountAPI.METHOD_ARGMENT_KEY_SOCIAL_TOKEN, m_FacebookHandler.m_FBToken);
        XlAccountAPI.MakeArg(urlArgs, XlAccountAPI.METHOD_ARGMENT_KEY_APIVERSION, "1");

        //網址變數
        final String urlStr = XlAccountAPI.MakeURL(XlAccountAPI.METHOD_SOCIAL_MAPPING, urlArgs);
        if(XlUtil.DEBUG_LOG)
            Log.i(TAG, urlStr);

        XlWebDataAsynTask mDownloader = new XlWebDataAsynTask(m_MainAC);
        mDownloader.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
            @Override
            public void onCompleted(String info) {

                if(XlUtil.DEBUG_LOG)
                    Log.i(TAG, String.valueOf(info));

                String status = "-1";
                String id = "";
                String token = "";
                String age_list = "";
                String default_server = "";
                String retvarJSON = "";
                JSONArray iaplistJSON = null;
                boolean isOK = false;
                JSONObject jsonObject = null;
                if(info !=null && info.length() !=0 ){
                    try {
                        //將字串轉換成JSON物件
                        jsonObject = new JSONObject(info);

                        status = jsonObject.getString("status");
                        if(status.equals("1")){
                            JSONObject data = new JSONObject(jsonObject.getString("data"));

                            id = data.getString("id");
                            XlAccountAPI.SaveUserID(id);

                            String Account_name = data.getString("account_name");
                            XlAccountAPI.SaveUserName(Account_name);

                            String Password = data.getString("password");
                            XlAccountAPI.SaveUserPassword(Password);

                            token = data.getString("token");
                            XlAccountAPI.SetToken(token);

                            age_list = data.getString("age_list");
                            XlAccountAPI.SetShowAgeList(age_list);

                            default_server = data.getString("default_server");
                            XlAccountAPI.SetDefaultServer(default_server);

                            retvarJSON = data.getString("retvar");
                            XlAccountAPI.SetRetvarJSON(retvarJSON);

                            iaplistJSON = data.getJSONArray("iap_list");
                            XlAccountAPI.setIAPStoreList(iaplistJSON);

                            XlAccountAPI.SetLoginStatus(XlAccountAPI.LOGIN_STATUS_ACCOUNTLOGIN);

                            // The same isfirst rule as GoogleLoginLink applies: if it is missing,
                            // the login status is already set but the error dialog is shown.
                            int isFirst = data.getInt("isfirst");
                            if(isFirst == 1) {

                                //Event
                                JFBAppEvent.FBEventAccountMakeTry("facebook");
                                AppsFlyer.AppsFlyerEventAccountMakeTry("facebook");
                                XlHttpLog.XlEvent_AccountMakeTry("facebook");
                                Firebase.EventAccountMakeTry("facebook");


                                if (XlAccountAPI.m_Inst != null) {
                                    XlAccountAPI.m_Inst.notifyOnRegiserProcessListener(1);
                                }

                            }

                            isOK = true;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if(isOK) {

                    //顯示綁定成功視窗
                    String msg = m_MainAC.getResources().getString(XlUtil.GetResourseIdByName(m_MainAC, "string", "x_link_account_ok"));
                    String btnStr = "OK";
                    XlUtil.GetDialog(m_MainAC, "", msg).setPositiveButton(
                            btnStr,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (XlAccountAPI.m_Inst != null) {
                                        XlAccountAPI.m_Inst.notifyOnLoginProcessListener(XlAccountAPI.LOGIN_SUCCEEDED);

                                        m_MainAC.setResult(Activity.RESULT_OK);
                                        finish();
                                    }
                                }
                            }).show();
                } else {
                    XlAccountAPI.showAPIConnectionErrDialog(m_MainAC, status, jsonObject);
                }
            }
        });
        mDownloader.execute(urlStr);
    }

    /**
     * Twitter's m_Token is sent as the social ID and m_Secret as the social token. Apart from that
     * and the platform name "twitter", the request and reply handling match facebookLoginLink.
     */
    void TwitterLoginLinkAPI() {
        if(XlUtil.DEBUG_LOG)
            Log.i(TAG, "Twitter Token = " + m_Twitter.m_Token);
        if(XlUtil.DEBUG_LOG)
            Log.i(TAG, "Twitter Secret = " + m_Twitter.m_Secret);

        HashMap<String, String> urlArgs = new HashMap<String, String>();
        XlAccountAPI.MakeArg(urlArgs, XlAccountAPI.METHOD_ARGMENT_KEY_ID, XlAccountAPI.GetUserID());
        XlAccountAPI.MakeArg(urlArgs, XlAccountAPI.METHOD_ARGMENT_KEY_PASSWORD, XlAccountAPI.GetUserPassword());
        XlAccountAPI.MakeArg(urlArgs, XlAccountAPI.METHOD_ARGMENT_KEY_SOCIAL_PLATFORM, "twitter");
        XlAccountAPI.MakeArg(urlArgs, XlAccountAPI.METHOD_ARGMENT_KEY_SOCIAL_ID, m_Twitter.m_Token);
        XlAccountAPI.MakeArg(urlArgs, XlAccountAPI.METHOD_ARGMENT_KEY_SOCIAL_TOKEN, m_Twitter.m_Secret);
        XlAccountAPI.MakeArg(urlArgs, XlAccountAPI.METHOD_ARGMENT_KEY_APIVERSION, "1");

        //網址變數
        final String urlStr = XlAccountAPI.MakeURL(XlAccountAPI.METHOD_SOCIAL_MAPPING, urlArgs);
        if(XlUtil.DEBUG_LOG)
            Log.i(TAG, urlStr);

        XlWebDataAsynTask mDownloader = new XlWebDataAsynTask(m_MainAC);
        mDownloader.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
            @Override
            public void onCompleted(String info) {

                if(XlUtil.DEBUG_LOG)
                    Log.i(TAG, String.valueOf(info));

                String status = "-1";
                String id = "";
                String token = "";
                String age_list = "";
                String default_server = "";
                String retvarJSON = "";
                JSONArray iaplistJSON = null;
                boolean isOK = false;
                JSONObject jsonObject = null;
                if(info !=null && info.length() !=0 ){
                    try {
                        //將字串轉換成JSON物件
                        jsonObject = new JSONObject(info);

                        status = jsonObject.getString("status");
                        if(status.equals("1")){
                            JSONObject data = new JSONObject(jsonObject.getString("data"));

                            id = data.getString("id");
                            XlAccountAPI.SaveUserID(id);

                            String Account_name = data.getString("account_name");
                            XlAccountAPI.SaveUserName(Account_name);

                            String Password = data.getString("password");
                            XlAccountAPI.SaveUserPassword(Password);

                            token = data.getString("token");
                            XlAccountAPI.SetToken(token);

                            age_list = data.getString("age_list");
                            XlAccountAPI.SetShowAgeList(age_list);

                            default_server = data.getString("default_server");
                            XlAccountAPI.SetDefaultServer(default_server);

                            retvarJSON = data.getString("retvar");
                            XlAccountAPI.SetRetvarJSON(retvarJSON);

                            iaplistJSON = data.getJSONArray("iap_list");
                            XlAccountAPI.setIAPStoreList(iaplistJSON);

                            XlAccountAPI.SetLoginStatus(XlAccountAPI.LOGIN_STATUS_ACCOUNTLOGIN);

                            int isFirst = data.getInt("isfirst");
                            // When isfirst is 1, the four events are sent with "twitter", and 4
                            // goes to the register listener.
                            if(isFirst == 1) {

                                //Event
                                JFBAppEvent.FBEventAccountMakeTry("twitter");
                                AppsFlyer.AppsFlyerEventAccountMakeTry("twitter");
                                XlHttpLog.XlEvent_AccountMakeTry("twitter");
                                Firebase.EventAccountMakeTry("twitter");

                                if (XlAccountAPI.m_Inst != null) {
                                    XlAccountAPI.m_Inst.notifyOnRegiserProcessListener(4);
                                }
                            }

                            isOK = true;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if(isOK) {

                    //顯示綁定成功視窗
                    String msg = m_MainAC.getResources().getString(XlUtil.GetResourseIdByName(m_MainAC, "string", "x_link_account_ok"));
                    String btnStr = "OK";
                    XlUtil.GetDialog(m_MainAC, "", msg).setPositiveButton(
                            btnStr,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    if (XlAccountAPI.m_Inst != null) {
                                        XlAccountAPI.m_Inst.notifyOnLoginProcessListener(XlAccountAPI.LOGIN_SUCCEEDED);

                                        m_MainAC.setResult(Activity.RESULT_OK);
                                        finish();
                                    }
                                }
                            }).show();
                } else {
                    XlAccountAPI.showAPIConnectionErrDialog(m_MainAC, status, jsonObject);
                }
            }
        });
        mDownloader.execute(urlStr);
    }

    /**
     * Line sends its user ID as the social ID and the URL-encoded access token as the social
     * token. The encoding is done by the Line handler before the value goes into MakeArg.
     */
    void LineLoginLinkAPI() {
        if(XlUtil.DEBUG_LOG)
            Log.i(TAG, "Line UserId = " + m_Line.getUserId());
        if(XlUtil.DEBUG_LOG)
            Log.i(TAG, "Line AccessToken = " + m_Line.getAccessTokenWithURLEncode());

        HashMap<String, String> urlArgs = new HashMap<String, String>();
        XlAccountAPI.MakeArg(urlArgs, XlAccountAPI.METHOD_ARGMENT_KEY_ID, XlAccountAPI.GetUserID());
        XlAccountAPI.MakeArg(urlArgs, XlAccountAPI.METHOD_ARGMENT_KEY_PASSWORD, XlAccountAPI.GetUserPassword());
        XlAccountAPI.MakeArg(urlArgs, XlAccountAPI.METHOD_ARGMENT_KEY_SOCIAL_PLATFORM, "line");
        XlAccountAPI.MakeArg(urlArgs, XlAccountAPI.METHOD_ARGMENT_KEY_SOCIAL_ID, m_Line.getUserId());
        XlAccountAPI.MakeArg(urlArgs, XlAccountAPI.METHOD_ARGMENT_KEY_SOCIAL_TOKEN, m_Line.getAccessTokenWithURLEncode());
        XlAccountAPI.MakeArg(urlArgs, XlAccountAPI.METHOD_ARGMENT_KEY_APIVERSION, "1");

        //網址變數
        final String urlStr = XlAccountAPI.MakeURL(XlAccountAPI.METHOD_SOCIAL_MAPPING, urlArgs);
        if(XlUtil.DEBUG_LOG)
            Log.i(TAG, urlStr);

        XlWebDataAsynTask mDownloader = new XlWebDataAsynTask(m_MainAC);
        mDownloader.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
            @Override
            public void onCompleted(String info) {

                if(XlUtil.DEBUG_LOG)
                    Log.i(TAG, String.valueOf(info));

                String status = "-1";
                String id = "";
                String token = "";
                String age_list = "";
                String default_server = "";
                String retvarJSON = "";
                JSONArray iaplistJSON = null;
                boolean isOK = false;
                JSONObject jsonObject = null;
                if(info !=null && info.length() !=0 ){
                    try {
                        //將字串轉換成JSON物件
                        jsonObject = new JSONObject(info);

                        status = jsonObject.getString("status");
                        if(status.equals("1")){
                            JSONObject data = new JSONObject(jsonObject.getString("data"));

                            id = data.getString("id");
                            XlAccountAPI.SaveUserID(id);

                            String Account_name = data.getString("account_name");
                            XlAccountAPI.SaveUserName(Account_name);

                            String Password = data.getString("password");
                            XlAccountAPI.SaveUserPassword(Password);

                            token = data.getString("token");
                            XlAccountAPI.SetToken(token);

                            age_list = data.getString("age_list");
                            XlAccountAPI.SetShowAgeList(age_list);

                            default_server = data.getString("default_server");
                            XlAccountAPI.SetDefaultServer(default_server);

                            retvarJSON = data.getString("retvar");
                            XlAccountAPI.SetRetvarJSON(retvarJSON);

                            iaplistJSON = data.getJSONArray("iap_list");
                            XlAccountAPI.setIAPStoreList(iaplistJSON);

                            XlAccountAPI.SetLoginStatus(XlAccountAPI.LOGIN_STATUS_ACCOUNTLOGIN);

                            int isFirst = data.getInt("isfirst");
                            // When isfirst is 1, the four events are sent with "line", and 5 goes
                            // to the register listener.
                            if(isFirst == 1) {

                                //Event
                                JFBAppEvent.FBEventAccountMakeTry("line");
                                AppsFlyer.AppsFlyerEventAccountMakeTry("line");
                                XlHttpLog.XlEvent_AccountMakeTry("line");
                                Firebase.EventAccountMakeTry("line");


                                if (XlAccountAPI.m_Inst != null) {
                                    XlAccountAPI.m_Inst.notifyOnRegiserProcessListener(5);
                                }
                            }

                            isOK = true;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if(isOK) {

                    //顯示綁定成功視窗
                    String msg = m_MainAC.getResources().getString(XlUtil.GetResourseIdByName(m_MainAC, "string", "x_link_account_ok"));
                    String btnStr = "OK";
                    XlUtil.GetDialog(m_MainAC, "", msg).setPositiveButton(
                            btnStr,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    if (XlAccountAPI.m_Inst != null) {
                                        XlAccountAPI.m_Inst.notifyOnLoginProcessListener(XlAccountAPI.LOGIN_SUCCEEDED);

                                        m_MainAC.setResult(Activity.RESULT_OK);
                                        finish();
                                    }
                                }
                            }).show();
                } else {
                    XlAccountAPI.showAPIConnectionErrDialog(m_MainAC, status, jsonObject);
                }
            }
        });
        mDownloader.execute(urlStr);
    }

    /**
     * In fragment mode the logged-in view is built through XlLoginedFragment with an empty string
     * argument. Otherwise XlLoginedActivity is started for a result with request code 6005, and
     * that result comes back to the host activity's onActivityResult.
     */
    void toLoginedView() {
        if(m_bIsFragment) {
            XlLoginedFragment.instanceView(m_MainAC, "");
        } else {
            Intent i = new Intent(m_MainAC.getApplicationContext(), XlLoginedActivity.class);
            m_MainAC.startActivityForResult(i, 6005);
        }
    }

    /**
     * Gets a redirect URL for the key "login_apple_1" and opens it in a web view in LINK mode. No
     * reply is handled in this method; any link result arrives outside it.
     */
    void AppleLoginLink() {
        String cmd = XlAccountAPI.getMobileRedirUrl("login_apple_1");
        XlAccountAPI.OpenWebView(cmd, XlWebViewImp.EUITYPE.LINK);
    }

    /**
     * Static entry point that links a social account given its platform name, external ID, token
     * and bundle id. It uses the same request type and reply handling as the per-platform link
     * calls.
     */
    static void SocialLinkProcess(String platform, String out_id, String sToken, String bundleID) {


        // Static, so it can be called without an instance. It returns silently if no screen has
        // run onCreate yet, and otherwise uses the activity stored by the latest onCreate.
        if(m_MainAC == null)
            return;

        HashMap<String, String> urlArgs = new HashMap<String, String>();
        // Builds the same arguments as the Facebook, Twitter and Line calls, but with the caller's
        // platform name, ID and token instead of a handler's. The bundle ID is then added to them.
        XlAccountAPI.MakeArg(urlArgs, XlAccountAPI.METHOD_ARGMENT_KEY_ID, XlAccountAPI.GetUserID());
        XlAccountAPI.MakeArg(urlArgs, XlAccountAPI.METHOD_ARGMENT_KEY_PASSWORD, XlAccountAPI.GetUserPassword());
        XlAccountAPI.MakeArg(urlArgs, XlAccountAPI.METHOD_ARGMENT_KEY_SOCIAL_PLATFORM, platform);
        XlAccountAPI.MakeArg(urlArgs, XlAccountAPI.METHOD_ARGMENT_KEY_SOCIAL_ID, out_id);
        XlAccountAPI.MakeArg(urlArgs, XlAccountAPI.METHOD_ARGMENT_KEY_SOCIAL_TOKEN, sToken);
        XlAccountAPI.MakeArg(urlArgs, XlAccountAPI.METHOD_ARGMENT_KEY_APIVERSION, "1");
        // Slot 21 carries the bundle id and is sent only from this path. The other slots match
        // the per-platform link calls.
        XlAccountAPI.MakeArg(urlArgs, XlAccountAPI.METHOD_ARGMENT_KEY_BUNDLEID, bundleID);

        //網址變數
        final String urlStr = XlAccountAPI.MakeURL(XlAccountAPI.METHOD_SOCIAL_MAPPING, urlArgs);
        if(XlUtil.DEBUG_LOG)
            Log.i(TAG, urlStr);

        XlWebDataAsynTask mDownloader = new XlWebDataAsynTask(m_MainAC);
        mDownloader.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
            @Override
            public void onCompleted(String info) {

                if(XlUtil.DEBUG_LOG)
                    Log.i(TAG, String.valueOf(info));

                String status = "-1";
                String id = "";
                String token = "";
                String age_list = "";
                String default_server = "";
                String retvarJSON = "";
                JSONArray iaplistJSON = null;
                boolean isOK = false;
                JSONObject jsonObject = null;
                if(info !=null && info.length() !=0 ){
                    try {
                        //將字串轉換成JSON物件
                        jsonObject = new JSONObject(info);

                        // Reply handling repeats the per-platform callbacks: status "1", a nested
                        // "data" object, and every key required before isOK is set.
                        status = jsonObject.getString("status");
                        if(status.equals("1")){
                            JSONObject data = new JSONObject(jsonObject.getString("data"));

                            id = data.getString("id");
                            XlAccountAPI.SaveUserID(id);

                            String Account_name = data.getString("account_name");
                            XlAccountAPI.SaveUserName(Account_name);

                            String Password = data.getString("password");
                            XlAccountAPI.SaveUserPassword(Password);

                            token = data.getString("token");
                            XlAccountAPI.SetToken(token);

                            age_list = data.getString("age_list");
                            XlAccountAPI.SetShowAgeList(age_list);

                            default_server = data.getString("default_server");
                            XlAccountAPI.SetDefaultServer(default_server);

                            retvarJSON = data.getString("retvar");
                            XlAccountAPI.SetRetvarJSON(retvarJSON);

                            iaplistJSON = data.getJSONArray("iap_list");
                            XlAccountAPI.setIAPStoreList(iaplistJSON);

                            XlAccountAPI.SetLoginStatus(XlAccountAPI.LOGIN_STATUS_ACCOUNTLOGIN);

                            int isFirst = data.getInt("isfirst");
                            if(isFirst == 1) {

                                //Event
                                JFBAppEvent.FBEventAccountMakeTry(platform);
                                AppsFlyer.AppsFlyerEventAccountMakeTry(platform);
                                XlHttpLog.XlEvent_AccountMakeTry(platform);
                                Firebase.EventAccountMakeTry(platform);


                                if (XlAccountAPI.m_Inst != null) {
                                    // 5 goes to the register listener whatever the platform is,
                                    // the same value the Line path reports.
                                    XlAccountAPI.m_Inst.notifyOnRegiserProcessListener(5);
                                }
                            }

                            isOK = true;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if(isOK) {

                    //顯示綁定成功視窗
                    String msg = m_MainAC.getResources().getString(XlUtil.GetResourseIdByName(m_MainAC, "string", "x_link_account_ok"));
                    String btnStr = "OK";
                    XlUtil.GetDialog(m_MainAC, "", msg).setPositiveButton(
                            btnStr,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    if (XlAccountAPI.m_Inst != null) {
                                        XlAccountAPI.m_Inst.notifyOnLoginProcessListener(XlAccountAPI.LOGIN_SUCCEEDED);

                                        // Setting RESULT_OK before finish lets an activity host
                                        // pass success back to whatever started it.
                                        m_MainAC.setResult(Activity.RESULT_OK);
                                        finish();
                                    }
                                }
                            }).show();
                } else {
                    // On failure the shared error dialog is shown with the status read (or "-1")
                    // and the parsed reply, which may be null.
                    XlAccountAPI.showAPIConnectionErrDialog(m_MainAC, status, jsonObject);
                }
            }
        });
        // A single URL is executed, as in the Facebook, Twitter and Line paths, not the
        // two-argument POST form used for Google.
        mDownloader.execute(urlStr);
    }

}
