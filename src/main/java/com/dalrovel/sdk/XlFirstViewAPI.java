/*
 * Steps through a list of announcement pages (m_JsonArgsList) on one overlay view whose parts are
 * kept in static fields. Init binds the activity and takes the group name from the first item.
 * showFirstView builds the overlay once on the UI thread and calls showNext. showNext moves
 * m_nIndex past skipped items and then either loads the next page or calls finishFirstView.
 * finishFirstView and onDestroy both tear the view down and clear the list and the activity, so
 * the list must be set and Init called again before each new showFirstView.
 */
package com.dalrovel.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The first-view announcements of one group ("default", "patched", "logined"), shown one after
 * another in a WebView over the parent view (layout x_firstview).
 * Per item: close != 0 shows a close button; skip != 0 shows a "don't show again" button, which
 * marks the item skipped; reopen == 0 marks the item skipped once it is shown; nav_pos 1 puts the
 * button bar at the top, else at the bottom. The page closes its item with jsapi://close or
 * jsapi://close/<closecmd>. Skipped items are passed over. Back ends the whole sequence.
 * At the end firstview_finish(group, closecmd) is reported: in fragment mode through
 * XlAccountAPI.m_Inst, in activity mode (XlFirstViewActivity) as the activity result.
 */
public class XlFirstViewAPI {

	static final String TAG = "XlFirstViewAPI";
	/** Holds one boolean "<group>_<id>" per skipped item. */
	static final String STORE_NAME = "xlSDK_FirstView_Prefs";

	/**
	 * Serializable so that XlFirstViewActivity can receive the whole list as one intent extra.
	 */
	public static class SJsonArgs implements Serializable {
		private static final long serialVersionUID = 1L;
		public String kGroup;
		public int nId;
		public String kUrl;
		public int nClose;
		public int nSkip;
		public int nNav_pos;
		public int nNav_style;
		public int nReOpen;
	}

	public static ArrayList<SJsonArgs> m_JsonArgsList = null;

	static Activity m_MainAC = null;
	static ViewGroup m_ParentView = null;
	static View m_FirstView = null;
	static WebView m_WebView = null;
	static View m_NavBar = null;
	static Button m_SkipBtn = null;
	static Button m_CloseBtn = null;
	static String m_kGroup = "";
	/**
	 * -1 means nothing has been shown yet. showNext increments before it reads, so its first call
	 * starts at index 0.
	 */
	static int m_nIndex = -1;
	static int m_nCloseCmd = 0;

	public static boolean OnCheckSkiped(Activity ac, String group, int id) {
		if (ac == null)
			return false;
		// For group "logined" and id 3 the key is "logined_3". Keys that are absent read as false,
		// so new items are shown.
		return ac.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE).getBoolean(group + "_" + id, false);
	}

	static void SetSkiped(Activity ac, String group, int id) {
		Log.i(TAG, "SetSkiped: " + group + " " + id);
		// commit() writes synchronously, so the flag is stored before showNext checks the
		// following items.
		ac.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE).edit().putBoolean(group + "_" + id, true).commit();
	}

	public static void Init(Activity ac) {
		Log.i(TAG, "Init");
		m_MainAC = ac;
		m_nIndex = -1;
		m_nCloseCmd = 0;
		m_kGroup = "";
		// Only the first item's group is used for the finish report. A null or empty list leaves
		// the group as "".
		if (m_JsonArgsList != null && m_JsonArgsList.size() > 0)
			m_kGroup = m_JsonArgsList.get(0).kGroup;
	}

	public static void showFirstView(final ViewGroup parent) {
		if (m_MainAC == null)
			return;

		// Views are built on the UI thread. m_MainAC is checked again inside, because a finish or
		// onDestroy may clear it before the Runnable runs.
		m_MainAC.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (m_MainAC == null)
					return;
				// The overlay is built only once. A call made while it already exists just
				// advances to the next item.
				if (m_FirstView == null) {
					m_ParentView = parent;
					if (m_ParentView == null)
						m_ParentView = (ViewGroup) m_MainAC.findViewById(android.R.id.content);

					int layout_id = XlUtil.GetResourseIdByName(m_MainAC, "layout", "x_firstview");
					m_FirstView = m_MainAC.getLayoutInflater().inflate(layout_id, null, false);
					// Added last and matching the parent, so the overlay covers the parent's other
					// children.
					m_ParentView.addView(m_FirstView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

					m_WebView = (WebView) m_FirstView.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "x_fv_webview"));
					m_NavBar = m_FirstView.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "x_fv_nav"));
					m_SkipBtn = (Button) m_FirstView.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "x_fv_skip"));
					m_CloseBtn = (Button) m_FirstView.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "x_fv_close"));

					int text_id = XlUtil.GetResourseIdByName(m_MainAC, "string", "x_firstview_skip");
					// An id of 0 means the string resource is absent, and the layout's own button
					// text stays.
					if (text_id != 0)
						m_SkipBtn.setText(text_id);
					text_id = XlUtil.GetResourseIdByName(m_MainAC, "string", "x_firstview_close");
					if (text_id != 0)
						m_CloseBtn.setText(text_id);

					m_SkipBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// m_nIndex still points at the item on screen, so that item is marked
							// skipped before moving on.
							SJsonArgs args = m_JsonArgsList.get(m_nIndex);
							SetSkiped(m_MainAC, args.kGroup, args.nId);
							showNext();
						}
					});
					m_CloseBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showNext();
						}
					});
					InitWebView(m_WebView);
				}
				showNext();
			}
		});
	}

	@SuppressLint("SetJavaScriptEnabled")
	static void InitWebView(WebView webview) {
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setDomStorageEnabled(true);
		webview.getSettings().setDefaultTextEncodingName("UTF-8");
		webview.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Both the down and the up events of Back are consumed, so the sequence ends only
				// once, on the up event.
				if (keyCode != KeyEvent.KEYCODE_BACK)
					return false;
				if (event.getAction() == KeyEvent.ACTION_UP)
					onBackPressed();
				return true;
			}
		});
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i(TAG, "shouldOverrideUrlLoading: " + url);
				if (url.startsWith("jsapi://")) {
					String[] cmds = url.substring("jsapi://".length()).split("/");
					if (cmds[0].contentEquals("close")) {
						if (cmds.length > 1) {
							try {
								m_nCloseCmd = Integer.parseInt(cmds[1]);
							} catch (NumberFormatException e) {
								Log.e(TAG, "bad close command: " + url);
							}
						}
						showNext();
					}
				} else if (url.startsWith("http")) {
					view.loadUrl(url);
				}
				// Every URL is handled here: http and https load in this view, and other schemes
				// are dropped.
				return true;
			}
		});
	}

	/**
	 * Moves to the next item that is not skipped, or ends when none is left.
	 */
	static void showNext() {
		if (m_FirstView == null)
			return;

		// A null list counts as empty, so showNext finishes the sequence at once.
		int size = m_JsonArgsList == null ? 0 : m_JsonArgsList.size();
		m_nIndex++;
		// With ids 1, 2 and 3 where 2 is stored as skipped, the call after item 1 steps over 2 and
		// shows 3.
		while (m_nIndex < size && OnCheckSkiped(m_MainAC, m_JsonArgsList.get(m_nIndex).kGroup, m_JsonArgsList.get(m_nIndex).nId)) {
			Log.i(TAG, "skiped: " + m_JsonArgsList.get(m_nIndex).nId);
			m_nIndex++;
		}
		if (m_nIndex >= size) {
			finishFirstView();
			return;
		}

		SJsonArgs args = m_JsonArgsList.get(m_nIndex);
		Log.i(TAG, "show " + args.kGroup + " " + args.nId + ": " + args.kUrl);
		// The item is marked skipped as soon as it is shown, so it does not come back even when
		// the user leaves with Back.
		if (args.nReOpen == 0)
			SetSkiped(m_MainAC, args.kGroup, args.nId);

		m_SkipBtn.setVisibility(args.nSkip != 0 ? View.VISIBLE : View.GONE);
		m_CloseBtn.setVisibility(args.nClose != 0 ? View.VISIBLE : View.GONE);
		m_NavBar.setVisibility(args.nSkip != 0 || args.nClose != 0 ? View.VISIBLE : View.GONE);
		((FrameLayout.LayoutParams) m_NavBar.getLayoutParams()).gravity = args.nNav_pos == 1 ? Gravity.TOP : Gravity.BOTTOM;
		m_NavBar.requestLayout();

		m_WebView.loadUrl(args.kUrl);
	}

	/**
	 * Back ends the whole sequence.
	 */
	static void onBackPressed() {
		Log.i(TAG, "onBackPressed");
		if (m_FirstView != null)
			finishFirstView();
	}

	static void finishFirstView() {
		// The values are copied first, because removeView and the lines that follow clear the
		// fields they come from.
		Activity ac = m_MainAC;
		String group = m_kGroup;
		int closecmd = m_nCloseCmd;
		Log.i(TAG, "finish group: " + group + " closecmd: " + closecmd);

		removeView();
		m_JsonArgsList = null;
		m_MainAC = null;

		// In activity mode, finishing here later triggers onDestroy(ac). That call returns early,
		// since m_MainAC is already null.
		if (ac instanceof XlFirstViewActivity) {
			Intent intent = new Intent();
			intent.putExtra("group", group);
			intent.putExtra("closecmd", closecmd);
			ac.setResult(Activity.RESULT_OK, intent);
			ac.finish();
		} else if (XlAccountAPI.m_Inst != null) {
			XlAccountAPI.m_Inst.notifyOnEventListener(XlAccountAPI.EVENTCALL_FIRSTVIEW_FINISH, group, closecmd);
		}
	}

	static void removeView() {
		// removeView also works when no view is shown. Clearing every view field makes the next
		// showFirstView build a fresh overlay.
		if (m_FirstView != null && m_ParentView != null)
			m_ParentView.removeView(m_FirstView);
		if (m_WebView != null) {
			m_WebView.setWebViewClient(null);
			m_WebView.destroy();
		}
		m_FirstView = null;
		m_ParentView = null;
		m_WebView = null;
		m_NavBar = null;
		m_SkipBtn = null;
		m_CloseBtn = null;
	}

	/**
	 * Drops the view and the state that belong to this activity; the game's activity in fragment
	 * mode, XlFirstViewActivity in activity mode.
	 */
	public static void onDestroy(Activity ac) {
		// Only the activity that owns the current sequence can tear it down. Destroying any other
		// activity leaves a running sequence alone.
		if (ac == null || ac != m_MainAC)
			return;
		Log.i(TAG, "onDestroy");
		removeView();
		m_JsonArgsList = null;
		m_MainAC = null;
	}
}
