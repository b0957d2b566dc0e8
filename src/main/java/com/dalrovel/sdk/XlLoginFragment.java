/*
 * Displays the login view from XlLoginImp inside the host activity's content area, keeping the one
 * live instance in a static field that instanceView checks before adding another. Lifecycle calls
 * and activity results are passed to XlLoginImp in fragment mode. The back key goes to
 * XlLoginImp.onBackPressed, and finish or onDestroy clears the static reference.
 */
package com.dalrovel.sdk;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class XlLoginFragment extends Fragment {
    static final String TAG = "XlLoginFragment";
    XlLoginImp m_XlLoginImp;

    Button mLinkButton;
    View mView;

    /**
     * Non-null from the moment instanceView creates a fragment until finish or onDestroy clears
     * it; a second instanceView call in between only logs.
     */
    static XlLoginFragment m_XlLoginFragment = null;
    Activity m_MainAC = null;

    boolean bIsAccount = false;
    boolean bIsToStarup = false;

    public static void instanceView(Activity _activity, String _TAG) {
        Log.i(TAG, "instanceView");

        if(m_XlLoginFragment == null) {
            FragmentTransaction Ftransaction = _activity.getFragmentManager().beginTransaction();
            m_XlLoginFragment = new XlLoginFragment();
            // Whatever fragments hold the activity's content container are replaced; committing
            // with state loss allowed avoids an exception when this runs after the host has saved
            // its state.
            Ftransaction.replace(android.R.id.content, m_XlLoginFragment, TAG);
            Ftransaction.commitAllowingStateLoss();
            XlAccountAPI.setNowFragmentTAG(TAG);
        }
        else {
            Log.i(TAG, "m_XlLoginFragment != null");
        }
    }

    public static XlLoginFragment getInstance() {
        return m_XlLoginFragment;
    }

    public void finish() {
        Log.i(TAG, "finish");
        // Returns without doing anything unless an activity is attached and an instance is
        // registered. The fragment is removed only if the manager still finds this tag, but the
        // static reference is reset in both cases.
        if(m_MainAC != null && m_XlLoginFragment != null) {
            FragmentManager fManager = m_MainAC.getFragmentManager();
            Fragment fragment = fManager.findFragmentByTag(XlLoginFragment.TAG);
            if(fragment != null) {
                fManager.beginTransaction().remove(this).commitAllowingStateLoss();
            }
            m_XlLoginFragment = null;
        }
    }

    @Override
    public void onAttach(Context _Context) {
        Context languageContext = XlUtil.setLanguage(_Context, XlUtil.loadLanguage(_Context));
        super.onAttach(languageContext);
        // The cast uses the unwrapped context, so attaching to a host that is not an Activity
        // throws here.
        m_MainAC = (Activity)_Context;
    }

    @Override
    public void onAttach(Activity _Activity) {
        XlUtil.setLanguage(_Activity, XlUtil.loadLanguage(_Activity));
        super.onAttach(_Activity);
        // Before API 23 only this overload runs and must record the activity; later platforms
        // record it in onAttach(Context).
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            m_MainAC = _Activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        Log.i(TAG, "onCreateView");
        // A fragment restored by the framework registers itself here, since it skips instanceView.
        m_XlLoginFragment = this;
        m_XlLoginImp = new XlLoginImp();
        // The view is inflated through the attached activity rather than the inflater passed in,
        // so m_MainAC must already be set by onAttach.
        View view = m_XlLoginImp.onCreate(m_MainAC, savedInstanceState);
        return view;
    }

    @Override
    public void onViewCreated(View view,Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // true puts XlLoginImp in fragment mode, so back shows the startup fragment and closing
        // removes this fragment.
        m_XlLoginImp.onViewCreated(true);

        // The root view must be focusable in touch mode and focused to receive key events. Back is
        // swallowed on key down and acted on at key up, one call per press, and other keys fall
        // through.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if( keyCode == KeyEvent.KEYCODE_BACK ) {
                    if(event.getAction() == KeyEvent.ACTION_UP) {
                        m_XlLoginImp.onBackPressed();
                    }
                    return true;
                }
                else {
                    return false;
                }
            }
        });

        Log.i(TAG, "onViewCreated");
    }

    @Override
    public void onStart() {
        super.onStart();
        m_XlLoginImp.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        m_XlLoginImp.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        m_XlLoginImp.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        m_XlLoginImp.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        m_XlLoginImp.onDestroy();
        // Only this instance clears the reference, so a newer fragment that is already registered
        // stays reachable.
        if(m_XlLoginFragment == this) m_XlLoginFragment = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        m_XlLoginImp.onActivityResult(requestCode, resultCode, data);
    }
}
