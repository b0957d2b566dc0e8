/*
 * Shows a payment web page in a full-screen WebView and turns the page's JavaScript callbacks into
 * XlAccountAPI events. onCreate inflates the layout, sets up the WebView, registers the bridge
 * object, adds a close button on top and loads the intent's URL. The bridge methods arrive off the
 * UI thread and post their work back to it. Every exit path ends in close(): the jsapi link, the
 * button, Back with no page history left, and the bridge's close(). close() calls finish() at most
 * once.
 */
package com.dalrovel.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * The deposit/payment page (XlAccountAPI.OpenDeposite: OpenDeposit and Web_OrderStart). It shows
 * "weburl" in the x_webview layout, and the page reports the end of a web payment through the
 * JavaScript interface "xlgame": success(result), failure(json with errmsg),
 * gaEvent(category, action, label) and close(). jsapi://close, the close button and Back leave it.
 * Runs in the main process: it uses XlAccountAPI.m_Inst and XlWebPayData.
 */
public class XlDepositActivity extends Activity {

	static final String TAG = "XlDepositActivity";
	WebView m_WebView;

	@Override
	protected void attachBaseContext(Context base) {
		String language = XlUtil.loadLanguage(base);
		// The saved language is applied to the base context before super, so the layout and
		// drawables this activity loads use that locale.
		super.attachBaseContext(XlUtil.setLanguage(base, language));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(TAG, "onCreate");
		// Resources are resolved by name at run time, so the host app must contain this layout and
		// the view ids below under exactly these names.
		View v = getLayoutInflater().inflate(XlUtil.GetResourseIdByName(this, "layout", "x_webview"), null, false);
		setContentView(v);
		XlUtil.configRequestedOrientation(this);

		m_WebView = (WebView) v.findViewById(XlUtil.GetResourseIdByName(this, "id", "x_WebView"));
		InitWebView(m_WebView);
		// The page's scripts see this object as window.xlgame. On API 17 and later, only its
		// methods marked @JavascriptInterface can be called from them.
		m_WebView.addJavascriptInterface(new xgameJavaScriptInterface(), "xlgame");

		ImageButton btn = new ImageButton(this);
		btn.setBackgroundResource(XlUtil.GetResourseIdByName(this, "drawable", "btn_close00"));
		float density = XlUtil.getDensity(this);
		// Size and margin are given in dp and converted to pixels. With density 2.0 the button is
		// 96x96 px and sits 100 px below the top.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (48 * density), (int) (48 * density));
		lp.topMargin = (int) (50 * density);
		btn.setLayoutParams(lp);
		btn.setScaleType(ImageView.ScaleType.FIT_XY);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				close();
			}
		});
		RelativeLayout layout = (RelativeLayout) v.findViewById(XlUtil.GetResourseIdByName(this, "id", "x_RelativeLayout"));
		// The button is added after the WebView, so the RelativeLayout draws it on top of the
		// page.
		layout.addView(btn);

		String weburl = getIntent().getStringExtra("weburl");
		Log.i(TAG, "weburl: " + weburl);
		m_WebView.loadUrl(weburl);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void InitWebView(WebView webview) {
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i(TAG, "shouldOverrideUrlLoading: " + url);
				if (url.startsWith("jsapi://")) {
					if (url.substring("jsapi://".length()).startsWith("close"))
						close();
				} else if (url.startsWith("http")) {
					view.loadUrl(url);
				}
				return true;
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back steps through the page history first and only closes the page when there is nothing
		// left to go back to.
		if (m_WebView != null && m_WebView.canGoBack())
			m_WebView.goBack();
		else
			close();
	}

	void close() {
		Log.i(TAG, "close");
		if (isFinishing())
			return;
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The client is detached and the view destroyed so no page callback reaches a dead
		// activity. The null field makes onBackPressed skip the WebView afterwards.
		if (m_WebView != null) {
			m_WebView.setWebViewClient(null);
			m_WebView.destroy();
			m_WebView = null;
		}
	}

	/**
	 * The payment page's side. Calls arrive on a WebView thread and are handed to the UI thread.
	 */
	final class xgameJavaScriptInterface {

		@JavascriptInterface
		public void success(final String result) {
			Log.i(TAG, "success: " + result);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The channel is set before parsing, so it is recorded even when result is not
					// JSON and is only kept whole as the receipt.
					XlWebPayData.getInst().m_xlPayment = "xlstore";
					XlWebPayData.getInst().getReceiptData(result);
					if (XlAccountAPI.m_Inst != null) {
						XlAccountAPI.m_Inst.notifyOnEventListener(XlAccountAPI.EVENTCALL_WEBPAY_SUCCESS, result);
					}
				}
			});
		}

		@JavascriptInterface
		public void failure(final String json) {
			Log.i(TAG, "failure: " + json);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (XlAccountAPI.m_Inst != null)
						XlAccountAPI.m_Inst.notifyOnEventListener(XlAccountAPI.EVENTCALL_WEBPAY_FAIL, json);
				}
			});
		}

		@JavascriptInterface
		public void gaEvent(final String category, final String action, final String label) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (XlAccountAPI.m_Inst != null)
						XlAccountAPI.m_Inst.notifyOnEventListener(XlAccountAPI.EVENTCALL_XPAY_GAEVENT, category, action, label);
				}
			});
		}

		@JavascriptInterface
		public void close() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					XlDepositActivity.this.close();
				}
			});
		}
	}
}
