/*
 * Installs a process-wide uncaught-exception handler and a native crash hook, and on each start
 * uploads any crash evidence the previous run left in a "breakpad" folder under the app's external
 * files directory. init creates the single instance. On that first call it loads the native
 * library, reads FTP settings from string resources, then scans the folder: if a .dmp or crash.log
 * is there, it restores game context from crash_game.log, writes crash.log if only a dump exists,
 * and hands the collected paths to a background task that zips them and sends the log and the zip
 * over FTP. During play the static log_ and set methods update shared static fields and append INI
 * sections to crash_game.log, so the next start can restore them. On a Java, native or reported
 * crash, collectLog writes crash.log from those same fields.
 */
package com.dalrovel.plugin;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPConnectionClosedException;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	/**
	 * Null until the first init; nativeCrash and exceptionCrash log and return early while it is
	 * null.
	 */
	private static CrashHandler msSingletonInstance;
	/**
	 * Null marks that first-time setup has not run; initLib sets it once, so later calls skip the
	 * library load, resource reads and handler registration.
	 */
	private static String msApplicationName; 
	
	/**
	 * Maps a tag to an absolute file path. Dumps are keyed "Dmp" plus their file name, e.g.
	 * "Dmpa.dmp", so several dumps never collide with each other or with the fixed crash.log keys.
	 * The upload task holds this same map and clears it when it finishes.
	 */
	private static HashMap<String, String> optionalFilesToSend = new HashMap<String, String>();
	// Default Crash Handler
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	// Activity that created this handler
	private Activity mActivity;
	
	
	// File Directory 
	private static String GOOGLEBREAK_DIR = "";
	/**
	 * Sub-folder passed to getExternalFilesDir; its absolute path becomes GOOGLEBREAK_DIR, which
	 * is empty until createDir runs and null when shared storage is unavailable.
	 */
	private static String FILEHANDLE_CRASH_DIR = "breakpad";
	private static final String CRASH_LOG_TAG = "crash.log";
	private static final String CRASH_GAME_LOG_TAG = "crash_game.log";
	private static final String DMP_TAG = "Dmp";
	
	// crash.log file writer
	private static String m_Account = "null";
	/**
	 * Each field starts as the text "null", so crash.log and the zip name show that word for
	 * anything never set.
	 */
	private static String m_CrashType = "null";
	private static String m_CallStack = "null";
	private static String m_Condition = "null";
	private static String m_Houdini = "null";
	private static String m_DeviceID = "null";
	private static String m_GLInfo = "null";
	private static String m_RedirectTag = "null";
	private static String m_RedirectClientVer = "null";
	private static String m_RedirectBundleVer = "null";
	private static String m_RedirectLogin = "null";
	private static String m_RedirectPort = "null";
	private static String m_RedirectPatch = "null";

	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

	// FTP upload server, user, password.
	String m_FtpHost = "ftp.crashreports.example";
	/**
	 * initLib replaces host, user, password and work dir from string resources on first setup.
	 */
	String m_FtpUser = "YOUR_FTP_USER";
	String m_FtpPassword = "YOUR_FTP_PASSWORD";
	String m_WorkDir = "m4default/";

	// crash_game.log file writer
	private static final String GAME_LOG_TAG_GAME_START = "GAME_START";
	/**
	 * Of the GAME_START keys, readCrashGameLog reads back only AccountId; the other three are only
	 * written.
	 */
	private static final String GAME_LOG_KEY_ACCOUNT_ID      = "AccountId";
	private static final String GAME_LOG_KEY_CHARACTER_ID    = "CharacterId";
	private static final String GAME_LOG_KEY_SERVER_ID       = "ServerId";
	private static final String GAME_LOG_KEY_SERVER_NAME     = "ServerName";
	/**
	 * Every key in a GAME_FILES section is a free-form tag whose value is a path; all of them are
	 * copied into optionalFilesToSend.
	 */
	private static final String GAME_LOG_TAG_GAME_FILES = "GAME_FILES";
	private static final String GAME_LOG_TAG_GAME_GLINFO = "GAME_GLINFO";
	private static final String GAME_LOG_KEY_GLINFO = "GLInfo";
	/**
	 * These six keys mirror the parameters of setRedirectInfo and the six redirect fields that
	 * readCrashGameLog restores.
	 */
	private static final String GAME_LOG_TAG_GAME_REDIR = "GAME_REDIR";
	private static final String GAME_LOG_KEY_REDIR_TAG = "TAG";
	private static final String GAME_LOG_KEY_REDIR_ClientVer = "ClientVer";
	private static final String GAME_LOG_KEY_REDIR_BundleVer = "BundleVer";
	private static final String GAME_LOG_KEY_REDIR_Login = "Login";
	private static final String GAME_LOG_KEY_REDIR_Port = "Port";
	private static final String GAME_LOG_KEY_REDIR_Patch = "Patch";

	// Native Function
	public static native void CNativeCrashInit(String googleBreakDir);
	
	/**
	 * The library must be loaded before CNativeCrashInit is called; initLib does this before
	 * initNativeCrash, and only on first setup.
	 */
	void LoadCrashReportLib() {
 
		System.loadLibrary("xlcrash_report");
	}
	
	private CrashHandler(Activity activity) { 
		set(activity);
		Log.i(TAG, "CrashHandler Created.");
	}

	/**
	 * Passes whatever GOOGLEBREAK_DIR holds at call time. initLib calls it after createDir, so it
	 * is the resolved path, or null when storage is unavailable.
	 */
	public static void initNativeCrash() {
		CNativeCrashInit(GOOGLEBREAK_DIR);
	}

	private void set(Activity activity){ 
		this.mActivity = activity;
		 
	}
	
	/**
	 * Returns null before the first init.
	 */
	public static CrashHandler getInstance(){
		return msSingletonInstance;
	}

	/**
	 * Only the first call builds the instance and runs setup and the folder scan. Later calls just
	 * swap in the newer Activity, so resource reads and crash.log writes use it; the handler is
	 * not registered again.
	 */
	public static void init(Activity activity) {
		if (msSingletonInstance == null) {
			msSingletonInstance = new CrashHandler(activity);
			msSingletonInstance.initLib();
		} else
			msSingletonInstance.set(activity); 
	}

	public static void setAccount(String id) {
		m_Account = id;
	}

	/**
	 * Strips spaces because the value becomes part of the zip file name, e.g. "AB 12 3" becomes
	 * "AB123". A null id throws NullPointerException.
	 */
	public static void setDeviceID(String id) {
		id = id.replaceAll(" ", "");
		
		m_DeviceID =id;
	} 

	/**
	 * createDir and initNativeCrash run on every call. init calls this only once, but a direct
	 * call rescans the folder and may start another upload.
	 */
	public void initLib() {
		if (msSingletonInstance == null)
			return;

		if (msApplicationName == null) {
			LoadCrashReportLib();
			
			m_FtpHost = GetResourseStringByName("string", "crash_ftp_address");	 
			m_FtpUser = GetResourseStringByName("string", "crash_ftp_user");	 
			m_FtpPassword = GetResourseStringByName("string", "crash_ftp_pwd");	 
			m_WorkDir = GetResourseStringByName("string", "crash_report_dir");

			// A resource value "reports" becomes "reports/".
			m_WorkDir += "/";
			
			// Get Application Name
			msApplicationName = mActivity.getApplicationContext().getPackageName();
			// Get Default Uncaught Exception Handler
			this.mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			// Set this threads as the Default Uncaught Exception Handler
			Thread.setDefaultUncaughtExceptionHandler(this);
			
			// Detect Houdini
			m_Houdini = "NO";
			// m_Houdini becomes YES if either the library file or the directory is present; the
			// result is only written into crash.log.
			File houdiniSo = new File("/system/lib/libhoudini.so");
			File houdiniDir = new File("/system/lib/arm");
			if(houdiniSo.exists() || houdiniDir.isDirectory())
				m_Houdini = "YES";
		}
		// Must run before initNativeCrash so the native side receives the resolved folder path.
		msSingletonInstance.createDir();
		initNativeCrash();
		
		Log.i(TAG, "CrashHandler lib & path init.");
	} 
	
	private void createDir() {
		File breakpadPath = mActivity.getExternalFilesDir(FILEHANDLE_CRASH_DIR);
		// A null path also makes collectLog return early, so no crash.log is written in this run.
		GOOGLEBREAK_DIR = breakpadPath != null ? breakpadPath.getAbsolutePath() : null;
		Log.i(TAG, "breakpad path: " + GOOGLEBREAK_DIR);
		if (GOOGLEBREAK_DIR == null) {
			Log.e(TAG, "getExternalFilesDir return null if shared storage is not currently available.");
			return;
		}

		File breakpadDir = new File(GOOGLEBREAK_DIR);
		// An existing folder may hold the previous run's reports; a new folder cannot, so it is
		// only created.
		if (breakpadDir.exists()) {
			checkCrashReportsExist(breakpadDir);
		} else {
			Log.i(TAG, "CrashHandler create breakpad path:" + (CrashHandlerUtil.createDir(GOOGLEBREAK_DIR) ? "(O)" : "(X)") + GOOGLEBREAK_DIR);
		}
	}

	/**
	 * Example: the folder holds "a.dmp" and crash_game.log but no crash.log. The dump is mapped
	 * under "Dmpa.dmp" and the account and other fields are restored from crash_game.log.
	 * crash.log is then generated with the crash type still "null", and all three files are queued
	 * for upload.
	 */
	private boolean checkCrashReportsExist(File dumpDir) {
		Log.i(TAG, "checkCrashReportsExist");
		
		File[] listFiles = dumpDir.listFiles();
		
		// Check if the crash reports exist or not
		boolean crashReportDmpExist = false;
		boolean crashReportExist = false;

		for (int i = 0; i < listFiles.length; i++) {
			String fullname = listFiles[i].getName();
			if (fullname.endsWith(".dmp")) {
				crashReportDmpExist = true;
				crashReportExist = true;
				optionalFilesToSend.put(DMP_TAG + fullname, GOOGLEBREAK_DIR + "/" + fullname);
			}

			// Collect crash.log
			if (fullname.contentEquals(CRASH_LOG_TAG)) {
				crashReportExist = true;
				optionalFilesToSend.put(CRASH_LOG_TAG, GOOGLEBREAK_DIR + "/" + fullname);
			}
		}
		
		// With no dump and no crash.log, CrashHandlerUtil.clearDir is asked to clear the folder,
		// which drops the previous session's crash_game.log, and no upload starts.
		if(!crashReportExist)
		{
			Log.i(TAG, "CrashReport not exist");
			
			CrashHandlerUtil.clearDir(GOOGLEBREAK_DIR);
			return false;
		}

		// Runs before crash.log is generated so the restored account, GL and redirect values
		// appear in it and in the zip name.
		readCrashGameLog();
		
		// A dump with no crash.log gets one built now. An IOException is ignored, so the upload
		// proceeds with the dump alone.
		if (crashReportDmpExist && !new File(GOOGLEBREAK_DIR + "/" + CRASH_LOG_TAG).exists()) {
			try {
				writeCrashLog(GOOGLEBREAK_DIR + "/" + CRASH_LOG_TAG);
				optionalFilesToSend.put(CRASH_LOG_TAG, GOOGLEBREAK_DIR + "/" + CRASH_LOG_TAG);
			} catch (IOException e1) {
			}
		}
		
		// send crash_game.log

		File gameLogFile = new File(GOOGLEBREAK_DIR + "/" + CRASH_GAME_LOG_TAG);
		if (gameLogFile.exists()) {
			optionalFilesToSend.put(CRASH_GAME_LOG_TAG, gameLogFile.getAbsolutePath());
		}
		
		Log.i(TAG, "CrashReport exist, start backbround upload");
		// Hands over the shared map itself; the task reads it on a worker thread and clears it in
		// onPostExecute.
		sendCrashReport(GOOGLEBREAK_DIR, optionalFilesToSend);
		
		return true;
	}

	/**
	 * crash_game.log is appended to all session long, so a section can occur more than once; which
	 * value is seen then depends on CrashHandlerUtil.parseINI. A missing file is only logged, and
	 * the fields keep their values.
	 */
	public static void readCrashGameLog() {
		Log.i(TAG, "readCrashGameLog");
		FileReader file = null;
		try {
			file = new FileReader(GOOGLEBREAK_DIR + "/" + CRASH_GAME_LOG_TAG);
			Map<String, Properties> iniMap = CrashHandlerUtil.parseINI(file);

			if (iniMap.containsKey(GAME_LOG_TAG_GAME_START)) {
				Properties info = iniMap.get(GAME_LOG_TAG_GAME_START);
				if(info.containsKey(GAME_LOG_KEY_ACCOUNT_ID))
				{
					setAccount(info.get(GAME_LOG_KEY_ACCOUNT_ID).toString());
					Log.i(TAG, "GameLog Account: "+ m_Account);
				}
			}
			
			if(iniMap.containsKey(GAME_LOG_TAG_GAME_FILES))
			{
				Properties info = iniMap.get(GAME_LOG_TAG_GAME_FILES);
				// Every GAME_FILES entry is put into the map, so a tag equal to "crash.log"
				// replaces the crash.log path.
				Iterator i = info.stringPropertyNames().iterator();
				while(i.hasNext())
				{
					String tag = (String)i.next();
					Log.i(TAG, String.format("Game files tag: %s path: %s", tag, info.getProperty(tag)));

					optionalFilesToSend.put(tag, info.getProperty(tag));
				}
			}
			
			if(iniMap.containsKey(GAME_LOG_TAG_GAME_GLINFO))
			{
				Properties info = iniMap.get(GAME_LOG_TAG_GAME_GLINFO);
				if(info.containsKey(GAME_LOG_KEY_GLINFO))
				{
					m_GLInfo = info.get(GAME_LOG_KEY_GLINFO).toString();
				}
			}
			
			if(iniMap.containsKey(GAME_LOG_TAG_GAME_REDIR))
			{
				Properties info = iniMap.get(GAME_LOG_TAG_GAME_REDIR);
				if(info.containsKey(GAME_LOG_KEY_REDIR_TAG))
				{
					m_RedirectTag = info.get(GAME_LOG_KEY_REDIR_TAG).toString();
				}
				
				if(info.containsKey(GAME_LOG_KEY_REDIR_ClientVer))
				{
					m_RedirectClientVer = info.get(GAME_LOG_KEY_REDIR_ClientVer).toString();
				}
				
				if(info.containsKey(GAME_LOG_KEY_REDIR_BundleVer))
				{
					m_RedirectBundleVer = info.get(GAME_LOG_KEY_REDIR_BundleVer).toString();
				}
				
				if(info.containsKey(GAME_LOG_KEY_REDIR_Login))
				{
					m_RedirectLogin = info.get(GAME_LOG_KEY_REDIR_Login).toString();
				}
				
				if(info.containsKey(GAME_LOG_KEY_REDIR_Port))
				{
					m_RedirectPort = info.get(GAME_LOG_KEY_REDIR_Port).toString();
				}
				
				if(info.containsKey(GAME_LOG_KEY_REDIR_Patch))
				{
					m_RedirectPatch = info.get(GAME_LOG_KEY_REDIR_Patch).toString();
				}
			}
		} catch (FileNotFoundException e) {
			Log.i(TAG, "readCrashGameLog FileNotFoundException");
		} catch (IOException ex) {
			Log.i(TAG, "readCrashGameLog IOException");
		} finally {
			if(file != null)
			{
				try {
					file.close();
				} catch (IOException ex) {

				}
			}
			Log.i(TAG, "readCrashGameLog Finish");
		}
	}

	/**
	 * Sets only the crash type and call stack; m_Condition keeps whatever it held before.
	 */
	public static void nativeCrash(String callStack) {
		Log.i(TAG, "CrashHandler.nativeCrash.");
		
		if(msSingletonInstance == null)
		{
			Log.i(TAG, "CrashHandler.nativeCrash : msSingletonInstance == null");
			return;
		}
		
		m_CrashType = "NativeCrash";
		m_CallStack = callStack;
		msSingletonInstance.onCrashed();
	}
	
	/**
	 * Fills all three crash fields from the caller's strings, then writes crash.log the same way
	 * as the other crash paths.
	 */
	public static void exceptionCrash(String crashType, String callStack, String condition) {
		Log.i(TAG, "CrashHandler.exceptionCrash.");
		
		if(msSingletonInstance == null)
		{
			Log.i(TAG, "CrashHandler.exceptionCrash : msSingletonInstance == null");
			return;
		}
		
		m_CrashType = crashType;
		m_CallStack = callStack;
		m_Condition = condition;
		msSingletonInstance.onCrashed();
	}

	// 當 UncaughtException 發生時會轉入;uncaughtException 處理
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {

		// crash.log is written first, so the file exists even if the chained default handler ends
		// the process.
		handleException(ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	/** 自訂錯誤處理,收集錯誤訊息 */
	private boolean handleException(Throwable ex) {

		// Puts one level of cause before the exception itself. A RuntimeException wrapping an
		// IOException gives the IOException line and frames, then the RuntimeException line and
		// frames.
		m_CrashType = "UncaughtException";
		
		StringBuffer sb = new StringBuffer(); 
		
		if (ex.getCause() != null) {
			Throwable cause = ex.getCause();
			sb.append(cause.toString());
			sb.append("\n");
			StackTraceElement[] stack = cause.getStackTrace();
			for (int i = 0; i < stack.length; i++) {
				sb.append(stack[i].toString());
				sb.append("\n");
			}
		}
		
		// The condition is only the exception's toString; the cause goes into the call stack
		// alone.
		m_Condition = ex.toString();
		sb.append(ex.toString()); 
		sb.append("\n");
		StackTraceElement[] stack = ex.getStackTrace();
		for (int i = 0; i < stack.length; i++) {
			sb.append(stack[i].toString());
			sb.append("\n");
		}
		
		m_CallStack = sb.toString();
		
		Log.i(TAG, m_CallStack);
		onCrashed();

		return true;
	}
	
	private void onCrashed()
	{ 
		collectLog();
	}
	 
	/**
	 * FileOutputStream is opened without append, so a later crash in the same run overwrites
	 * crash.log. IOExceptions are swallowed so the crash path continues.
	 */
	private void collectLog() {
		if (GOOGLEBREAK_DIR == null)
			return;
		
		File crashDir = new File(GOOGLEBREAK_DIR);
		if (!crashDir.exists()) 
			CrashHandlerUtil.createDir(GOOGLEBREAK_DIR);
		
		//收集錯誤的log
		String crashLog = GOOGLEBREAK_DIR + "/" + CRASH_LOG_TAG;
		try {
			writeCrashLog(crashLog);
		} catch (IOException e) {

		} 
	}
	
	/**
	 * AsyncTask runs doInBackground on a worker thread and onPostExecute on the main thread.
	 */
	private void sendCrashReport(String path, HashMap<String, String> fileList) {
		SendCrashReportTask sendLogTask = new SendCrashReportTask(path, fileList);
		sendLogTask.execute();
	}

	// 背景壓縮並上傳錯誤報告
	private class SendCrashReportTask extends AsyncTask<Integer, Integer, Boolean> {

		String mZipDir;
		HashMap<String, String> mFileUploadList = null;
		String mZipName;

		SendCrashReportTask(String zipDir, HashMap<String, String> filesToSend) {
			mZipDir = zipDir;
			mFileUploadList = filesToSend;
		}

		/**
		 * Zips first, then uploads under the name makeZip chose.
		 */
		@Override
		protected Boolean doInBackground(Integer... params) {
			makeZip();
			return uploadFile(mZipName);
		}
		
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		/**
		 * On success the folder is cleared. On failure only the zip is deleted, so the dumps and
		 * logs stay and are found again on the next start. The map is cleared in both cases.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			//clear dump file once sent, else keep it for the next start
			if (result)
				CrashHandlerUtil.clearDir(GOOGLEBREAK_DIR);
			else
				new File(mZipDir + "/" + mZipName).delete();

			optionalFilesToSend.clear();
		}

		/**
		 * The name has the form version_time_account_device, e.g. versionName "1.2", account "42"
		 * and device "AB123" give "1.2_<yyyyMMdd_HHmmss>_42_AB123.zip". Any failure is caught and
		 * logged, so uploadFile still runs.
		 */
		private void makeZip() {
			// zip
			try {
				// Generating name
				// Android version
				String version = "null";
				try
				{
					PackageManager manager = mActivity.getPackageManager();
					PackageInfo info = manager.getPackageInfo(mActivity.getPackageName(), 0);
					version = info.versionName; 
				} catch (PackageManager.NameNotFoundException e){
					Log.i(TAG, "sendFile : NameNotFoundException");
					e.printStackTrace();
				}
				
				Locale vLocale = Locale.getDefault();
				Date vDate = new Date();
				  
				SimpleDateFormat vFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", vLocale);
				String time = vFormat.format(vDate); 
				
				// version . Upload time . Account . dev ID
				mZipName = version + "_" + time + "_" + m_Account + "_" + m_DeviceID + ".zip";
				
				Zip vZip = new Zip();
				
				String makeZipFileName = mZipDir + "/" + mZipName;
				vZip.makeZip(makeZipFileName); 
				
				if (mFileUploadList != null) {
					Iterator<String> i = mFileUploadList.keySet().iterator();
					while (i.hasNext()) {
						String key = i.next();
						try {
							String filePath = mFileUploadList.get(key);
							File f = new File(filePath);
							// Missing paths and directories are skipped, e.g. a GAME_FILES tag
							// pointing to a file that has since been removed.
							if( f.exists() && !f.isDirectory())
							{
								vZip.addZipFile(filePath);
								Zip.ZipCount++;
							}
						} catch (IOException e) {
							Log.e(TAG, "sendFile : IOException");
							e.printStackTrace();
							Log.i(TAG, "addZipFile fail: " + e.getMessage());
						}
					}
				}

				// zip finish
				vZip.closeZip();
			}
			catch (Throwable ex) {
				Log.e(TAG, "failed to zip file", ex);
			}
		}

		/**
		 * Returns true only when the zip is stored. The separate crash.log upload, stored as the
		 * zip name plus ".log" (e.g. "x.zip.log"), does not affect the result.
		 */
		public boolean uploadFile(String zipName) {
			FTPClient ftpClient = new FTPClient();
			boolean resultSend = false;
			try {
				FileInputStream input;

				// Both timeouts are 10000 ms, i.e. 10 seconds.
				ftpClient.setDataTimeout(10000);
				ftpClient.setConnectTimeout(10000); 
				
				if (!ftpClient.isConnected()) {
					Log.i(TAG, "FTP start connect ftp ...");
					ftpClient.connect(InetAddress.getByName(m_FtpHost), FTP.DEFAULT_PORT);
					
					System.out.print(ftpClient.getReplyString());
				}
				
				Log.i(TAG, "FTP connect ok");
				
				// Binary type keeps the zip bytes unchanged, since FTP ASCII mode may translate
				// line endings. Passive mode makes the client open the data connections.
				if (ftpClient.login(m_FtpUser, m_FtpPassword)) {
					Log.i(TAG, "FTP client.login ok");
					if(!ftpClient.setFileType(FTP.BINARY_FILE_TYPE)) 
						Log.i(TAG, "FTP setFileType BINARY fail.");

					ftpClient.setFileTransferMode(FTP.STREAM_TRANSFER_MODE);

					ftpClient.enterLocalPassiveMode();
				}
				else {
					ftpClient.logout();
					Log.i(TAG, "FTP client.login fail");
					return resultSend;
				}
				// 選擇不同serverworkdir
				Log.i(TAG, "FTP working dir: " + ftpClient.printWorkingDirectory());

				// If the work directory cannot be entered, it is created and entered again.
				if(!ftpClient.changeWorkingDirectory(m_WorkDir)){
					ftpClient.makeDirectory(m_WorkDir); 
					ftpClient.changeWorkingDirectory(m_WorkDir);
				}
				
				// upload log
				input = null;
				// crash.log is also sent on its own, readable without unpacking the zip.
				if (mFileUploadList.containsKey(CRASH_LOG_TAG)) { 
					String serverFile = zipName + ".log";
					try
					{
						input = new FileInputStream(mFileUploadList.get(CRASH_LOG_TAG));
						if(ftpClient.storeFile(serverFile, input))
							Log.i(TAG, "upload log finished");
						else
							Log.i(TAG, "upload log fail: " + Integer.toString(ftpClient.getReplyCode()));
					}
					catch (FileNotFoundException e) {
						Log.e(TAG, e.getLocalizedMessage());
					}
					finally {
						if(input != null)
							input.close();
					}
				}

				Log.i(TAG, "FTP working dir: " + ftpClient.printWorkingDirectory());
				// upload zip file
				try
				{
					
					input = new FileInputStream(mZipDir + "/" + zipName);
					resultSend = ftpClient.storeFile(zipName, input);
					if(resultSend)
						Log.i(TAG, "upload zip finished");
					else
						Log.i(TAG, "upload zip fail: " + Integer.toString(ftpClient.getReplyCode()));
				}
				catch (FileNotFoundException e) {
				} 
				finally {
					if(input != null)
						input.close();
				}
				
				ftpClient.noop();
				ftpClient.logout();
				Log.i(TAG, "FTP logout");
			} catch (FTPConnectionClosedException e) {
				System.err.println("Server closed connection.");
				e.printStackTrace();

			} catch (Exception f) {
				Log.e(TAG, "uploadFile : Exception");
				f.printStackTrace();
			} finally {
				// Runs on every path, including the early return after a failed login, so the
				// control connection is always closed if open.
				if (ftpClient.isConnected()) {
					try {
						ftpClient.disconnect();
						Log.i(TAG, "ftp disconnect");
					} catch (IOException ff) {
						System.err.println(ff.toString());
					}
				}
			}
			 
			return resultSend;
		}
	}

	/**
	 * Returns without writing if the file cannot be opened. Memory values are in MiB via integer
	 * division, e.g. availMem 2147483648 bytes gives 2048. totalMem is read only on SDK 16 and
	 * above; older devices get the fixed message.
	 */
	public void writeCrashLog(String name) throws IOException { // name =
																// GOOGLEBREAK_DIR +
																// "/" +
																// CRASH_LOG_TAG
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(name);
		} catch (FileNotFoundException e) {
			return;
		}

		// Get memory information and current Android OS  
		StringBuffer sb = new StringBuffer();
		 
		ActivityManager activityManager = (ActivityManager) mActivity.getSystemService(Activity.ACTIVITY_SERVICE);

		ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(outInfo);
		long availMem = outInfo.availMem / (1024 * 1024);
		
		String totalMemInfo = "Only support SDK >= 16";
		if (Build.VERSION.SDK_INT > 15) {
			totalMemInfo = String.valueOf(outInfo.totalMem / (1024 * 1024));
		}

		PackageInfo pi = null;
		try {
			pi = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "writeCrashLog : NameNotFoundException");
			e.printStackTrace();
		}
		
		Runtime rt  = Runtime.getRuntime();    
		long total = rt.totalMemory();    
		long free  = rt.freeMemory();    
		// Heap in use by this process, e.g. total 64 MiB minus free 16 MiB gives 48.
		long used = (total - free) / (1024 * 1024);
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		sb.append("--------- Account ---------\n");
		sb.append("Account:"); 
		sb.append(m_Account); 
		sb.append("\n");
		
		sb.append("\n--------- Device ---------\n");
		sb.append("Houdini:"); 
		sb.append(m_Houdini); 
		sb.append("\n");
		sb.append("DeviceID:"); 
		sb.append(m_DeviceID); 
		sb.append("\n");
		sb.append("Brand: ");
		sb.append(Build.BRAND);
		sb.append("\n");
		sb.append("Device: ");
		sb.append(Build.DEVICE);
		sb.append("\n");
		sb.append("Model: ");
		sb.append(Build.MODEL);
		sb.append("\n");
		sb.append("GLInfo: ");
		sb.append(m_GLInfo);
		sb.append("\n");
		sb.append("Total Memory(M): ");
		sb.append(totalMemInfo);
		sb.append("\n");
		sb.append("Avaliable Memory(M): ");
		sb.append(availMem);
		sb.append("\n");
		sb.append("Application Memory(M): ");
		sb.append(used);
		sb.append("\n");
		sb.append("Id: ");
		sb.append(Build.ID);
		sb.append("\n");
		sb.append("Product: ");
		sb.append(Build.PRODUCT);
		sb.append("\n");
		sb.append("SDK: ");
		sb.append(Build.VERSION.SDK_INT);
		sb.append("\n");
		sb.append("Release: ");
		sb.append(Build.VERSION.RELEASE);
		sb.append("\n");
		sb.append("Incremental: ");
		sb.append(Build.VERSION.INCREMENTAL);
		sb.append("\n");
		
		sb.append("\n--------- Redirect ---------\n");
		sb.append("RedirectTag: ");
		sb.append(m_RedirectTag);
		sb.append("\n");
		sb.append("RedirectClientVer: ");
		sb.append(m_RedirectClientVer);
		sb.append("\n");
		sb.append("RedirectBundleVer: ");
		sb.append(m_RedirectBundleVer);
		sb.append("\n");
		sb.append("RedirectLogin: ");
		sb.append(m_RedirectLogin);
		sb.append("\n");
		sb.append("RedirectPort: ");
		sb.append(m_RedirectPort);
		sb.append("\n");
		sb.append("RedirectPatch: ");
		sb.append(m_RedirectPatch);
		sb.append("\n");
		
		
		// The APK section is left out when the package lookup failed.
		if (pi != null) {
			sb.append("\n--------- APK Info ---------\n");
			sb.append("Name: ");
			sb.append(pi.packageName);
			sb.append("\n");
			sb.append("VersionCode: ");
			sb.append(pi.versionCode);
			sb.append("\n");
			sb.append("VersionName: ");
			sb.append(pi.versionName);
			sb.append("\n");
			Date d = new Date(pi.firstInstallTime);
			sb.append("FirstInstallTime: ");
			sb.append(formatter.format(d));
			sb.append("\n");
			Date updatedTime = new Date(pi.lastUpdateTime);
			sb.append("LastUpdateTime: ");
			sb.append(formatter.format(updatedTime));
			sb.append("\n");
		}

		sb.append("-------------------------------\n\n");
		
		sb.append("crashtype: "); 
		sb.append(m_CrashType); 
		sb.append("\n");
 
		sb.append("condition: "); 
		sb.append("\n"); 
		sb.append(m_Condition); 
		sb.append("\n");
		sb.append("callstack: "); 
		sb.append("\n"); 
		sb.append(m_CallStack); 
		sb.append("\n");
 		sb.append("-------------------------------\n\n");
		
		try {
			// Written as UTF-8; the stream is closed even if the write throws.
			fos.write(sb.toString().getBytes("UTF-8"));
		} finally {
			fos.close();
		}
	}

	@SuppressWarnings("unused")
	public void writeLogcat(String name) throws IOException {
		String cmd = "logcat -v time -d";

		Process process = Runtime.getRuntime().exec(cmd);
		InputStreamReader isr = new InputStreamReader(process.getInputStream());
		BufferedReader bufferedReader = null;
		BufferedWriter bufferedWriter = null;

		FileOutputStream fos;
		try {
			fos = new FileOutputStream(name);
		} catch (FileNotFoundException e) {

			return;
		}
		OutputStreamWriter osw = new OutputStreamWriter(fos);

		bufferedReader = new BufferedReader(isr);
		bufferedWriter = new BufferedWriter(osw);

		try {
			String line = null;

			while ((line = bufferedReader.readLine()) != null) {

				bufferedWriter.write(line);
				bufferedWriter.newLine();
			}
		}

		catch (Exception e) {

		} finally {

			bufferedWriter.close();
			osw.close();
			bufferedReader.close();
			isr.close();
		}

	}
	
	/**
	 * Resolves the resource id by name through Util, then reads the string.
	 */
	private String GetResourseStringByName(String type, String keyword) {
		int xId = Util.GetResourseIdByName(mActivity, type, keyword);
		return mActivity.getResources().getString(xId);
	}

	/**
	 * Writing index 2 of a one-element array throws ArrayIndexOutOfBoundsException on the calling
	 * thread; if nothing catches it, it reaches uncaughtException.
	 */
	public static void testCrash() {
		Log.i(TAG, "testCrash");
		int[] use = new int[1];
		use[2] = 0x30;
	}
	
	/***
	 * Writes content to crash_game.log in the breakpad directory.
	 * 	 
	 * @param content
	 * @param append
	 * ***/

	
	static void writeToGameLogFile(String content, boolean append)
	{
		// Makes sure the folder exists first. Every caller passes append true, so sections
		// accumulate until the folder is cleared after an upload or by a scan that finds no
		// report.
		CrashHandlerUtil.createDir(GOOGLEBREAK_DIR);
		
		FileOutputStream fileOutputStream;
		try {
			fileOutputStream = new FileOutputStream(GOOGLEBREAK_DIR + "/" + CRASH_GAME_LOG_TAG, append);
			try {
				fileOutputStream.write(content.getBytes("UTF-8"));
			} finally {
				fileOutputStream.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	// Call this when the player starts the game; appends the session info to crash_game.log
	public static void log_GameStart(String userId, String characterId, String serverId, String serverName, String reserve) 
	{
		// Also sets the account at once, so a crash in this run already carries it in crash.log
		// and the zip name.
		Log.i(TAG, "log_GameStart");

		setAccount(userId);
		StringBuffer sb = new StringBuffer();
		sb.append("[").append(GAME_LOG_TAG_GAME_START).append("]").append("\n");
		sb.append(GAME_LOG_KEY_ACCOUNT_ID).append("=").append(userId).append("\n");
		sb.append(GAME_LOG_KEY_CHARACTER_ID).append("=").append(characterId).append("\n");
		sb.append(GAME_LOG_KEY_SERVER_ID).append("=").append(serverId).append("\n");
		sb.append(GAME_LOG_KEY_SERVER_NAME).append("=").append(serverName).append("\n");
		writeToGameLogFile(
				sb.toString(),
				true
				);

	}
	
	/**
	 * Each call appends a new GAME_FILES section with one entry; the file is collected on the next
	 * start's scan, provided a crash report exists.
	 */
	public static void includeFile(String fileType, String filePath) {
		Log.i(TAG, String.format("GameClient include external crash report. tag: %s path: %s", fileType, filePath));

		StringBuffer sb = new StringBuffer();
		sb.append("[").append(GAME_LOG_TAG_GAME_FILES).append("]").append("\n");
		sb.append(fileType).append("=").append(filePath).append("\n");
		
		writeToGameLogFile(sb.toString(), true);
	}

	/**
	 * Updates the field for this run and persists it for the next start's crash.log.
	 */
	public static void setGLInfo(String info) 
	{
		m_GLInfo = info;
		StringBuffer sb = new StringBuffer();
		sb.append("[").append(GAME_LOG_TAG_GAME_GLINFO).append("]").append("\n");
		sb.append(GAME_LOG_KEY_GLINFO).append("=").append(info).append("\n");
		writeToGameLogFile(
				sb.toString(),
				true
				);
	}

	/**
	 * Sets all six fields for this run and appends one GAME_REDIR section, which readCrashGameLog
	 * restores after a restart.
	 */
	public static void setRedirectInfo(String Tag, String ClientVer, String BundleVer, String Login, String Port, String Patch) 
	{
		m_RedirectTag = Tag;
		m_RedirectClientVer = ClientVer;
		m_RedirectBundleVer = BundleVer;
		m_RedirectLogin = Login;
		m_RedirectPort = Port;
		m_RedirectPatch = Patch;
		
		StringBuffer sb = new StringBuffer();
		sb.append("[").append(GAME_LOG_TAG_GAME_REDIR).append("]").append("\n");
		sb.append(GAME_LOG_KEY_REDIR_TAG).append("=").append(Tag).append("\n");
		sb.append(GAME_LOG_KEY_REDIR_ClientVer).append("=").append(ClientVer).append("\n");
		sb.append(GAME_LOG_KEY_REDIR_BundleVer).append("=").append(BundleVer).append("\n");
		sb.append(GAME_LOG_KEY_REDIR_Login).append("=").append(Login).append("\n");
		sb.append(GAME_LOG_KEY_REDIR_Port).append("=").append(Port).append("\n");
		sb.append(GAME_LOG_KEY_REDIR_Patch).append("=").append(Patch).append("\n");
		writeToGameLogFile(
				sb.toString(),
				true
				);
	}
}
