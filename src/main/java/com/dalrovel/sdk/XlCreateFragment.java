/*
 * Hosts the account-creation screen as a platform fragment placed over the activity's content
 * area. A static field tracks the live instance, so instanceView opens only one while it is set,
 * and XlCreateImp reaches it through getInstance to close it. Lifecycle callbacks go on to
 * XlCreateImp, which is told it runs in a fragment. The Back key is caught on the fragment's root
 * view.
 */
package com.dalrovel.sdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class XlCreateFragment extends Fragment {
    final static String TAG = "XlCreateFragment";
    static XlCreateFragment m_XlCreateFragment = null;
    public static void instanceView(Activity mainAC, String account_name)
    {
        Log.i(TAG, "instanceView");
        // While an instance is tracked, further calls are ignored. finish() or onDestroy clears the field so
        // the screen can be opened again.
        if (m_XlCreateFragment == null)
        {
            FragmentManager mFM = mainAC.getFragmentManager();
            FragmentTransaction mFT = mFM.beginTransaction();
            m_XlCreateFragment = new XlCreateFragment();
            // replace swaps out any fragment in the activity's content container.
            // commitAllowingStateLoss lets the commit go through even after the activity has saved
            // its state.
            mFT.replace(android.R.id.content, m_XlCreateFragment, TAG);
            mFT.commitAllowingStateLoss();
            XlAccountAPI.setNowFragmentTAG(TAG);
        }else
        {
            Log.i(TAG, "m_XlCreateFragment != null");
        }
    }

    public static XlCreateFragment getInstance()
    {
        return m_XlCreateFragment;
    }

    /**
     * Removes the fragment only if the manager still finds it by tag, then clears the static
     * field. When the activity is unknown, nothing happens here and the field is cleared later in
     * onDestroy.
     */
    public void finish()
    {
        Log.i(TAG, "finish");
        if (m_MainAC != null && m_XlCreateFragment !=null) {

            FragmentManager mFM = m_MainAC.getFragmentManager();
            if ( mFM.findFragmentByTag(TAG) != null)
            {
                FragmentTransaction mFT = m_MainAC.getFragmentManager().beginTransaction();
                mFT.remove(this).commitAllowingStateLoss();
            }
            m_XlCreateFragment = null;
        }
    }

    Activity m_MainAC;
    XlCreateImp m_XlCreateImp;

    public XlCreateFragment ()
    {
        super();
    }
    @Override
    public void onAttach(Context context) {
        // Applies the saved language to the context given to the framework. The cast means the
        // host must be an Activity.
        super.onAttach(XlUtil.setLanguage(context, XlUtil.loadLanguage(context)));
        m_MainAC = (Activity) context;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onAttach(Activity activity) {
        XlUtil.setLanguage(activity, XlUtil.loadLanguage(activity));
        super.onAttach(activity);
        // Older platforms call only this overload, so m_MainAC is set here for them. From M onward
        // onAttach(Context) sets it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            m_MainAC = activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.i(TAG, "onCreateView");

        // Registers this fragment again here, which also covers a fragment recreated by the system
        // rather than by instanceView.
        m_XlCreateFragment = this;
        m_XlCreateImp = new XlCreateImp();
        // Relies on m_MainAC already being set by onAttach.
        View v = m_XlCreateImp.onCreate(m_MainAC, savedInstanceState);

        return v;
    }

    @Override
    public void onViewCreated(View parentView, Bundle savedInstanceState) {
        super.onViewCreated(parentView, savedInstanceState);
        m_XlCreateImp.onViewCreated(true);

        // The root view must be focused for the key listener below to receive Back.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener( new View.OnKeyListener(){
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {
                // Back is consumed on both key down and key up, so the activity never handles it.
                // XlCreateImp acts only on ACTION_UP, so one press causes exactly one
                // onBackPressed.
                if( keyCode == KeyEvent.KEYCODE_BACK ) {
                    if( event.getAction() == KeyEvent.ACTION_UP ) {
                        m_XlCreateImp.onBackPressed();
                    }
                    return true;
                }else {
                    return false;
                }
            }
        });
        Log.i(TAG, "onViewCreated");
    }

    @Override
    public void onStart() {
        super.onStart();
        m_XlCreateImp.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        m_XlCreateImp.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        m_XlCreateImp.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        m_XlCreateImp.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        m_XlCreateImp.onDestroy();
        // Clears the field only if it still points to this fragment, so an instance registered
        // later is not lost.
        if(m_XlCreateFragment == this) m_XlCreateFragment = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        m_XlCreateImp.onActivityResult(requestCode, resultCode, data);
    }

}
