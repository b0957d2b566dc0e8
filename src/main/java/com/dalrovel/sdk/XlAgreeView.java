/*
 * Shows a consent overlay with a terms checkbox, a regulation checkbox and a check-all box, and
 * reports when the user confirms. The OK button starts disabled and dimmed, and the checkbox click
 * handlers enable it only while both the terms and regulation boxes are checked. Two further
 * buttons open the pages XlAccountAPI.getMobileRedirUrl gives for "license" and "agreement".
 * Pressing OK sets Firebase push from the terms box, removes the overlay and sends
 * AGREEVIEW_EVENT_CLICK_OK to the listener. One instance is kept per Activity through getInstance.
 */
package com.dalrovel.sdk;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.dalrovel.sdk.ibridge.Firebase;

public class XlAgreeView {
	final String TAG = "XlAgreeView";

	/**
	 * Alpha for the OK button while it is disabled; 1 is used while it is enabled.
	 */
	float OKBTN_ALPHA = 0.5f;
	public static final int AGREEVIEW_EVENT_CLICK_OK = 1;
	public interface OnEventListener {
		void onEventCall(int id, String ... result);
	}
	OnEventListener m_OnEventListener = null;
	public void setOnEventListener(OnEventListener listener) {
		m_OnEventListener = listener;
	}
	void notifyOnEventListener(int id, String ... result) {
		if (m_OnEventListener != null) {
			m_OnEventListener.onEventCall(id, result);
		}
	}

	static XlAgreeView m_Inst = null;
	Activity m_MainAC = null;
	ViewGroup m_RootView = null;
	public XlAgreeView(Activity activity) {
		m_MainAC = activity;
		m_RootView = XlAccountAPI.m_ParentView;
		if (m_RootView == null)
			m_RootView = (ViewGroup)m_MainAC.findViewById(android.R.id.content);
	}
	/**
	 * A call with a different Activity replaces the stored instance, so the views and listener set
	 * on the old one are not carried over.
	 */
	public static XlAgreeView getInstance(Activity activity) {
		if (m_Inst == null || m_Inst.m_MainAC != activity)
			m_Inst = new XlAgreeView(activity);
		return m_Inst;
	}

	/**
	 * Nonnull while the overlay is attached; showAgreeView returns early while it is set.
	 */
	View m_AgreeView = null;
	LinearLayout m_FlaotBallLinearLayout;
	ImageButton m_FloatBtn;
	CheckBox m_kAllCheckBox;
	CheckBox m_kTermCheckBox;
	CheckBox m_kRegulaCheckBox;
	Button m_kOKBtn;
	public void showAgreeView() {
		if (m_MainAC == null)
			return;
		if (m_AgreeView != null)
			return;
		Log.d(TAG, "initAgreeView");

		// reapply the stored language setting
		XlUtil.setLanguage(m_MainAC, XlUtil.loadLanguage(m_MainAC));

		// add layout
		m_MainAC.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final int layout_id =
						XlUtil.GetResourseIdByName(m_MainAC, m_MainAC.getPackageName(), "layout", "x_agreeview");

				LayoutInflater inflater = m_MainAC.getLayoutInflater();
				m_AgreeView = inflater.inflate(layout_id, null);
				// Attached before the lookups below, since findViewById searches the Activity's
				// window hierarchy.
				m_RootView.addView(m_AgreeView);
				m_AgreeView.setVisibility(View.VISIBLE);

				int checkBoxId = m_MainAC.getResources().getIdentifier("xl_av_allcheck", "id", m_MainAC.getPackageName());
				m_kAllCheckBox = (CheckBox)m_MainAC.findViewById(checkBoxId);
				m_kAllCheckBox.setText(XlUtil.GetResourseIdByName(m_MainAC, m_MainAC.getPackageName(), "string", "x_agreeview_all_tip"));
				// These handlers read fields assigned later in this runnable; that works because
				// clicks can only arrive after run has finished.
				m_kAllCheckBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Checking the all box checks both others and enables OK; unchecking it
						// clears both and disables OK. setChecked does not fire the other boxes'
						// click handlers.
						if (m_kAllCheckBox.isChecked()) {
							m_kTermCheckBox.setChecked(true);
							m_kRegulaCheckBox.setChecked(true);
							m_kOKBtn.setEnabled(true);
							m_kOKBtn.setAlpha(1);
						} else {
							m_kTermCheckBox.setChecked(false);
							m_kRegulaCheckBox.setChecked(false);
							m_kOKBtn.setEnabled(false);
							m_kOKBtn.setAlpha(OKBTN_ALPHA);
						}
					}
				});
				checkBoxId = m_MainAC.getResources().getIdentifier("xl_av_term", "id", m_MainAC.getPackageName());
				m_kTermCheckBox = (CheckBox)m_MainAC.findViewById(checkBoxId);
				m_kTermCheckBox.setText(XlUtil.GetResourseIdByName(m_MainAC, m_MainAC.getPackageName(), "string", "x_agreeview_term_tip"));
				m_kTermCheckBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clearing either box also clears the all box; checking both enables OK
						// but leaves the all box as it is.
						if (m_kTermCheckBox.isChecked() && m_kRegulaCheckBox.isChecked()) {
							m_kOKBtn.setEnabled(true);
							m_kOKBtn.setAlpha(1);
						} else {
							m_kOKBtn.setEnabled(false);
							m_kOKBtn.setAlpha(OKBTN_ALPHA);
							m_kAllCheckBox.setChecked(false);
						}
					}
				});
				checkBoxId = m_MainAC.getResources().getIdentifier("xl_av_regulation", "id", m_MainAC.getPackageName());
				m_kRegulaCheckBox = (CheckBox)m_MainAC.findViewById(checkBoxId);
				m_kRegulaCheckBox.setText(XlUtil.GetResourseIdByName(m_MainAC, m_MainAC.getPackageName(), "string", "x_agreeview_regula_tip"));
				m_kRegulaCheckBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (m_kTermCheckBox.isChecked() && m_kRegulaCheckBox.isChecked()) {
							m_kOKBtn.setEnabled(true);
							m_kOKBtn.setAlpha(1);
						} else {
							m_kOKBtn.setEnabled(false);
							m_kOKBtn.setAlpha(OKBTN_ALPHA);
							m_kAllCheckBox.setChecked(false);
						}
					}
				});

				//set Term Show Button
				int TermShowButtonId = m_MainAC.getResources().getIdentifier("xl_av_term_show", "id", m_MainAC.getPackageName());
				Button TermShowButton = (Button)m_MainAC.findViewById(TermShowButtonId);
				TermShowButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						XlAccountAPI.OpenWebView(XlAccountAPI.getMobileRedirUrl("license"));
					}
				});

				//set regulation Button
				int RegulaButtonId = m_MainAC.getResources().getIdentifier("xl_av_regula_show", "id", m_MainAC.getPackageName());
				Button RegulaButton = (Button)m_MainAC.findViewById(RegulaButtonId);
				RegulaButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						XlAccountAPI.OpenWebView(XlAccountAPI.getMobileRedirUrl("agreement"));
					}
				});

				//ok button
				int okButtonId = m_MainAC.getResources().getIdentifier("xl_av_ok", "id", m_MainAC.getPackageName());
				m_kOKBtn = (Button)m_MainAC.findViewById(okButtonId);
				m_kOKBtn.setEnabled(false);
				m_kOKBtn.setAlpha(OKBTN_ALPHA);
				m_kOKBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 上報用戶是否勾選 Push 通知
						if (m_kTermCheckBox.isChecked()) {
							Firebase.EnablePush();
						}else {
							Firebase.DisablePush();
						}
						// Called from a click, so already on the UI thread, where runOnUiThread
						// runs the removal at once, before the listener is notified.
						hideAgreeView();
						// Sent with no result strings.
						notifyOnEventListener(AGREEVIEW_EVENT_CLICK_OK);
					}
				});
			}
		});
	}
	/**
	 * Clearing m_AgreeView lets the next showAgreeView call inflate a fresh overlay.
	 */
	public void hideAgreeView() {
		if (m_MainAC == null)
			return;
		m_MainAC.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				m_RootView.removeView(m_AgreeView);
				m_AgreeView = null;
			}
		});
	}
}
