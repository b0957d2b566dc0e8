/*
 * Runs the startup flow as a fragment covering the activity's content root, forwarding lifecycle
 * and result callbacks to an XlStartupImp created in onCreateView. onAttach must supply m_MainAC
 * before onCreateView, because the XlStartupImp view is built from it. Back presses reach the flow
 * through a key listener on the fragment's root view.
 */
package com.dalrovel.sdk;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Hosts XlStartupImp as a fragment. The single instance is tracked statically: instanceView sets
 * it, and finish or onDestroy clears it.
 */
public class XlStartupFragment extends Fragment
{
    static XlStartupFragment        m_XlStartupFragment;
    final static String             TAG                 = "XlStartupFragment";
    XlStartupImp                    m_XlStartupImp;
    Activity                        m_MainAC;

    static public void instanceView(Activity activity, String tag)
    {
        Log.i(TAG, "instanceView");
        if (m_XlStartupFragment == null)
        {
            // Replacing android.R.id.content puts the fragment over the whole content area.
            // commitAllowingStateLoss lets this run even after the activity saved its state, but
            // the change can be lost if that state is restored.
            android.app.FragmentTransaction trans = activity.getFragmentManager().beginTransaction();
            m_XlStartupFragment = new XlStartupFragment();

            trans.replace(android.R.id.content, m_XlStartupFragment, TAG);
            trans.commitAllowingStateLoss();
            XlAccountAPI.setNowFragmentTAG(TAG);
        }
        else
        {
            Log.i(TAG, "m_XlStartupFragment != null");
        }
    }

    static public XlStartupFragment getInstance()
    {
        return m_XlStartupFragment;
    }
    
    public void finish()
    {
        Log.i(TAG, "finish");
        if (m_MainAC == null || m_XlStartupFragment == null)
        {
            return;
        }

        // Removes itself only if the manager still holds a fragment under TAG, but clears the
        // static reference either way.
        Fragment f = m_MainAC.getFragmentManager().findFragmentByTag(TAG);
        if (f != null)
        {
            m_MainAC.getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
        m_XlStartupFragment = null;
    }
    
    @Override
    public void onAttach(Context context)
    {
        // The context handed to super carries the saved language. The cast assumes the host is an
        // Activity and throws ClassCastException otherwise.
        super.onAttach(XlUtil.setLanguage(context, XlUtil.loadLanguage(context)));
        Log.e(TAG, "onAttach Context");
        m_MainAC = (Activity) context;
    }

    @Override
    public void onAttach(Activity activity)
    {
        XlUtil.setLanguage(activity, XlUtil.loadLanguage(activity));

        super.onAttach(activity);

        // Before API 23 the framework calls only this overload, so m_MainAC is set here. From API
        // 23 the Context overload runs and sets it.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M)
        {
            m_MainAC = activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.i(TAG, "onCreateView");

        // Set here as well as in instanceView, so a fragment re-created by the framework becomes
        // the tracked instance.
        m_XlStartupFragment = this;
        m_XlStartupImp = new XlStartupImp();
        return m_XlStartupImp.onCreate(m_MainAC, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // 最外層畫面才能用這個處理 Back Key
        m_XlStartupImp.onViewCreated(true);
        // The root view must be focusable and focused for its key listener to receive events.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    // Back acts only on ACTION_UP, but both down and up return true, so the
                    // activity never handles them.
                    if (event.getAction() == KeyEvent.ACTION_UP)
                    {
                        m_XlStartupImp.onBackPressed();
                    }
                    return true;
                }
                return false;
            }
        });
        
        Log.i(TAG, "onViewCreated");
    }

    @Override
    public void onStart()
    {
        super.onStart();
        m_XlStartupImp.onStart();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        m_XlStartupImp.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        m_XlStartupImp.onPause();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        m_XlStartupImp.onStop();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        m_XlStartupImp.onDestroy();
        // Cleared only if it still points to this fragment, so a newer fragment registered in the
        // meantime stays tracked.
        if(m_XlStartupFragment == this) m_XlStartupFragment = null;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        m_XlStartupImp.onActivityResult(requestCode, resultCode, data);
    }
}
