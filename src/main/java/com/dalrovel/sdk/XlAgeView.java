/*
 * Runs an age step before a purchase, then requests the payment order. If
 * XlAccountAPI.IsShowAgeList() is 1, showAgeView inflates an overlay with three age-level buttons
 * whose clicks call OnPayPrepare with age type "1", "2" or "3". Otherwise it calls OnPayPrepare at
 * once with an empty age type. OnPayPrepare records product and payment channel in XlWebPayData
 * and sends a request built by XlAccountAPI in the background. On completion it stores the
 * returned order key and next age-list flag, reports quota and order key to the listener, and
 * removes the overlay. One instance is kept per Activity through getInstance.
 */
package com.dalrovel.sdk;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONObject;

public class XlAgeView {
	final String TAG = "XlAgeView";
	public static final int AGEVIEW_EVENT_GETQUOTA = 1;
	public interface OnEventListener {
		void onEventCall(int id, String ... result);
	}
	OnEventListener m_OnEventListener = null;
	public void setOnEventListener(OnEventListener listener) {
		m_OnEventListener = listener;
	}
	/**
	 * Passes the strings on unchanged; with no listener set the event is dropped.
	 */
	void notifyOnEventListener(int id, String ... result) {
		if (m_OnEventListener != null) {
			m_OnEventListener.onEventCall(id, result);
		}
	}

	static XlAgeView m_Inst = null;
	Activity m_MainAC = null;
	/**
	 * Overlays go into XlAccountAPI.m_ParentView when it is set, otherwise into the Activity's
	 * content view.
	 */
	ViewGroup m_RootView = null;
	public XlAgeView(Activity activity) {
		m_MainAC = activity;
		m_RootView = XlAccountAPI.m_ParentView;
		if (m_RootView == null)
			m_RootView = (ViewGroup)m_MainAC.findViewById(android.R.id.content);
	}
	/**
	 * The instance is kept while calls pass the same Activity; a new Activity (for example one
	 * recreated on rotation) gets a new instance.
	 */
	public static XlAgeView getInstance(Activity activity) {
		if (m_Inst == null || m_Inst.m_MainAC != activity)
			m_Inst = new XlAgeView(activity);
		return m_Inst;
	}

	/**
	 * Nonnull while the overlay is attached; showAgeView returns early while it is set, and
	 * hideAgeView clears it.
	 */
	View m_AgeView = null;
	/**
	 * The four arguments are captured by the button handlers and passed unchanged to OnPayPrepare,
	 * with the chosen age level inserted as its third argument.
	 */
	public void showAgeView(final String _payChannel,final String _productId,final String _Level,final String _Payload) {
		if (m_MainAC == null)
			return;
		if (m_AgeView != null)
			return;
		Log.d(TAG, "initAgeView");

		int ageShow = XlAccountAPI.IsShowAgeList();
		if (ageShow == 1) {
			// add layout
			m_MainAC.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					final int layout_id = XlUtil.GetResourseIdByName(m_MainAC, "layout", "x_ageview");
					LayoutInflater inflater = m_MainAC.getLayoutInflater();
					m_AgeView = inflater.inflate(layout_id, null);
					// The view must be attached before the lookups below, since findViewById
					// searches the Activity's window hierarchy, not the inflated view alone.
					m_RootView.addView(m_AgeView);
					m_AgeView.setVisibility(View.VISIBLE);

					//refresh title
					int TitleViewId = m_MainAC.getResources().getIdentifier("xl_ac_agecheck", "id", m_MainAC.getPackageName());
					TextView TitleView = (TextView)m_MainAC.findViewById(TitleViewId);
					TitleView.setText(XlUtil.GetResourseIdByName(m_MainAC, "string", "x_ageview_agecheck"));
					//refresh agecheck
					int ACMsgViewId = m_MainAC.getResources().getIdentifier("xl_ac_agecheck_msg", "id", m_MainAC.getPackageName());
					TextView ACMsgView = (TextView)m_MainAC.findViewById(ACMsgViewId);
					ACMsgView.setText(XlUtil.GetResourseIdByName(m_MainAC, "string", "x_ageview_agecheck_msg"));

					//refresh level1 msg
					int lv1MsgViewId = m_MainAC.getResources().getIdentifier("xl_ac_agelv1_msg", "id", m_MainAC.getPackageName());
					TextView lv1MsgView = (TextView)m_MainAC.findViewById(lv1MsgViewId);
					lv1MsgView.setText(XlUtil.GetResourseIdByName(m_MainAC, "string", "x_ageview_agelv1_msg"));

					//refresh level2 msg
					int lv2MsgViewId = m_MainAC.getResources().getIdentifier("xl_ac_agelv2_msg", "id", m_MainAC.getPackageName());
					TextView lv2MsgView = (TextView)m_MainAC.findViewById(lv2MsgViewId);
					lv2MsgView.setText(XlUtil.GetResourseIdByName(m_MainAC, "string", "x_ageview_agelv2_msg"));

					//refresh level3 msg
					int lv3MsgViewId = m_MainAC.getResources().getIdentifier("xl_ac_agelv3_msg", "id", m_MainAC.getPackageName());
					TextView lv3MsgView = (TextView)m_MainAC.findViewById(lv3MsgViewId);
					lv3MsgView.setText(XlUtil.GetResourseIdByName(m_MainAC, "string", "x_ageview_agelv3_msg"));


					//refresh level1 button
					int lv1ButtonId = m_MainAC.getResources().getIdentifier("xl_ac_agelv1_btn", "id", m_MainAC.getPackageName());
					final Button lv1Button = (Button)m_MainAC.findViewById(lv1ButtonId);
					lv1Button.setText(XlUtil.GetResourseIdByName(m_MainAC, "string", "x_ageview_agelv1_btn_tip"));
					lv1Button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// choose lv1 and go pay
							OnPayPrepare(_payChannel,_productId,"1",_Level,_Payload);
						}
					});

					//refresh level2 button
					int lv2ButtonId = m_MainAC.getResources().getIdentifier("xl_ac_agelv2_btn", "id", m_MainAC.getPackageName());
					final Button lv2Button = (Button)m_MainAC.findViewById(lv2ButtonId);
					lv2Button.setText(XlUtil.GetResourseIdByName(m_MainAC, "string", "x_ageview_agelv2_btn_tip"));
					lv2Button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// choose lv2 and go pay
							OnPayPrepare(_payChannel,_productId,"2",_Level,_Payload);
						}
					});

					//refresh level3 button
					int lv3ButtonId = m_MainAC.getResources().getIdentifier("xl_ac_agelv3_btn", "id", m_MainAC.getPackageName());
					final Button lv3Button = (Button)m_MainAC.findViewById(lv3ButtonId);
					lv3Button.setText(XlUtil.GetResourseIdByName(m_MainAC, "string", "x_ageview_agelv3_btn_tip"));
					lv3Button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// choose lv3 and go pay
							OnPayPrepare(_payChannel,_productId,"3",_Level,_Payload);
						}
					});

					//set icon background
					int bgId = 0;
					bgId = XlUtil.GetResourseIdByName(m_MainAC, "drawable", "agelv1btn");
					if(bgId != 0 ){
						lv1Button.setBackgroundResource(bgId);
						lv1Button.setText("");
					}
					bgId = XlUtil.GetResourseIdByName(m_MainAC, "drawable", "agelv2btn");
					if(bgId != 0 ){
						lv2Button.setBackgroundResource(bgId);
						lv2Button.setText("");
					}
					bgId = XlUtil.GetResourseIdByName(m_MainAC, "drawable", "agelv3btn");
					if(bgId != 0 ){
						lv3Button.setBackgroundResource(bgId);
						lv3Button.setText("");
					}

					//close button
					int CloseButtonId = m_MainAC.getResources().getIdentifier("xl_ac_close", "id", m_MainAC.getPackageName());
					Button CloseButton = (Button)m_MainAC.findViewById(CloseButtonId);
					CloseButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							hideAgeView();//关闭年龄界面
						}
					});
				}
			});
		}else {
			OnPayPrepare(_payChannel,_productId,"",_Level,_Payload);//直接开始获取额度
		}
	}

	public void hideAgeView() {
		if (m_MainAC == null || m_AgeView == null)
			return;
		// Removal runs on the UI thread, and m_AgeView is cleared in the same step, once the
		// runnable runs.
		m_MainAC.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				m_RootView.removeView(m_AgeView);
				m_AgeView = null;
			}
		});
	}
	/**
	 * Returns without a request when no Activity is held. The parameters are stored or sent as
	 * given; ageType is "" when no age level was chosen.
	 */
	public void OnPayPrepare(final String m_xlPayment,final String m_xlProductId,String ageType,final String level,String Payload){
		if (m_MainAC == null)
			return;

		XlWebPayData.getInst().m_xlProductId = m_xlProductId;
		XlWebPayData.getInst().m_xlPayment = m_xlPayment;

		XlAccountAPI.m_Inst.SetCharLevel(level);	//set u level at first

		HashMap<String, String> args = new HashMap<String, String>();
		// MakeArg takes numeric codes as keys; MakeURL(9, args) turns the collected pairs into the
		// request URL, which is logged in full.
		XlAccountAPI.MakeArg(args, 13, m_xlPayment);
		XlAccountAPI.MakeArg(args, 0, XlAccountAPI.GetUserID());
		XlAccountAPI.MakeArg(args, 11, XlAccountAPI.GetCharid());
		XlAccountAPI.MakeArg(args, 10, XlAccountAPI.GetWorldid());
		XlAccountAPI.MakeArg(args, 14, XlAccountAPI.GetCharLevel());
		XlAccountAPI.MakeArg(args, 15, XlUtil.getTimeStamp());
		XlAccountAPI.MakeArg(args, 16, m_xlProductId);
		XlAccountAPI.MakeArg(args, 17, m_MainAC.getPackageName());
		XlAccountAPI.MakeArg(args, 18, ageType);
		XlAccountAPI.MakeArg(args, 25, Payload);

		String getPayKeyUrl = XlAccountAPI.MakeURL(9, args);
		Log.i(TAG, getPayKeyUrl);
		XlWebDataAsynTask asynTask = new XlWebDataAsynTask(m_MainAC);
		String content1= getPayKeyUrl;
		asynTask.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
			@Override
			public void onCompleted(String result) {
				Log.i(TAG, "Result: " + result);
				// These defaults stand when the response is empty or cannot be parsed: status
				// "-1", and empty quota and order key.
				boolean bRet = false;
				JSONObject jsonObject = null;
				String code = "-1";
				String order_key  = "";
				String quota = "";
				if (result != null && result.length() != 0) {
					try {
						// build json data
						jsonObject = new JSONObject(result);
						// getString throws when a key is absent, which skips the remaining steps;
						// for example a response without age_list still stores order_key but
						// leaves bRet false.
						code = jsonObject.getString("status");
						order_key =jsonObject.getString("order_key");
						quota = jsonObject.getString("quota");

						XlWebPayData.getInst().m_xlOrderKey = order_key;

						XlAccountAPI.SetShowAgeList(jsonObject.getString("age_list"));	//立即设置下次是否还需要年龄

						// Only status "1" counts as success; a response with status "0" shows the
						// error dialog with code "0".
						bRet = code.equals("1");
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				// A null or empty result shows the dialog with code "-1" and a null JSON object.
				if (!bRet)
					XlAccountAPI.showAPIConnectionErrDialog(m_MainAC, code, jsonObject);
				// The listener is called on every completion, success or not, with quota first and
				// order key second, and the overlay is hidden afterwards; after a failure either
				// may still be empty.
				notifyOnEventListener(AGEVIEW_EVENT_GETQUOTA, quota, order_key);
				hideAgeView();
			}
		});
		asynTask.execute(content1);
	}
}
