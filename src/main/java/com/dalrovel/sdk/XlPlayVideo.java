/*
 * Plays a video over the host Activity, either filling the root view or inside a given pixel
 * rectangle, and reports the end through an event listener. Play first checks that the path exists
 * as a device file or as a res/raw resource; if it doesn't, it reports the end at once. Otherwise
 * initVideoView and StartVideo each post a Runnable to the UI thread, so the layout is built
 * before playback starts. Completion, error, the skip button, touches and the alpha image all lead
 * to Stop, which removes the views and fires VIDEO_EVENT_FINISH. m_bIsPlaying guards Play, Stop,
 * Pause and Resume, and m_nAnimMode can add animated images and a progress bar that ticks once a
 * second.
 */
package com.dalrovel.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class XlPlayVideo 
{
	static final String TAG = "XlPlayVideo";
	/**
	 * Sent with no arguments after Stop tears down the video, and also straight from Play when the
	 * file can't be found.
	 */
	public static final String VIDEO_EVENT_FINISH = "video_finish";
	/**
	 * The skip mode is passed to Play, stored in initVideoView, and read by the skip button setup
	 * and the touch listener on the video.
	 */
	public static final int SKIP_MODE_NO_SKIP				=	0;  // 不可跳过
	public static final int SKIP_MODE_TOUCH_TO_SKIP	=	1;  // 按任意处直接跳过
	public static final int SKIP_MODE_SKIP_BUTTON	=	2;  // 直接生成跳过按钮
	public static final int SKIP_MODE_CLICK_TO_SHOW_BUTTON	=	3;  // 显示跳过按钮

	/**
	 * Unlike the skip mode, the animation mode isn't a Play argument: the constructor reads it
	 * from the integer resource xlplayvideo_anim.
	 */
	public static final int ANIM_MODE_NONE			=	0;	// 不显示加载信息
	public static final int ANIM_MODE_PATCH			=	1;	// 打补丁风格
	public static final int ANIM_MODE_TOUCHSTART	=	2;  // '点击任意键'跳过开场动画的风格
	
	RelativeLayout m_VideoLayout;
	CustomVideoView m_VideoView;
	ImageButton m_Skipbtn = null;
	/**
	 * These sizes are in dp and are multiplied by m_Metrics.density before use; at density 2.0 the
	 * skip button becomes 180 x 80 px.
	 */
	final int ANIM_UI_WIDTH = 80;
	final int ANIM_UI_HEIGHT = 40;
	final int SKIP_BTN_WIDTH = 90;
	final int SKIP_BTN_HEIGHT = 40;
	ImageView m_TraslateView = null;
	ImageView m_ScaleView = null;
	ImageView m_RotateView = null;
	ImageView m_AlphaView = null;
	ImageView m_SpriteView = null;
	ProgressBar m_ProgressBar = null;
	/**
	 * Drives the once-a-second progress tick in patch mode; Stop clears its callbacks, which ends
	 * the loop.
	 */
	Handler m_ProgressHandler = null;
	private XlAnimate m_anim = null;
	/**
	 * Ticks counted by undateProgressCount, capped at 100 and reset to 0 by Stop.
	 */
	private int m_nProgressCount = 0;
	
	DisplayMetrics m_Metrics;
    /**
     * The shared instance from getInstance; Play and Stop send their finish events through it.
     */
    static XlPlayVideo m_Inst = null;
    int m_nAnimMode = ANIM_MODE_NONE;
    int m_nSkipMode = SKIP_MODE_NO_SKIP;
    /**
     * Playback position in milliseconds: set to 0 by StartVideo, saved by Pause and sought to by
     * Resume.
     */
    int m_nPosition = 0;
    /**
     * Set true inside StartVideo's UI Runnable and false inside Stop's UI Runnable.
     */
    boolean m_bIsPlaying = false;
	boolean m_bAnimateEnable = false;
    /**
     * Read by setSubtitle on every start and every resume.
     */
    String m_kSubtitleFile = "";
    OnEventListener m_OnEventListener=null;
    Activity m_MainAC = null;
    ViewGroup m_RootView;

    public interface OnEventListener{
        /**
         * In this file callname is always VIDEO_EVENT_FINISH and args is empty.
         */
        void onEventCall(String callname, String... args);
    }

    public void setOnEventListener(OnEventListener onEventListener){
    	m_OnEventListener = onEventListener;
    }

    /**
     * Events are dropped when no listener has been set.
     */
    void notifyOnEventListener(String callname, String... args){
    	if(m_OnEventListener != null){
    		m_OnEventListener.onEventCall(callname, args);
    	}
    }
    
    /**
     * The instance is kept while calls pass the same Activity; a new Activity (for example one
     * recreated on rotation) gets a new instance.
     */
    static public XlPlayVideo getInstance(Activity actvity)
    {
        if(m_Inst == null || m_Inst.m_MainAC != actvity)
        {
            m_Inst = new XlPlayVideo(actvity);
        }
        return m_Inst;
    }

    public XlPlayVideo(Activity actvity)
	{
		m_MainAC = actvity;
        // XlAccountAPI.m_ParentView is preferred as the parent for the video layout; the
        // Activity's content frame is the fallback.
        m_RootView = XlAccountAPI.m_ParentView;
        if (m_RootView == null){
            m_RootView = (ViewGroup)actvity.findViewById(android.R.id.content);
        }

        int resId = XlUtil.GetResourseIdByName(m_MainAC, "integer", "xlplayvideo_anim");
		// When the resource is missing the id is 0 and the mode stays ANIM_MODE_NONE.
		if(resId != 0){
            m_nAnimMode = m_MainAC.getResources().getInteger(resId);
            //读取模式
            Log.d(TAG, "xlplayvideo_anim mode "+m_nAnimMode);
		}
	}
	
	/**
	 * Refreshes the metrics on every call, reusing one object, so density and screen size match
	 * the display at the time each video is set up.
	 */
	void getMetrics(){
		if(m_Metrics == null){
			m_Metrics = new DisplayMetrics();
		}
		WindowManager wm = (WindowManager) m_MainAC.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(m_Metrics);
		Log.d(TAG, "density:"+m_Metrics.density);
	}
	
    /**
     * Builds the video container, the video view, an optional skip button and the decorations, all
     * on the UI thread. x, y, width and height are pixels, or LayoutParams constants for the size.
     */
    void initVideoView(final int _nX, final int _nY, final int _nWidth, final int _nHeight, final int skipMode, final boolean _loop){
		if(m_MainAC == null){
			return;
		}
		getMetrics();
		Log.d(TAG, "initVideoView skip mode: "+skipMode);
		
		// The mode is stored before the Runnable is posted, so the button setup and touch handling
		// inside it see the new value.
		m_nSkipMode = skipMode;
		
    	m_MainAC.runOnUiThread(new Runnable(){    	
    		@Override
    		public void run() {
    			m_VideoLayout = new RelativeLayout(m_MainAC);
    			LayoutParams layoutParams = new LayoutParams(_nWidth, _nHeight);
    			m_VideoLayout.setLayoutParams(layoutParams);
    			m_VideoLayout.setX(_nX);
    			m_VideoLayout.setY(_nY);
    			Log.d(TAG, String.format("video screen: (%f, %f) (%d, %d)", m_VideoLayout.getX(), m_VideoLayout.getY(), _nWidth, _nHeight));
    			m_VideoLayout.setClickable(true);    		
    			m_VideoLayout.setBackgroundColor(Color.BLACK);
    			
    			m_VideoView = new CustomVideoView(m_MainAC);
    	        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	        params.addRule(RelativeLayout.CENTER_IN_PARENT);
    	        m_VideoView.setLayoutParams(params);
    	        m_VideoView.setZOrderOnTop(true);
    	        m_VideoView.setZOrderMediaOverlay(true);
    	        m_VideoView.setOnPreparedListener(new OnPreparedListener(){

					@Override
					public void onPrepared(MediaPlayer mp) {
						// Looping is applied once the media is prepared; a looping MediaPlayer
						// doesn't report completion, so only a skip, a touch, an error or Stop
						// ends it.
						if(_loop){
							mp.setLooping(true);
						}
					}    	        	
    	        });
    	        
    	        m_VideoView.setOnCompletionListener(new OnCompletionListener(){

					@Override
					public void onCompletion(MediaPlayer mp) {
						Log.d(TAG, "video onCompletion!");
						if(mp != null){
							// The player is reset before Stop, and Stop then calls stopPlayback on
							// the view as part of its teardown.
							mp.reset();
						}
						Stop();
					}
    	        });
    	        
    	        m_VideoView.setOnErrorListener(new OnErrorListener(){

					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						Log.e(TAG, String.format("video onError! what: %d extra: %d", what, extra));
						if(mp != null){
							mp.reset();
						}
						Stop();
						// Returning true marks the error as handled, so VideoView shows no error
						// dialog and doesn't also call the completion listener.
						return true;
					}
    	        });
    	        
    	        //读取skip button
    	        int resId = XlUtil.GetResourseIdByName(m_MainAC, "drawable", "pv_skip");
    	        // The button is only built when the drawable pv_skip exists. Without it, the
    	        // skip-button mode shows nothing and touches in click-to-show mode do nothing.
    	        if(resId != 0){
        	        m_Skipbtn = new ImageButton(m_MainAC);
        	        m_Skipbtn.setBackgroundResource(resId);
        	        m_Skipbtn.setScaleType(ImageView.ScaleType.FIT_XY);
        	        if(m_nSkipMode == SKIP_MODE_SKIP_BUTTON){
        	        	m_Skipbtn.setVisibility(View.VISIBLE);
        	        }
        	        else{
        	        	m_Skipbtn.setVisibility(View.GONE);
        	        }
        	        // At density 3.0 the button is 270 x 120 px, with a 60 px right margin and a 6
        	        // px top margin.
        	        int nHeight = (int)(SKIP_BTN_HEIGHT * m_Metrics.density);
        	        int nWidth = (int)(SKIP_BTN_WIDTH * m_Metrics.density);
        	        LayoutParams layoutParam_skip = new LayoutParams(nWidth, nHeight);
        	        layoutParam_skip.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        	        layoutParam_skip.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        	        layoutParam_skip.rightMargin = (int)(20 * m_Metrics.density);
        	        layoutParam_skip.topMargin = (int)(2 * m_Metrics.density);
        	        m_Skipbtn.setLayoutParams(layoutParam_skip);
        	        m_Skipbtn.setOnClickListener(new OnClickListener(){
    
        				@Override
        				public void onClick(View v) {
        					Log.d(TAG, "video skip click!");
        					Stop();
        				}  	        	
        	        });
    	        }
    	        else{
    	        	Log.d(TAG, "skip img not found: drawable/pv_skip.png");
    	        }
    	        
    	        m_VideoView.setOnTouchListener(new View.OnTouchListener(){
    	        	@Override
    	        	public boolean onTouch(View v, MotionEvent event){
    	        		// Only a finger lift acts, so one tap stops the video or reveals the
    	        		// button once. Returning true consumes every touch event at the video
    	        		// view.
    	        		if(event.getAction() == MotionEvent.ACTION_UP){
	    	        		if(m_nSkipMode == SKIP_MODE_TOUCH_TO_SKIP){
	    	        			Stop();
	    	        		}
	    	        		else if(m_nSkipMode == SKIP_MODE_CLICK_TO_SHOW_BUTTON && m_Skipbtn != null){
	    	        			m_Skipbtn.setVisibility(View.VISIBLE);
	    	        		}
    	        		}
    	        		return true;
    	        	}
    	        });
    	        m_VideoLayout.addView(m_VideoView);
    	        if(m_Skipbtn != null){
    	        	m_VideoLayout.addView(m_Skipbtn);
    	        }
    	        // The container goes into the root view before InitAnimate, because every
    	        // decoration is added into m_VideoLayout.
    	        m_RootView.addView(m_VideoLayout);

                InitAnimate();
    		}
    		//end of run()
    	});
    }
    
    public void Play(final String path, final int skipMode, final boolean loop, final String subtitleFile)
    {     	
    	// A second Play while a video is active is ignored, and no event is sent for it.
    	if(m_bIsPlaying){
        	Log.d(TAG, "video isPlaying!");
        	return;
        }

    	//检查文件是否存在
    	if(!CheckFileExist(path)){
        	// A missing file still sends the finish event, so the caller goes on as if the video
        	// had ended.
        	if(m_Inst != null){
        		m_Inst.notifyOnEventListener(VIDEO_EVENT_FINISH);
        	} 
    		return;
    	}

    	m_kSubtitleFile = subtitleFile;
    	
    	// The full-screen overload places the container at (0, 0) with MATCH_PARENT in both
    	// directions.
    	initVideoView(0, 0, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, skipMode, loop);
    	StartVideo(path);
    }
    
    public void Play(final String path, final int skipMode, final boolean loop, final int _nX, final int _nY, 
    					final int _nWidth, final int _nHeight, final String subtitleFile)
    {
    	if(m_bIsPlaying){
        	Log.d(TAG, "video isPlaying!");
        	return;
        }

    	//检查文件是否存在
    	if(!CheckFileExist(path)){
        	if(m_Inst != null){
        		m_Inst.notifyOnEventListener(VIDEO_EVENT_FINISH);
        	} 
    		return;
    	}
    	
    	m_kSubtitleFile = subtitleFile;
    	
    	// Same flow as the full-screen overload, but the container takes the given pixel position
    	// and size.
    	initVideoView(_nX, _nY, _nWidth, _nHeight, skipMode, loop);
    	StartVideo(path);
    }
    
    //字幕文件为 WebVTT 格式
    void setSubtitle(){
    	try {
	    	InputStream inputStream = new FileInputStream(m_kSubtitleFile);
	    	String mime = MediaFormat.MIMETYPE_TEXT_VTT;
	        String language = Locale.getDefault().getLanguage();
	        MediaFormat format = MediaFormat.createSubtitleFormat(mime, language);
	        //设置优先字幕，忽略CC字幕
	        format.setInteger("is-forced-subtitle", 1);
	        m_VideoView.addSubtitleSource(inputStream, format);
	    } catch (IOException e) {
	        Log.e(TAG, e.getLocalizedMessage());
	        Log.d(TAG, "Can't find Subtitle file: "+m_kSubtitleFile);
	    }
    }
    
    void StartVideo(final String _kFile){
    	m_MainAC.runOnUiThread(new Runnable(){
			@Override
			public void run() {				
				Log.d(TAG, "video start: " + _kFile);
	            // No file at the path: it names the raw resource that CheckFileExist found.
	            Uri uri = Uri.parse(XlUtil.isFileExist(_kFile) ? _kFile : "android.resource://" + m_MainAC.getPackageName() + "/"
	                    + XlUtil.GetResourseIdByName(m_MainAC, "raw", _kFile.substring(_kFile.lastIndexOf("/") + 1)));
	            m_VideoView.setVideoURI(uri);
	            // Starting from 0 drops any position kept from a previously paused video.
	            m_nPosition = 0;
	            m_VideoView.seekTo(m_nPosition);
	            // Setting the flag before start lets Pause, Resume and Stop act on this video as
	            // soon as the Runnable has run.
	            m_bIsPlaying = true;
	            // Subtitles are attached before start, so they apply from the first frame.
	            setSubtitle();
	            m_VideoView.start();
			}    		
    	});
    }
    public void Stop()
    {
    	// The flag is checked on the caller's thread; when nothing is playing, only a log line is
    	// written and no finish event is sent.
    	if(m_bIsPlaying){
			m_MainAC.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					Log.d(TAG, "Stop");
					// A second Stop posted before the first ran finds the video already gone.
					if(!m_bIsPlaying) return;
					m_bIsPlaying = false;
					// Teardown order: stop the player, empty the container, detach it from the
					// root, then drop the references so the next Play builds fresh views.
					m_VideoView.stopPlayback();
					m_VideoLayout.removeAllViews();
					m_RootView.removeView(m_VideoLayout);

					m_VideoView = null;
					m_VideoLayout = null;
					m_Skipbtn = null;
                    m_nProgressCount = 0;
					// Removing every callback ends the self-reposting progress Runnable started in
					// InitAnimate.
					if(m_ProgressHandler != null) m_ProgressHandler.removeCallbacksAndMessages(null);
					
	            	// The event fires after m_bIsPlaying is already false, so a listener can start
	            	// the next video from inside the callback.
	            	if(m_Inst != null){
	            		m_Inst.notifyOnEventListener(VIDEO_EVENT_FINISH);
	            	}
				}	    		
	    	});
    	}
    	else
    	{
    		Log.d(TAG, "No video is playing");
    	}
    }
    
    /**
     * Unlike Stop, this runs on the calling thread with no UI post, and it saves the position for
     * Resume.
     */
    public void Pause(){
    	if(m_bIsPlaying){
    		m_VideoView.pause();
    		m_nPosition = m_VideoView.getCurrentPosition();
    		Log.d(TAG, "video pause!");
    	}    		
    }
    
    /**
     * Seeks to the position saved by Pause, attaches the subtitle source again, then restarts
     * playback.
     */
    public void Resume(){
    	if(m_bIsPlaying){
    		m_VideoView.seekTo(m_nPosition);
    		setSubtitle();
    		m_VideoView.start();
    		Log.d(TAG, "video resume!");
    	}    		
    }
    
	public void SetVideoAnimateEnable(boolean enable){
		Log.d(TAG, "SetVideoAnimateEnable");
		this.m_bAnimateEnable = enable;
	}
	
	/**
	 * Runs inside initVideoView's UI Runnable after the container is attached. Patch mode adds
	 * four animated images and a progress bar; touch-to-start mode adds the same four images plus
	 * a clickable alpha image.
	 */
	void InitAnimate(){
		m_anim =  XlAnimate.getInstance();

		if(m_nAnimMode == ANIM_MODE_PATCH){
			Log.d(TAG, "InitAnimate patch mode");
			addTranslateBtn();
			addScaleBtn();
			addSpriteBtn();
			addRotateBtn();
			
			int nWidth = (int)(200 * m_Metrics.density);
			int nHeight = (int)(20 * m_Metrics.density);
			// Example: density 2.0 on a 1080 x 1920 screen gives a 400 x 40 bar at x = 540 - 200 =
			// 340 and y = 1920 - 40 - 20 = 1860. The position uses the full screen size, not the
			// container size.
			int nX = m_Metrics.widthPixels/2 - nWidth/2;
			int nY = m_Metrics.heightPixels - nHeight - 20;
			m_ProgressBar = m_anim.SetProgressBar(m_MainAC, m_VideoLayout, nX, nY, nWidth, nHeight);
			
			// The Handler is created on the UI thread. Its Runnable reposts itself before
			// updating, so an exception in the update is caught and the ticks keep coming until
			// Stop clears them.
			final Handler handler = m_ProgressHandler = new Handler();
			handler.postDelayed(new Runnable(){
				@Override
				public void run() {
					try{
						//每隔1s循环执行run方法
						handler.postDelayed(this, 1000);
						undateProgressCount();
					} catch (Exception e) {
				        e.printStackTrace();
				   }
				}
			}, 1000);			
		}
		else if(m_nAnimMode == ANIM_MODE_TOUCHSTART){
			Log.d(TAG, "InitAnimate touch to start mode");
			addTranslateBtn();
			addScaleBtn();
			addSpriteBtn();
			addRotateBtn();
			
			addAlphaBtn();
		}
	}
	
	public void SetProgress(int nProgress)
	{
		if(m_ProgressBar != null){
			m_ProgressBar.setProgress(nProgress);
		}		
	}
		
	/**
	 * Shows the first sprite frame from assets with an alpha animation, centred at the bottom;
	 * clicking it stops the video. If the asset can't be opened, the exception is printed and the
	 * view isn't added.
	 */
	void addAlphaBtn(){
		try {
			m_AlphaView = new ImageView(m_MainAC);
			Drawable drawable = Drawable.createFromStream(m_MainAC.getAssets().open("runingcat_png/sprite_1.png"), null);
			m_AlphaView.setBackground(drawable);
			m_AlphaView.setScaleType(ImageView.ScaleType.FIT_XY);
			
			int nWidth = (int)(ANIM_UI_WIDTH * m_Metrics.density);
			int nHeight = (int)(ANIM_UI_HEIGHT * m_Metrics.density);
			LayoutParams layoutParam_Alpha = new LayoutParams(nWidth, nHeight);
			layoutParam_Alpha.addRule(RelativeLayout.CENTER_HORIZONTAL);
			layoutParam_Alpha.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutParam_Alpha.bottomMargin = (int)(10 * m_Metrics.density);
			m_AlphaView.setLayoutParams(layoutParam_Alpha);
			m_anim.SetAlphaAnim(m_AlphaView, 0.5f, 500);
			m_VideoLayout.addView(m_AlphaView);
			
			m_AlphaView.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					Stop();
				}
			});
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Places a frame-by-frame animation built from the asset folder runingcat_png in the top-left
	 * corner, 10 dp in from both edges.
	 */
	void addSpriteBtn(){
		m_SpriteView = new ImageView(m_MainAC);
		int nHeight = (int)(ANIM_UI_HEIGHT * m_Metrics.density);
		int nWidth = (int)(ANIM_UI_WIDTH * m_Metrics.density);
		LayoutParams layoutParam_Sprite = new LayoutParams(nWidth, nHeight);
		layoutParam_Sprite.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutParam_Sprite.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParam_Sprite.leftMargin = (int)(10 * m_Metrics.density);
		layoutParam_Sprite.topMargin = (int)(10 * m_Metrics.density);
		m_SpriteView.setLayoutParams(layoutParam_Sprite);
		m_anim.SetFrameAnimByAssets(m_MainAC, m_SpriteView, "runingcat_png");
		m_SpriteView.setScaleType(ImageView.ScaleType.FIT_XY);
		m_VideoLayout.addView(m_SpriteView);		
	}
	
	/**
	 * Places the first sprite frame in the bottom-left corner with a scale animation; an
	 * unreadable asset leaves it out.
	 */
	void addScaleBtn(){
		try {
			m_ScaleView = new ImageView(m_MainAC);
			Drawable drawable = Drawable.createFromStream(m_MainAC.getAssets().open("runingcat_png/sprite_1.png"), null);
			m_ScaleView.setBackground(drawable);
			m_ScaleView.setScaleType(ImageView.ScaleType.FIT_XY);
			int nHeight = (int)(ANIM_UI_HEIGHT * m_Metrics.density);
			int nWidth = (int)(ANIM_UI_WIDTH * m_Metrics.density);
			LayoutParams layoutParam_Scale = new LayoutParams(nWidth, nHeight);
			layoutParam_Scale.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutParam_Scale.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutParam_Scale.leftMargin = (int)(10 * m_Metrics.density);
			layoutParam_Scale.bottomMargin = (int)(10 * m_Metrics.density);
			m_ScaleView.setLayoutParams(layoutParam_Scale);
			m_anim.SetScaleAnim(m_ScaleView, 0.8f, 0.8f, 1000);
			m_VideoLayout.addView(m_ScaleView);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Places the first sprite frame in the bottom-right corner, 25 dp up, with a rotation
	 * animation; an unreadable asset leaves it out.
	 */
	void addRotateBtn(){
		try {
			m_RotateView = new ImageView(m_MainAC);
			Drawable drawable = Drawable.createFromStream(m_MainAC.getAssets().open("runingcat_png/sprite_1.png"), null);
			m_RotateView.setBackground(drawable);
			m_RotateView.setScaleType(ImageView.ScaleType.FIT_XY);
			int nHeight = (int)(ANIM_UI_HEIGHT * m_Metrics.density);
			int nWidth = (int)(ANIM_UI_WIDTH * m_Metrics.density);
			LayoutParams layoutParam_Rotate = new LayoutParams(nWidth, nHeight);
			layoutParam_Rotate.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParam_Rotate.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutParam_Rotate.rightMargin = (int)(10 * m_Metrics.density);
			layoutParam_Rotate.bottomMargin = (int)(25 * m_Metrics.density);
			m_RotateView.setLayoutParams(layoutParam_Rotate);
			m_anim.SetRotateAnim(m_RotateView, 2000);
			m_VideoLayout.addView(m_RotateView);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Places the first sprite frame in the top-right corner with a translate animation; an
	 * unreadable asset leaves it out.
	 */
	void addTranslateBtn(){
		try {
			m_TraslateView = new ImageView(m_MainAC);
			Drawable drawable = Drawable.createFromStream(m_MainAC.getAssets().open("runingcat_png/sprite_1.png"), null);
			m_TraslateView.setBackground(drawable);
			m_TraslateView.setScaleType(ImageView.ScaleType.FIT_XY);
			int nHeight = (int)(ANIM_UI_HEIGHT * m_Metrics.density);
			int nWidth = (int)(ANIM_UI_WIDTH * m_Metrics.density);
			LayoutParams layoutParam_Traslate = new LayoutParams(nWidth, nHeight);
			layoutParam_Traslate.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParam_Traslate.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutParam_Traslate.topMargin = (int)(10 * m_Metrics.density);
			layoutParam_Traslate.rightMargin = (int)(10 * m_Metrics.density);
			m_TraslateView.setLayoutParams(layoutParam_Traslate);
			m_VideoLayout.addView(m_TraslateView);
			m_anim.SetTraslateAnim(m_TraslateView, 0.0f, 20.0f, 600);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds one tick per call up to 100 and then pushes the count to the bar, so after 100 seconds
	 * the value stays at 100.
	 */
	private void undateProgressCount() {
		int MAX = 100;
		if(m_nProgressCount < MAX){
			m_nProgressCount++;
		}
		SetProgress(m_nProgressCount);
	}
	
	/**
	 * A device file at the full path is tried first. After that, the last "/" segment is looked up
	 * as a raw resource name; "movies/intro" checks the raw name "intro". StartVideo makes the
	 * same two choices in the same order.
	 */
	private boolean CheckFileExist(final String path){
		String []pathParts = path.split("/");
		if(XlUtil.isFileExist(path)){
			Log.d(TAG, "file is from sdcard.");
			return true;
		}
		
		if(XlUtil.GetResourseIdByName(m_MainAC,  "raw", pathParts[pathParts.length-1]) != 0){
			Log.d(TAG, "file is from res/raw.");
			return true;
		}
		
		Log.e(TAG, "video not found. path: "+path);
		return false;
	}   
}
