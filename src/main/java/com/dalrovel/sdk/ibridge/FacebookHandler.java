/*
 * Wraps the Facebook Android SDK for one host Activity, covering login, a profile lookup, game
 * requests and sharing of links, photos and videos. The constructor sets up the SDK and one
 * CallbackManager. Login, share and game request callbacks all register on that manager. The host
 * must forward its activity results to onActivityResult so those callbacks fire. Outcomes reach
 * the host through a single OnEventListener as an event name plus parameters. Album sharing takes
 * two steps: ShareFromAlbum stores the hashtag and opens a picker, and the picked Uri returns
 * through onActivityResult to ShareFromAlbumResult, which reuses that stored hashtag.
 */
package com.dalrovel.sdk.ibridge;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.applinks.AppLinkData;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.dalrovel.sdk.XlAccountAPI;
import com.dalrovel.sdk.XlUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class FacebookHandler {
    static final String TAG = "FacebookHandler";

    public static final int RESULT_LOAD_IMG = 0;
    /**
     * ShareHandle uses these values to choose its branch; any other value makes ShareHandle do
     * nothing.
     */
    public static final int SHARE_URL = 0;
    public static final int SHARE_IMG = 1;
    public static final int SHARE_PICK = 2;

    /**
     * These are shown through ShowShareDialogErr when a share file cannot be opened, or when its
     * MIME type cannot be found or is neither image nor video.
     */
    public static final String FB_SHARE_ERR_NOTFOUND = "File not found.";
    public static final String FB_SHARE_ERR_INVALIDFILE = "File not supported.";

    public Button m_FBLoginBtn;
    public Activity m_MainAC;
    /**
     * Both are empty until LoginProcess copies them from the SDK's current access token; LogOut
     * does not touch them, so they keep the last values.
     */
    public String m_FBID = "";
    public String m_FBToken = "";
    /**
     * This one manager gets every activity result passed to onActivityResult and hands it to the
     * login, share or game request callback registered on it.
     */
    public CallbackManager m_CallbackManager;
    /**
     * The share dialog is built lazily by newShareDialog on the first share call and then reused.
     * m_ShareHashtag holds the hashtag of the latest share; ShareFromAlbumResult reads it after
     * the picker returns.
     */
    ShareDialog m_ShareDialog;
    ShareHashtag m_ShareHashtag;

    LoginManager m_LoginManager;
    /**
     * Both trackers are built with empty change handlers; onDestroy stops them.
     */
    AccessTokenTracker m_AccessTokenTracker;
    ProfileTracker m_ProfileTracker;

    /**
     * Only one listener is held at a time; setOnEventListener replaces it.
     */
    OnEventListener m_OnEventListener = null;

    //event handling
    public interface OnEventListener {
        void onEventCall(String eventName, Object... params);
    }

    /**
     * EVENT_FB_LOGIN is sent with no parameters. EVENT_FB_INVITE carries the recipient ids joined
     * by colons. EVENT_FB_SHARE_SUCCESS carries the post id, or "" when the SDK returns none.
     */
    public static final String EVENT_FB_LOGIN = "FBLogin";
    public static final String EVENT_FB_INVITE = "FBInviteData";
    public static final String EVENT_FB_SHARE_SUCCESS = "FBShareSuccess";

    /**
     * The SDK is initialized and configured before the callback manager and login manager are
     * fetched, so this constructor must run before any other method here.
     */
    public FacebookHandler(Activity _activity) {
        FacebookSdk.sdkInitialize(_activity);
        JFBAppEvent.Init(_activity);
        FacebookSdk.setAutoInitEnabled(true);
        FacebookSdk.fullyInitialize();
        FacebookSdk.setAutoLogAppEventsEnabled(true);
        FacebookSdk.setAdvertiserIDCollectionEnabled(true);

        m_MainAC = _activity;

        m_CallbackManager = CallbackManager.Factory.create();
        m_LoginManager = LoginManager.getInstance();
        // A success counts only when the result carries a token. LoginProcess then reads the SDK's
        // current token, not the one in the result. Cancel and error are only logged, so the
        // listener hears nothing in those cases.
        m_LoginManager.registerCallback(m_CallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.i(TAG, "Login Success");
                if (loginResult.getAccessToken() != null) {
                    LoginProcess();
                } else {
                    Log.i(TAG, "Login Success! But AccessToken = null!");
                }
            }

            @Override
            public void onCancel() {
                Log.i(TAG, "Login cancel");
            }

            @Override
            public void onError(FacebookException exception) {
                Log.i(TAG, "Login error: " + exception.getLocalizedMessage());
            }
        });
        m_AccessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
            }
        };
        m_ProfileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
            }
        };
        // The deferred app link lookup runs asynchronously. Its result is only logged, and only
        // when it is non-null.
        AppLinkData.fetchDeferredAppLinkData(
                m_MainAC,
                new AppLinkData.CompletionHandler() {
                    @Override
                    public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                        if (appLinkData != null) {
                            Log.i(TAG, "FB appLinkData: " + appLinkData.toString());
                        }
                    }
                });

        Log.d(TAG, "FacebookHandler Create! Version: " + FacebookSdk.getSdkVersion());
        // Runs last, once m_MainAC is set, because CheckKeyHash reads the package manager through
        // it.
        CheckKeyHash();
    }

    /**
     * Passing null turns notifications off.
     */
    public void setOnEventListener(OnEventListener _listener) {
        if (m_OnEventListener != null) {
            m_OnEventListener = null;
        }
        m_OnEventListener = _listener;
    }

    /**
     * With no listener set, events are dropped without notice.
     */
    void notifyOnEventListener(String _event, Object... _params) {
        if (m_OnEventListener != null)
            m_OnEventListener.onEventCall(_event, _params);
    }

    /**
     * The host activity must call this from its own onActivityResult. The CallbackManager sees
     * every result first. After that, only a RESULT_OK carrying FB_SHARE_REQUEST_CODE is treated
     * as an album pick. For example, backing out of the picker gives RESULT_CANCELED, so nothing
     * is shared.
     */
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (m_CallbackManager != null) {
            m_CallbackManager.onActivityResult(requestCode, resultCode, data);
            Log.i(TAG, String.format("onActivityResult - requestCode:%d resultCode:%d", requestCode, resultCode));
            // FB_SHARE_REQUEST_CODE: request code used by ShareFromAlbum
            if (resultCode == Activity.RESULT_OK && XlAccountAPI.FB_SHARE_REQUEST_CODE == requestCode) {
                Uri selectedFile = data.getData();
                ShareFromAlbumResult(selectedFile);
            }
        } else {
            Log.i(TAG, "m_CallbackManager == null");
        }
    }

    /**
     * Call this from the host's onDestroy so the trackers stop listening for token and profile
     * changes.
     */
    public void onDestroy() {
        if (m_AccessTokenTracker != null) {
            m_AccessTokenTracker.stopTracking();
        }
        if (m_ProfileTracker != null) {
            m_ProfileTracker.stopTracking();
        }
    }

    /**
     * Does nothing when there is no current token. Otherwise it caches the token string and user
     * id, then sends EVENT_FB_LOGIN. Both the login callback and Login reach this method, so the
     * listener gets the same event for a fresh login and for an existing session.
     */
    public void LoginProcess() {
        AccessToken at = AccessToken.getCurrentAccessToken();
        if (at == null) {
            Log.i(TAG, "LoginProcess() accesstoken = null");
            return;
        }
        m_FBToken = at.getToken();
        m_FBID = at.getUserId();
        Log.i(TAG, "access token received");
        Log.i(TAG, "user id:" + m_FBID);
        //notify
        notifyOnEventListener(EVENT_FB_LOGIN);
    }

    /**
     * An existing token skips the login dialog entirely. Otherwise the permissions default to
     * public_profile. If the app defines a string-array resource named x_fb_permission_array, its
     * entries replace that default entirely; getIdentifier returns 0 when the resource is absent.
     * The login outcome arrives later through the registered callback, once onActivityResult
     * forwards the result.
     */
    public void Login() {
        if (isLogin()) {
            Log.i(TAG, "FB Login!");
            LoginProcess();
        } else {
            List<String> permissionNeeds = Arrays.asList("public_profile");
            int resourceID_permission_array = m_MainAC.getResources().getIdentifier("x_fb_permission_array", "array", m_MainAC.getPackageName());
            if (0 != resourceID_permission_array) {
                permissionNeeds = Arrays.asList(m_MainAC.getResources().getStringArray(resourceID_permission_array));
            }
            m_LoginManager.logInWithReadPermissions(m_MainAC, permissionNeeds);
            Log.i(TAG, "FB logInWithReadPermissions! " + permissionNeeds.size());
        }
    }

    public void LogOut() {
        Log.i(TAG, "FB Logout!");
        if (m_LoginManager != null)
            m_LoginManager.logOut();
    }

    /**
     * Only checks whether the SDK holds a current token.
     */
    public boolean isLogin() {
        if (AccessToken.getCurrentAccessToken() == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns at once when there is no token. Otherwise it sends an asynchronous Graph "me"
     * request limited to id, name and link. The answer is only logged and is not passed to the
     * listener.
     */
    public void GetPersionData() {
        if (AccessToken.getCurrentAccessToken() == null) {
            return;
        }
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // A failed request (no network, bad token) gives no object.
                        if (object == null) {
                            return;
                        }
                        Log.i(TAG, object.optString("name"));
                        Log.i(TAG, object.optString("link"));
                        Log.i(TAG, object.optString("id"));
                    }
                });

        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,link");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Each call builds a new game request dialog and registers its callback on the shared
     * CallbackManager, so onActivityResult must be forwarded for the result to arrive.
     */
    public void AppInvitesRequest(String title, String message) {
        GameRequestDialog gameRequestDialog = new GameRequestDialog(m_MainAC);
        gameRequestDialog.registerCallback(m_CallbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            public void onSuccess(GameRequestDialog.Result result) {
                Log.i(TAG, "AppInvitesRequest - onSuccess!");

                String fbid = "";
                List<String> recipients = result.getRequestRecipients();
                // Each id gets a trailing colon. For example, recipients "11" and "22" give
                // "11:22:", and an empty list gives "".
                for (String id : recipients) {
                    fbid += id;
                    fbid += ":";
                }
                Log.i(TAG, "fbid=" + fbid);
                notifyOnEventListener(EVENT_FB_INVITE, fbid);
            }

            public void onCancel() {
                Log.i(TAG, "AppInvitesRequest - onCancel!");
            }

            public void onError(FacebookException error) {
                Log.i(TAG, "AppInvitesRequest - onError: " + error.getLocalizedMessage());
            }
        });
        GameRequestContent content = new GameRequestContent.Builder()
                .setTitle(title)
                .setMessage(message)
                .build();
        gameRequestDialog.show(content);
    }

    /**
     * Puts "#" in front of the hashtag, so "summer" becomes "#summer", "" becomes "#", and null
     * becomes "#null" through string concatenation. _path is used only for SHARE_IMG, and _url and
     * _description only for SHARE_URL. VideoShare is not reachable from here.
     */
    public void ShareHandle(int _type, String _path, String _url, String _hashtag, String _description) {
        String fb_hashtag = "#" + _hashtag;
        switch (_type) {
            case SHARE_URL:
                this.LinkShare(_url, fb_hashtag, _description);
                break;
            case SHARE_IMG:
                this.ImgShare(_path, fb_hashtag);
                break;
            case SHARE_PICK:
                this.ShareFromAlbum(fb_hashtag);
                break;
        }
    }

    /**
     * Registers the share callback on the shared CallbackManager. A success sends the post id, or
     * "" when the SDK returns null. Cancel and error are only logged.
     */
    private void newShareDialog() {
        m_ShareDialog = new ShareDialog(m_MainAC);
        m_ShareDialog.registerCallback(m_CallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.d(TAG, "ShareDialog onSuccess. PostID: " + result.getPostId());
                if (result.getPostId() == null)
                    notifyOnEventListener(EVENT_FB_SHARE_SUCCESS, "");
                else
                    notifyOnEventListener(EVENT_FB_SHARE_SUCCESS, result.getPostId());
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "ShareDialog onCancel.");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d(TAG, "ShareDialog onError: " + error.getLocalizedMessage());
            }
        });
    }

    /**
     * The description becomes the link's quote, and the dialog opens in FEED mode. When link
     * content cannot be shown, an install-app message is displayed only if the app defines the
     * x_fb_install_app_msg string; otherwise nothing is shown.
     */
    public void LinkShare(String _url, String _hashtag, String _description) {
        if (m_ShareDialog == null)
            newShareDialog();
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            m_ShareHashtag = new ShareHashtag.Builder()
                    .setHashtag(_hashtag)
                    .build();
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(_url))
                    .setQuote(_description)
                    .setShareHashtag(m_ShareHashtag)
                    .build();
            m_ShareDialog.show(linkContent, ShareDialog.Mode.FEED);
        } else {
            int resourceID_msg = XlUtil.GetResourseIdByName(m_MainAC, "string", "x_fb_install_app_msg");
            if (0 != resourceID_msg) {
                String _msg = m_MainAC.getResources().getString(resourceID_msg);
                ShowShareDialogErr(_msg);
            }
        }
    }

    /**
     * The whole image is decoded into a Bitmap in memory before the dialog opens. A missing path
     * throws FileNotFoundException, which is an IOException, so it shows FB_SHARE_ERR_NOTFOUND and
     * returns. The try-with-resources closes the stream on both paths.
     */
    public void ImgShare(String _path, String _hashtag) {
        if (m_ShareDialog == null)
            newShareDialog();
        Bitmap bitmap;
        if (ShareDialog.canShow(SharePhotoContent.class)) {
            Log.d(TAG, "ImgShare." + _path);
            File file = new File(_path);
            try (FileInputStream in = new FileInputStream(file)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                Log.d(TAG, "ImgShare file not found. path:" + _path);
                ShowShareDialogErr(FB_SHARE_ERR_NOTFOUND);
                e.printStackTrace();
                return;
            }
            SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();
            m_ShareHashtag = new ShareHashtag.Builder()
                    .setHashtag(_hashtag)
                    .build();
            SharePhotoContent photoContent = new SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .setShareHashtag(m_ShareHashtag)
                    .build();
            m_ShareDialog.show(photoContent);
        } else {
            int resourceID_msg = XlUtil.GetResourseIdByName(m_MainAC, "string", "x_fb_install_app_msg");
            if (0 != resourceID_msg) {
                String _msg = m_MainAC.getResources().getString(resourceID_msg);
                ShowShareDialogErr(_msg);
            }
        }
    }

    /**
     * Only a file Uri built from the path is handed to the SDK; the file itself is not opened
     * here.
     */
    public void VideoShare(String _path, String _hashtag) {
        if (m_ShareDialog == null)
            newShareDialog();
        if (ShareDialog.canShow(ShareVideoContent.class)) {
            Log.d(TAG, "VideoShare . path:" + _path);
            try {
                Uri selectedVideo = Uri.fromFile(new File(_path));
                ShareVideo shareVideo = new ShareVideo.Builder()
                        .setLocalUrl(selectedVideo)
                        .build();
                m_ShareHashtag = new ShareHashtag.Builder()
                        .setHashtag(_hashtag)
                        .build();
                ShareVideoContent videoContent = new ShareVideoContent.Builder()
                        .setVideo(shareVideo)
                        .setShareHashtag(m_ShareHashtag)
                        .build();
                m_ShareDialog.show(videoContent);
            } catch (java.lang.NullPointerException e) {
                Log.d(TAG, "VideoShare file not found. path:" + _path);
                ShowShareDialogErr(FB_SHARE_ERR_NOTFOUND);
                e.printStackTrace();
            }
        } else {
            int resourceID_msg = XlUtil.GetResourseIdByName(m_MainAC, "string", "x_fb_install_app_msg");
            if (0 != resourceID_msg) {
                String _msg = m_MainAC.getResources().getString(resourceID_msg);
                ShowShareDialogErr(_msg);
            }
        }
    }


    public void ShareFromAlbum(String _hashtag) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            intent.setType("*/*");
            String[] mimeTypes = {"image/*", "video/*"};
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        } else {
            intent.setType("video/*");
        }
        if (m_MainAC.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
            m_ShareHashtag = new ShareHashtag.Builder()
                    .setHashtag(_hashtag)
                    .build();
            // This must match the request code that onActivityResult checks.
            m_MainAC.startActivityForResult(intent, XlAccountAPI.FB_SHARE_REQUEST_CODE);
        }
    }

    /**
     * The MIME type is looked up from the Uri's file extension first, with the content resolver as
     * a fallback. The fallback is needed for content Uris that end in an id rather than a file
     * name. For example, ".../clip.mp4" gives the extension "mp4", which maps to "video/mp4" and
     * takes the video branch.
     */
    public void ShareFromAlbumResult(Uri selectedFile) {
        if (null == selectedFile) {
            Log.d(TAG, "selectedFile is null");
            ShowShareDialogErr(FB_SHARE_ERR_NOTFOUND);
            return;
        }
        if (m_ShareDialog == null)
            newShareDialog();
        String fileType = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(selectedFile.toString());
        if (extension != null) {
            fileType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        Log.d(TAG, "selectedFile type: " + fileType);
        if (null == fileType) {
            fileType = m_MainAC.getContentResolver().getType(selectedFile);
        }
        if (null == fileType) {
            Log.d(TAG, "File invalid. Path: " + selectedFile.toString());
            ShowShareDialogErr(FB_SHARE_ERR_INVALIDFILE);
            return;
        }
        // Only the prefix of the type is checked, so "image/png" and "image/jpeg" both take this
        // branch. The picked Uri is passed as the image URL and is not decoded into a bitmap.
        if (fileType.startsWith("image")) {//image
            if (ShareDialog.canShow(SharePhotoContent.class)) {
                SharePhoto sharePhoto = new SharePhoto.Builder()
                        .setImageUrl(selectedFile)
                        .build();
                SharePhotoContent sharePhotoContent = new SharePhotoContent.Builder()
                        .addPhoto(sharePhoto)
                        .setShareHashtag(m_ShareHashtag)
                        .build();
                m_ShareDialog.show(sharePhotoContent);
            } else {
                int resourceID_msg = XlUtil.GetResourseIdByName(m_MainAC, "string", "x_fb_install_app_msg");
                if (0 != resourceID_msg) {
                    String _msg = m_MainAC.getResources().getString(resourceID_msg);
                    ShowShareDialogErr(_msg);
                }
            }
        } else if (fileType.startsWith("video")) {//video
            if (ShareDialog.canShow(ShareVideoContent.class)) {
                ShareVideo shareVideo = new ShareVideo.Builder()
                        .setLocalUrl(selectedFile)
                        .build();
                ShareVideoContent videoContent = new ShareVideoContent.Builder()
                        .setVideo(shareVideo)
                        .setShareHashtag(m_ShareHashtag)
                        .build();
                m_ShareDialog.show(videoContent);
            } else {
                int resourceID_msg = XlUtil.GetResourseIdByName(m_MainAC, "string", "x_fb_install_app_msg");
                if (0 != resourceID_msg) {
                    String _msg = m_MainAC.getResources().getString(resourceID_msg);
                    ShowShareDialogErr(_msg);
                }
            }
        } else {
            Log.d(TAG, "File invalid. Path: " + selectedFile.toString());
            ShowShareDialogErr(FB_SHARE_ERR_INVALIDFILE);
        }
    }

    /**
     * runOnUiThread lets callers on any thread use this method. The dialog has an empty title and
     * an OK button whose handler is empty.
     */
    private void ShowShareDialogErr(final String _msg) {
        m_MainAC.runOnUiThread(new Runnable() {
            public void run() {
                XlUtil.GetDialog(m_MainAC, "", _msg)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        })
                        .show();
            }
        });
    }

    /**
     * For each signing signature of this package, a "SHA" MessageDigest of its bytes is
     * Base64-encoded and logged at debug level, in the key hash form the Facebook developer
     * settings use. A missing package or algorithm is only logged.
     */
    public void CheckKeyHash() {
        try {
            PackageInfo info = m_MainAC.getPackageManager().getPackageInfo(m_MainAC.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d(TAG, "KeyHash: " + Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "KeyHash NameNotFoundException:" + e.getLocalizedMessage());
        } catch (NoSuchAlgorithmException e) {
            Log.d(TAG, "KeyHash NoSuchAlgorithmException: " + e.getLocalizedMessage());
        }
    }
}
