/*
 * Runs the SDK's sign-in start screen, either inside an activity or as a fragment. onCreate
 * inflates the layout and stores the host activity in a static field. onViewCreated then hides
 * buttons according to string resources and wires each login button, with every click gated by the
 * agreement control through OnToggleAgreementCheck. Social SDK wrappers report success through
 * listeners that call a method sending the platform id and token to the account server, while fast
 * login creates an account instead. Each server reply is parsed the same way, stored through
 * XlAccountAPI and reported to listeners, and then the static finish() closes the fragment or the
 * activity, depending on the mode chosen in onViewCreated.
 */
package com.dalrovel.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.dalrovel.sdk.ibridge.AppsFlyer;
import com.dalrovel.sdk.ibridge.FacebookHandler;
import com.dalrovel.sdk.ibridge.Firebase;
import com.dalrovel.sdk.ibridge.GooglePlusHandler;
import com.dalrovel.sdk.ibridge.JFBAppEvent;
import com.dalrovel.sdk.ibridge.LineSDK;
import com.dalrovel.sdk.ibridge.TwitterSDK;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Holds the startup screen's state for one host. m_MainAC and m_bIsFragment are static, so the
 * values from the most recent onCreate and onViewCreated are shared by every instance and by the
 * static methods SocialLoginProcess and finish.
 */
public class XlStartupImp {
	final static String TAG = "XlStartupImp";
	/**
	 * Set by onCreate and null until then, which SocialLoginProcess checks before it builds a
	 * request.
	 */
	static Activity m_MainAC = null;
	/**
	 * Starts in fragment mode until onViewCreated overwrites it; finish, the lifecycle forwards
	 * and the navigation methods all branch on it.
	 */
	static boolean m_bIsFragment = true;
	final int SCROLL_MAX_HEIGHT = 163;
	Button m_pkFastLoginButton;
	Button m_pkLoginButton;
	Button m_pkRegisterButton;
	View m_View;
	// FB
	FacebookHandler m_FacebookHandler;
	// Google
	GooglePlusHandler m_GooglePlusHandler;
	TwitterSDK m_Twitter;
	LineSDK m_Line;
	/**
	 * Mirrors the agreement control's checked state. OnToggleAgreementCheck reads it on every
	 * login click, and only the control listeners set up in onViewCreated refresh it.
	 */
	boolean m_bisChecked;

	/**
	 * Filled in onViewCreated with the fast-login button's layout height, read before the button
	 * can be hidden.
	 */
	int m_nAutoLayoutOH = 0;
	int m_nAutoLayoutOffset = 0;

	/**
	 * Must run before onViewCreated, which reads m_View and m_MainAC. The layout is inflated with
	 * no parent, so the host attaches the returned view. The keep-screen-on flag added to the host
	 * window is not cleared anywhere in this class.
	 */
	public View onCreate(Activity activity, Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		m_MainAC = activity;
		m_MainAC.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		int nID = XlUtil.GetResourseIdByName(m_MainAC, "layout", "x_startup");
		m_View = m_MainAC.getLayoutInflater().inflate(nID, null, false);
		return m_View;
	}

	/**
	 * Steps run in this order: visibility switches from string resources first, then click and
	 * result listeners for every button, then the agreement control and the link texts. Hidden
	 * buttons still receive listeners, because findViewById also finds views set to GONE. Every
	 * lookup except the back button is cast and used without a null check, so those ids must exist
	 * in the inflated layout.
	 */
	public void onViewCreated(boolean _bIsFragment) {
		int nID;
		m_bIsFragment = _bIsFragment;
		// 如果用Fragment，就把背景拿掉
		if(m_bIsFragment){
			// In fragment mode the background is cleared and the root is made clickable. Taps on
			// empty parts of the screen are then consumed by this layout instead of reaching views
			// beneath it.
			LinearLayout layout =(LinearLayout) m_View.findViewById(m_MainAC.getResources().getIdentifier("xlbk", "id", m_MainAC.getPackageName()));
			layout.setBackground(null);
			layout.setClickable(true);
		}

		// 隐藏注册和登入按钮
		nID = XlUtil.GetResourseIdByName(m_MainAC, "string", "xlhide_register_login");
		if(0 != nID){
			String szData = m_MainAC.getResources().getString(nID);
			int hideit = Integer.parseInt(szData);
			Log.d(TAG, "xlhide_register_login " + hideit);
			// Hiding the register and login row is skipped whenever XlAccountAPI.m_nSubmittal
			// equals 1, whatever the resource says.
			if(XlAccountAPI.m_nSubmittal != 1){
				// 正式提审时， 不可以隐藏
				if(hideit == 1){
					LinearLayout linearlogin = (LinearLayout) m_View.findViewById(m_MainAC.getResources().getIdentifier("xlloginlayout", "id", m_MainAC.getPackageName()));
					linearlogin.setVisibility(View.GONE);
				}
			}
		}
		// 隐藏快速登入
		nID = XlUtil.GetResourseIdByName(m_MainAC, "string", "xlhide_fast_login");
		if(0 != nID){
			String szData = m_MainAC.getResources().getString(nID);
			int hideit = Integer.parseInt(szData);
			Log.d(TAG, "xlhide_fast_login " + hideit);

			Button fastButton = (Button) m_View.findViewById(m_MainAC.getResources().getIdentifier("x_fast_login", "id", m_MainAC.getPackageName()));
			// The height is captured whether or not the button is then hidden; with hideit 1 the
			// button goes GONE and frees its space.
			m_nAutoLayoutOH = fastButton.getLayoutParams().height; // 藏起来前， 把按钮的高度记住
			if(1 == hideit){
				fastButton.setVisibility(View.GONE);
			}
		}

		// 隐藏同意条款
		nID = XlUtil.GetResourseIdByName(m_MainAC, "string", "xlhide_agree_layout");
		if(0 != nID){
			String szData = m_MainAC.getResources().getString(nID);
			int hideit = Integer.parseInt(szData);
			Log.d(TAG, "xlhide_agree_layout " + hideit);
			if(1 == hideit){
				LinearLayout linearagree = (LinearLayout) m_View.findViewById(m_MainAC.getResources().getIdentifier("xlagreelayout", "id", m_MainAC.getPackageName()));
				// INVISIBLE keeps the row's space in the layout, unlike the GONE used for the
				// buttons. Hiding the row does not change m_bisChecked, so login clicks still
				// depend on the control's initial checked state.
				linearagree.setVisibility(View.INVISIBLE);//不顯示
			}
		}

		// Hide button?
		nID = XlUtil.GetResourseIdByName(m_MainAC, "string", "xlhide_fb_login");
		if(0 != nID){
			String szData = m_MainAC.getResources().getString(nID);
			int hideit = Integer.parseInt(szData);
			Log.d(TAG, "xlhide_fb_login " + hideit);
			if(1 == hideit){
				// The Facebook and Google buttons are looked up only when they are to be hidden,
				// while the blocks below look theirs up first.
				nID = m_MainAC.getResources().getIdentifier("fblogin", "id", m_MainAC.getPackageName());
				Button btn = (Button) m_View.findViewById(nID);
				btn.setVisibility(View.GONE);
			}
		}

		nID = XlUtil.GetResourseIdByName(m_MainAC, "string", "xlhide_gp_login");
		if(0 != nID){
			String szData = m_MainAC.getResources().getString(nID);
			int hideit = Integer.parseInt(szData);
			Log.d(TAG, "xlhide_gp_login " + hideit);
			if(1 == hideit){
				nID = m_MainAC.getResources().getIdentifier("sign_in_button", "id", m_MainAC.getPackageName());
				Button btn = (Button) m_View.findViewById(nID);
				btn.setVisibility(View.GONE);
			}
		}

		nID = XlUtil.GetResourseIdByName(m_MainAC, "string", "xlhide_twitter_login");
		if(0 != nID){
			String szData = m_MainAC.getResources().getString(nID);
			int hideit = Integer.parseInt(szData);
			Log.d(TAG, "xlhide_twitter_login " + hideit);
			nID = m_MainAC.getResources().getIdentifier("twitterlogin", "id", m_MainAC.getPackageName());
			Button btn = (Button) m_View.findViewById(nID);
			if(1 == hideit){
				btn.setVisibility(View.GONE);
			}
		}

		nID = XlUtil.GetResourseIdByName(m_MainAC, "string", "xlhide_line_login");
		if(0 != nID){
			String szData = m_MainAC.getResources().getString(nID);
			int hideit = Integer.parseInt(szData);
			Log.d(TAG, "xlhide_line_login " + hideit);
			nID = m_MainAC.getResources().getIdentifier("linelogin", "id", m_MainAC.getPackageName());
			Button btn = (Button) m_View.findViewById(nID);
			if(1 == hideit){
				btn.setVisibility(View.GONE);
			}
		}

		nID = XlUtil.GetResourseIdByName(m_MainAC, "string", "xlhide_apple_login");
		if(0 != nID){
			String szData = m_MainAC.getResources().getString(nID);
			int hideit = Integer.parseInt(szData);
			Log.d(TAG, "xlhide_apple_login " + hideit);
			nID = m_MainAC.getResources().getIdentifier("applelogin", "id", m_MainAC.getPackageName());
			Button btn = (Button) m_View.findViewById(nID);
			if(1 == hideit){
				btn.setVisibility(View.GONE);
			}
		}

		nID = m_MainAC.getResources().getIdentifier("x_fast_login",	"id", m_MainAC.getPackageName());
		m_pkFastLoginButton = (Button) m_View.findViewById(nID);
		// Fast login creates an account through FastinAccount. The account-make-try events
		// labelled "fast" are sent right after the request starts, not after its reply arrives.
		m_pkFastLoginButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(OnToggleAgreementCheck()) {
					doFastLogin();
					JFBAppEvent.FBEventAccountMakeTry("fast");
					AppsFlyer.AppsFlyerEventAccountMakeTry("fast");
					XlHttpLog.XlEvent_AccountMakeTry("fast");
					Firebase.EventAccountMakeTry("fast");
				}
			}
		});
		// Register and login both navigate away only after the agreement check passes;
		// toRegisterView and toLoginView hold the fragment and activity paths.
		nID = m_MainAC.getResources().getIdentifier("x_reg",
				"id", m_MainAC.getPackageName());
		m_pkRegisterButton = (Button) m_View.findViewById(nID);
		m_pkRegisterButton
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(OnToggleAgreementCheck()) {
							toRegisterView();
						}
					}
				});
		nID = m_MainAC.getResources().getIdentifier("x_login",
				"id", m_MainAC.getPackageName());
		m_pkLoginButton = (Button) m_View.findViewById(nID);
		m_pkLoginButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(OnToggleAgreementCheck()) {
					toLoginView();
				}
			}
		});

		// FB
		m_FacebookHandler = new FacebookHandler(m_MainAC);
		nID = m_MainAC.getResources().getIdentifier("fblogin",
				"id", m_MainAC.getPackageName());
		m_FacebookHandler.m_FBLoginBtn = (Button) m_View.findViewById(nID);
		m_FacebookHandler.m_FBLoginBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(OnToggleAgreementCheck()) {
					m_FacebookHandler.Login();
				}
			}
		});
		// 設定OnEventListener監聽登入成功
		m_FacebookHandler.setOnEventListener(new FacebookHandler.OnEventListener() {
			        @Override
					public void onEventCall(String kEventType, Object... arg) {
						// Only the "FBLogin" event type is handled and others are ignored. The SDK
						// session is logged out first, then facebookLogin sends the handler's
						// m_FBID and m_FBToken to the account server.
						if(kEventType.contentEquals("FBLogin")){
							//FB Login
							m_FacebookHandler.LogOut();
							facebookLogin();
						}
					}
		});

		// Google
		m_GooglePlusHandler = new GooglePlusHandler(m_MainAC);
		nID = m_MainAC.getResources().getIdentifier("sign_in_button", "id", m_MainAC.getPackageName());
		m_GooglePlusHandler.mSignInButton = (Button) m_View.findViewById(nID);
		m_GooglePlusHandler.mSignInButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(OnToggleAgreementCheck()) {
					m_GooglePlusHandler.GooglePlusLogin();
				}
			}
		});
		// 設定取得Google Token的監聽器
        m_GooglePlusHandler.setOnGetTokenListener(new GooglePlusHandler.OnGetTokenListener() {
            @Override
            public void onCompleted(String id) {
            	// Same pattern as Facebook: the Google session is logged out, then GoogleLogin
            	// reads m_GoogleID and m_GoogleToken from the handler. The id passed to
            	// onCompleted is not used.
            	m_GooglePlusHandler.GooglePlusLogout();
                GoogleLogin();
            }
        });

		m_Twitter = new TwitterSDK(m_MainAC);
		nID = m_MainAC.getResources().getIdentifier("twitterlogin", "id", m_MainAC.getPackageName());
		m_Twitter.m_TwitterButton = (Button) m_View.findViewById(nID);
		m_Twitter.m_TwitterButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(OnToggleAgreementCheck()) {
					m_Twitter.Login();
				}
			}
		});
		//设定登入成功失败OnEventListener
		m_Twitter.setOnEventListener(new TwitterSDK.OnEventListener() {
			@Override
			public void onEventCall(String kEventType, Object... arg) {
				// On success the Twitter session is logged out and TwitterLoginAPI sends the token
				// and secret. A "TwitterLoginFail" event is accepted but does nothing, so the
				// screen simply stays open.
				if(kEventType.contentEquals("TwitterLoginSuccess")){
					m_Twitter.Logout();
					TwitterLoginAPI();
				}else if(kEventType.contentEquals("TwitterLoginFail")){

				}
			}
		});

		m_Line = new LineSDK(m_MainAC);
		nID = m_MainAC.getResources().getIdentifier("linelogin", "id", m_MainAC.getPackageName());
		m_Line.m_LineButton = (Button) m_View.findViewById(nID);
		m_Line.m_LineButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(OnToggleAgreementCheck()) {
					m_Line.Login();
				}
			}
		});
		//设定登入成功OnEventListener
		m_Line.setOnEventListener(new LineSDK.OnEventListener() {
			@Override
			public void onEventCall(String kEventType, Object... arg) {
				// Unlike the other platforms, the Line session is not logged out before
				// LineLoginAPI reads its user id and access token.
				if(kEventType.contentEquals("LineLoginSuccess")){
					LineLoginAPI();
				}
			}
		});

		// Apple ID
		nID = m_MainAC.getResources().getIdentifier("applelogin", "id", m_MainAC.getPackageName());
        Button AppleButton = (Button) m_View.findViewById(nID);
		// Apple sign-in has no SDK wrapper here: AppleLogin opens a redirect page in the SDK web
		// view rather than calling the account server directly.
		AppleButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(OnToggleAgreementCheck()) {
					AppleLogin();
				}
			}
		});

        final Switch switchbtn = (Switch) m_View.findViewById(m_MainAC.getResources().getIdentifier("x_startup_switch", "id", m_MainAC.getPackageName()));
        final CheckedTextView ctv = (CheckedTextView) m_View.findViewById(m_MainAC.getResources().getIdentifier("x_startup_checkedTextView", "id", m_MainAC.getPackageName()));
        // On API 21 and later the Switch is shown and the CheckedTextView hidden, and on older
        // versions the reverse. In both branches m_bisChecked starts from the shown control's
        // state as set in the layout.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ctv.setVisibility(View.GONE);
            switchbtn.setVisibility(View.VISIBLE);
            m_bisChecked = switchbtn.isChecked();
            // The Switch is made non-clickable, and its touch listener returns true for every
            // event, so its own drag handling never runs. A tap toggles it once, on ACTION_UP, and
            // the change listener then copies the new state into m_bisChecked.
            switchbtn.setClickable(false);
            switchbtn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_UP) {
                        switchbtn.toggle();
                    }
                    return true;
                }
            });
            switchbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    m_bisChecked = switchbtn.isChecked();
                }
            });
        } else {
            switchbtn.setVisibility(View.GONE);
            ctv.setVisibility(View.VISIBLE);
            m_bisChecked = ctv.isChecked();
            // CheckedTextView does not toggle itself on click, so this listener toggles it and
            // copies the result.
            ctv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ctv.toggle();
                    m_bisChecked = ctv.isChecked();
                }
            });
        }

		TextView agreementtv = (TextView)m_View.findViewById(m_MainAC.getResources().getIdentifier("x_startup_agreement_term", "id", m_MainAC.getPackageName()));
		// Both agreement links open a redirect page chosen by key ("license" here, "agreement"
		// below) in the SDK web view, then close the startup screen through the static finish().
		agreementtv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = XlAccountAPI.getMobileRedirUrl("license");
				XlAccountAPI.OpenWebView(url);
				finish();
			}
		});

		TextView agreementtv2 = (TextView)m_View.findViewById(m_MainAC.getResources().getIdentifier("x_startup_agreement_regulation", "id", m_MainAC.getPackageName()));
		agreementtv2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = XlAccountAPI.getMobileRedirUrl("agreement");
				XlAccountAPI.OpenWebView(url);
				finish();
			}
		});

		// The back button is optional in the layout, so this is the only lookup with a null check.
		ImageButton btnback = (ImageButton) m_View.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "x_back"));
		if(null != btnback) {
			btnback.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}

		XlUtil.configRequestedOrientation(m_MainAC);

		Log.i(TAG, "create done");
	}

	public void onDestroy() {
	}

	/**
	 * Static so that SocialLoginProcess and the reply listeners can close the screen. In fragment
	 * mode it finishes the fragment singleton if one exists and otherwise does nothing. In
	 * activity mode it finishes m_MainAC, which onCreate must already have set.
	 */
	public static void finish(){
		if(m_bIsFragment){
			if(null != XlStartupFragment.getInstance()){
				XlStartupFragment.getInstance().finish();
			}
		}else{
			m_MainAC.finish();
		}
	}


	/**
	 * Back counts as a cancel: listeners get "login_cancel" before the screen closes. Without an
	 * XlAccountAPI instance the screen still closes, but no event is sent.
	 */
	public void onBackPressed() {
		Log.i(TAG, "onBackPressed");
		// 返回鍵當作取消
		if(null != XlAccountAPI.m_Inst){
			XlAccountAPI.m_Inst.notifyOnEventListener("login_cancel");
		}
		finish();
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		XlUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	String[] RequirePermissionList = {
	};

	/**
	 * Gates every login and register click and returns true at once when the agreement is checked.
	 * Otherwise it builds a TipDialog from the x_dialog layout with the x_startup_agreement_tip
	 * text and returns false without waiting. The dialog's OK button only dismisses it, so the
	 * user must check the agreement and tap the login button again.
	 */
	boolean OnToggleAgreementCheck() {
		boolean bResult = false;
		if(m_bisChecked){
			bResult = true;
		}else{
			int nID = XlUtil.GetResourseIdByName(m_MainAC, "style", "TipDialog");
			final Dialog dg = new Dialog(m_MainAC, nID);
			dg.setCanceledOnTouchOutside(false);
			nID = XlUtil.GetResourseIdByName(m_MainAC, "layout", "x_dialog");
			dg.setContentView(m_MainAC.getLayoutInflater().inflate(nID, null));

	        TextView txtMsg = (TextView) dg.findViewById(
					XlUtil.GetResourseIdByName(m_MainAC, "id", "x_dialog_msg"));
	        String szStr = m_MainAC.getResources().getString(
	        		XlUtil.GetResourseIdByName(m_MainAC, "string", "x_startup_agreement_tip"));
	        txtMsg.setText(szStr);
			
			Button btnOK = (Button) dg.findViewById(
					XlUtil.GetResourseIdByName(m_MainAC, "id", "x_dialog_okbtn"));
			szStr = m_MainAC.getResources().getString(
					XlUtil.GetResourseIdByName(m_MainAC, "string", "x_ok"));
			btnOK.setText(szStr);
			btnOK.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
	        		dg.dismiss();
				}
			});
			dg.show();
		}
		return bResult;
	}

	/**
	 * Asks the package manager for the named application's info. NameNotFoundException is the
	 * not-installed signal, so the result is true only when the lookup succeeds.
	 */
	boolean checkFBAppInstall() {
		boolean installed = false;
		try {
			m_MainAC.getPackageManager().getApplicationInfo(
					"com.facebook.katana", 0);

			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	/**
	 * Shows a title and message from the x_fblogin_tip_* strings. Tapping OK dismisses the dialog
	 * and then starts the Facebook login anyway, so this notice never blocks the login.
	 */
	void showFBAppInstallMsgDialog(){
		int nID = XlUtil.GetResourseIdByName(m_MainAC, "style", "TipDialog");
		final Dialog dg = new Dialog(m_MainAC, nID);
		dg.setCanceledOnTouchOutside(false);
		nID = XlUtil.GetResourseIdByName(m_MainAC, "layout", "x_dialog");
		dg.setContentView(m_MainAC.getLayoutInflater().inflate(nID, null));

		TextView txtMsg = (TextView) dg.findViewById(
				XlUtil.GetResourseIdByName(m_MainAC, "id", "x_dialog_title"));
		String szStr = m_MainAC.getResources().getString(
				XlUtil.GetResourseIdByName(m_MainAC, "string", "x_fblogin_tip_title"));
		txtMsg.setText(szStr);

		TextView txtMsg2 = (TextView) dg.findViewById(
				XlUtil.GetResourseIdByName(m_MainAC, "id", "x_dialog_msg"));
		String szStr2 = m_MainAC.getResources().getString(
				XlUtil.GetResourseIdByName(m_MainAC, "string", "x_fblogin_tip_msg"));
		txtMsg2.setText(szStr2);

		Button btnOK = (Button) dg.findViewById(
				XlUtil.GetResourseIdByName(m_MainAC, "id", "x_dialog_okbtn"));
		szStr = m_MainAC.getResources().getString(
				XlUtil.GetResourseIdByName(m_MainAC, "string", "x_ok"));
		btnOK.setText(szStr);
		btnOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dg.dismiss();
				m_FacebookHandler.Login();
			}
		});
		dg.show();
	}

	/**
	 * The four lifecycle forwards notify XlAccountAPI listeners only in activity mode, each with
	 * its own fixed code. In fragment mode nothing is sent from these methods.
	 */
	public void onPause() {
		if(!m_bIsFragment) {
			if(null != XlAccountAPI.m_Inst) {
				XlAccountAPI.m_Inst.notifyOnLifeCycleListener(5);
			}
		}
	}

	public void onResume() {
		if(!m_bIsFragment) {
			if(null != XlAccountAPI.m_Inst) {
				XlAccountAPI.m_Inst.notifyOnLifeCycleListener(4);
			}
		}
	}

	public void onStop(){
		if(!m_bIsFragment) {
			if(null != XlAccountAPI.m_Inst) {
				XlAccountAPI.m_Inst.notifyOnLifeCycleListener(6);
			}
		}
	}

	public void onStart(){
		if(!m_bIsFragment) {
			if(null != XlAccountAPI.m_Inst) {
				XlAccountAPI.m_Inst.notifyOnLifeCycleListener(2);
			}
		}
	}

	/**
	 * Unlike the other social logins, this posts the arguments as a body built by MakeURLContent
	 * to kBaseURL, with API version "2". The Google user id goes under the same key the other
	 * platforms use for their account id.
	 */
	void GoogleLogin(){	
		String szLogURL = null;
		if(XlUtil.DEBUG_LOG)Log.i(TAG, "Google ID=" + m_GooglePlusHandler.m_GoogleID);
		if(XlUtil.DEBUG_LOG)Log.i(TAG, "Google Token=" + m_GooglePlusHandler.m_GoogleToken);
		szLogURL = XlAccountAPI.kBaseURL;
		Log.d(TAG, "GoogleLogin url: " + szLogURL);
		String szPayload = "";
		HashMap<String, String> args = new HashMap<String, String>();
		XlAccountAPI.MakeArg(args, XlAccountAPI.METHOD_ARGMENT_KEY_SOCIAL_PLATFORM, "google");
		XlAccountAPI.MakeArg(args, XlAccountAPI.METHOD_ARGMENT_KEY_FB_ID, m_GooglePlusHandler.m_GoogleID);
		XlAccountAPI.MakeArg(args, XlAccountAPI.METHOD_ARGMENT_KEY_SOCIAL_TOKEN, m_GooglePlusHandler.m_GoogleToken);
		XlAccountAPI.MakeArg(args, XlAccountAPI.METHOD_ARGMENT_KEY_APIVERSION, "2");
		szPayload = XlAccountAPI.MakeURLContent(XlAccountAPI.METHOD_SOCIAL_LOGIN, args);

		if(XlUtil.DEBUG_LOG) Log.i(TAG, szPayload);
		// Created with the Java_Post method type, and execute below passes both the URL and the
		// payload.
		XlWebDataAsynTask asyn = new XlWebDataAsynTask(m_MainAC,
								XlWebDataAsynTask.eMethodType.Java_Post, true);
       	asyn.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
            @Override
            public void onCompleted(String result) {
				if(XlUtil.DEBUG_LOG) Log.i(TAG, "Result:" + result);
				boolean isLoginFail = false;
				String szMsgCode = "-1";
				JSONObject jsonResult = null;
				if (result == null || result.length() == 0){
					isLoginFail = true;
				}else{
					try {
						jsonResult = new JSONObject(result);
						szMsgCode = jsonResult.getString("status");
						
						if(szMsgCode.equals("1")) {
							// The "data" value is read as a string and parsed again. Every key
							// below must be present: a missing one throws and lands in the catch,
							// but values saved by the earlier calls stay saved.
							JSONObject jsonData = new JSONObject(jsonResult.getString("data"));

							XlAccountAPI.SaveUserID(jsonData.getString("id"));
							XlAccountAPI.SaveUserName(jsonData.getString("account_name"));
							XlAccountAPI.SaveUserPassword(jsonData.getString("password"));
							XlAccountAPI.SetToken(jsonData.getString("token"));
							XlAccountAPI.SetShowAgeList(jsonData.getString("age_list"));
							XlAccountAPI.SetDefaultServer(jsonData.getString("default_server"));
							XlAccountAPI.SetRetvarJSON(jsonData.getString("retvar"));
							XlAccountAPI.setIAPStoreList(jsonData.getJSONArray("iap_list"));
							XlAccountAPI.SetLoginStatus(XlAccountAPI.LOGIN_STATUS_ACCOUNTLOGIN);

							// An isfirst value of 1 marks a newly created account. The
							// account-make-try events then go to every analytics wrapper with the
							// platform label, and registration listeners get this platform's code.
							int isfirst = jsonData.getInt("isfirst");
							if(1 == isfirst){
								JFBAppEvent.FBEventAccountMakeTry("google");
								AppsFlyer.AppsFlyerEventAccountMakeTry("google");
								XlHttpLog.XlEvent_AccountMakeTry("google");
                                Firebase.EventAccountMakeTry("google");
								if(null != XlAccountAPI.m_Inst) {
									XlAccountAPI.m_Inst.notifyOnRegiserProcessListener(3);
								}
							}

						}else{
							isLoginFail = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
						isLoginFail = true;
					}
				}
				// Failure shows the connection error dialog with the status code and leaves the
				// screen open. Success notifies and closes the screen only when an XlAccountAPI
				// instance exists; without one, the account data is saved but nothing is notified
				// and the screen stays.
				if(isLoginFail){
					XlAccountAPI.showAPIConnectionErrDialog(m_MainAC, szMsgCode, jsonResult);
				}else{
					if(null != XlAccountAPI.m_Inst){
						XlAccountAPI.m_Inst.notifyOnLoginProcessListener(XlAccountAPI.LOGIN_SUCCEEDED);
						finish();
					}
				}
            }
        });
       	// The request runs asynchronously and the listener above runs when the reply arrives, so
       	// GoogleLogin returns before any account data is saved.
       	asyn.execute( szLogURL, szPayload );
	}
	
	/**
	 * Facebook variant: MakeURL puts the arguments into the URL with API version "1", and only
	 * that URL is given to the task. The reply handling matches GoogleLogin, except that
	 * registration listeners get code 1.
	 */
	void facebookLogin(){	
		String szLogURL = null;
		if(XlUtil.DEBUG_LOG)Log.i(TAG, "FBID=" + m_FacebookHandler.m_FBID);
		if(XlUtil.DEBUG_LOG)Log.i(TAG, "FBToken=" + m_FacebookHandler.m_FBToken);
		HashMap<String, String> args = new HashMap<String, String>();
		XlAccountAPI.MakeArg(args, XlAccountAPI.METHOD_ARGMENT_KEY_SOCIAL_PLATFORM, "facebook");
		XlAccountAPI.MakeArg(args, XlAccountAPI.METHOD_ARGMENT_KEY_FB_ID, m_FacebookHandler.m_FBID);
		XlAccountAPI.MakeArg(args, XlAccountAPI.METHOD_ARGMENT_KEY_SOCIAL_TOKEN, m_FacebookHandler.m_FBToken);
		XlAccountAPI.MakeArg(args, XlAccountAPI.METHOD_ARGMENT_KEY_APIVERSION, "1");
		szLogURL = XlAccountAPI.MakeURL(XlAccountAPI.METHOD_SOCIAL_LOGIN, args);
		if(XlUtil.DEBUG_LOG) Log.i(TAG, szLogURL);
		XlWebDataAsynTask asyn = new XlWebDataAsynTask(m_MainAC);
       	asyn.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
            @Override
            public void onCompleted(String result) {
				if(XlUtil.DEBUG_LOG) Log.i(TAG, result);
				boolean isLoginFail = false;
				String szMsgCode = "-1";
				JSONObject jsonResult = null;
				if (result == null || result.length() == 0){
					isLoginFail = true;
				}else{
					try {
						jsonResult = new JSONObject(result);
						szMsgCode = jsonResult.getString("status");
						
						if(szMsgCode.equals("1")) {
							JSONObject jsonData = new JSONObject(jsonResult.getString("data"));
							
							XlAccountAPI.SaveUserID(jsonData.getString("id"));
							XlAccountAPI.SaveUserName(jsonData.getString("account_name"));
							XlAccountAPI.SaveUserPassword(jsonData.getString("password"));
							XlAccountAPI.SetToken(jsonData.getString("token"));
							XlAccountAPI.SetShowAgeList(jsonData.getString("age_list"));
							XlAccountAPI.SetDefaultServer(jsonData.getString("default_server"));
							XlAccountAPI.SetRetvarJSON(jsonData.getString("retvar"));
							XlAccountAPI.setIAPStoreList(jsonData.getJSONArray("iap_list"));
							XlAccountAPI.SetLoginStatus(XlAccountAPI.LOGIN_STATUS_ACCOUNTLOGIN);

							int isfirst = jsonData.getInt("isfirst");
							if(1 == isfirst){
                                JFBAppEvent.FBEventAccountMakeTry("facebook");
                                AppsFlyer.AppsFlyerEventAccountMakeTry("facebook");
								XlHttpLog.XlEvent_AccountMakeTry("facebook");
                                Firebase.EventAccountMakeTry("facebook");
								if(null != XlAccountAPI.m_Inst) {
									XlAccountAPI.m_Inst.notifyOnRegiserProcessListener(1);
								}
							}

						}else{
							isLoginFail = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
						isLoginFail = true;
					}
				}
				if(isLoginFail){
					XlAccountAPI.showAPIConnectionErrDialog(m_MainAC, szMsgCode, jsonResult);
				}else{
					if(null != XlAccountAPI.m_Inst){
						XlAccountAPI.m_Inst.notifyOnLoginProcessListener(XlAccountAPI.LOGIN_SUCCEEDED);
						finish();
					}
				}
            }
        });
       	asyn.execute( szLogURL );
	}
	/**
	 * The Twitter token is sent under the account-id key and the secret under the social-token
	 * key. A first-time account reports registration code 4.
	 */
	void TwitterLoginAPI(){
		String szLogURL = null;
		if(XlUtil.DEBUG_LOG)Log.i(TAG, "Twitter Token = " + m_Twitter.m_Token);
		if(XlUtil.DEBUG_LOG)Log.i(TAG, "Twitter Secret = " + m_Twitter.m_Secret);
		HashMap<String, String> args = new HashMap<String, String>();
		XlAccountAPI.MakeArg(args, XlAccountAPI.METHOD_ARGMENT_KEY_SOCIAL_PLATFORM, "twitter");
		XlAccountAPI.MakeArg(args, XlAccountAPI.METHOD_ARGMENT_KEY_FB_ID, m_Twitter.m_Token);
		XlAccountAPI.MakeArg(args, XlAccountAPI.METHOD_ARGMENT_KEY_SOCIAL_TOKEN, m_Twitter.m_Secret);
		XlAccountAPI.MakeArg(args, XlAccountAPI.METHOD_ARGMENT_KEY_APIVERSION, "1");
		szLogURL = XlAccountAPI.MakeURL(XlAccountAPI.METHOD_SOCIAL_LOGIN, args);
		if(XlUtil.DEBUG_LOG) Log.i(TAG, szLogURL);
		XlWebDataAsynTask asyn = new XlWebDataAsynTask(m_MainAC);
       	asyn.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
            @Override
            public void onCompleted(String result) {
				if(XlUtil.DEBUG_LOG) Log.i(TAG, result);
				boolean isLoginFail = false;
				String szMsgCode = "-1";
				JSONObject jsonResult = null;
				if (result == null || result.length() == 0){
					isLoginFail = true;
				}else{
					try {
						jsonResult = new JSONObject(result);
						szMsgCode = jsonResult.getString("status");
						
						if(szMsgCode.equals("1")) {
							JSONObject jsonData = new JSONObject(jsonResult.getString("data"));
							
							XlAccountAPI.SaveUserID(jsonData.getString("id"));
							XlAccountAPI.SaveUserName(jsonData.getString("account_name"));
							XlAccountAPI.SaveUserPassword(jsonData.getString("password"));
							XlAccountAPI.SetToken(jsonData.getString("token"));
							XlAccountAPI.SetShowAgeList(jsonData.getString("age_list"));
							XlAccountAPI.SetDefaultServer(jsonData.getString("default_server"));
							XlAccountAPI.SetRetvarJSON(jsonData.getString("retvar"));
							XlAccountAPI.setIAPStoreList(jsonData.getJSONArray("iap_list"));
							XlAccountAPI.SetLoginStatus(XlAccountAPI.LOGIN_STATUS_ACCOUNTLOGIN);

							int isfirst = jsonData.getInt("isfirst");
							if(1 == isfirst){
                                JFBAppEvent.FBEventAccountMakeTry("twitter");
								AppsFlyer.AppsFlyerEventAccountMakeTry("twitter");
								XlHttpLog.XlEvent_AccountMakeTry("twitter");
								Firebase.EventAccountMakeTry("twitter");
								if(null != XlAccountAPI.m_Inst) {
									XlAccountAPI.m_Inst.notifyOnRegiserProcessListener(4);
								}
							}

						}else{
							isLoginFail = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
						isLoginFail = true;
					}
				}
				if(isLoginFail){
					XlAccountAPI.showAPIConnectionErrDialog(m_MainAC, szMsgCode, jsonResult);
				}else{
					if(null != XlAccountAPI.m_Inst){
						XlAccountAPI.m_Inst.notifyOnLoginProcessListener(XlAccountAPI.LOGIN_SUCCEEDED);
						finish();
					}
				}
            }
        });
       	asyn.execute( szLogURL );
	}

	/**
	 * Line sends its user id and the URL-encoded access token, and a first-time account reports
	 * registration code 5.
	 */
	void LineLoginAPI(){
		String szLogURL = null;
		if(XlUtil.DEBUG_LOG)Log.i(TAG, "Line UserId = " + m_Line.getUserId());
		if(XlUtil.DEBUG_LOG)Log.i(TAG, "Line AccessToken = " + m_Line.getAccessTokenWithURLEncode());
		HashMap<String, String> args = new HashMap<String, String>();
		XlAccountAPI.MakeArg(args, XlAccountAPI.METHOD_ARGMENT_KEY_SOCIAL_PLATFORM, "line");
		XlAccountAPI.MakeArg(args, XlAccountAPI.METHOD_ARGMENT_KEY_FB_ID, m_Line.getUserId());
		XlAccountAPI.MakeArg(args, XlAccountAPI.METHOD_ARGMENT_KEY_SOCIAL_TOKEN, m_Line.getAccessTokenWithURLEncode());
		XlAccountAPI.MakeArg(args, XlAccountAPI.METHOD_ARGMENT_KEY_APIVERSION, "1");
		szLogURL = XlAccountAPI.MakeURL(XlAccountAPI.METHOD_SOCIAL_LOGIN, args);
		if(XlUtil.DEBUG_LOG) Log.i(TAG, szLogURL);
		XlWebDataAsynTask asyn = new XlWebDataAsynTask(m_MainAC);
		asyn.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
			@Override
			public void onCompleted(String result) {
				if(XlUtil.DEBUG_LOG) Log.i(TAG, result);
				boolean isLoginFail = false;
				String szMsgCode = "-1";
				JSONObject jsonResult = null;
				if (result == null || result.length() == 0){
					isLoginFail = true;
				}else{
					try {
						jsonResult = new JSONObject(result);
						szMsgCode = jsonResult.getString("status");

						if(szMsgCode.equals("1")) {
							JSONObject jsonData = new JSONObject(jsonResult.getString("data"));

							XlAccountAPI.SaveUserID(jsonData.getString("id"));
							XlAccountAPI.SaveUserName(jsonData.getString("account_name"));
							XlAccountAPI.SaveUserPassword(jsonData.getString("password"));
							XlAccountAPI.SetToken(jsonData.getString("token"));
							XlAccountAPI.SetShowAgeList(jsonData.getString("age_list"));
							XlAccountAPI.SetDefaultServer(jsonData.getString("default_server"));
							XlAccountAPI.SetRetvarJSON(jsonData.getString("retvar"));
							XlAccountAPI.setIAPStoreList(jsonData.getJSONArray("iap_list"));
							XlAccountAPI.SetLoginStatus(XlAccountAPI.LOGIN_STATUS_ACCOUNTLOGIN);

							int isfirst = jsonData.getInt("isfirst");
							if(1 == isfirst){
                                JFBAppEvent.FBEventAccountMakeTry("line");
								AppsFlyer.AppsFlyerEventAccountMakeTry("line");
								XlHttpLog.XlEvent_AccountMakeTry("line");
								Firebase.EventAccountMakeTry("line");
								if(null != XlAccountAPI.m_Inst) {
									XlAccountAPI.m_Inst.notifyOnRegiserProcessListener(5);
								}
							}

						}else{
							isLoginFail = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
						isLoginFail = true;
					}
				}
				if(isLoginFail){
					XlAccountAPI.showAPIConnectionErrDialog(m_MainAC, szMsgCode, jsonResult);
				}else{
					if(null != XlAccountAPI.m_Inst){
						XlAccountAPI.m_Inst.notifyOnLoginProcessListener(XlAccountAPI.LOGIN_SUCCEEDED);
						finish();
					}
				}
			}
		});
		asyn.execute( szLogURL );
	}

	/**
	 * Every result is passed first to each social handler that exists, since their sign-in flows
	 * return through this callback. Then, for the SDK request codes listed below, a RESULT_OK
	 * result closes the startup screen; other results, including cancellations, leave it open.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult! RequestCode: "  + requestCode + " ResultCode: " + resultCode);
		if(null != m_GooglePlusHandler) m_GooglePlusHandler.onActivityResult(requestCode, resultCode, data);
		if(null != m_FacebookHandler) m_FacebookHandler.onActivityResult(requestCode, resultCode, data);
		if(null != m_Twitter) m_Twitter.onActivityResult(requestCode, resultCode, data);
		if(null != m_Line) m_Line.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
			case XlAccountAPI.LOGIN_REQUEST_CODE:
			case XlAccountAPI.CREATE_REQUEST_CODE:
			case XlAccountAPI.RESULT_REQUEST_CODE:
			case XlAccountAPI.FASTIN_REQUEST_CODE:
			case XlAccountAPI.LINK_REQUEST_CODE:
			case XlAccountAPI.LOGINED_REQUEST_CODE:
				if(resultCode == Activity.RESULT_OK){
					finish();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Asks the server to create an account quickly, with no arguments. The given activity hosts
	 * the task and the error dialog, but success closes the screen through the static finish().
	 * Success stores the account with LOGIN_STATUS_FASTLOGIN and reports registration code 2 with
	 * no isfirst check. The outer catch covers only exceptions raised while building and starting
	 * the request.
	 */
	public void FastinAccount(final Activity _ac){
		try {
			HashMap<String, String> args = new HashMap<String, String>();
			String url = XlAccountAPI.MakeURL(XlAccountAPI.METHOD_CREATE_ACCOUNT_QUICKLY, args);
			if(XlUtil.DEBUG_LOG) Log.i(TAG, url);
			XlWebDataAsynTask asyn = new XlWebDataAsynTask(_ac);
			asyn.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
				@Override
				public void onCompleted(String result) {
					if(XlUtil.DEBUG_LOG) Log.i(TAG, result);
					boolean isRegiserFail = false;
					String szMsgCode = "-1";
					JSONObject jsonResult = null;
					if(result == null || result.length() == 0){
						isRegiserFail = true;
					}else{
						try {
							jsonResult = new JSONObject(result);
							szMsgCode = jsonResult.getString("status");

							if(szMsgCode.equals("1")) {
								JSONObject jsonData = new JSONObject(jsonResult.getString("data"));

								XlAccountAPI.SaveUserID(jsonData.getString("id"));
								XlAccountAPI.SaveUserName(jsonData.getString("account_name"));
								XlAccountAPI.SaveUserPassword(jsonData.getString("password"));
								XlAccountAPI.SetToken(jsonData.getString("token"));
								XlAccountAPI.SetShowAgeList(jsonData.getString("age_list"));
								XlAccountAPI.SetDefaultServer(jsonData.getString("default_server"));
								XlAccountAPI.SetRetvarJSON(jsonData.getString("retvar"));
								XlAccountAPI.setIAPStoreList(jsonData.getJSONArray("iap_list"));
								XlAccountAPI.SetLoginStatus(XlAccountAPI.LOGIN_STATUS_FASTLOGIN);

								if(null != XlAccountAPI.m_Inst) {
									XlAccountAPI.m_Inst.notifyOnRegiserProcessListener(2);
								}

							}else{
								isRegiserFail = true;
							}
						} catch (Exception e) {
							e.printStackTrace();
							isRegiserFail = true;
						}
					}
					if(isRegiserFail){
						XlAccountAPI.showAPIConnectionErrDialog(_ac, szMsgCode, jsonResult);
					}else{
						if(null != XlAccountAPI.m_Inst){
							XlAccountAPI.m_Inst.notifyOnLoginProcessListener(XlAccountAPI.LOGIN_SUCCEEDED);
							finish();
						}
					}
				}
			});
			asyn.execute( url );
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	void doFastLogin(){
		FastinAccount(m_MainAC);
	}

	/**
	 * In fragment mode this fragment is finished before the create fragment is shown. In activity
	 * mode the create activity starts for a result with CREATE_REQUEST_CODE, and onActivityResult
	 * closes this screen when that returns RESULT_OK.
	 */
	void toRegisterView(){
		if(m_bIsFragment){
			finish();
			XlCreateFragment.instanceView(m_MainAC, "");
		}else{
			Intent it = new Intent(m_MainAC.getApplicationContext(), XlCreateActivity.class);
			m_MainAC.startActivityForResult(it, XlAccountAPI.CREATE_REQUEST_CODE);
		}
	}
	
	/**
	 * Follows the same two paths as toRegisterView. The activity path uses request code 6002, and
	 * onActivityResult closes the screen on RESULT_OK only if that code matches one of the cases
	 * it lists.
	 */
	void toLoginView(){
		if(m_bIsFragment){
			finish();
			XlLoginFragment.instanceView(m_MainAC, "");
		}else{
			Intent it = new Intent(m_MainAC.getApplicationContext(), XlLoginActivity.class);
			m_MainAC.startActivityForResult(it, 6002);
		}
	}

	/**
	 * The redirect key selects the page, and the web view opens with the LOGIN UI type. Nothing in
	 * this class waits for its result.
	 */
	void AppleLogin(){
		String url = XlAccountAPI.getMobileRedirUrl("login_apple_1");
		XlAccountAPI.OpenWebView(url, XlWebViewImp.EUITYPE.LOGIN);
	}

	/**
	 * Static entry for platforms without a button here. It sends no request when no activity has
	 * been stored yet, which happens when onCreate has not run. It adds the bundle id as arg
	 * 21, and the platform name is reused as the event label.
	 */
	static void SocialLoginProcess(final String _kPlatform,
								   final String _kAccountID, final String _kLoginToken, final String _kBundleID){
		if(null == m_MainAC){
			return;
		}
		HashMap<String, String> args = new HashMap<String, String>();
		XlAccountAPI.MakeArg(args, XlAccountAPI.METHOD_ARGMENT_KEY_SOCIAL_PLATFORM, _kPlatform);
		XlAccountAPI.MakeArg(args, XlAccountAPI.METHOD_ARGMENT_KEY_FB_ID, _kAccountID);
		XlAccountAPI.MakeArg(args, XlAccountAPI.METHOD_ARGMENT_KEY_SOCIAL_TOKEN, _kLoginToken);
		XlAccountAPI.MakeArg(args, XlAccountAPI.METHOD_ARGMENT_KEY_APIVERSION, "1");
		// Unlike the instance methods, the account id and token come from the caller instead of an
		// SDK wrapper.
		XlAccountAPI.MakeArg(args, XlAccountAPI.METHOD_ARGMENT_KEY_BUNDLEID, _kBundleID);
		String url = XlAccountAPI.MakeURL(XlAccountAPI.METHOD_SOCIAL_LOGIN, args);
		if(XlUtil.DEBUG_LOG) Log.i(TAG, url);
		XlWebDataAsynTask asyn = new XlWebDataAsynTask(m_MainAC);
		asyn.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
			@Override
			public void onCompleted(String result) {
				if(XlUtil.DEBUG_LOG) Log.i(TAG, result);
				boolean isLoginFail = false;
				String szMsgCode = "-1";
				JSONObject jsonResult = null;
				if (result == null || result.length() == 0){
					isLoginFail = true;
				}else{
					try {
						jsonResult = new JSONObject(result);
						szMsgCode = jsonResult.getString("status");

						if(szMsgCode.equals("1")) {
							JSONObject jsonData = new JSONObject(jsonResult.getString("data"));

							XlAccountAPI.SaveUserID(jsonData.getString("id"));
							XlAccountAPI.SaveUserName(jsonData.getString("account_name"));
							XlAccountAPI.SaveUserPassword(jsonData.getString("password"));
							XlAccountAPI.SetToken(jsonData.getString("token"));
							XlAccountAPI.SetShowAgeList(jsonData.getString("age_list"));
							XlAccountAPI.SetDefaultServer(jsonData.getString("default_server"));
							XlAccountAPI.SetRetvarJSON(jsonData.getString("retvar"));
							XlAccountAPI.setIAPStoreList(jsonData.getJSONArray("iap_list"));
							XlAccountAPI.SetLoginStatus(XlAccountAPI.LOGIN_STATUS_ACCOUNTLOGIN);

							int isfirst = jsonData.getInt("isfirst");
							// A first-time account reports registration code 5, the same code
							// LineLoginAPI uses, whatever _kPlatform holds.
							if(1 == isfirst){
                                JFBAppEvent.FBEventAccountMakeTry(_kPlatform);
								AppsFlyer.AppsFlyerEventAccountMakeTry(_kPlatform);
								XlHttpLog.XlEvent_AccountMakeTry(_kPlatform);
								Firebase.EventAccountMakeTry(_kPlatform);
								if(null != XlAccountAPI.m_Inst) {
									XlAccountAPI.m_Inst.notifyOnRegiserProcessListener(5);
								}
							}

						}else{
							isLoginFail = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
						isLoginFail = true;
					}
				}
				// The error dialog reads the static m_MainAC when the reply arrives, so it uses
				// the activity current at that moment rather than the one that started the
				// request.
				if(isLoginFail){
					XlAccountAPI.showAPIConnectionErrDialog(m_MainAC, szMsgCode, jsonResult);
				}else{
					if(null != XlAccountAPI.m_Inst){
						XlAccountAPI.m_Inst.notifyOnLoginProcessListener(XlAccountAPI.LOGIN_SUCCEEDED);
						finish();
					}
				}
			}
		});
		asyn.execute( url );
	}

}
