/*
 * Builds a progress dialog in code: a horizontal row holding a spinning indeterminate ProgressBar
 * and a message TextView, wrapped in an AlertDialog whose window is drawn slightly translucent.
 * The constructor creates all views and the dialog up front. The show, dismiss and setter methods
 * only act on those existing objects, and their null checks just return when a field is unset.
 * Setters change the live views directly, so they work before or after show.
 */
package com.dalrovel.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class XlProgressDialog
{
    private static final String TAG = "XlProgressDialog";
    
	Activity                    m_Activity      = null;
	ProgressBar			        m_ProgressBar   = null;
	TextView 			        m_TextView		= null;
	AlertDialog.Builder	        m_DialogBulder 	= null;
	AlertDialog				    m_Dialog	    = null;
	/**
	 * Padding and spinner size are in pixels and message size is in scaled pixels, because
	 * setPadding, LayoutParams and setTextSize read them that way. Colors go through
	 * Color.parseColor, which throws IllegalArgumentException on a string it cannot parse.
	 */
	int                         m_nPadding      = 30;
	int                         m_nCircleSize   = 200;
	int                         m_nMessageSize  = 20;
	String                      m_kMessageColor = "#FAFAFA";
	String                      m_kBarColor     = "#FAFAFA";
	/**
	 * Window alpha for the whole dialog, so 0.95 leaves it just short of opaque.
	 */
	float                       m_fAlpha        = 0.95f;
	
	public XlProgressDialog(Activity activity, int nTheme)
	{
	    m_Activity = activity;
        LinearLayout.LayoutParams	layoutParams = null;
        // LinearLayout 配置
        LinearLayout linear = new LinearLayout(activity);
        linear.setOrientation(LinearLayout.HORIZONTAL);
        linear.setPadding(m_nPadding, m_nPadding, m_nPadding, m_nPadding);
        linear.setGravity(Gravity.CENTER);

        // 動畫圖示
        layoutParams = new LinearLayout.LayoutParams(m_nCircleSize, m_nCircleSize);
        layoutParams.gravity = Gravity.CENTER;
        m_ProgressBar = new ProgressBar(activity);
        m_ProgressBar.setIndeterminate(true);
        // Right padding only, which keeps the spinner 30 px clear of the message text beside it.
        m_ProgressBar.setPadding(0, 0, m_nPadding, 0);
        // MULTIPLY scales each channel of the drawable by the tint, so #FAFAFA (250 of 255 per
        // channel) keeps the spinner's own colors at about 98% brightness rather than recoloring
        // it.
        m_ProgressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(m_kBarColor), android.graphics.PorterDuff.Mode.MULTIPLY);
        m_ProgressBar.setLayoutParams(layoutParams);

        // 文字訊息
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        m_TextView = new TextView(activity);
        m_TextView.setText("Loading ...");
        m_TextView.setTextColor(Color.parseColor(m_kMessageColor));
        m_TextView.setTextSize(m_nMessageSize);
        m_TextView.setLayoutParams(layoutParams);

        // 組裝
        linear.addView(m_ProgressBar);
        linear.addView(m_TextView);

        // A theme of 0 uses the builder's default dialog theme; any other value is passed on as
        // the theme resource.
        if (nTheme != 0)
        {
            m_DialogBulder = new AlertDialog.Builder(activity, nTheme);
        }
        else
        {
            m_DialogBulder = new AlertDialog.Builder(activity);
        }
        
        // Not cancelable by default, so back presses and outside taps leave the dialog up until
        // dismiss or setCancelable(true).
        m_DialogBulder.setCancelable(false);
        m_DialogBulder.setView(linear);
        m_Dialog = m_DialogBulder.create();
        // The window exists once create has run, so alpha can be applied here, before the first
        // show.
        Window window = m_Dialog.getWindow();
        WindowManager.LayoutParams winparam = window.getAttributes();
        winparam.alpha = m_fAlpha;
        window.setAttributes(winparam);
        
        Log.d(TAG, "XlProgressDialog create");
	}
	
	public void show()
	{
        if (m_Dialog == null) return;
		m_Dialog.show();
	}

    public void dismiss()
    {
        if (m_Dialog == null) return;
        m_Dialog.dismiss();
    }

	public boolean isShowing()
	{
	    if (m_Dialog == null) return false;
		return m_Dialog.isShowing();
	}
    
    public void setCancelable(boolean flag)
    {
        // The builder setting only affects dialogs it creates later. The dialog already built in
        // the constructor is updated directly on the next line.
        if (m_DialogBulder == null) return;
        m_DialogBulder.setCancelable(flag);
        if (m_Dialog != null) m_Dialog.setCancelable(flag);
    }
	
	public void setMessage(String message)
	{
	    if (m_TextView == null) return;
		m_TextView.setText(message);
	}

    public void setMessageColor(String color)
    {
        if (m_TextView == null) return;
        m_TextView.setTextColor(Color.parseColor(color));
    }

    public void setMessageSize(int size)
    {
        if (m_TextView == null) return;
        m_TextView.setTextSize(size);
    }

    public void setBarColor(String color)
    {
        if (m_ProgressBar == null) return;
        m_ProgressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(color), android.graphics.PorterDuff.Mode.MULTIPLY);
    }
}
