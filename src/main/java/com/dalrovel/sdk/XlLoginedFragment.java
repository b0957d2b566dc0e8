/*
 * Hosts the logged-in screen as a fragment that fills the activity's content area and hands its
 * view, lifecycle calls, Back key and activity results to an XlLoginedImp created in onCreateView.
 * A static field tracks the live instance: instanceView and onCreateView set it, and finish or
 * onDestroy clear it. onAttach must capture the host activity before onCreateView, which passes it
 * to the helper.
 */
package com.dalrovel.sdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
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
import android.widget.Button;

public class XlLoginedFragment  extends Fragment {
    static final String TAG = "XlLoginedFragment";
    /**
     * Shared with XlLoginedImp through getInstance; null means no logined fragment is showing,
     * which is what lets instanceView add a new one.
     */
    static XlLoginedFragment    m_XlLoginedFragment = null;
    Activity                    m_MainAC;
    View                        mView;
    Button                      mLinkButton;
    XlLoginedImp                m_XlLoginedImp;


    boolean bIsAccount = false;
    boolean bIsToStarup = false;



    public static void instanceView(Activity activity, String msg)
    {
        Log.i(TAG, "instanceView");
        if (m_XlLoginedFragment == null) {
            FragmentTransaction tran = activity.getFragmentManager().beginTransaction();
            m_XlLoginedFragment = new XlLoginedFragment();
            tran.replace(android.R.id.content, m_XlLoginedFragment, TAG);
            // Allowing state loss lets the screen be shown even after the activity has saved its
            // state, at the cost of the change being dropped if that state is restored.
            tran.commitAllowingStateLoss();
            XlAccountAPI.setNowFragmentTAG(TAG);
        }
        else
            Log.i(TAG, "m_XlLoginedFragment != null");
    }


    public static XlLoginedFragment getInstance() {
        return m_XlLoginedFragment;
    }

    public void finish()
    {
        Log.i(TAG, "finish");
        if(m_MainAC != null  && m_XlLoginedFragment != null)
        {
            Fragment  f = m_MainAC.getFragmentManager().findFragmentByTag(TAG);
            // Removal is skipped when no fragment with this tag is in the manager, but the static
            // instance is still cleared.
            if(f != null)
                m_MainAC.getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            m_XlLoginedFragment = null;
        }
    }










    @Override
    public void onAttach(Context context){
        // Only the language-wrapped context goes to the superclass; the field keeps the original
        // context cast to Activity, so a host that is not an Activity throws ClassCastException.
        super.onAttach(XlUtil.setLanguage(context, XlUtil.loadLanguage(context)));

        m_MainAC = (Activity) context;
    }


    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onAttach(Activity activity) {

        XlUtil.setLanguage(activity, XlUtil.loadLanguage(activity));
        super.onAttach(activity);

        // From API M the Context overload sets m_MainAC; below M the framework calls only this
        // overload, so the field is set here instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            m_MainAC = activity;
        }
    }





    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.i(TAG, "onCreateView");

         // Set again here because a fragment recreated by the framework never passed through
         // instanceView.
         m_XlLoginedFragment = this;
         m_XlLoginedImp  = new XlLoginedImp();
         return  m_XlLoginedImp.onCreate(m_MainAC, savedInstanceState);
    }


    @Override
    public  void  onViewCreated (View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // true puts the helper in fragment mode, so its finish removes this fragment instead of
        // finishing the activity.
        m_XlLoginedImp.onViewCreated(true);
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();

        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Back is consumed on both down and up so it never reaches the activity, while the
                // helper acts only once, on up.
                if( keyCode == KeyEvent.KEYCODE_BACK ) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        m_XlLoginedImp.onBackPressed();
                    }

                    return true;
                }

                return false;
            }
        });
        Log.i(TAG, "onViewCreated");
    }




    @Override
    public void onStart() {
        super.onStart();
        m_XlLoginedImp.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        m_XlLoginedImp.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        m_XlLoginedImp.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        m_XlLoginedImp.onStop();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        m_XlLoginedImp.onDestroy();
        // Cleared only when it still points here, so a newer instance set by instanceView or
        // onCreateView is kept.
        if(m_XlLoginedFragment == this) m_XlLoginedFragment = null;

    }

    @Override
    public void onDetach() {
        super.onDetach();

    }




    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        m_XlLoginedImp.onActivityResult(requestCode, resultCode, data);
    }
}
