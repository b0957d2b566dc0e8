/*
 * Runs Google Sign-In for a host activity through a GoogleApiClient and passes the resulting ID
 * token to a registered listener. The public onStart, onStop, onSaveInstanceState and
 * onActivityResult methods mirror the activity callbacks they are named after. onStart connects
 * the client, and connection failures that carry a resolution are cached. GooglePlusLogin checks
 * Play Services, then either starts that cached resolution or launches the sign-in intent. Both
 * use request code 1, and onActivityResult turns a successful result into the stored account id
 * and token plus a listener call.
 */
package com.dalrovel.sdk.ibridge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.dalrovel.sdk.XlProgressDialog;
import com.dalrovel.sdk.XlUtil;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Registers itself as both the connection callback and the failure listener on the client it
 * builds, so onConnected, onConnectionSuspended and onConnectionFailed run for the connection
 * attempts made here.
 */
public class GooglePlusHandler implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
    static final String TAG = "GooglePlusHandler";

    /**
     * Used both for the plain sign-in intent and for starting a cached resolution, so
     * onActivityResult handles the two alike and parses a sign-in result for either.
     */
    private static final int REQUEST_CODE_SIGN_IN = 1;
    /**
     * onActivityResult accepts this code alongside the sign-in code, but for it only the
     * in-progress flag and the resultCode are handled, and no sign-in result is parsed.
     */
    private static final int REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES = 2;
    private static final String KEY_NEW_CODE_REQUIRED = "codeRequired";



    private GoogleApiClient mGoogleApiClient;
    /**
     * True while a resolution intent is outstanding, and onConnectionFailed then ignores new
     * failures. It is cleared in onActivityResult or when sending the intent throws.
     */
    private boolean mIntentInProgress;
    /**
     * Set when a login starts, so a failure arriving in onConnectionFailed is resolved at once
     * instead of only cached. Cleared on connection or when the activity result is not RESULT_OK.
     */
    private boolean mSignInClicked;
    private Activity mThisAc;
    private XlProgressDialog mConnectionProgressDialog;
    /**
     * Last connection failure that had a resolution. While it is null, resolveSignInError launches
     * the sign-in intent directly.
     */
    private ConnectionResult mConnectionResult = null;
    public Button mSignInButton;

    /**
     * Both stay empty strings until handleSignInResult gets a successful result that carries an
     * account.
     */
    public String m_GoogleID = "";
    public String m_GoogleToken ="";

    private final AtomicBoolean mServerAuthCodeRequired = new AtomicBoolean(false);

    OnGetTokenListener m_OnGetTokenListener;

    public interface OnGetTokenListener{
        void onCompleted(String tokenId);
    }

    public void setOnGetTokenListener(OnGetTokenListener l) {
        this.m_OnGetTokenListener = l;
    }

    /**
     * With no listener set, the token is only kept in m_GoogleToken.
     */
    void notifyOnGetTokenListener(String tokenId) {
        if (m_OnGetTokenListener != null)
            m_OnGetTokenListener.onCompleted(tokenId);
    }

    public GooglePlusHandler(Activity context)
    {
        mThisAc = context;
        int clientIdResId = XlUtil.GetResourseIdByName(mThisAc, "string", "default_web_client_id");
        // A zero resource id is treated as missing, and construction stops here with the client
        // and progress dialog left null. The lifecycle, login, logout and revoke methods check the
        // client for null and return early.
        if (clientIdResId==0)
        {
            Log.e(TAG,"please check your <default_web_client_id> value!");
            return;
        }
        String webClientId = mThisAc.getResources().getString(clientIdResId);

        // Requests an ID token issued for the web client id plus the email address;
        // handleSignInResult later hands that token to the listener.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(webClientId)
                .requestEmail()
                .build();

        // Create an API client object to manage Google SignIn authentication using the options

        mGoogleApiClient = new GoogleApiClient.Builder(mThisAc)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
        .build();

        // Unlike the client id, the style id is looked up by name without a zero check.
        mConnectionProgressDialog = new XlProgressDialog
                (
                        context,
                        XlUtil.GetResourseIdByName(context, "style", "xlRealTimeDialog")
                );
        mConnectionProgressDialog.setMessage("Signing in...");
        Log.d(TAG, "GooglePlusHandler Create! "+webClientId);
    }

    private void ShowConnectingDialog()
    {
        if (mConnectionProgressDialog != null)
            mConnectionProgressDialog.show();
    }
    private void DissmissConnectingDialog()
    {
        if (mConnectionProgressDialog != null)
        {
            // A failure from dismiss is caught and logged so that a late callback cannot break the
            // sign-in flow.
            try
            {
                mConnectionProgressDialog.dismiss();
            }
            catch (IllegalArgumentException iae)
            {
                Log.e(TAG, iae.toString());
            }
        }
    }

    /* A helper method to resolve the current ConnectionResult error. */
    private void resolveSignInError() {

        // No cached failure means nothing needs resolving first, so the plain sign-in intent is
        // launched.
        if (mConnectionResult == null) {
            Log.d(TAG, "mConnectionResult = null, No connecting!");
            googleSignInApi();
            return;
        }

            if (mConnectionResult.hasResolution())
            {
                // The flag is set before the resolution starts so that failures arriving meanwhile
                // are ignored by onConnectionFailed.
                mIntentInProgress = true;
                Log.d(TAG, "Start the resolution intent, flipping the intent-in-progress bit.");
                try {
                    mConnectionResult.startResolutionForResult(mThisAc, REQUEST_CODE_SIGN_IN);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                    // If the resolution intent cannot be sent, the flag is reset and the plain
                    // sign-in intent is used instead.
                    mIntentInProgress = false;
                    googleSignInApi();
                    Log.d(TAG, "Error sending the resolution Intent, connect() again.");
                }
            }
        else {
                // onConnectionFailed never caches failures without a resolution, so this branch
                // only logs.
                Log.d(TAG, "mConnectionResult.hasResolution() = false! ");
            }

    }



    private void googleSignInApi(){
        // Launch the intent to start the Google SignIn flow

        Log.d(TAG, "GoogleSignInApi");
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        // The result returns with REQUEST_CODE_SIGN_IN and is handled once it is passed to this
        // class's onActivityResult.
        mThisAc.startActivityForResult(signInIntent, REQUEST_CODE_SIGN_IN);

    }

    /* Starts an intent to sign the user in. */

    public boolean GooglePlusLogin()
    {
        // Returns false only when the client was never built or Play Services is unavailable.
        // Otherwise it returns true, even when a connection is already under way and nothing more
        // is started.
        if (mGoogleApiClient ==null)
            return false;
        // The dialog is shown before any check. It is dismissed on the Play Services failure path,
        // by logout, or later in onActivityResult or onConnectionFailed.
        ShowConnectingDialog();
        if (!mGoogleApiClient.isConnecting())
        {
            // A login request on an already connected client signs out instead of signing in
            // again.
            if (mGoogleApiClient.isConnected())
                GooglePlusLogout();
            else {

                Log.i(TAG, "GooglePlusLogin!");

                int available = GoogleApiAvailability.getInstance()
                        .isGooglePlayServicesAvailable(mThisAc);

                Log.i(TAG, "isGooglePlayServicesAvailable check");
                if (available != ConnectionResult.SUCCESS)
                {
                    Log.d(TAG, "GooglePlayServices is not Available!");

                    DissmissConnectingDialog();
                    alert("GooglePlayServices is not Available!");
                    return false;
                }
                // The flag is set first so that a failure arriving later is resolved at once by
                // onConnectionFailed.
                mSignInClicked = true;
                resolveSignInError();
            }
        }
        return true;
    }

    /* Logout from google */
    public void GooglePlusLogout() {
        if (mGoogleApiClient == null)
            return;

        // Only a connected client is cleared and disconnected; in any other state nothing changes.
        if (mGoogleApiClient.isConnected()) {

            mGoogleApiClient.clearDefaultAccountAndReconnect();
            mGoogleApiClient.disconnect();
            Log.i(TAG, "GooglePlus Logout !");
            DissmissConnectingDialog();
        }
    }

    public void revokeGplusAccess(final boolean _bReConnect)
    {
        if (mGoogleApiClient == null)
            return;
        // Only a connected client is handled. The dialog dismissal, the disconnect and the
        // optional reconnect wait until revokeAccess reports a Status, whatever that status is.
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.clearDefaultAccountAndReconnect();
            Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    Log.i(TAG, "User access revoked!");
                    DissmissConnectingDialog();
                    mGoogleApiClient.disconnect();
                    if (_bReConnect)
                        mGoogleApiClient.connect();
                }
            });
        }
    }

    public void onStart() {
        Log.i(TAG, "onStart connecting GoogleApiClient");
        if (mGoogleApiClient==null) return;
        // Connecting early lets a failure with a resolution reach onConnectionFailed and be cached
        // before the user asks to log in.
        mGoogleApiClient.connect();
    }

    public void onStop() {
        Log.i(TAG, "onStop disconnecting GoogleApiClient");
        if (mGoogleApiClient==null) return;
        if (mGoogleApiClient.isConnected())
        {
            mGoogleApiClient.disconnect();
        }
    }

    public void onSaveInstanceState(Bundle bundle) {
        // The bundle must be non-null.
        bundle.putBoolean(KEY_NEW_CODE_REQUIRED, mServerAuthCodeRequired.get());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, String.format("onActivityResult - requestCode:%d resultCode:%d", requestCode, resultCode));

        // The dialog is dismissed for every request code, including codes not started here.
        DissmissConnectingDialog();
        if (REQUEST_CODE_SIGN_IN == requestCode || requestCode == REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES) {
            mIntentInProgress = false;

            // For example, requestCode 1 with RESULT_OK (-1) parses the result, notifies the
            // listener on success, then reconnects if the client is not connected. With
            // RESULT_CANCELED (0) the result is still parsed and handled, then mSignInClicked is
            // cleared.
            if (REQUEST_CODE_SIGN_IN == requestCode) {
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                handleSignInResult(result);
            }

            if (resultCode == Activity.RESULT_OK) {
                // The resolution succeeded, so try connecting again
                if (mGoogleApiClient != null && !mGoogleApiClient.isConnected()) {
                    Log.i(TAG, "Previous resolution completed successfully, try connecting again");
                    mGoogleApiClient.reconnect();
                }
            }
            else
            {
                // If there was an error with the resolution, clear the mSignInClicked flag.
                mSignInClicked = false;
                if (resultCode == Activity.RESULT_CANCELED)
                {
                    Log.i(TAG, "Error during RESULT_CANCELED.");
                }
                else {
                    Log.i(TAG, "Error during resolving recoverable error.");
                }
            }
        }
    }

    protected void setGooglePlusButtonText(SignInButton signInButton, String buttonText) {

        // The first direct child that is a TextView gets the text, and the loop stops there. If no
        // child is a TextView, the button is left unchanged.
        for (int i = 0; i < signInButton.getChildCount(); i++) {
            View v = signInButton.getChildAt(i);

            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                tv.setText(buttonText);
                return;
            }
        }
    }

    private void handleSignInResult(GoogleSignInResult result) {
        // A null result stops here without touching the stored id or token.
        if (result==null)
        {
            Log.d(TAG, "handleSignInResult == null");
            return;
        }
        Log.d(TAG, "handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            if (acct == null)
            {
                Log.e(TAG, "getSignInAccount == null!");
                return;
            }
            Log.d(TAG, "Name: " + acct.getDisplayName() + ", email: " + acct.getEmail());
            // Id and token are stored before the listener runs, so the listener can also read
            // m_GoogleID.
            m_GoogleID = acct.getId();
            m_GoogleToken = acct.getIdToken();
            Log.d(TAG, String.format("Google id: %s", m_GoogleID));
            notifyOnGetTokenListener(m_GoogleToken);
        }
        else {
            // A failed result leaves any earlier id and token in place and notifies no one.
            Log.e(TAG, "user cancel or check GoogleAPIs website <keystore-SHA-1> & <default_web_client_id>");
        }
    }

    @Override
    public void onConnected(Bundle bundle) {


        Log.i(TAG, "GoogleApiClient onConnected");
        // Clearing this means failures that arrive after a completed connection are cached, not
        // resolved. A failure cached before this connection is stale now.
        mSignInClicked = false;
        mConnectionResult = null;

        // The token comes from the sign-in intent, so the connection is dropped again
        GooglePlusLogout();

    }

    @Override
    public void onConnectionSuspended(int i) {

        Log.i(TAG, "GoogleApiClient onConnectionSuspended");
        // Reconnects at once after each suspension, with no limit on retries.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // The dialog is dismissed first, so a failure ends the visible progress even when it is
        // then resolved.
        DissmissConnectingDialog();
        Log.i(TAG, String.format("GoogleApiClient onConnectionFailed, error code: %d, with resolution: %b",
                connectionResult.getErrorCode(), connectionResult.hasResolution()));

        // A failure without a resolution is neither cached nor resolved, and any earlier cached
        // result stays in place.
        if (!connectionResult.hasResolution())
            return;

        if (!mIntentInProgress)
        {
            Log.i(TAG, "Caching the failure result");
            // Store the ConnectionResult so that we can use it later when the user clicks on the
            // 'Google' button
            mConnectionResult = connectionResult;

            // Resolve right away if the user already asked to sign in
            if (mSignInClicked) {
                resolveSignInError();
            }
        } else {
            Log.i(TAG, "Intent already in progress, ignore the new failure");
            // An intent is already in progress and a new failure is coming in. Ignore it for now.
            // In the onActivity result, we'll attempt to reconnect
        }
    }


    void alert(String message)
    {
        // Without an activity nothing is shown. The OK button has no listener, so pressing it just
        // closes the dialog.
        if (mThisAc==null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(mThisAc);
        builder.setMessage(message);
        builder.setNeutralButton("OK", null);
        builder.create().show();
    }
}
