/*
 * Collects analytics events as JSON strings, keeps them in a shared synchronized list, and uploads
 * them by POST one at a time from a single-thread scheduled executor. When a temp directory is
 * set, each queued event is also written to its own file, so it can be read back after a restart.
 * Init sets the endpoint, reloads leftover files and then starts the executor. The executor
 * reference also works as the on switch: while it is null, queueing, sending and every event
 * helper return at once. An entry leaves the list after a 200 reply or after its third failed
 * attempt, and its file is deleted with it.
 */
package com.dalrovel.sdk;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public final class XlHttpLog {

	public static final int EVENT_DEBUG_LOG = -1;
	public static final int EVENT_OPEN_APP = 0;
	public static final int EVENT_START_CLIENT = 1;
	public static final int EVENT_TAP_TO_START = 3;
	public static final int EVENT_SHOW_LOGIN_VIEW = 4;
	public static final int EVENT_ACCOUNT_MAKE_TRY = 5;
	public static final int EVENT_ACCOUNT_MAKE_OK = 6;
	public static final int EVENT_LOGIN_GET_TOKEN = 7;

	public static final int EVENT_LOGIN_SUCCEEDED_TOGAME = 14;
	public static final int EVENT_SHOW_ANNOUNCE = 15;
	public static final int EVENT_SHOW_SERVER_LIST = 16;
	public static final int EVENT_SELECT_SERVER = 17;
	public static final int EVENT_CLICK_ENTER_WORLD = 18;
	public static final int EVENT_GET_CHARACTER_LIST = 19;
	public static final int EVENT_CLICK_CREATE_CHARACTER = 20;
	public static final int EVENT_CREATE_CHARACTER_SUCCEEDED = 21;
	public static final int EVENT_ENTER_MAIN_SCENE = 24;
	public static final int EVENT_PAY_CHECKOUT = 901;
	
	public static final int EVENT_PAY_SHOW_LIST = 900;
	public static final int EVENT_PAY_CALL = 902;
	public static final int EVENT_PAY_CANCEL = 903;
	public static final int EVENT_PAY_SUCCESS = 904;
	public static final int EVENT_PAY_DONE = 905;

	// KEY
	public static final String kEVENTID = "eventID";
	public static final String kDEVICEID = "deviceid";
	public static final String kACCOUNTID = "accountid";
	public static final String kCHARACTERID = "cid";
	public static final String kSERVERID = "sid";
	public static final String kTIMESTAMP = "timestamp";
	public static final String kAPPID = "appid";
	public static final String kPLATFORM = "platform";
	public static final String kCHANNEL = "channel";
	public static final String kSESSIONID = "sessionid";
	public static final String kREMARK = "remark";
	/**
	 * Sent as the remark string when an event has a null or empty remark, so the remark field is
	 * still present.
	 */
	public static final String kNULL_REMARK = "{}";

	public static final int EVENT_PATCH_START = 101;
	public static final int EVENT_PATCH_ERROR = 102;
	public static final int EVENT_PATCH_END = 109;

	/**
	 * OnEventLog needs this for the device ID, and XlEvent_StartClient sends nothing while it is
	 * null.
	 */
	private static Activity m_kMainAc;
	/**
	 * This stays at zero, so the first upload attempt runs as soon as the executor starts. With
	 * scheduleWithFixedDelay, the 5500 ms period counts from the end of one attempt to the start
	 * of the next, so a slow request pushes later ones back.
	 */
	private static long m_nUpload_Schedule_InitialDelay;
	private static long m_nUpload_Schedule_Period = 5500;
	private static TimeUnit m_kUpload_Schedule_TimeUnit = TimeUnit.MILLISECONDS;
	/**
	 * 1 lets Init start the uploader and 0 keeps it off; SetEnable changes it at run time.
	 */
	private static int m_nEnable = 1;
	
	/**
	 * Empty means no file copies: the XlLogObject file methods return at once, and queued events
	 * live only in memory.
	 */
	private static String m_kLogTempDir = "";
	private static long m_nLastLogTime = 0;
	
	/**
	 * Endpoint for every POST; a value containing "https" anywhere makes SendLogObject use
	 * HttpsURLConnection.
	 */
	private static String m_kUrlString = "https://xlog.example/test/";
	private static String m_kUrlHost = "xlog.example";

	static final String TAG = "XlHttpLog";
	/**
	 * Applied separately to connecting and to reading, so one attempt can block the upload thread
	 * for about 10 s before it counts as failed.
	 */
	static final int nTimeOut = 5000; // in ms
	
	private static ScheduledExecutorService m_kScheduledExecutorService = null;
	/**
	 * Shared between callers of Queue and the upload thread. Dequeue only takes element 0, so
	 * events go out in the order they were added.
	 */
	private static List<XlLogObject> m_kLogs = Collections.synchronizedList(new ArrayList<XlLogObject>());

	// ************************************************
	// public functions
	// ************************************************
	public static void Init(Activity kMainAc)
	{
		if(TAG != ""){
			Log.i(TAG, "Init.");
		}
		
		m_kMainAc = kMainAc; /** MainActivity*/
		// A second Init while the uploader runs only replaces the activity, so the open-app and
		// start-client events are sent once per start.
		if (m_kScheduledExecutorService == null)
		{
			if (m_nEnable == 1)
			{
				// The executor must exist before any event is logged, because OnEventLog drops
				// events while it is null.
				newScheduledExecutorService();

				// The open-app event goes out only when GetUserOpenApp reports 0. SaveUserOpenApp
				// runs first, so the flag is set even if the event never uploads.
				if (XlAccountAPI.GetUserOpenApp() == 0)
				{
					XlAccountAPI.SaveUserOpenApp();
					OnEventLog(EVENT_OPEN_APP, null);
				}
				XlEvent_StartClient();
			}
		}
	}
	public static void Init(Activity kMainAc, String kUrlString, String kLogTempDir)
	{
		// A null or empty URL keeps the default endpoint. A malformed URL is still kept as the
		// string; only the host stays as it was.
		if(kUrlString != null && !kUrlString.isEmpty()){
			m_kUrlString = kUrlString;
		    try {
				URL url = new URL(m_kUrlString);
				m_kUrlHost = url.getHost();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		
		// store log in the directory
		if (kLogTempDir != null && !kLogTempDir.isEmpty()) {
			m_kLogTempDir = kLogTempDir;
			
			File fLogTempDir = new File(m_kLogTempDir);
			if(fLogTempDir.exists() == false) {
				fLogTempDir.mkdirs();
			}
			
			// Runs before Init(kMainAc), so reloaded logs sit ahead of this launch's open-app and
			// start-client events in the list.
			SearchOldLog();
		}
		
		Init(kMainAc);
	}

	static void newScheduledExecutorService()
	{
		// Creates one background thread that runs UploadTask, and so Dequeue, again and again
		// until Shutdown.
		m_kScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		m_kScheduledExecutorService.scheduleWithFixedDelay(new UploadTask(),
				m_nUpload_Schedule_InitialDelay,
				m_nUpload_Schedule_Period,
				m_kUpload_Schedule_TimeUnit);
	}

	public static void Shutdown() {
		if (m_kScheduledExecutorService == null) {
			return;
		}

		// shutdownNow interrupts an upload in progress. Clearing the list drops queued entries
		// from memory but not their files, so a later SearchOldLog can queue them again.
		m_kScheduledExecutorService.shutdownNow();
		m_kScheduledExecutorService = null;
		m_kLogs.clear();
	}
	/**
	 * Synchronized on the class so that bumping m_nLastLogTime and adding the entry happen as one
	 * step for concurrent callers. initFromJsonLog writes the file before the entry is added to
	 * the list.
	 */
	public static synchronized void Queue(String kLogString) {
		if (m_kScheduledExecutorService == null) {
			return;
		}
		
		// The name is the current millisecond, which SearchOldLog later parses back as a number; a
		// log queued in the same millisecond as the one before takes the next number.
		m_nLastLogTime = Math.max(System.currentTimeMillis(), m_nLastLogTime + 1);
		String kLogFileName = String.valueOf(m_nLastLogTime) + ".log";
		
		XlLogObject kLogData = new XlLogObject();
		kLogData.initFromJsonLog(kLogString, kLogFileName);
		
		m_kLogs.add(kLogData);
	}

	private static class UploadTask implements Runnable {

		@Override
		public void run() {
			Dequeue();
		}
	}
	/**
	 * Handles at most one entry per run. Retry count example: attempt one fails and the count goes
	 * from 0 to 1; attempt two fails and it goes from 1 to 2; attempt three fails, 2 >= 2, and the
	 * entry is dropped. While an entry keeps failing, it holds up every entry behind it.
	 */
	private static void Dequeue() {
		if (m_kScheduledExecutorService == null) {
			return;
		}

		if (m_kLogs.size() != 0) {
			XlLogObject kLogObject = m_kLogs.get(0);

			// Any result other than 200 counts as a failure, including the 0 returned when the
			// request threw or the executor is gone.
			int nRes = SendLogObject(kLogObject);
			if (nRes == HttpURLConnection.HTTP_OK) {
				//删除这条log;
				kLogObject.DeleteLog();
				// Removes by object rather than by index, so this exact entry is the one taken
				// out.
				m_kLogs.remove(kLogObject);
			} else {
				// Query Fail.
				if (kLogObject.m_nExecuteCount >= 2) {
					//放弃这条log;
					Log.d(TAG, "Event Log deprecate: " + kLogObject.m_kJsonLog);
					kLogObject.DeleteLog();
					m_kLogs.remove(kLogObject);
				} else {
					//记录发送固定次数次;
					kLogObject.IncExecuteCount();
				}
			}
		}
	}

	private static int SendLogObject(XlLogObject kLogObject){
		if(m_kScheduledExecutorService == null){
			return 0;
		}

		if(m_kUrlString.contains("https")){
			return httpS(kLogObject.m_kJsonLog);
		}else{
			return http(kLogObject.m_kJsonLog);
		}
	}

	/**
	 * Posts kRequest as the body and returns the HTTP status code, or 0 when building or sending
	 * the request throws. The response body is never read; its stream is only closed before
	 * disconnecting.
	 */
	private static int http(final String kRequest) {
		int nResult = 0;

		HttpURLConnection kConnection = null;
		try {
			URL url = new URL(m_kUrlString);

			kConnection = (HttpURLConnection) (url.openConnection());

			//设置输入输出
			kConnection.setReadTimeout(nTimeOut);//毫秒
			kConnection.setConnectTimeout(nTimeOut);//毫秒
			kConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			kConnection.setRequestProperty("Accept", "application/json");
			kConnection.setRequestMethod("POST");//请求方式
			kConnection.setDoOutput(true);
			kConnection.setDoInput(true);
			kConnection.setUseCaches(false);
			//获取输出流
			OutputStream os = kConnection.getOutputStream();
			//post发送内容 到服务器
			os.write( kRequest.getBytes());
			os.flush();
			os.close();
			//等待服务器返回数据
			nResult = kConnection.getResponseCode();

			if (nResult == HttpURLConnection.HTTP_OK) {
				Log.d(TAG, "connect success: " + kConnection.getResponseMessage());
			} else {
				Log.d(TAG, "connect fail: " + nResult);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (kConnection != null) {
				try {
					kConnection.getInputStream().close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				kConnection.disconnect();
			}
		}

		return nResult;
	}
	/**
	 * Same steps as http, but with HttpsURLConnection. For a non-https URL the cast throws a
	 * ClassCastException, which is caught, and 0 is returned.
	 */
	private static int httpS(final String kRequest) {
		int nResult = 0;

		HttpsURLConnection kConnection = null;
		try {
			URL url = new URL(m_kUrlString);
			kConnection = (HttpsURLConnection) (url.openConnection());
			//设置输入输出
			kConnection.setReadTimeout(nTimeOut);//毫秒
			kConnection.setConnectTimeout(nTimeOut);//毫秒
			kConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			kConnection.setRequestProperty("Accept", "application/json");
			kConnection.setRequestMethod("POST");//请求方式
			kConnection.setDoOutput(true);
			kConnection.setDoInput(true);
			kConnection.setUseCaches(false);
			//获取输出流
			OutputStream os = kConnection.getOutputStream();
			//post发送内容 到服务器
			os.write( kRequest.getBytes());
			os.flush();
			os.close();
			//等待服务器返回数据
			nResult = kConnection.getResponseCode();

			if (nResult == HttpURLConnection.HTTP_OK) {
				Log.d(TAG, "connect success: " + kConnection.getResponseMessage());
			} else {
				Log.d(TAG, "connect fail: " + nResult);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (kConnection != null) {
				try {
					kConnection.getInputStream().close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				kConnection.disconnect();
			}
		}
		return nResult;
	}
	
	/**
	 * One queued event: its JSON body, the file name it is stored under in m_kLogTempDir, and how
	 * many sends have failed so far.
	 */
	static class XlLogObject {
		public int m_nExecuteCount;		//执行计次，只有失败才会计数;
		public String m_kLogFile;			//文件名;
		public String m_kJsonLog;			//Log的Json串;
		
		/**
		 * Joins the directory and the file name, adding "/" unless the directory already ends with
		 * a slash or backslash; for example, "logs" and "123.log" give "logs/123.log".
		 */
		private String FileName() {
			String kFileName = m_kLogTempDir;
			if(kFileName.endsWith("\\") == false && kFileName.endsWith("/") == false){
				kFileName += "/";
			}
			kFileName += m_kLogFile;
			return kFileName;
		}
		
		public XlLogObject(){
			m_nExecuteCount = 0;
		}
		
		/**
		 * Used for new events: keeps the JSON and writes it to disk right away.
		 */
		public void initFromJsonLog(String kLogString, String kLogFileName) {
			m_kJsonLog = kLogString;
			m_kLogFile = kLogFileName;
			
			SaveLog();
		}
		
		/**
		 * Used for leftover files: m_kJsonLog comes from the file and stays null if the file is
		 * missing, empty or unreadable.
		 */
		public void initFromFile(String kLogFileName) {
			m_kLogFile = kLogFileName;
			LoadLog();
		}
		
		public void IncExecuteCount() {
			++m_nExecuteCount;
		}
		
		public void LoadLog() {
			
			if(m_kLogTempDir.isEmpty()){
				// not use file to save log, do nothing
				return;
			}
			
			String kFileName = FileName();
			
			File iFile = new File(kFileName);
			if (iFile.exists() == false) {
				Log.i(TAG, "XlLogObject LoadLog " + kFileName + "file not exists");
				return;
			}
			// The length is cast to int and read with a single read call into a buffer of that
			// size.
			int nLen = (int)iFile.length();
			if (nLen <= 0) {
				return;
			}
			try {
				FileInputStream inStream = new FileInputStream(kFileName);
				byte[] kBytes = new byte[nLen];
				inStream.read(kBytes, 0, nLen);
				inStream.close();

				m_kJsonLog = new String(kBytes, "UTF-8");
			} catch (FileNotFoundException e) {
				Log.e(TAG, "XlLogObject LoadLog open " + kFileName + " Fail");
			} catch (IOException e) {
				Log.e(TAG, "XlLogObject LoadLog read " + kFileName + " Fail");
			}
		}

		public void SaveLog() {
			
			if(m_kLogTempDir.isEmpty()){
				// not use file to save log, do nothing
				return;
			}
			
			String kFileName = FileName();
			
			File iFile = new File(kFileName);
			// Any earlier file with that name is removed, so the write starts from an empty file.
			if (iFile.exists()) {
				iFile.delete();
			}
			try (FileOutputStream outStream = new FileOutputStream(kFileName)) {
				outStream.write(m_kJsonLog.getBytes());
			} catch (FileNotFoundException e) {
				Log.e(TAG, "XlLogObject SaveLog open " + kFileName + " Fail");
			} catch (IOException e) {
				Log.e(TAG, "XlLogObject SaveLog write " + kFileName + " Fail");
			}
		}

		/**
		 * A missing file is not an error; only a failed delete of an existing file is logged.
		 */
		public void DeleteLog() {
			if(m_kLogTempDir.isEmpty()){
				// not use file to save log, do nothing
				return;
			}
			
			String kFileName = FileName();
			File iFile = new File(kFileName);
			if(iFile.exists()){
				if(!iFile.delete()){
					Log.e(TAG, "XlLogObject DeleteLog " + kFileName + " Fail");
				}
			}
		}
	}
	
	/**
	 * Old log files are read only while no upload executor runs, so Init queues them before it
	 * starts one; a running queue already holds them, and this then returns without touching the
	 * directory.
	 */
	public static void SearchOldLog()
	{
		if(m_kScheduledExecutorService != null){
			return;
		}
		
		File fLogTempDir = new File(m_kLogTempDir);
		if(fLogTempDir.exists() && fLogTempDir.isDirectory()){
			
			FilenameFilter iLogFileFilter = new FilenameFilter() {
				
				@Override
				public boolean accept(File dir, String name) {
					return name.endsWith(".log");
				}
			};
			
			// Only names ending in .log are picked up, so other files in the directory are left
			// alone.
			File[] fFiles = fLogTempDir.listFiles(iLogFileFilter);
			// order by the timestamp in the file name
			Arrays.sort(fFiles, new Comparator<File>() {

				@Override
				public int compare(File a, File b)
				{
					String A = a.getName();
					String B = b.getName();
					
					if(A.endsWith(".log")){
						A = A.substring(0, A.length() - 4);
					}
					
					if(B.endsWith(".log")){
						B = B.substring(0, B.length() - 4);
					}
					
					Long nA = Long.valueOf(A);
					Long nB = Long.valueOf(B);
					
					if(nA.longValue() > nB.longValue()){
						return 1;
					}else if(nA.longValue() < nB.longValue()){
						return -1;
					}else{
						return 0;
					}
				}
			});
			
			for(File fFile: fFiles){
				
				XlLogObject kLogObject = new XlLogObject();
				// Each reloaded entry starts with an execute count of 0, so it gets the full three
				// attempts again.
				kLogObject.initFromFile(fFile.getName());
				
				m_kLogs.add(kLogObject);
			}
		}
	}
	
	/**
	 * Builds the common event record from the activity and XlAccountAPI state and queues it. Here
	 * eventID is a number; the String overload below is otherwise the same.
	 */
	public static void OnEventLog(int nEvent, JSONObject kRemark)
	{
		if(m_kScheduledExecutorService == null){
			return;
		}

		String kDeviceID = XlUtil.getDeviceID(m_kMainAc);
		String kAccountID = XlAccountAPI.GetUserID();
		String kCharacterID = XlAccountAPI.GetCharid();
		String kWorldID = XlAccountAPI.GetWorldid();
		String kTimeStamp = XlUtil.getTimeStamp();
		String kAppID = XlAccountAPI.m_kAppid;
		String kPlatform = "android";
		String kChanel = XlAccountAPI.m_kChannel;
		String kSessionID = XlAccountAPI.GetSessionID();

		JSONObject json = new JSONObject();
		try {
			json.put(kEVENTID, nEvent);
			json.put(kDEVICEID, kDeviceID);
			json.put(kACCOUNTID, kAccountID);
			json.put(kCHARACTERID, kCharacterID);
			json.put(kSERVERID, kWorldID);
			json.put(kTIMESTAMP, kTimeStamp);
			json.put(kAPPID, kAppID);
			json.put(kPLATFORM, kPlatform);
			json.put(kCHANNEL, kChanel);
			json.put(kSESSIONID, kSessionID);
			// The remark is stored as its JSON text, not as a nested object, so the server
			// receives a string field.
			if (kRemark == null || kRemark.length() == 0) {
				json.put(kREMARK, kNULL_REMARK);
			} else {
				json.put(kREMARK, kRemark.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d(TAG, json.toString());
		Queue(json.toString());	
	}

	public static void OnEventLog(String kEvent, JSONObject kRemark)
	{
		if(m_kScheduledExecutorService == null){
			return;
		}
		String kDeviceID = XlUtil.getDeviceID(m_kMainAc);
		String kAccountID = XlAccountAPI.GetUserID();
		String kCharacterID = XlAccountAPI.GetCharid();
		String kWorldID = XlAccountAPI.GetWorldid();
		String kTimeStamp = XlUtil.getTimeStamp();
		String kAppID = XlAccountAPI.m_kAppid;
		String kPlatform = "android";
		String kChanel = XlAccountAPI.m_kChannel;
		String kSessionID = XlAccountAPI.GetSessionID();

		JSONObject json = new JSONObject();
		try {
			json.put(kEVENTID, kEvent);
			json.put(kDEVICEID, kDeviceID);
			json.put(kACCOUNTID, kAccountID);
			json.put(kCHARACTERID, kCharacterID);
			json.put(kSERVERID, kWorldID);
			json.put(kTIMESTAMP, kTimeStamp);
			json.put(kAPPID, kAppID);
			json.put(kPLATFORM, kPlatform);
			json.put(kCHANNEL, kChanel);
			json.put(kSESSIONID, kSessionID);
			if (kRemark == null || kRemark.length() == 0) {
				json.put(kREMARK, kNULL_REMARK);
			} else {
				json.put(kREMARK, kRemark.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d(TAG, json.toString());
		Queue(json.toString());
	}

	/**
	 * Sends device details as the remark of the start-client event; nothing is queued while
	 * m_kMainAc is null.
	 */
	public static void XlEvent_StartClient(){
		if(m_kScheduledExecutorService == null){
			return;
		}
		if(m_kMainAc != null){
			JSONObject json = new JSONObject();
			try {
				json.put( "osversion", android.os.Build.VERSION.RELEASE);
				json.put( "hardware", android.os.Build.DEVICE);
				// The memory and storage values are sent as strings, with "(M)" appended to the
				// XlUtil result.
				json.put( "memory", XlUtil.getMemoryAvailable(m_kMainAc) + "(M)");
				json.put( "storage", XlUtil.getExternalStorageAvailable() + "(M)");
				json.put( "adid", XlAccountAPI.GetADID());
				json.put( "emulator", XlUtil.isEmulator() ? "1" : "0");
				json.put( "emulatorName", XlUtil.getEmulator());
				json.put( "abis", XlUtil.getABIs());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			OnEventLog(EVENT_START_CLIENT, json);
		}

	}

	public static void XlEvent_AccountMakeTry(String kMethod){
		if(m_kScheduledExecutorService == null){
			return;
		}
		JSONObject json = new JSONObject();
		try {
			json.put( "method", kMethod);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		OnEventLog(EVENT_ACCOUNT_MAKE_TRY, json);
	}

	public static void XlEvent_AccountMakeOk(String kMethod){
		if(m_kScheduledExecutorService == null){
			return;
		}
		JSONObject json = new JSONObject();
		try {
			json.put( "method", kMethod);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		OnEventLog(EVENT_ACCOUNT_MAKE_OK, json);
		// The same remark object goes out with two events, account-made and then login-get-token.
		OnEventLog(EVENT_LOGIN_GET_TOKEN, json);
	}
	public static void XlEvent_LoginSuccessToGame(){
		if(m_kScheduledExecutorService == null){
			return;
		}
		OnEventLog(EVENT_LOGIN_SUCCEEDED_TOGAME, null);
	}

	/**
	 * Values other than 0 and 1 are stored but neither start nor stop the uploader. A 0 set before
	 * Init keeps Init from starting it.
	 */
	public static void SetEnable(int nEnable)
	{

		m_nEnable = nEnable;

		if (m_nEnable == 1)
		{
			if (m_kScheduledExecutorService == null)
			{
				// Unlike Init, this restart sends no open-app or start-client event and reloads no
				// old log files.
				newScheduledExecutorService();
				Log.d(TAG, "HttpLog Start");
			}
		}
		else if (m_nEnable == 0)
		{
			Shutdown();
			Log.d(TAG, "HttpLog Stop");
		}
	}
}
