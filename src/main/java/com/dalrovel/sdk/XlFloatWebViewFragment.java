/*
 * Opens the floating web page as a fragment that replaces the activity's content. A static field
 * tracks it, so instanceView opens at most one at a time. instanceView commits the fragment with
 * the weburl and target arguments. onCreateView creates the XlFloatWebViewImp that builds the
 * view, and each lifecycle callback is forwarded to it. finish pops the back stack and clears the
 * static field, so a later instanceView can open a new page.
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

/**
 * Fragment host of the floating ball's web pages (fragment mode). All behaviour lives in
 * XlFloatWebViewImp, which reads "weburl" and "target" from this fragment's arguments.
 */
public class XlFloatWebViewFragment extends Fragment {

	static final String TAG = "XlFloatWebViewFragment";
	Activity m_MainAC;
	/**
	 * Static so that the static onDestroy and other callers can reach the active implementation.
	 * It is replaced on every onCreateView.
	 */
	static XlFloatWebViewImp m_XlFloatWebViewImp = null;
	static XlFloatWebViewFragment m_XlFloatWebViewFragment = null;

	public static void instanceView(Activity activity, String weburl, String target) {
		Log.i(TAG, "instanceView");

		// While an instance is recorded, further calls are ignored, even when they carry a
		// different URL.
		if (m_XlFloatWebViewFragment == null) {
			FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
			m_XlFloatWebViewFragment = new XlFloatWebViewFragment();

			Bundle bundle = new Bundle();
			bundle.putString("weburl", weburl);
			bundle.putString("target", target);
			m_XlFloatWebViewFragment.setArguments(bundle);

			transaction.replace(android.R.id.content, m_XlFloatWebViewFragment, TAG);
			// The transaction goes on the back stack, so popBackStack in finish, or Back, restores
			// the content it replaced.
			transaction.addToBackStack(null);
			// This commit still works after the activity has saved its state, but the transaction
			// is lost if the activity is later restored from that state.
			transaction.commitAllowingStateLoss();
			XlAccountAPI.setNowFragmentTAG(TAG);
		} else {
			Log.i(TAG, "m_XlFloatWebViewFragment != null");
		}
	}

	public static XlFloatWebViewFragment getInstance() {
		return m_XlFloatWebViewFragment;
	}

	/**
	 * Called from the game's onDestroy in fragment mode: closes the page if one is open.
	 */
	public static void onDestroy(Activity activity) {
		if (getInstance() != null)
			getInstance().finish();
	}

	public void finish() {
		Log.i(TAG, "finish");
		if (m_MainAC != null && m_XlFloatWebViewFragment != null) {
			// The back stack is popped only while the fragment is still in the manager. The field
			// is cleared either way, so instanceView can create a new fragment.
			if (m_MainAC.getFragmentManager().findFragmentByTag(TAG) != null) {
				m_MainAC.getFragmentManager().popBackStack();
			}
			m_XlFloatWebViewFragment = null;
		}
	}

	@Override
	public void onAttach(Context context) {
		Context base = XlUtil.setLanguage(context, XlUtil.loadLanguage(context));
		super.onAttach(base);
		// On API 23 and later the framework calls this overload. Older versions call only
		// onAttach(Activity), which sets m_MainAC there.
		m_MainAC = (Activity) context;
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onAttach(Activity activity) {
		XlUtil.setLanguage(activity, XlUtil.loadLanguage(activity));
		super.onAttach(activity);
		// Below API 23 this is the only attach callback, so m_MainAC is set here. On later
		// versions onAttach(Context) sets it.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			m_MainAC = activity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Log.i(TAG, "onCreateView");
		// The static field is also set here, so a fragment that the framework recreates becomes
		// the current instance too.
		m_XlFloatWebViewFragment = this;
		m_XlFloatWebViewImp = new XlFloatWebViewImp();
		// The implementation builds the whole view from the host activity, so onAttach must
		// already have set m_MainAC.
		return m_XlFloatWebViewImp.onCreate(m_MainAC, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// true tells the implementation it runs as a fragment. The activity host passes false.
		m_XlFloatWebViewImp.onViewCreated(true);
		Log.i(TAG, "onViewCreated");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		m_XlFloatWebViewImp.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		m_XlFloatWebViewImp.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onStart() {
		super.onStart();
		m_XlFloatWebViewImp.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		m_XlFloatWebViewImp.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		m_XlFloatWebViewImp.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		m_XlFloatWebViewImp.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		m_XlFloatWebViewImp.onDestroy();
	}
}
