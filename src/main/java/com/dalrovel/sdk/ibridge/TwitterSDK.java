/*
 * Wraps the Twitter kit for a host Activity: login and logout, session checks, an email request,
 * and tweets composed with text, an image file, or an image or video picked from the album. The
 * constructor initializes the kit only when both the twitter_key and twitter_secret string
 * resources are non-empty, and only then stores the Activity in the static m_MainAC; most methods
 * return early while that is null. The host must forward activity results to onActivityResult,
 * which passes them to the auth client for login and, for the album picker, passes the chosen URI
 * on. Every share path needs an active session, and login outcomes reach the registered listener
 * as events.
 */
package com.dalrovel.sdk.ibridge;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;
import com.dalrovel.sdk.XlAccountAPI;
import com.dalrovel.sdk.XlUtil;

import java.io.File;
import java.util.List;

@SuppressWarnings("unused")
public class TwitterSDK {


    static final String TAG = "TwitterSDK";

    public interface OnEventListener {

        void onEventCall(String eventName, Object... params);
    }

    /**
     * Login events carry no arguments; on success the token and secret are left in m_Token and
     * m_Secret for the listener to read.
     */
    public final static String EVENT_TWITTER_LOGIN_SUCCESS = "TwitterLoginSuccess";
    public final static String EVENT_TWITTER_LOGIN_FAIL = "TwitterLoginFail";
    public final static String EVENT_TWITTER_SHARE_SUCCESS = "TwitterShareSuccess";

    TwitterCore m_TwitterCore = null;
    /**
     * Empty until a login succeeds, and Logout does not reset them.
     */
    public String m_Token = "";
    public String m_Secret = "";

    /**
     * Share sends SHARE_PICK to the album picker; every other id, SHARE_URL_IMG included, goes to
     * ImgShare.
     */
    public static final int SHARE_PICK = 1;
    public static final int SHARE_URL_IMG = 0;
    public static final String TWITTER_SHARE_ERR_NOTFOUND = "File not found.";
    public static final String TWITTER_SHARE_ERR_INVALIDFILE = "File not supported.";

    /**
     * Replaces any earlier listener, and passing null stops notifications.
     */
    public void setOnEventListener(OnEventListener listener) {
        if (m_OnEventListener != null) {
            m_OnEventListener = null;
        }
        m_OnEventListener = listener;
    }

    void notifyOnEventListener(String event, Object... params) {
        if (m_OnEventListener != null) {
            m_OnEventListener.onEventCall(event, params);
        }
    }

    OnEventListener m_OnEventListener = null; //Unity C callback
    Callback<TwitterSession> m_TwitterSessionCallback;

    /**
     * Static, so all instances share it and the static OnUploadFailed can reach it. Only a
     * constructor that found both credentials sets it.
     */
    private static Activity m_MainAC = null;
    public Button m_TwitterButton;
    TwitterAuthClient m_TwitterAuthClient;
    /**
     * Holds the text from ShareFromAlbum until the picker result arrives and ShareFromAlbumResult
     * puts it into the composer.
     */
    String m_Content;

    public TwitterSDK(Activity ai_MainAC) {

        String t_Key = "";
        String t_Secret = "";

        // getIdentifier returns 0 for a missing resource, which leaves the key or the secret
        // empty.
        int resId = ai_MainAC.getResources().getIdentifier("twitter_key",
                "string", ai_MainAC.getPackageName());
        if (resId != 0) {
            t_Key = ai_MainAC.getResources().getString(resId);
        }

        resId = ai_MainAC.getResources().getIdentifier("twitter_secret",
                "string", ai_MainAC.getPackageName());
        if (resId != 0) {
            t_Secret = ai_MainAC.getResources().getString(resId);
        }
        Log.d(TAG, String.format("twitter_key: %s", t_Key));

        // Without both values the kit is not initialized, m_TwitterAuthClient and m_TwitterCore
        // stay null, and m_MainAC is not set here.
        if(!t_Key.isEmpty() && !t_Secret.isEmpty())
        {
            m_MainAC = ai_MainAC;

            TwitterConfig config = new TwitterConfig.Builder(ai_MainAC)
                    .logger(new DefaultLogger(Log.DEBUG))
                    .twitterAuthConfig(new TwitterAuthConfig(t_Key, t_Secret))
                    .debug(true)
                    .build();
            // The kit must be initialized before TwitterAuthClient or TwitterCore.getInstance is
            // used, which is why both come after this call.
            Twitter.initialize(config);

            m_TwitterAuthClient = new TwitterAuthClient();
            if (m_TwitterAuthClient == null)
            {
                Log.e(TAG, "TwitterAuthClient is null");
            }

            m_TwitterCore = TwitterCore.getInstance();

            Log.d(TAG, String.format("TwitterSDK Init Success! version:%s",
                    m_TwitterCore.getVersion()));

        }
        else
        {
            Log.d(TAG, "TwitterSDK Not Init");

        }
    }

    public void onActivityResult(int i_RequestCode, int i_ResultCode, Intent ai_Data) {
        if(m_MainAC == null){
            return;
        }
        // Every result goes to the auth client first, so login results reach the authorize
        // callback; the share check below also runs for the same call.
        if (m_TwitterAuthClient != null)
        {
            m_TwitterAuthClient.onActivityResult(i_RequestCode, i_ResultCode, ai_Data);
            Log.d(TAG, String.format("onActivityResult - requestCode:%d responseCode:%d",
                    i_RequestCode, i_ResultCode));
        }

        // TWITTER_SHARE_REQUEST_CODE is the request code ShareFromAlbum uses to start the picker.
        if(XlAccountAPI.TWITTER_SHARE_REQUEST_CODE == i_RequestCode && i_ResultCode == Activity.RESULT_OK) {
            // getData holds the URI of the item chosen in the picker.
            ShareFromAlbumResult(ai_Data.getData());
        }
    }

    public void Login()
    {
        if(m_MainAC == null){
            return;
        }
        if (m_TwitterAuthClient != null)
        {
            // The callback runs once the user finishes the authorization flow, which returns here
            // through onActivityResult.
            m_TwitterAuthClient.authorize(m_MainAC, new Callback<TwitterSession>() {
                @Override
                public void success(Result<TwitterSession> twitterSessionResult) {
                    TwitterSession t_Session = twitterSessionResult.data;
                    TwitterAuthToken authToken = t_Session.getAuthToken();
                    m_Token = authToken.token;
                    m_Secret = authToken.secret;
                    Log.d(TAG, "logIn success!");

                    Log.d(TAG, "twitter id: " + t_Session.getId());
                    Log.d(TAG, "twitter userid: " + t_Session.getUserId());
                    Log.d(TAG, "twitter username: " + t_Session.getUserName());
                    notifyOnEventListener(EVENT_TWITTER_LOGIN_SUCCESS);
                }

                @Override
                public void failure(TwitterException e) {
                    String t_msg = e.getMessage();
                    Log.d(TAG, "logIn failure: " + t_msg);
                    // Only this message gets a dialog that points at the network or the device
                    // clock, and every failure sends EVENT_TWITTER_LOGIN_FAIL whether or not the
                    // dialog is shown.
                    if(t_msg.contains("Failed to get request token")){
                        XlUtil.GetDialog(m_MainAC, "Login Failure", "Please check network connecting or date time.")
                                .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .show();
                    }

                    notifyOnEventListener(EVENT_TWITTER_LOGIN_FAIL);
                }
            });
        }
    }

    public void Logout()
    {
        if(m_MainAC == null){
            return;
        }
        if (m_TwitterCore != null)
        {
            // After the active session is cleared, IsLogin returns false and the share methods
            // stop at their session check.
            m_TwitterCore.getSessionManager().clearActiveSession();
            Log.d(TAG, "Twitter logout!");
        }
    }

    public boolean IsLogin() {
        if(m_MainAC == null){
            return false;
        }
        if (m_TwitterCore != null)
        {
            // Logged in means the session manager holds an active session.
            return m_TwitterCore.getSessionManager().getActiveSession() != null;
        }
        return false;
    }

    public void RequestEmail(){
        if(m_MainAC == null){
            return;
        }
        if (m_TwitterAuthClient != null)
        {
            // When nobody is logged in this is null and is passed on as is; the outcome is only
            // logged and never sent to the listener.
            TwitterSession t_Session = m_TwitterCore.getSessionManager().getActiveSession();
            m_TwitterAuthClient.requestEmail(t_Session, new Callback<String>() {
                @Override
                public void success(Result<String> result) {
                    Log.d(TAG, "RequestEmail success: " + result);
                }

                @Override
                public void failure(TwitterException exception) {
                    Log.d(TAG, "RequestEmail failure: " + exception);
                }
            });
        }
    }

    public void Share(int id, String content, String link, String img) {
        // Appends the link on a new line, so content "Play now" and link "L" become "Play now", a
        // line break, then "L".
        if(content != ""){
            content = content + '\n' + link;
        }
        if (id != SHARE_PICK) {
            ImgShare(content, img);
        } else {
            ShareFromAlbum(content);
        }
    }

    public void ShareLink(String content)
    {
        if(m_MainAC == null){
            return;
        }
        // The composer needs the logged-in session, so without one only an error is logged and
        // nothing opens.
        TwitterSession t_Session = m_TwitterCore.getSessionManager().getActiveSession();
        if(t_Session == null){
            Log.e(TAG, "Login first");
            return;
        }

        Intent t_Intent = new ComposerActivity.Builder(m_MainAC)
                .session(t_Session)
                .text(content)
                .createIntent();
        m_MainAC.startActivity(t_Intent);
    }

    public void ImgShare(String content, String img)
    {
        if(m_MainAC == null){
            return;
        }
        TwitterSession t_Session = m_TwitterCore.getSessionManager().getActiveSession();
        if(t_Session == null){
            Log.d(TAG, "Login first");
            return;
        }

        ComposerActivity.Builder t_Builder = new ComposerActivity.Builder(m_MainAC).session(t_Session);
        t_Builder.text(content);

        Log.d(TAG, "ShareLink image path: " + img);
        File file = new File(img);
        // A missing image still opens the composer, with the text alone.
        if (!file.exists()) {
            Log.d(TAG, "ImgShare file not found. path: " + img);
        } else {
            try {
                Uri imgUri = Uri.fromFile(file);
                t_Builder.image(imgUri);
                Log.d(TAG, "ShareLink image uri: " + imgUri);
            } catch (NullPointerException e) {
                Log.e(TAG, e.getLocalizedMessage());
            }
        }

        m_MainAC.startActivity(t_Builder.createIntent());
    }

    /*
    * iBridge Action
    * */

    public void ShareFromAlbum(String content)
    {
        if(m_MainAC == null){
            return;
        }
        // The picker result comes back later through onActivityResult, so the text is kept in a
        // field until then, and a second call before that result overwrites it.
        m_Content = content;
        Intent t_Intent = new Intent(Intent.ACTION_PICK);

        // From API 20 the picker offers both images and videos through EXTRA_MIME_TYPES; older
        // versions ask for videos only.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH)
        {
            t_Intent.setType("*/*");
            t_Intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        }
        else
        {
            t_Intent.setType("video/*");
        }

        List<ResolveInfo> list = m_MainAC.getPackageManager().queryIntentActivities(t_Intent, PackageManager.MATCH_DEFAULT_ONLY);
        // The picker starts only when some activity resolves the intent; otherwise the call does
        // nothing and reports nothing.
        if(list.size() > 0) {
            m_MainAC.startActivityForResult(t_Intent, XlAccountAPI.TWITTER_SHARE_REQUEST_CODE);
        }
    }

    private void ShareFromAlbumResult(Uri selectedFile) {

        // The session is checked before the URI, so a logged-out user gets only a log entry and no
        // dialog.
        TwitterSession t_Session = m_TwitterCore.getSessionManager().getActiveSession();
        if(t_Session == null){
            Log.e(TAG, "Login first");
            return;
        }

        if(selectedFile == null) {
            Log.d(TAG, "selectedFile is null");
            ShowShareDialogErr(TWITTER_SHARE_ERR_NOTFOUND);
            return;
        }

        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(selectedFile.toString());
        String mimeType = null;
        if(fileExtension != null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
        }
        Log.d(TAG, "selectedFile type: " + mimeType);

        if(mimeType == null) {
            mimeType = m_MainAC.getContentResolver().getType(selectedFile);
        }

        // If neither source knows the type, the unsupported-file dialog is shown. A known type
        // that is neither image nor video matches no branch, so nothing happens.
        if(mimeType == null) {
            Log.d(TAG, "File invalid. Path: " + selectedFile.toString());
            ShowShareDialogErr(TWITTER_SHARE_ERR_INVALIDFILE);
            return;
        }
        else if(mimeType.startsWith("image")) {
            Intent t_Intent = new ComposerActivity.Builder(m_MainAC)
                    .session(t_Session)
                    .image(selectedFile)
                    .text(m_Content)
                    .createIntent();
            m_MainAC.startActivity(t_Intent);
        }
        else if(mimeType.startsWith("video")) {
            // TODO: any file format
            Intent t_Intent = new ComposerActivity.Builder(m_MainAC)
                    .session(t_Session)
                    .image(selectedFile)
                    .text(m_Content)
                    .createIntent();
            m_MainAC.startActivity(t_Intent);
        }
    }

    private void ShowShareDialogErr(final String _msg)
    {
        // Posted to the UI thread because dialogs must be shown there.
        m_MainAC.runOnUiThread(new Runnable() {
            public void run() {
                XlUtil.GetDialog(m_MainAC, "", _msg)
                        .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Relies on the static activity, so a constructor must first have found the credentials. It
     * shows the dialog directly without posting it, so it must be called on the UI thread.
     */
    static void OnUploadFailed()
    {
        XlUtil.GetDialog(m_MainAC, "", "Tweet upload Failed.")
                .setPositiveButton("Confirm",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

}
