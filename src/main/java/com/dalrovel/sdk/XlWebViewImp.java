package com.dalrovel.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import org.json.JSONObject;

import java.util.List;

public class XlWebViewImp {

	static final String TAG = "XlWebViewImp";
	/**
	 * Decides what getSocialLoginData does with received data: LOGIN and LINK send it to their own
	 * processes, while NONE only closes the screen.
	 */
	public enum EUITYPE
	{
		NONE,
		LOGIN,
		LINK
	};

	Activity m_MainAC;
	XlWebViewImp m_WebViewImp;
	WebView   m_WebView;
	/**
	 * Decides where the URL comes from and how finish closes the screen.
	 */
	boolean   m_bIsFragment;
	View      m_XlWebView;

	EUITYPE m_eUIType;

	/**
	 * Bound to the looper of the thread that builds this object, which is the main thread when the
	 * fragment creates it in onCreateView; bridge calls arrive on a WebView thread and are posted
	 * here.
	 */
	final Handler myHandler = new Handler();
	/**
	 * Number of ACTION_MOVE events below which releasing the close button counts as a tap: three
	 * moves and then a release closes the screen, while twelve moves only reposition the button.
	 */
	final int BUTTON_CLICK_OUTSIDE_RANGE = 10;

	public XlWebViewImp(){}
	public View onCreate(final Activity mainac, Bundle savedInstanceState) {
		return onCreate(mainac, savedInstanceState, EUITYPE.NONE);
	}

	/**
	 * The returned view is the bare inflated layout; the WebView inside it is not configured until
	 * onViewCreated.
	 */
	public View onCreate(final Activity mainac, Bundle savedInstanceState, EUITYPE euitype) {

		Log.i(TAG, "onCreate");
		m_MainAC = mainac;
		m_WebViewImp = this;
		m_eUIType = euitype;
		//保持屏幕常亮
		m_MainAC.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		//解析R文件获得layout x_webview id
		int id = XlUtil.GetResourseIdByName(m_MainAC, "layout", "x_webview");

		//获得layout resource
		//R没有build不能使用R.layout.x_webview
		LayoutInflater inflater = m_MainAC.getLayoutInflater();
		// Inflated without a parent so that the caller attaches it, which the fragment does by
		// returning it from onCreateView.
		m_XlWebView = inflater.inflate(id, null, false);
		return m_XlWebView;
	}

	public void onViewCreated(boolean bIsFragment){

		m_bIsFragment = bIsFragment;
		// Inside a fragment the root loses its background and takes clicks itself, so touches do
		// not reach the activity views underneath.
		if(m_bIsFragment){
			int ID = XlUtil.GetResourseIdByName(m_MainAC, "id", "xl_webview_rootlayout");
			LinearLayout rootLayout = (LinearLayout) m_XlWebView.findViewById(ID);
			rootLayout.setBackground(null);
			rootLayout.setClickable(true);
		}
		//modify orientation
		XlUtil.configRequestedOrientation(m_MainAC);

		int nID = XlUtil.GetResourseIdByName(m_MainAC, "id", "x_WebView");
		m_WebView = (WebView) m_XlWebView.findViewById(nID);
		if(m_WebView == null)
			return;
		m_WebView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
				Log.i(TAG, "onKey");
				// The back key is always consumed, and only its release navigates, so one press
				// acts once instead of on both down and up.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						XlWebViewImp.this.onBackPressed();
					}
					return true;
				} else {
					return false;
				}
			}
		});

		// Page scripts reach xgameJavaScriptInterface through a global named xlgame.
		m_WebView.addJavascriptInterface(new xgameJavaScriptInterface(),
				"xlgame");

		InitWebView(m_WebView);

		//add close button
		ImageButton btn = new ImageButton(m_MainAC);
		btn.setBackgroundResource(XlUtil.GetResourseIdByName(m_MainAC, "drawable", "btn_close00"));
		float density = XlUtil.getDensity(m_MainAC);
		final int size = 48;
		final int margin_top = 50;

		// Size and margin are in dp scaled by density: at density 3 the button is 144 by 144
		// pixels, 150 pixels from the top.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (size*density), (int) (size*density));
		lp.topMargin = (int) (margin_top*density);

		btn.setLayoutParams(lp);
		btn.setScaleType(ImageView.ScaleType.FIT_XY);

		// One listener handles both drag and tap: each move repositions the button, and the
		// release closes the screen only after few moves. Returning false leaves the button's
		// default handling in place.
		btn.setOnTouchListener(new View.OnTouchListener(){

			float fdX = 0;
			float fdY = 0;
			int nIsMove = 0;
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()){
					case MotionEvent.ACTION_DOWN:
					{
						Log.i(TAG, "ACTION_DOWN");
						nIsMove = 0;
						// Stores the offset between the button and the finger so the button keeps
						// its place under the finger rather than jumping while dragged.
						fdX = v.getX() - event.getRawX();
						fdY = v.getY() - event.getRawY();
						v.setAlpha(0.5f);
						break;
					}
					case MotionEvent.ACTION_MOVE:
					{
						float newX = event.getRawX() + fdX;
						float newY = event.getRawY() + fdY;

						// Clamps the button inside the WebView's measured area: with a width of
						// 1080, a button of 144 and the finger pushing to 1000, newX becomes 936.
						if(newX < 0){
							newX = 0;
						}

						if(newX > (m_WebView.getMeasuredWidth() - v.getMeasuredWidth())){
							newX = m_WebView.getMeasuredWidth() - v.getMeasuredWidth();
						}

						if(newY < 0){
							newY = 0;
						}

						if(newY > m_WebView.getMeasuredHeight() -v.getMeasuredHeight()){
							newY = m_WebView.getMeasuredHeight() -v.getMeasuredHeight();
						}

						v.animate().x(newX).y(newY).setDuration(0).start();
						nIsMove++;
						break;
					}
					case MotionEvent.ACTION_UP:
					{
						v.setAlpha(1.0f);
						if(nIsMove < BUTTON_CLICK_OUTSIDE_RANGE){
							XlWebViewImp.this.finish();
						}
						break;
					}
				}
				return false;
			}
		});

		int nID_LYP = XlUtil.GetResourseIdByName(m_MainAC, "id", "x_RelativeLayout");
		RelativeLayout layout = (RelativeLayout) m_XlWebView.findViewById(nID_LYP);
		layout.addView(btn);

		String weburl;
		if(m_bIsFragment){
			// The static fragment reference may already be cleared; in that case the screen is
			// closed instead of loading a page.
			if(XlWebViewFragment.getInstance() == null){
				Log.e(TAG, "XlWebViewFragment.getInstance() is null");
				finish();
				return;
			}
			weburl = XlWebViewFragment.getInstance().getArguments().getString("weburl");
		}
		else {
			weburl = m_MainAC.getIntent().getStringExtra("weburl");
		}

		Log.i(TAG, weburl);
		m_WebView.loadUrl(weburl);

		Log.d(TAG, "create done");
	}

	@SuppressWarnings("deprecation")
	public void finish() {
		Log.i(TAG, "finish");
		m_WebView.removeAllViews();
		m_WebView.setWebChromeClient(null);
		m_WebView.setWebViewClient(null);
		m_WebView.getSettings().setJavaScriptEnabled(false);
		m_WebView.clearCache(true);
		m_WebView.destroy();

		m_eUIType = EUITYPE.NONE;

		if(m_bIsFragment){
			if(XlWebViewFragment.getInstance()!=null){
				XlWebViewFragment.getInstance().finish();
			}
			else {
				Log.e(TAG, "XlWebViewFragment.getInstance() is null");
				if(m_MainAC.getFragmentManager().findFragmentByTag("XlWebViewFragment")!=null){
					m_MainAC.getFragmentManager().popBackStack();
                }
            }
        }
		else {
			ViewGroup parent = (ViewGroup) m_MainAC.getWindow()
			 		.getDecorView();
			parent.removeAllViews();
			m_MainAC.finish();
			finishProcess();
		}
	}

	/**
	 * The lifecycle hooks the fragment forwards have no work to do here.
	 */
	public void onResume() {
	}

	public void onStop() {
	}

	public void onPause() {
	}

	public void onStart() {
	}

	public void onDestroy() {

	}

	public void onActivityResult(final int requestCode,
            final int resultCode, final Intent data) {
    }

	/**
	 * Steps back through the page history first, and only when none is left sets RESULT_CANCELED
	 * and closes.
	 */
	public void onBackPressed() {
		Log.i(TAG, "onBackPressed");
		if (m_WebView.canGoBack()) {
			// goBack()表示返回WebView的上一页面
			m_WebView.goBack();
		} else {
			m_MainAC.setResult(Activity.RESULT_CANCELED);
			this.finish();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
    private void InitWebView(WebView webview) {
		WebSettings webSettings = webview.getSettings();
		// Together with overview mode this lays the page out at its wide viewport and scales it
		// down to the screen width.
		webSettings.setUseWideViewPort(true);
		//缩放到屏幕大小
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadsImagesAutomatically(true); // 这个比较重要，如果设置为false,webview将不去自动下载网络图片
		webSettings.setDatabaseEnabled(true);

		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		// Pinch zoom works while the on-screen zoom buttons stay hidden.
		webSettings.setDisplayZoomControls(false);

		Log.i(TAG, "getDefaultTextEncodingName :" + webSettings.getDefaultTextEncodingName());
		webSettings.setDefaultTextEncodingName("UTF-8");
		Log.i(TAG, "getDefaultTextEncodingName :" + webSettings.getDefaultTextEncodingName());

		webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webview.requestFocusFromTouch();

		webview.setWebViewClient(new MyWebViewClient());
		webview.setWebChromeClient(new MyWebChromeClient());
	}

	public class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {

		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			Log.i(TAG, "onJsAlert:" + message);
			result.confirm();
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				final JsResult result) {
			Log.i(TAG, "onJsConfirm:" + message);
			result.confirm();
			return true;
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			Log.i(TAG, "onReceivedTitle:" + title);
		}
	}

	public class MyWebViewClient extends WebViewClient {

		String errorHtml = "<html><body><h1>Page not find!</h1></body></html>";

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.i(TAG, "shouldOverrideUrlLoading: " + url);
			if (url.startsWith("jsapi://")) {
				int spoint = url.indexOf(":");
				if (spoint != -1) {
					// skip "://" to get the command path
					url = url.substring(spoint + 3);
					Log.i(TAG, "http cmd: " + url);
					String cmds[] = url.split("/");
					if (cmds.length > 0) {
						if (cmds[0].contentEquals("close")) {
							XlWebViewImp.this.finish();
						} else if (cmds[0].contentEquals("abc") && cmds.length > 1) {
							String args = "";
							for (int i = 2; i < cmds.length; i++)
								args = appendArgs(args, cmds[i]);
							callWebPageFunction(view, cmds[1], args);
						}
					}
				}
			} else if (url.contains("http") || url.contains("https")) {
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.i(TAG, "onPageStarted url:" + url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.i(TAG, "onPageFinished url:" + url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Log.i(TAG, "-MyWebViewClient->onReceivedError()-" + "--\n"
					+ "errorCode=" + errorCode + " " + "\n" + "description="
					+ description + " " + "\n" + "failingUrl=" + failingUrl);
			// After a load error the view goes back one page.
			XlWebViewImp.this.m_WebView.goBack();
		}
	}

	final class xgameJavaScriptInterface {
		xgameJavaScriptInterface() {
		}

		@JavascriptInterface
		public void getSocialLoginData(final String json) {
			myHandler.post(new Runnable() {
				@Override
				public void run() {

					Log.i(TAG, "getSocialLoginData :" + json);

					try {
						JSONObject jObject = new JSONObject(json);
						final String party = jObject.getString("party");
						final String party_id = jObject.getString("party_id");
						final String token = jObject.getString("token");
						String bundleID = "";
						if (jObject.has("bundleid")) {
							bundleID = jObject.getString("bundleid");
						}

						if(m_eUIType == EUITYPE.LOGIN)
						{
							XlStartupImp.SocialLoginProcess(party,party_id,token,bundleID);
						}
						else if(m_eUIType == EUITYPE.LINK)
						{
							XlLinkImp.SocialLinkProcess(party,party_id,token,bundleID);
						}

						finish();
					} catch (Exception e) {
						e.printStackTrace();
						finish();
					}

				}
			});
		}
	}

	/**
	 * Each piece gets a trailing slash, so pieces a and b give a/b/.
	 */
	private String appendArgs(String content, String str) {
		return content + str + "/";
	}

	@SuppressLint("NewApi")
	private void callWebPageFunction(WebView view, String name,
			final Object... args) {
		// A name with any character other than word characters, dollar signs or dots is rejected,
		// and then nothing is called.
		if (!name.matches("[\\w$.]+"))
			return;
		final StringBuilder builder = new StringBuilder();

		builder.append("javascript:try{");
		builder.append(name);

		builder.append("(");

		String sep = "";
		for (final Object arg : args) {
			builder.append(sep);
			sep = ",";

			// Strings are JSON-quoted so they form JavaScript string literals; other values are
			// inserted through their toString.
			builder.append(arg instanceof String ? JSONObject.quote((String) arg) : arg);
		}

		builder.append(")");
		// An error thrown by the page function is logged to the page console and goes no further.
		builder.append("}catch(error){console.error(error.message);}");

		String url = builder.toString();

		Log.i(TAG, "callWebPageFunction: " + url);

		view.loadUrl(url);
	}

	void cleanCookies() {
		CookieManager cookieManager = CookieManager.getInstance();
		// Removes every cookie; the result passed to the callback is ignored.
		cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
			@Override
			public void onReceiveValue(Boolean value) {

			}
		});
	}

	boolean checkReachBottom() {
		// True only when the scaled content height exactly equals the view height plus the scroll
		// offset, with float equality.
		return (m_WebView.getContentHeight() * m_WebView.getScaleY()) == (m_WebView
				.getHeight() + m_WebView.getScrollY());
	}

	boolean checkReachTop() {
		return m_WebView.getScrollY() == 0;
	}

	/**
	 * Kills the current process only when its name is the package name followed by ":xlWebView",
	 * which means the screen runs in its own process; in any other process nothing happens.
	 */
	public void finishProcess(){
		boolean find = false;

		String targetProcess = m_MainAC.getPackageName() + ":xlWebView";
		int pid = android.os.Process.myPid();
		ActivityManager activityManager = (ActivityManager) m_MainAC.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.pid == pid) {
				String process_name = appProcess.processName;
				if(!TextUtils.isEmpty(process_name) && process_name.contentEquals(targetProcess)){
					find = true;
					break;
				}
			}
		}

		if(find){
			Log.d(TAG, "finish process: " + targetProcess + " pid:" + pid);
			android.os.Process.killProcess(pid);
		}
	}
}
