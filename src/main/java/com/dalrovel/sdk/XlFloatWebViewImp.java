/*
 * Shows a web page inside an inflated layout, hosted either by a fragment or by a standalone
 * activity, and handles its back, close, file upload and process cleanup. The host calls onCreate
 * to inflate the view, then onViewCreated, which finds the child views, configures the WebView,
 * loads the URL from fragment arguments or intent extras and, for target "cs", starts a permission
 * chain that decides whether a camera entry is offered. The chrome client launches pickers with
 * FILE_UPLOAD_REQUEST, so the host must forward onActivityResult and onRequestPermissionsResult
 * for pending WebView callbacks to be answered and the photo file cleaned up. In activity mode
 * finish stores this process id in shared preferences, and finishProcess later kills a process
 * only when both that id and the ":xlFloatWebView" name match.
 */
package com.dalrovel.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Not a View or Activity itself: the host forwards lifecycle, key and result calls, and this
 * instance keeps the inflated view, the WebView and the pending upload callbacks between those
 * calls.
 */
public class XlFloatWebViewImp {
	final static String TAG = "XlFloatWebViewImp";
	/**
	 * Preferences file holding the single "pid" key, written by SavePID and read by GetPID.
	 */
	static final String STORE_NAME = "xlSDK_FloatView_Prefs";
	
	/**
	 * Request code used by both file chooser launches; onActivityResult ignores results with any
	 * other code.
	 */
	private static final int FILE_UPLOAD_REQUEST = 8001;
	private static boolean FILE_UPLOAD = true;			//网页是否允许上传文件
	/**
	 * Static, so a value set by one instance's permission chain is seen by every instance in the
	 * process; it becomes true only through the CAMERA branch of the permission listener.
	 */
	private static boolean CAMERA_UPLOAD = false;	//网页是否允许拍摄照片
	private static String FILE_SEARCH_TYPE = "image/*";	//设置搜索得类型
	
	/**
	 * Chooses where the URL is read from and how finish closes the page.
	 */
	boolean m_bIsFragment ;
	String m_WebUrl ;
	Activity m_MainAC ;
	View m_FloatWebView ;	
	WebView m_WebView ;
	/**
	 * Copied from the integer resource xlfloatball_camera; only the value 1 starts the permission
	 * requests, and it stays 0 when the resource is absent.
	 */
	int m_nCamera = 0 ;
	
	/**
	 * Pending WebView upload callbacks, one per API path; each is answered once in
	 * onActivityResult and then set to null.
	 */
	private ValueCallback<Uri> m_UploadMsg;
	private ValueCallback<Uri[]> m_FilePathCallback;	
	/**
	 * "file:" plus the absolute path of the last created photo file; returned as the upload result
	 * when the camera reports RESULT_OK with no data.
	 */
	private String m_PhotoPath ;
	/**
	 * Kept after the chooser returns so clear_image can delete it when empty or shrink it when
	 * large.
	 */
	private File m_PhotoFile ;	//临时存储照片的文件
	
	ProgressBar m_Spin ;
	TextView m_WebViewTitle;
	Button m_Prevbtn;
	
	final float  BUTTON_CLICK_DOWN_ALPHA = 0.6f;	
	/**
	 * A count of ACTION_MOVE events, not a distance: an ACTION_UP after 10 or more moves is not
	 * treated as a click.
	 */
	final int  BUTTON_CLICK_OUTSIDE_RANGE = 10 ;	
	
	String[] RequirePermissionList = new String[0];
	String[] RequirePermissionList2 = new String[]{ android.Manifest.permission.CAMERA };
	
	public XlFloatWebViewImp()
	{
		m_PhotoFile = null ;
	}
	
	/**
	 * Must run before onViewCreated, which looks up every child view in m_FloatWebView and uses
	 * m_MainAC; the root is inflated without a parent and returned for the host to attach.
	 */
	public View onCreate(Activity ac ,  Bundle savedInstanceState )
	{
        Log.i(TAG, "onCreate");
        m_MainAC = ac ;
        
		//保持屏幕常亮
		m_MainAC.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  

        // The layout is resolved by the name x_floatwebview at run time, so the host app must
        // contain a layout with that name.
        int nLayoutID = XlUtil.GetResourseIdByName( m_MainAC , "layout" , "x_floatwebview" ) ;
        m_FloatWebView = m_MainAC.getLayoutInflater().inflate(nLayoutID , null , false );
        
        return m_FloatWebView ;
	}
	
	/**
	 * The order matters: the WebView is configured before loadUrl so settings and clients apply to
	 * the first load, and the permission listener is set before any permission request is made.
	 */
	public void onViewCreated( boolean bIsFragnment )
	{
        m_bIsFragment = bIsFragnment ;
        
        if( m_bIsFragment ){
            //-- fragment
        	//设置布局背景透明
        	int nViewID = XlUtil.GetResourseIdByName( m_MainAC , "id", "floatwebview_framelayout" ) ;
        	FrameLayout  frameLayout = (FrameLayout)m_FloatWebView.findViewById(nViewID);
        	frameLayout.setBackground(null);
        	//拦截点击事件，忽略引导层以外的区域点击事件
        	frameLayout.setClickable(true);
         }
         
        int nViewID = XlUtil.GetResourseIdByName( m_MainAC , "id", "x_fw_title" ) ;
        m_WebViewTitle = (TextView) m_FloatWebView.findViewById( nViewID );
         
        nViewID = XlUtil.GetResourseIdByName( m_MainAC , "id", "x_fw_webview" ) ;
        m_WebView = (WebView)m_FloatWebView.findViewById( nViewID );
         
        //监听webview的back键
        m_WebView.setOnKeyListener(new View.OnKeyListener(){

             @Override
             public boolean onKey(View v, int keyCode, KeyEvent event) {
                Log.i(TAG, "onKey");
                if (keyCode == KeyEvent.KEYCODE_BACK){                   
                     if(event.getAction() == KeyEvent.ACTION_UP){

                        onBackPressed() ;
                     }
                     return true;
                 }
                 return false;
             }        
         });
        
        initWebView(m_WebView);
        
        nViewID = XlUtil.GetResourseIdByName( m_MainAC , "id", "x_fw_spin" ) ;
        m_Spin = (ProgressBar)m_FloatWebView.findViewById( nViewID );
        // Hidden until onPageStarted shows it; the MULTIPLY filter tints the indeterminate
        // drawable.
        m_Spin.setVisibility(View.INVISIBLE);
        m_Spin.setBackground(new ColorDrawable(Color.TRANSPARENT));  
        m_Spin.getIndeterminateDrawable().setColorFilter(Color.parseColor("#9AFEFF"), PorterDuff.Mode.MULTIPLY) ;
        
        //底部的返回上一页按钮
        nViewID = XlUtil.GetResourseIdByName( m_MainAC , "id", "x_fw_prev" ) ;
        m_Prevbtn = (Button)m_FloatWebView.findViewById( nViewID );
        // The counter restarts on each ACTION_DOWN. For example, a press with 3 moves then a
        // release goes back a page, while 12 moves does nothing; returning false leaves the
        // button's own touch handling running.
        m_Prevbtn.setOnTouchListener( new View.OnTouchListener() {
    	     int nIsMove = 0 ;
    	     @Override
    	        public boolean onTouch(View v, MotionEvent event) {  
    	            switch(event.getAction())  {  
    	            	case MotionEvent.ACTION_DOWN:{
    	            		nIsMove = 0 ;
    	            		v.setAlpha(BUTTON_CLICK_DOWN_ALPHA); 
    	            		break ;}
    	            	case MotionEvent.ACTION_UP:{
    	            		v.setAlpha(1);    
    	            		if( nIsMove < BUTTON_CLICK_OUTSIDE_RANGE ){
    	            			
    	            			// This button only goes back in history; unlike the Back key it
    	            			// never closes the page.
    	            			if( m_WebView != null )
    	            				m_WebView.goBack();
    	            		}
    	            		break ;}
    	            	case MotionEvent.ACTION_MOVE:
    	            		nIsMove++ ;  
    	            		break ;
    	            	
    	            	default:
    	            		break ;
    	            }
    	            	
    	            return false;  
    	        }  
    	    });
        
        //底部的关闭按钮
        nViewID = XlUtil.GetResourseIdByName( m_MainAC , "id", "x_fw_close" ) ;
        Button bclose = (Button)m_FloatWebView.findViewById( nViewID );
        // Same press-and-move rule as the back button, but a click closes the whole page through
        // finish.
        bclose.setOnTouchListener( new View.OnTouchListener() {
    	     int nIsMove = 0 ;
    	     @Override
    	        public boolean onTouch(View v, MotionEvent event) {  
    	            switch(event.getAction())  {  
    	            	case MotionEvent.ACTION_DOWN:{
    	            		nIsMove = 0 ;
    	            		v.setAlpha(BUTTON_CLICK_DOWN_ALPHA); 
    	            		break ;}
    	            	case MotionEvent.ACTION_UP:{
    	            		v.setAlpha(1);  
    	            		if( nIsMove < BUTTON_CLICK_OUTSIDE_RANGE )
    	            			finish();
    	            		break ;}
    	            	case MotionEvent.ACTION_MOVE:
    	            		nIsMove++ ;  
    	            		break ;
    	            	
    	            	default:
    	            		break ;
    	            }
    	            	
    	            return false;  
    	        }  
    	    });
 
        String webUrl ;
        String target ;
        if( m_bIsFragment ){             
            // Without the fragment instance its arguments cannot be read, so the page is closed
            // before anything is loaded.
            if( XlFloatWebViewFragment.getInstance() == null ){
                  Log.e(TAG, "XlFloatWebViewFragment.getInstance() is null");
                  finish() ;
                  return ;
              }
              
              // Both "weburl" and "target" are expected: the URL is logged and loaded, and target
              // is compared with "cs" further down.
              Bundle args = XlFloatWebViewFragment.getInstance().getArguments() ;
              webUrl = args.getString("weburl") ;
              target = args.getString("target");
              
              Log.i(TAG,webUrl);     
              
              m_WebView.loadUrl(webUrl);
        } else {
             
             Intent intent = m_MainAC.getIntent();
             webUrl =  intent.getStringExtra("weburl") ; 
             target = intent.getStringExtra("target") ;
             
             Log.i(TAG,webUrl);
         
             m_WebView.loadUrl(webUrl);
        }
        
        //权限检查
        m_kPermission = new XlPermissionCheck( m_MainAC ) ;
        m_kPermission.setOnEventListener(new XlPermissionCheck.OnEventListener() {	
    		@Override
    		public void onEventCall(int nType, String... args) {
    			// PERMISSION_FLOATWEBVIEW is the request code passed to RequestPermission below. args[0] is read as
    			// "permission:flag", where flag "1" means granted. Camera is requested only after
    			// write storage is granted, so CAMERA_UPLOAD becomes true only when both are
    			// granted.
    			if( nType == XlPermissionCheck.PERMISSION_FLOATWEBVIEW )
    			{    				
    				// args[0] must contain a colon, since ItemArray[1] is read without a length
    				// check; for example "android.permission.CAMERA:1" splits into the permission
    				// name and "1".
    				String [] ItemArray = args[0].split(":");
    				
    				switch( ItemArray[0] )
    				{
    				case android.Manifest.permission.WRITE_EXTERNAL_STORAGE :{
    					//拍照需要写外部储存的权限
						if( ItemArray[1].contentEquals("1"))//有权限
						{
							// The answer to this request comes back through this same listener, in
							// the CAMERA branch.
							m_kPermission.RequestPermission( android.Manifest.permission.CAMERA, XlPermissionCheck.PERMISSION_FLOATWEBVIEW);		
						}
						else					//没权限
						{
							CAMERA_UPLOAD = false ;				
						}
    					break;
    				}
    				case android.Manifest.permission.CAMERA :{
    					
    					if( ItemArray[1].contentEquals("1"))//有权限
						{
    						CAMERA_UPLOAD = true ;	
						}
						else					//没权限
						{
							CAMERA_UPLOAD = false ;				
						}
    					
    					break;
    				}
    				default:
    					break ;
    				}
    			}
    			
    		}
    	});
        
        //获取是否需要拍摄的配置
        int nID = XlUtil.GetResourseIdByName( m_MainAC , "integer", "xlfloatball_camera" ) ;
        // An id of 0 means the resource was not found, so m_nCamera keeps 0 and no camera
        // permission is requested.
        if (nID != 0)
        {		
        	m_nCamera = m_MainAC.getResources().getInteger( nID );
        }
        
        // Only the "cs" target changes CAMERA_UPLOAD here; for other targets the static flag keeps
        // whatever value it already had.
        if( target.contentEquals("cs") )
        {
        	if( m_nCamera == 1 )//要拍摄，先查询写外部储存权限，再查询相机权限
        	{
        		m_kPermission.RequestPermission( android.Manifest.permission.WRITE_EXTERNAL_STORAGE, XlPermissionCheck.PERMISSION_FLOATWEBVIEW);					
        	}
        	else//拍摄权限被设置禁用
        	{
        		CAMERA_UPLOAD = false ;														
        	}
        }
        
        Log.d(TAG,"create done");
	}
	
	/**
	 * Empty; teardown happens in finish and onDestroy(Activity), not in these hooks.
	 */
	public void onStart()
	{
		
	}
	
	public void onResume()
	{

	}

	public void onPause()
	{

	}

	public void onStop()
	{

	}

	public void onDestroy()
	{

	}
	
	/**
	 * The WebView's clients are detached and JavaScript switched off before destroy, so no page
	 * callbacks reach this object afterwards; m_WebView must not be used after this call.
	 */
	public void finish( )
	{
		Log.i(TAG ,"finish");
		
		m_WebView.removeAllViews();
		m_WebView.setWebChromeClient(null);
        m_WebView.setWebViewClient(null);
        m_WebView.getSettings().setJavaScriptEnabled(false);
        m_WebView.clearCache(true);
        m_WebView.destroy();
        
        if( m_bIsFragment ){
	    	if( XlFloatWebViewFragment.getInstance() != null ){
	    		XlFloatWebViewFragment.getInstance().finish() ;
	    	}else{
	    		  Log.e(TAG, "XlFloatWebViewFragment.getInstance() is null");
	    		
	    		  // Fallback when the fragment instance is gone: a fragment still registered under
	    		  // the tag "XlFloatWebViewFragment" is removed by popping the back stack.
	    		  if( m_MainAC.getFragmentManager().findFragmentByTag("XlFloatWebViewFragment") != null )
	    			  m_MainAC.getFragmentManager().popBackStack();
	    	}
        }
        else{	
        	
        	((ViewGroup)(m_MainAC.getWindow().getDecorView())).removeAllViews();
    		m_MainAC.finish();
    	
    		// The stored id is read later by finishProcess, which kills the process only if its
    		// name also ends in ":xlFloatWebView".
    		SavePID( m_MainAC , android.os.Process.myPid());  	
        }
	}
	
	public void onBackPressed() 
	{
		Log.i(TAG ,"onBackPressed");

		// History is used up first; only when there is no page to go back to does the page close,
		// with RESULT_CANCELED set on the activity.
		if( m_WebView.canGoBack()){
            m_WebView.goBack();
        }
        else{
        	m_MainAC.setResult(Activity.RESULT_CANCELED);
        	finish() ;
        }
	}
	
	XlPermissionCheck m_kPermission ;
	 
	/**
	 * m_kPermission is created in onViewCreated, so this must not be called before that method has
	 * run.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		m_kPermission.onRequestPermissionsResult( requestCode, permissions, grantResults ) ;
	}
	
	/**
	 * A null activity is ignored; in activity mode this kills the process whose id SavePID stored,
	 * if its name matches.
	 */
	public  void onDestroy( Activity ac )
	{
		if( ac != null ){
			if( m_bIsFragment ){
				if( XlFloatWebViewFragment.getInstance() != null ){
					XlFloatWebViewFragment.getInstance().finish() ;
				}
			}else{
				finishProcess(ac) ;
			}
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {    
	       Log.d(TAG ,String.format("onActivityResult! requestCode:%d resultCode:%d ", requestCode , resultCode ));
	     
	       if( requestCode == FILE_UPLOAD_REQUEST )
	       {
	        // From Lollipop the array callback set by onShowFileChooser is used; below it the
	        // single-Uri callback set by openFileChooser is used.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	       
		        	Uri[] results = null;
		            if (resultCode == Activity.RESULT_OK && m_FilePathCallback != null ) {
		                // RESULT_OK with no data means the camera wrote into the EXTRA_OUTPUT
		                // file, whose "file:" path was kept in m_PhotoPath.
		                if (data == null )
		                { // Camera take
		                   
		                 	if( m_PhotoPath != null )
		                 		results = new Uri[]{Uri.parse(m_PhotoPath)};
		                 	else
		                 		results = null ;
		                }
		                else { // System file explorer
		                    String dataString = data.getDataString();
		                    if (dataString != null) {
		                        results = new Uri[]{Uri.parse(dataString)};
		                    }
		                }
		               
		            }
		            else{
		            	// A cancel or failure still answers the callback, with null, so the
		            	// pending chooser request is released.
		            	results = null ;
		            }
		            
		            if (m_FilePathCallback != null) m_FilePathCallback.onReceiveValue(results);
		            m_FilePathCallback = null;
	            
	        }else if( m_UploadMsg != null ){     	
	        
		        Uri result = null;    
		        	
		        if ( data != null && resultCode == Activity.RESULT_OK )        
		        {       
		            result = data.getData();        
		        } 		         
		        
		        m_UploadMsg.onReceiveValue(result);        
		        m_UploadMsg = null;     	
	        
	        }
	        
	        // Runs after every chooser result, whether it came from the camera, a file picker or a
	        // cancel.
	        clear_image() ;
	       }
	}
	 
	/**
	 * JavaScript and DOM storage are enabled, pages are fitted to the screen width, and zoom works
	 * by gesture without on-screen controls; the default text encoding is logged before and after
	 * being set to UTF-8.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(WebView webView)
    {
        WebSettings settings = webView.getSettings();
        
        settings.setUseWideViewPort(true);//将图片调整到适合webview的大小   
        settings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小        
        
        settings.setJavaScriptEnabled(true);        	 
        settings.setLoadsImagesAutomatically(true); //支持自动加载图片         
        
        settings.setDatabaseEnabled(true);
                
        //支持缩放  
        settings.setSupportZoom(true);    
        settings.setBuiltInZoomControls(true);			  //启用内置缩放装置
        settings.setDisplayZoomControls(false);			//禁用屏幕缩放控件
        
        Log.i(TAG, "getDefaultTextEncodingName :" + settings.getDefaultTextEncodingName());
        
        settings.setDefaultTextEncodingName("UTF-8");   
        Log.i(TAG,"getDefaultTextEncodingName :" +settings.getDefaultTextEncodingName());
        settings.setDomStorageEnabled (true);
        
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.requestFocusFromTouch();
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());
    }
	
	// Webview's WebViewClient  
    public class MyWebViewClient extends WebViewClient {  
    	
    	String errorHtml = "<html><body><h1>Page not find!</h1></body></html>";
    	
         @Override  
         public boolean shouldOverrideUrlLoading(WebView view, String url) {  
             Log.i(TAG, "shouldOverrideUrlLoading: " + url);   
             if (url.contains("http")||url.contains("https")) {   
             	view.loadUrl(url);
             }
                // 所有跳转返回true  
              return true;
          }  
         
         
        @Override     
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        	Log.i(TAG,"onPageStarted url:"+url);    	
        	// Paired with hideSpin in onPageFinished and onReceivedError.
        	showSpin();
        }
       

        @Override 
        public void onPageFinished(WebView view, String url) { 
        	Log.i(TAG,"onPageFinished url:"+url);
        	hideSpin();
        };
       
        @Override 
        public void onReceivedError(WebView view, int errorCode, String description,
            	String failingUrl) {
        	Log.i(TAG,"-MyWebViewClient->onReceivedError()--"+"\n errorCode=" + errorCode + " \ndescription=" + description + " \nfailingUrl=" + failingUrl);  
        	// The failed page is replaced by the fixed errorHtml text.
        	view.loadData(errorHtml, "text/html", "UTF-8");   
        	hideSpin();
        };
        

    } 
    
 
    
   /**
    * Inner class that auto-answers script dialogs, fills the title bar and runs the file chooser
    * flow.
    */
   public class MyWebChromeClient extends WebChromeClient {  
       
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        	
        	Log.i(TAG,"onJsAlert:"+message);
        	
            //弹窗默认确认
        	result.confirm();   
            // Returning true after confirm tells the WebView the dialog was handled, so no dialog
            // is shown and the page's confirm() receives true.
            return true;
        }
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        	
        	Log.i(TAG,"onJsConfirm:"+message); 
            //弹窗默认确认
        	result.confirm();   
            return true;
        }
        
        //Android   4.1~5.0
    	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {  
	    	if( FILE_UPLOAD == true )
	        {
	    		m_UploadMsg = uploadMsg;        
	        	Intent intent = new Intent(Intent.ACTION_GET_CONTENT);        
	        	intent.addCategory(Intent.CATEGORY_OPENABLE);        
	        	intent.setType(FILE_SEARCH_TYPE);        		
	        	m_MainAC.startActivityForResult(Intent.createChooser(intent, "File Chooser"), FILE_UPLOAD_REQUEST);  
	        }
    	}

    	@Override
    	public boolean onShowFileChooser(WebView webView,   
    								ValueCallback<Uri[]> filePathCallback,   
    								WebChromeClient.FileChooserParams fileChooserParams) {  
    	    	// Always returns true, so the WebView waits on filePathCallback; fileChooserParams
    	    	// are not read, and the picker type comes from FILE_SEARCH_TYPE.
    	    	if( FILE_UPLOAD == true )
    	        {
    	        // Double check that we don't have any existing callbacks  
    	       if (m_FilePathCallback != null) {  
    	            // A callback left from an earlier chooser is answered with null before it is
    	            // replaced, so the WebView is not left waiting on it.
    	            m_FilePathCallback.onReceiveValue(null);  
    	        }  
    	        	m_FilePathCallback = filePathCallback;  
    	        	Intent intent = new Intent(Intent.ACTION_GET_CONTENT);        
    	        	intent.addCategory(Intent.CATEGORY_OPENABLE);        
    	        	intent.setType(FILE_SEARCH_TYPE);
    	        	
    	        	Intent [] intentArray;

    	        	if( CAMERA_UPLOAD )
    	        	{
    	        		// The camera entry is added only when a camera activity exists and the
    	        		// photo file was created; otherwise the chooser offers the file picker
    	        		// alone.
    	        		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
    	        		
    	                // Ensure that there's a camera activity to handle the intent    
    	        		if (takePictureIntent.resolveActivity(  
    	                        m_MainAC.getPackageManager()) != null   ) {    
    	                    // Create the File where the photo should go  
    	                    try {    
    	                        m_PhotoFile = create_image();    
    	                        takePictureIntent.putExtra("PhotoPath", m_PhotoPath);    
    	                    } catch (IOException ex) {  
    	                        // Error occurred while creating the File 
    	                        Log.e(TAG, "Image file creation failed", ex); 
    	                        m_PhotoFile = null;
    	                    }    
    	                    // Continue only if the File was successfully created    
    	                    if (m_PhotoFile != null) {    
    	                        // m_PhotoPath is updated only when the file exists, and
    	                        // onActivityResult returns it when the camera gives back no data.
    	                        m_PhotoPath = "file:" + m_PhotoFile.getAbsolutePath();  
    	                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,    
    	                                Uri.fromFile(m_PhotoFile));    
    	                    } else {    
    	                    	takePictureIntent = null;    
    	                    }   
    	        	    	}  
    	        		
    	        		 // The array holds either the camera intent or nothing, so
    	        		 // EXTRA_INITIAL_INTENTS never carries a null entry.
    	        		 intentArray = takePictureIntent != null ? new Intent[]{takePictureIntent} : new Intent[0];
     	            	
    	        	}else
    	        	{
    	        		intentArray = new Intent[0]; 
    	        	}
    	        	
    	        	Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);  
    	            chooserIntent.putExtra(Intent.EXTRA_INTENT, intent);  
    	            chooserIntent.putExtra(Intent.EXTRA_TITLE, "File Chooser");  
    	            // Initial intents are shown beside the targets of the GET_CONTENT intent in a
    	            // single chooser.
    	            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);  

    	            m_MainAC.startActivityForResult(chooserIntent, FILE_UPLOAD_REQUEST);
    	            
    	        }
    	        return true;  
    	}

        @Override 
        public void onProgressChanged(WebView view, int newProgress) { 
        }

        @Override 
        public void onReceivedTitle(WebView view, String title) { 
        	Log.i(TAG,"onReceivedTitle:"+title);
        	// The page title fills the title bar above the WebView.
        	m_WebViewTitle.setText(title);  
        }
    }
    
    /**
     * 完善逻辑，可以灵活指定进程结束时缓存的PID
     *
     * @param ac
     * @param nPid
     */
    static void SavePID(Activity ac , int nPid) {
        if (ac == null) {
            return;
        }
        SharedPreferences sf = ac.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sf.edit();
        edit.putInt("pid", nPid);
        edit.commit();
    }
	
    /**
     * Gives 0 when nothing has been stored or after finishProcess has reset the value.
     */
    static int GetPID( Activity ac ) {
    	SharedPreferences sf = ac.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        return sf.getInt("pid", 0);
    }
    
    /**
     * A process is killed only when both its pid and its name match; for example, with the stored
     * pid and the name "<package>:xlFloatWebView". The stored id is reset to 0 before killProcess,
     * because that call can end the current process and nothing after it would run.
     */
    public static void finishProcess(Activity ac) {
        int pid = GetPID(ac);
        ActivityManager am = (ActivityManager) ac.getSystemService(Activity.ACTIVITY_SERVICE);
        String targetProcess = ac.getPackageName()+":xlFloatWebView";   //指定一个进程名，规定存储PID的人要在store上留下自己的进程名
        Log.d(TAG ,"try kill process: " + targetProcess + " pid:" + pid);   
        for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
            if (process.pid == pid) {
                String processName = process.processName;
                if (!TextUtils.isEmpty(processName) && processName.contentEquals(targetProcess)) {
                    Log.d(TAG ,"finish process: " + targetProcess + " pid:" + pid);
                    SavePID(ac , 0);
                    android.os.Process.killProcess(pid);
                    break;
                }
            }
        }
    }   
   
    
    public void showSpin(){
        // The null check covers calls made before onViewCreated has found the spinner.
        if( m_Spin !=null ){
            m_Spin.setVisibility(View.VISIBLE);
        }
    }

    public void hideSpin(){
        if( m_Spin != null ){
            m_Spin.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * The file name is "file_" plus a 12-hour "yyyy_MM_dd_hh_mm_ss" timestamp, then digits added
     * by createTempFile, then ".png", so files made in the same second still differ; an
     * IOException from a missing or unwritable Pictures folder is caught by onShowFileChooser.
     */
    private File create_image() throws IOException {    
        // Create an image file name    
        Date systemTime = Calendar. getInstance(). getTime();  
        String timeStamp  = new SimpleDateFormat( "yyyy_MM_dd_hh_mm_ss"). format(systemTime);  
        
        String imageFileName = "file_" + timeStamp + "_";    
       
        File storageDir =  Environment.getExternalStoragePublicDirectory(    
           									Environment.DIRECTORY_PICTURES);
        
        File image = File.createTempFile(    
            imageFileName,  /* prefix */    
            ".png",         /* suffix */    
            storageDir      /* directory */    
        );    
    	
        Log.d(TAG ,"create photoFile: " + image.getName() );
        return image;    
    }
    //照片文件为空则删除，否则按需缩小
    private void clear_image(){
    	// An empty file, as left when the camera is cancelled, is deleted; with a null file,
    	// resize_image returns at once.
    	if( m_PhotoFile != null && m_PhotoFile.length() <= 0 ){
    		Log.d(TAG ,"delete photoFile: " + m_PhotoFile.getName() );
    		m_PhotoFile.delete() ;
    	}
    	else
    		resize_image() ;
    	
    }
    
    private void resize_image(){
    	// 2097152 bytes is 2 × 1024 × 1024.
    	if( m_PhotoFile != null && m_PhotoFile.length() > 2097152){//2mb左右
	    		
	    	Log.d(TAG ,String.format("resize photoFile: %s" , m_PhotoFile.getAbsolutePath()) );

	    	float nSizeBefore =  m_PhotoFile.length()/1024f ;
	    	//大于2M进行缩小图片
    	  	BitmapFactory.Options opts = new BitmapFactory.Options();  
		    // A sample size of 4 decodes at a quarter of the width and height; for example,
		    // 4000×3000 becomes 1000×750, which is one sixteenth of the pixels.
		    opts.inSampleSize = 4;  
		    Bitmap image = BitmapFactory.decodeFile(m_PhotoFile.getAbsolutePath(), opts);  
		    if (image != null) {  
		    	Bitmap  scaledBitmap = Bitmap.createScaledBitmap(  
		                image,  
		                image.getWidth(),  
		                image.getHeight(),  
		                false);  
		        try{
		        // The smaller image overwrites the same file, so the path already given to the
		        // WebView still points to it.
		        FileOutputStream out = new FileOutputStream( m_PhotoFile );  
		        scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);  
		        out.flush();  
		        out.close();  
		        image.recycle();  
		        scaledBitmap.recycle();  
		    	}catch( Exception  e ){	
		    		Log.e(TAG, e.getLocalizedMessage());
		    	}
		    
		    }
		    
    	  	// Sizes are in KiB: 3145728 bytes logs as 3072.00; if decoding failed, both numbers
    	  	// are the same.
    	  	Log.d(TAG ,String.format("resize photoFile! from: %.2f(k) to: %.2f(k))" ,nSizeBefore,  m_PhotoFile.length()/1024f) ); 
    	}
    
    }
    

}
