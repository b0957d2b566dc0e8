/*
 * Shows the web view screen as a fragment that replaces the activity's content area, and hands
 * view building and lifecycle work to an XlWebViewImp. A static reference keeps more than one
 * screen from being shown at a time: instanceView creates and commits the fragment only when no
 * reference is held, onCreateView registers the live instance, and finish or onDestroy clears it.
 * The UI type is stored statically before the transaction so that onCreateView can pass it on
 * later. The URL travels in the fragment arguments under "weburl", and XlWebViewImp reads it back
 * through getInstance.
 */
package com.dalrovel.sdk;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class XlWebViewFragment extends Fragment {

    static final String TAG = "XlWebViewFragment";
    Activity m_MainAC;
    /**
     * Static so the implementation made in onCreateView stays reachable from the later lifecycle
     * callbacks; each onCreateView replaces it with a new one.
     */
    static XlWebViewImp m_XlWebViewImp = null;
    /**
     * The fragment currently shown or pending; while it is non-null, instanceView adds nothing.
     */
    static XlWebViewFragment m_XlWebViewFragment = null;
    /**
     * Written by instanceView before the transaction commits, read when the view is created
     * afterwards, and reset to NONE by finish.
     */
    static XlWebViewImp.EUITYPE m_eUIType = XlWebViewImp.EUITYPE.NONE;

    public static void instanceView(Activity activity, String weburl){
        instanceView(activity, weburl, XlWebViewImp.EUITYPE.NONE);
    }

    /**
     * The transaction goes on the back stack so that popBackStack in finish removes it again. A
     * second call while a fragment is held only logs, but it has already overwritten m_eUIType by
     * then.
     */
    public static void instanceView(Activity activity, String weburl, XlWebViewImp.EUITYPE uiType){
        Log.i(TAG, "instanceView");
        m_eUIType = uiType;

        if(m_XlWebViewFragment == null){

            FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
            m_XlWebViewFragment = new XlWebViewFragment();

            //send value
            Bundle bundle = new Bundle();
            bundle.putString("weburl",weburl);
            m_XlWebViewFragment.setArguments(bundle);

            transaction.replace(android.R.id.content, m_XlWebViewFragment, TAG);
            transaction.addToBackStack(null);
            // commitAllowingStateLoss lets the change go through even after the activity has saved
            // its state, at the cost of the change possibly not surviving a restore.
            transaction.commitAllowingStateLoss();
            XlAccountAPI.setNowFragmentTAG(TAG);
        }else {
            Log.i(TAG, "m_XlWebViewFragment != null");
        }
    }

    public static XlWebViewFragment getInstance(){
        return m_XlWebViewFragment;
    }
    /**
     * Does nothing unless an activity is attached and an instance is held; pops the back stack
     * only if the TAG fragment is still in the manager, then drops the static reference so
     * instanceView can show a new screen.
     */
    public void finish(){
        Log.i(TAG, "finish");
        m_eUIType = XlWebViewImp.EUITYPE.NONE;
        if(m_MainAC !=null && m_XlWebViewFragment!=null){
            if(m_MainAC.getFragmentManager().findFragmentByTag(TAG)!=null){
                m_MainAC.getFragmentManager().popBackStack();
            }
            m_XlWebViewFragment = null;
        }
    }

    @Override
    public void onAttach(Context context) {
        // The context is wrapped with the stored language before it reaches the framework, while
        // the raw context is kept as the activity for view creation.
        Context base = XlUtil.setLanguage(context, XlUtil.loadLanguage(context));
        super.onAttach(base);
        m_MainAC =(Activity)context;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onAttach(Activity activity) {
        XlUtil.setLanguage(activity, XlUtil.loadLanguage(activity));
        super.onAttach(activity);
        // From API M onward the Context overload has already stored the activity, so only older
        // versions set it here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            m_MainAC =activity;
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
        // Registers this instance again, which covers a fragment the framework recreated without
        // going through instanceView.
        m_XlWebViewFragment = this;
        m_XlWebViewImp = new XlWebViewImp();
        // Relies on onAttach having set m_MainAC; the type from the most recent instanceView call
        // is passed on.
        return m_XlWebViewImp.onCreate(m_MainAC, savedInstanceState, m_eUIType);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // true makes the implementation read the URL from this fragment's arguments instead of the
        // activity intent, and close by popping the fragment.
        m_XlWebViewImp.onViewCreated(true);
        Log.i(TAG, "onViewCreated");
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        m_XlWebViewImp.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        m_XlWebViewImp.onDestroy();
        // Clears the static only when it still points here, so a newer fragment that instanceView
        // registered is not forgotten.
        if(m_XlWebViewFragment == this) m_XlWebViewFragment = null;
    }
    @Override
    public void onStart() {
        super.onStart();
        m_XlWebViewImp.onStart();
    }
    @Override
    public void onResume() {
        super.onResume();
        m_XlWebViewImp.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        m_XlWebViewImp.onPause();
    }
    @Override
    public void onStop() {
        super.onStop();
        m_XlWebViewImp.onStop();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    @Override
    public void onDetach() {
        super.onDetach();
    }
}
