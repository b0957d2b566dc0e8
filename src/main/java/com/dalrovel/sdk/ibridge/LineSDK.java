package com.dalrovel.sdk.ibridge;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Button;

import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.dalrovel.sdk.XlAccountAPI;
import com.dalrovel.sdk.XlUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

@SuppressWarnings("unused")
public class LineSDK {

    static final String TAG = "LineSDK";
    /**
     * Filled from the line_channel_id string resource in the constructor, and stays empty when
     * that resource is absent.
     */
    private String m_ChannelID = "";  //CHANNEL_ID
    /**
     * This and the access token stay empty until onActivityResult sees a successful login, so
     * before that the getters return empty strings.
     */
    private String m_UserId = "";  //使用者的user id
    private String m_AccessToken = "";
    /**
     * Null if the builder threw in the constructor, and Logout checks for this.
     */
    private LineApiClient m_LineApiClient;
    Activity m_MainAC;
    public Button m_LineButton;

    public interface OnEventListener {
        void onEventCall(String eventName, Object... args);
    }

    /**
     * Sent with no extra arguments, so the listener's args array is empty and it reads the ID and
     * token through the getters.
     */
    public final static String EVENT_LINE_LOGIN_SUCCESS = "LineLoginSuccess";

    /**
     * Replaces any earlier listener, and passing null stops notifications.
     */
    public void setOnEventListener(OnEventListener listener) {
        if (m_OnEventListener != null) {
            m_OnEventListener = null;
        }
        m_OnEventListener = listener;
    }

    /**
     * Calls the listener on the caller's thread, which for a login is the thread that delivers
     * onActivityResult.
     */
    void notifyOnEventListener(String eventName, Object... params) {
        if (m_OnEventListener != null) {
            m_OnEventListener.onEventCall(eventName, params);
        }
    }

    OnEventListener m_OnEventListener = null; //XL_unity_c2s Callback

    //分享相關
    public final static String LINE_SHARE_ERR_NOTFOUND = "File not found.";

    //跳板至google play line app連結
    private final String LINE_STORE_LINK = "https://play.google.com/store/apps/details?id=jp.naver.line.android";
    /**
     * Checked with XlUtil.IsAppInstalled before each share; when the package is absent,
     * LINE_STORE_LINK is opened instead.
     */
    private final String LINE_PACKAGE_NAME = "jp.naver.line.android";

    public LineSDK(Activity ai_MainAC){

        m_MainAC = ai_MainAC;
        /**
         * customize m_ChannelID with <string>
         */
        int resId = m_MainAC.getResources().getIdentifier("line_channel_id",
                "string", m_MainAC.getPackageName());
        // getIdentifier returns 0 when no line_channel_id string exists, which leaves the channel
        // ID empty.
        if (resId != 0) {
            m_ChannelID = m_MainAC.getResources().getString(resId);
        }
        Log.d(TAG, String.format("line_channel_id: %s", m_ChannelID));

        // If the builder rejects the channel ID with IllegalArgumentException, the error is only
        // logged and m_LineApiClient stays null.
        try {
            m_LineApiClient = new LineApiClientBuilder(m_MainAC, m_ChannelID).build();
        }catch (IllegalArgumentException e){
            Log.e(TAG, e.getLocalizedMessage());
        }
    }

    public void Login() {
        if(m_MainAC == null){
            return;
        }
        try {
            Intent t_Intent = LineLoginApi.getLoginIntent(m_MainAC, this.m_ChannelID);
            // Request code LINE_REQUEST_CODE must match the check in onActivityResult. It also has
            // to stay distinct from TWITTER_SHARE_REQUEST_CODE, which TwitterSDK uses when both
            // receive the same forwarded results.
            m_MainAC.startActivityForResult(t_Intent, XlAccountAPI.LINE_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            // Thrown when no activity can handle the login intent; the error is only logged and no
            // event is sent.
            Log.e(TAG, e.toString());
        }
    }

    public void Logout() {
        if(m_LineApiClient == null){
            return;
        }

        // LineApiClient.logout() is a blocking network call, so it runs on a new thread, and its
        // result is not reported to the caller.
        new Thread(new Runnable() {
            @Override
            public void run() {
                m_LineApiClient.logout();
            }
        }).start();
    }

    public void onActivityResult(final int i_RequestCode, final int i_ResultCode, final Intent ai_Data) {
        if(m_MainAC == null){
            return;
        }
        // Only LINE_REQUEST_CODE with RESULT_OK is handled. Any other result for this request is
        // ignored without a log.
        if (i_RequestCode == XlAccountAPI.LINE_REQUEST_CODE && i_ResultCode == Activity.RESULT_OK)
        {
            LineLoginResult loginResult = LineLoginApi.getLoginResultFromIntent(ai_Data);
            // SUCCESS stores the token and user ID before notifying, so the listener can read them
            // at once. CANCEL only logs, and any other code logs the error data.
            switch (loginResult.getResponseCode()) {
                case SUCCESS:
                    // Login successful
                    m_AccessToken = loginResult.getLineCredential().getAccessToken().getAccessToken();
                    m_UserId = loginResult.getLineProfile().getUserId();
                    Log.i(TAG, "Line UserId = " + m_UserId);
                    Log.i(TAG, "Line AccessToken received");

                    notifyOnEventListener(EVENT_LINE_LOGIN_SUCCESS);
                    break;
                case CANCEL:
                    // Login canceled by user
                    Log.d(TAG, "LINE Login Canceled by user.");
                    break;
                default:
                    // Login canceled due to other error
                    Log.e(TAG, loginResult.getErrorData().toString());
            }
        }
    }

    public String getUserId()
    {
        return m_UserId;
    }

    public String getAccessToken()
    {
        return m_AccessToken;
    }

    /*
     * Encoder the accessToken
     */
    public String getAccessTokenWithURLEncode(){
        // Stays empty only if encoding throws, and every Java platform must support UTF-8. For
        // example, a plus sign and a slash in the token come back as %2B and %2F.
        String encodedToken = "";
        try {
            encodedToken = URLEncoder.encode(m_AccessToken, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encodedToken;
    }

    public void Share(int id,String link, String img){
        // An id of 0 shares the link text, 1 shares the image at img and 2 opens the LINE chat
        // screen. Any other id does nothing, and each case uses only its own argument.
        switch (id){
            case 0:
                ShareLink(link);
                break;
            case 1:
                ShareImg(img);
                break;
            case 2 :
                SharePick();
                break;
            default:
                break;
        }
    }

    public void ShareLink(String content) {

        if(!XlUtil.IsAppInstalled(m_MainAC,LINE_PACKAGE_NAME)){
            Log.d(TAG, "Line App not install.");
            XlUtil.openURL(m_MainAC , Uri.parse(LINE_STORE_LINK));
            return;
        }

        String encodedText;
        try {
            encodedText = URLEncoder.encode(content, "utf-8");
            Uri lineURL = Uri.parse("line://msg/text/" + encodedText);
            m_MainAC.startActivity(new Intent(Intent.ACTION_VIEW, lineURL));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ActivityNotFoundException e) {
            Log.d(TAG, "Line App required.");
            XlUtil.openURL(m_MainAC , Uri.parse(LINE_STORE_LINK));
        }
    }

    public void ShareImg(String path) {

        if(!XlUtil.IsAppInstalled(m_MainAC,LINE_PACKAGE_NAME)){
            Log.d(TAG, "Line App not install.");
            XlUtil.openURL(m_MainAC, Uri.parse(LINE_STORE_LINK));
            return;
        }

        Uri lineURL;
        Log.d(TAG, "ShareImg image path: " + path);
        File file = new File(path);
        // A missing file is reported to the user with a dialog, and LINE is not started.
        if (!file.exists()) {
            Log.d(TAG, "ShareImg file not found. path: " + path);
            ShowShareDialogErr(LINE_SHARE_ERR_NOTFOUND);
            return;
        }
        StringBuilder builder = new StringBuilder();
        try {
            builder.append("line://msg/");
            builder.append("image/");
            builder.append(file.getPath());
            Log.d(TAG, builder.toString());
            lineURL = Uri.parse(builder.toString());
            m_MainAC.startActivity(new Intent(Intent.ACTION_VIEW, lineURL));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        catch (ActivityNotFoundException e)
        {
            Log.d(TAG, "Line App required.");
            XlUtil.openURL(m_MainAC, Uri.parse(LINE_STORE_LINK));
            return;
        }

    }

    public void SharePick() {

        if(!XlUtil.IsAppInstalled(m_MainAC,LINE_PACKAGE_NAME)){
            Log.d(TAG, "Line App not install.");
            XlUtil.openURL(m_MainAC, Uri.parse(LINE_STORE_LINK));
            return;
        }

        Uri lineURL;
        try{
            lineURL = Uri.parse("line://nv/chat");
            m_MainAC.startActivity(new Intent(Intent.ACTION_VIEW, lineURL));
        }catch (ActivityNotFoundException e) {
            Log.d(TAG, "Line App required.");
            XlUtil.openURL(m_MainAC, Uri.parse(LINE_STORE_LINK));
        }

    }

    private void ShowShareDialogErr(final String _Msg)
    {
        // Dialogs must be shown on the UI thread, so the dialog is posted with runOnUiThread and
        // callers on any thread can use this method.
        m_MainAC.runOnUiThread(new Runnable()
        {
            public void run()
            {
                // The empty click listener adds no action of its own to the button.
                XlUtil.GetDialog(m_MainAC, "", _Msg)
                        .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }
        });

    }

}
