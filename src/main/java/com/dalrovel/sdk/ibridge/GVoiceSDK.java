/*
 * Connects a native game layer to the GCloud voice engine on Android, with all state held in
 * static fields. Init reads the server URL, app ID and app key from string resources, fixes the
 * record and download file paths and calls the native CInit. InitGVoice then checks runtime
 * permissions, and once they are granted initGvoice builds the engine, registers GVoiceNotify and
 * starts a 500 ms poll that drives the engine on the handler's thread. Each public operation first
 * checks the permission flag, the engine flag and the mode (0 for rooms, mic and speaker; 1 or 2
 * for recording, playback and speech-to-text). It then calls the engine and reports to native code
 * through CGVCallback with an event name, an error code and a string parameter.
 */
package com.dalrovel.sdk.ibridge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tencent.gcloud.voice.GCloudVoiceEngine;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class GVoiceSDK {
    private static final String TAG = "GVoiceSDK";

    private static String m_kAppID = "";
    private static String m_kAppKey = "";
    private static String m_kURL = "";
    /**
     * Defaults to the current time in milliseconds as a decimal string; InitGVoice replaces it
     * only when given a non-empty ID.
     */
    private static String m_kOpenID = Long.toString(System.currentTimeMillis());
    private static String m_kRecordPath = "";

    /**
     * Set by Init; downloadRecord writes here and playRecord plays from the same path, so a new
     * download replaces what playRecord will play.
     */
    public static String m_kDownloadPath = "";

    /**
     * Starts empty and is only read in this class, through getRecordID, as the file ID that
     * SpeechToText sends.
     */
    public static String m_kRecordID = "";

    /**
     * Timeout handed to every asynchronous engine request here: message key, upload, download,
     * speech-to-text, join and quit.
     */
    private static int m_nTimeOutms = 10000;
    /**
     * 0 means real-time and 1 or 2 offline; in this class only the SetMode(0) path writes it,
     * while modes 1 and 2 are parked in m_nModeTemp.
     */
    private static int m_nEngineMode = 0;

    private static int m_nErrno = 0;

    /**
     * Mode requested through applyMsgKey while the message key request is pending.
     */
    static int m_nModeTemp = 0;

    /**
     * Set to 1 when a team room join request is accepted and to 0 for a national room; QuitRoom
     * leaves it unchanged.
     */
    static int m_nRoomType  = 0;

    private static Activity m_MainAC;

    private static GCloudVoiceEngine m_GvoiceEngine;
    private static GVoiceNotify m_GvoiceNotify;

    /**
     * Becomes true only after SetAppInfo, Init and SetNotify all succeed; nothing in this class
     * sets it back to false.
     */
    private static boolean m_bEngineInit = false;

    /**
     * Gates every public operation; initGvoice sets it and dismissing the permission dialog clears
     * it.
     */
    private static boolean m_bPermissionCheck = false;

    // gvoice callback
    public native static void CInit();
    /**
     * Native sink for results; key is one of the EVENT_ names below.
     */
    public native static void CGVCallback(String key, int ret, String param);

    public static final String EVENT_Init = "Init";
    public static final String EVENT_JoinTeamRoom = "JoinTeamRoom";

    public static final String EVENT_JoinNationalRoom = "JoinNationalRoom";
    public static final String EVENT_QuitRoom = "QuitRoom";

    public static final String EVENT_OpenMic = "OpenMic";
    public static final String EVENT_CloseMic = "CloseMic";

    public static final String EVENT_OpenSpeaker = "OpenSpeaker";
    public static final String EVENT_CloseSpeaker = "CloseSpeaker";

    public static final String EVENT_SetMode = "SetMode";

    public static final String EVENT_StartRecord = "StartRecord";
    public static final String EVENT_CancelRecord = "CancelRecord";
    public static final String EVENT_FinishRecord = "FinishRecord";

    public static final String EVENT_UploadRecord = "UploadRecord";
    public static final String EVENT_DownloadRecord = "DownloadRecord";

    public static final String EVENT_StartPlay = "StartPlay";
    public static final String EVENT_StopPlay = "StopPlay";
    public static final String EVENT_SpeechToText = "SpeechToText";

    /**
     * Init calls this first so that CInit and CGVCallback can bind to the loaded native library.
     */
    public static void LoadCppLibrary() {
        // load cpp library
        System.loadLibrary("GCloudVoice");
    }

    private static final int MSG_TASK = 1;
    private static final int POLL_PERIOD = 500;

    /**
     * The no-argument Handler binds to the Looper of the thread that loads this class, so Poll
     * runs on that thread and not on the timer thread.
     */
    private static Handler m_MsgHandler = new Handler() {

        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_TASK:
                    if (m_GvoiceEngine != null)
                        m_GvoiceEngine.Poll();
                    break;
            }
        }
    };

    /**
     * Each call starts a new daemon Timer whose task only posts a message; the first tick comes
     * after 500 ms and then every 500 ms. initGvoice calls this once, on the path that creates the
     * engine.
     */
    private static void poll() {
        TimerTask timerTasker = new TimerTask() {
            public void run() {
                Message msg = m_MsgHandler.obtainMessage();
                msg.what = MSG_TASK;
                m_MsgHandler.sendMessage(msg);
            }
        };

        Timer timer = new Timer(true);
        timer.schedule(timerTasker, POLL_PERIOD, POLL_PERIOD);
    }

    /**
     * The request code is the class object's hash code, and onRequestPermissionsResult ignores
     * results that carry any other code.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = GVoiceSDK.class.hashCode();

    static String[] RequirePermissionList = new String[]{
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.RECORD_AUDIO",

            "android.permission.READ_PHONE_STATE"};

    /**
     * Below API 23 permissions are granted at install, so init runs at once. Otherwise the loop
     * stops at the first denied permission and requests the whole list again, so a denied
     * RECORD_AUDIO alone still asks for all four. The outcome then arrives through
     * onRequestPermissionsResult, which the hosting Activity has to forward.
     */
    static void checkPermissionGranted(Activity ac, String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { // android version smaller
            initGvoice();
            return;
        }

        for (String iter_permission : permissions) {
            int status = ContextCompat.checkSelfPermission(ac, iter_permission);
            if (status == PackageManager.PERMISSION_DENIED) { // 未获得权限
                Log.e(TAG, iter_permission + " Denied! Need User grant permission.");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 运行时权限申请
                    ActivityCompat.requestPermissions(ac, permissions, REQUEST_CODE_ASK_PERMISSIONS);
                } else { // android 低版本安装时权限都默认赋予了
                    onPermissionErrorDialog();
                }

                return;
            }
        }
        // 已经获取权限
        Log.d(TAG, ac.getLocalClassName() + " All permission granted!");
        initGvoice(); // 初始化gvoice api
    }

    /**
     * Finds the first result that is not granted, and index names that permission in the log; an
     * empty grantResults array leaves IsGrant true, so initGvoice runs.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions,int[] grantResults) {
        if (requestCode != REQUEST_CODE_ASK_PERMISSIONS) {
            return;
        }

        boolean IsGrant = true;
        int index = 0;
        for (index = 0; index < grantResults.length; ++index) {
            if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                IsGrant = false;
                break;
            }
        }

        if (IsGrant) {
            initGvoice();
        } else {// Permission Denied
            Log.e(TAG, permissions[index] + " Denied by User! ");
            onPermissionErrorDialog();
        }
    }

    /**
     * Uses the app's x_permission_msg string when it exists and otherwise the English fallback.
     * The dialog cannot be cancelled, and OK clears the permission flag, so operations stay
     * blocked until a later initGvoice sets it again.
     */
    static void onPermissionErrorDialog() {
        if( m_MainAC == null) {
            return;
        }
        int kHit = m_MainAC.getResources().getIdentifier("x_permission_msg", "string", m_MainAC.getPackageName());
        String kMsg = "Please agree permissions to use functions!";
        if(kHit != 0) {
            kMsg = m_MainAC.getResources().getString(kHit);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(m_MainAC);
        builder.setCancelable(false);
        builder.setTitle("");
        builder.setMessage(kMsg);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                m_bPermissionCheck = false;
            }
        }).show();
    }

    /**
     * Must run before InitGVoice. getIdentifier returns 0 for a missing resource, and if any of
     * the three values ends up empty the method returns before m_MainAC is set, so InitGVoice and
     * initGvoice later do nothing.
     */
    public static void Init(Activity MainAC) {
        LoadCppLibrary();

        int kHit = MainAC.getResources().getIdentifier("gvoice_url", "string", MainAC.getPackageName());
        if(kHit != 0) {
            m_kURL = MainAC.getResources().getString(kHit);
        }

        kHit = MainAC.getResources().getIdentifier("gvoice_appid", "string", MainAC.getPackageName());
        if(kHit != 0) {
            m_kAppID = MainAC.getResources().getString(kHit);
        }

        kHit = MainAC.getResources().getIdentifier("gvoice_appkey", "string", MainAC.getPackageName());
        if(kHit != 0) {
            m_kAppKey = MainAC.getResources().getString(kHit);
        }

        // the app key is masked so it never reaches the log
        Log.d(TAG, String.format("gvoice url: %s appid: %s appkey: %s", m_kURL, m_kAppID, m_kAppKey.isEmpty() ? "" : "***"));

        if(m_kURL.isEmpty() || m_kAppID.isEmpty() || m_kAppKey.isEmpty()) {
            Log.d(TAG, "GVoiceSDK init fail. Check URL, APPID, APPKEY is set correctly.");
            return;
        }
        m_MainAC = MainAC;

        // These are single files, not folders. Each new recording or download overwrites the
        // previous one.
        File file_recording = new File(MainAC.getFilesDir(),"xl_gv_recording.dat");
        File file_downloading = new File(MainAC.getFilesDir(),"xl_gv_download.dat");


        m_kRecordPath = file_recording.getAbsolutePath();
        m_kDownloadPath = file_downloading.getAbsolutePath();

        Log.d(TAG,String.format(" RecordPath: %s\n DownloadPath: %s",m_kRecordPath, m_kDownloadPath));

        // Called only after the paths are set and the configuration has passed the check above.
        CInit();

        Log.d(TAG, "GVoiceSDK Inited" );
    }

    // 初始化engine
    public static void initGvoice() {
        // A null activity means Init did not finish, so there is no configuration to pass to the
        // engine.
        if (m_MainAC == null) {
            return;
        }

        // The engine is created only once. SetAppInfo must come before Init. When any setup call
        // fails, the engine is dropped so a later call starts over, and the error code is reported
        // under EVENT_Init.
        if (m_GvoiceEngine == null) {
            m_GvoiceEngine = GCloudVoiceEngine.getInstance();
            m_GvoiceEngine.init(m_MainAC.getApplicationContext(), m_MainAC);

            m_nErrno = m_GvoiceEngine.SetAppInfo(m_kAppID, m_kAppKey, m_kOpenID);
            if (m_nErrno != 0) {
                m_GvoiceEngine = null;
                CGVCallback(EVENT_Init, m_nErrno, "");
                return;
            }

            m_nErrno = m_GvoiceEngine.Init();
            if (m_nErrno != 0) {
                m_GvoiceEngine = null;
                CGVCallback(EVENT_Init, m_nErrno, "");
                return;
            }

            // The notify object is cleared together with the engine when SetNotify fails, so the
            // next attempt registers a fresh one.
            if (m_GvoiceNotify == null) {
                m_GvoiceNotify = new GVoiceNotify();
                m_nErrno = m_GvoiceEngine.SetNotify(m_GvoiceNotify);
                if (m_nErrno != 0) {
                    m_GvoiceNotify = null;
                    m_GvoiceEngine = null;
                    CGVCallback(EVENT_Init, m_nErrno, "");
                    return;
                }
            }

            // Polling starts only after every setup step has succeeded. Because this block runs
            // only while the engine is null and success leaves it set, polling starts once.
            poll();
            m_bEngineInit = true;
        }

        // When the engine already exists, a repeated call only restores the permission flag and
        // reports success, for example after the dialog cleared the flag and permissions were
        // later granted.
        m_bPermissionCheck = true;
        CGVCallback(EVENT_Init, 0, "");
    }

    /**
     * Forwarded from the host's lifecycle; does nothing before the engine exists.
     */
    public static void onPause() {
        Log.d(TAG, "onPause");
        if (m_GvoiceEngine != null) {
            m_GvoiceEngine.Pause();
        }
    }

    public static void onResume() {
        Log.d(TAG, "onResume");
        if (m_GvoiceEngine != null) {
            m_GvoiceEngine.Resume();
        }
    }

    // 检查是否初始化
    private static boolean isEngineInit() {
        if (!m_bEngineInit) {
            Log.d(TAG, "GVoice Engine init fail! Run InitialGV first.");
        }
        return m_bEngineInit;
    }

    private static boolean PermissionCheck() {
        if (!m_bPermissionCheck) {
            Log.d(TAG, "Permission fail! User check or run InitialGV again.");
        }
        return m_bPermissionCheck;
    }

    /**
     * A zero result only means the server request was accepted, so the mode is parked and nothing
     * is reported yet. A failure reports EVENT_SetMode with the mode as text, for example "2".
     */
    private static void applyMsgKey(int nMode) {
        if (!isEngineInit()) {
            return;
        }

        int nErrno = m_GvoiceEngine.ApplyMessageKey(m_nTimeOutms);
        if (nErrno == 0) {
            Log.d(TAG, "Waiting server apply the message key");
            m_nModeTemp = nMode;
        } else {
            Log.d(TAG, "Apply message key Failure and the error code is " + nErrno);
            CGVCallback(EVENT_SetMode, nErrno, "" + nMode);
        }
    }


    static void setMode(int nMode) {
        m_nEngineMode = nMode;
    }

    static int getMode() {
        return m_nEngineMode;
    }

    // 检查是否是离线模式
    static boolean isOffLineMode() {
        // Modes 1 and 2 count as offline; 0 and any other value, negative ones included, log and
        // return false.
        int nMode = getMode();
        switch (nMode) {
            case 1:
            case 2:
                return true;
            case 0:
            default:
                Log.d(TAG, "Engine mode is RealTime(0)! setMode Message(1) or Translation(2) first.");
                return false;
        }

    }

    // 检查是否是实时语音模式
    static boolean isRealTimeMode() {
        // Only mode 0 passes; offline modes log and return false.
        if (getMode() == 0) {
            return true;
        }

        Log.d(TAG, "Engine mode is Offline! setMode RealTime(0) first.");
        return false;
    }

    /**
     * Uploads the file at m_kRecordPath and is reached only from FinishRecord after StopRecording
     * succeeds. Success is silent here, and a failure reports EVENT_UploadRecord.
     */
    private static void uploadRecord() {
        int nErrno = m_GvoiceEngine.UploadRecordedFile(m_kRecordPath, m_nTimeOutms);
        if (nErrno == 0) {
            Log.d(TAG, "Upload voice Success!\n");
        } else {
            Log.d(TAG, "Upload voice Failure and the error code is " + nErrno);
            CGVCallback(EVENT_UploadRecord, nErrno, "");
        }
    }

    public static String getRecordID() {
        return m_kRecordID;
    }

    /**
     * A zero result only starts the download into m_kDownloadPath; only failures are reported
     * here.
     */
    private static void downloadRecord(String ID) {
        int nErrno = m_GvoiceEngine.DownloadRecordedFile(ID, m_kDownloadPath, m_nTimeOutms);
        if (nErrno == 0) {
            Log.d(TAG, "Download recorded Success! FileID is: " + ID);
        } else {
            Log.d(TAG, "Download recorded Failure and the error code is: " + nErrno + " FileID is: " + ID);
            CGVCallback(EVENT_DownloadRecord, nErrno, "");
        }
    }

    /**
     * Has no gating of its own and reports EVENT_StartPlay on success and failure alike; StartPlay
     * only downloads, so playing is this separate step.
     */
    public static void playRecord() {
        int nErrno = m_GvoiceEngine.PlayRecordedFile(m_kDownloadPath);
        if (nErrno == 0) {
            Log.d(TAG, "Play Record Success!");
        } else {
            Log.d(TAG, "Play Record Failure and the error code is " + nErrno);
        }
        CGVCallback(EVENT_StartPlay, nErrno, "");
    }

    /**
     * A null or empty ID keeps the previous open ID, which is the timestamp default on first use.
     */
    public static void InitGVoice(String kOpenID) {
        if( m_MainAC == null) {
            return;
        }

        if(kOpenID != null && !kOpenID.isEmpty()) {
            m_kOpenID = kOpenID;
        }

        checkPermissionGranted(m_MainAC, RequirePermissionList);
    }

    /**
     * Mode 0 takes effect at once and is reported with parameter "0". For 1 and 2 the reported
     * outcome comes from applyMsgKey rather than from the engine's SetMode. Any other value
     * returns without a callback.
     */
    public static void SetMode(int nMode) {
        if (!isEngineInit())
            return;

        switch (nMode) {
            case 0:
                m_nErrno = m_GvoiceEngine.SetMode(0);
                setMode(0);
                CGVCallback(EVENT_SetMode, m_nErrno, "0");
            break;
            case 1:
                m_GvoiceEngine.SetMode(1);
                applyMsgKey(1);
                break;
            case 2:
                m_GvoiceEngine.SetMode(2);
                applyMsgKey(2);
                break;
            default:
                break;
        }
    }

    /**
     * The checks run as permission, engine, mode, and a failing check returns without a callback.
     * Recording goes to the single record file, so each start overwrites the previous take.
     */
    public static void StartRecord() {
        if( !PermissionCheck()) {
            return;
        }

        if( !isEngineInit()) {
            return;
        }

        if( !isOffLineMode()) {
            return;
        }

        int nErrno = m_GvoiceEngine.StartRecording(m_kRecordPath);
        if (nErrno == 0) {
            Log.d(TAG, "Start Record Success and Record path is: " + m_kRecordPath);
        } else {
            Log.d(TAG, "Start Record Failure and the error code is " + nErrno);
        }

        CGVCallback(EVENT_StartRecord, nErrno, "");
    }

    /**
     * Calls the same StopRecording as FinishRecord but never uploads, and the recorded file stays
     * at m_kRecordPath.
     */
    public static void CancelRecord() {
        if( !PermissionCheck()) {
            return;
        }

        if( !isEngineInit()) {
            return;
        }

        if( !isOffLineMode()) {
            return;
        }

        int nErrno = m_GvoiceEngine.StopRecording(); // 停止录音
        if (nErrno == 0) {
            Log.d(TAG, "Cancel RecordRecordss!");
        } else {
            Log.d(TAG, "Cancel Record Failure and the error code is " + nErrno);
        }

        CGVCallback(EVENT_CancelRecord, nErrno, "");
    }

    /**
     * A successful stop sends no FinishRecord event; the outcome is left to uploadRecord, and only
     * a failed stop reports EVENT_FinishRecord.
     */
    public static void FinishRecord() {
        if( !PermissionCheck()) {
            return;
        }

        if( !isEngineInit()) {
            return;
        }

        if( !isOffLineMode()) {
            return;
        }

        int nErrno = m_GvoiceEngine.StopRecording(); // 停止录音
        if (nErrno == 0) {
            Log.d(TAG, "Finish to Stop Record.");
            uploadRecord();
        } else {
            Log.d(TAG, "Finish Record Failure and the error code is " + nErrno);
            CGVCallback(EVENT_FinishRecord, nErrno, "");
        }
    }

    /**
     * Only starts the download of the given file ID, which is passed on without checks.
     */
    public static void StartPlay(String kRecordID) {
        if( !PermissionCheck()) {
            return;
        }

        if( !isEngineInit()) {
            return;
        }

        if( !isOffLineMode()) {
            return;
        }

        downloadRecord(kRecordID);
    }

    /**
     * Reports EVENT_StopPlay whatever the engine returns.
     */
    public static void StopPlay() {
        if( !PermissionCheck()) {
            return;
        }

        if( !isEngineInit()) {
            return;
        }

        if( !isOffLineMode()) {
            return;
        }

        int nErrno = m_GvoiceEngine.StopPlayFile();
        if (nErrno == 0) {
            Log.d(TAG, "Stop play Record Success!");
        } else {
            Log.d(TAG, "Stop play Failure and the error code is " + nErrno);
        }

        CGVCallback(EVENT_StopPlay, nErrno, "");
    }

    /**
     * Takes the file ID from m_kRecordID instead of a parameter and passes the language type
     * through unchanged; only a failed request is reported.
     */
    public static void SpeechToText(int nLanguageType) {
        if( !PermissionCheck()) {
            return;
        }

        if( !isEngineInit()) {
            return;
        }

        if( !isOffLineMode()) {
            return;
        }

        int nErrno = m_GvoiceEngine.SpeechToText(getRecordID(), m_nTimeOutms, nLanguageType);
        if (nErrno == 0) {
            Log.d(TAG, "Waiting Server return Speech to text result.");
        } else {
            Log.d(TAG, "Speech to text and the error code is " + nErrno);
            CGVCallback(EVENT_SpeechToText, nErrno, "");
        }
    }

    /**
     * The room type is set when the request is accepted, before the join itself is confirmed.
     */
    public static void JoinTeamRoom(String roomName) {
        if( !PermissionCheck()) {
            return;
        }

        if( !isEngineInit()) {
            return;
        }

        if( !isRealTimeMode()) {
            return;
        }

        int nErrno = m_GvoiceEngine.JoinTeamRoom(roomName, m_nTimeOutms);
        if (nErrno == 0) {
            m_nRoomType = 1;
            Log.d(TAG, "Waiting Join team room: " + roomName);
        } else {
            Log.d(TAG, "Join team room Failure. The error code is: " + nErrno);
            CGVCallback(EVENT_JoinTeamRoom, nErrno, "");
        }
    }

    /**
     * role is passed to the engine unchanged.
     */
    public static void JoinNationalRoom(String roomName, int role) {
        if( !PermissionCheck()) {
            return;
        }

        if( !isEngineInit()) {
            return;
        }

        if( !isRealTimeMode()) {
            return;
        }

        int nErrno = m_GvoiceEngine.JoinNationalRoom(roomName, role, m_nTimeOutms);
        if (nErrno == 0) {
            m_nRoomType = 0;
            Log.d(TAG, "Waiting Join national room: " + roomName);
        } else {
            Log.d(TAG, "Join national room Failure. The error code is: " + nErrno);
            CGVCallback(EVENT_JoinNationalRoom, nErrno, "");
        }
    }

    /**
     * A failure reports EVENT_QuitRoom; m_nRoomType keeps its last value.
     */
    public static void QuitRoom(String roomName) {
        if( !PermissionCheck()) {
            return;
        }

        if( !isEngineInit()) {
            return;
        }

        if( !isRealTimeMode()) {
            return;
        }

        int nErrno = m_GvoiceEngine.QuitRoom(roomName, m_nTimeOutms);
        if (nErrno == 0) {
            Log.d(TAG, "Waiting Quit room: " + roomName);
        } else {
            Log.d(TAG, "Quit room Failure. The error code is: " + nErrno);
            CGVCallback(EVENT_QuitRoom, nErrno, "");
        }
    }

    /**
     * The mic and speaker methods below share this shape: the real-time mode check, then an engine
     * call whose result is always reported under its own event.
     */
    public static void OpenMic() {
        if( !PermissionCheck()) {
            return;
        }

        if( !isEngineInit()) {
            return;
        }

        if( !isRealTimeMode()) {
            return;
        }

        int nErrno = m_GvoiceEngine.OpenMic();
        if (nErrno == 0) {
            Log.d(TAG, "Open mic Success. The result is: " + nErrno);
        } else {
            Log.d(TAG, "Open mic Failure. The error code is: " + nErrno);
        }

        CGVCallback(EVENT_OpenMic, nErrno, "");
    }

    public static void CloseMic() {
        if( !PermissionCheck()) {
            return;
        }

        if( !isEngineInit()) {
            return;
        }

        if( !isRealTimeMode()) {
            return;
        }

        int nErrno = m_GvoiceEngine.CloseMic();
        if (nErrno == 0) {
            Log.d(TAG, "Close mic Success. The result is: " + nErrno);
        } else {
            Log.d(TAG, "Close mic Failure. The error code is: " + nErrno);
        }

        CGVCallback(EVENT_CloseMic, nErrno, "");
    }

    public static void OpenSpeaker() {
        if( !PermissionCheck()) {
            return;
        }

        if( !isEngineInit()) {
            return;
        }

        if( !isRealTimeMode()) {
            return;
        }

        int nErrno = m_GvoiceEngine.OpenSpeaker();
        if (nErrno == 0) {
            Log.d(TAG, "Open speaker Success. The result is: " + nErrno);
        } else {
            Log.d(TAG, "Open speaker Failure. The error code is: " + nErrno);
        }

        CGVCallback(EVENT_OpenSpeaker, nErrno, "");
    }

    public static void CloseSpeaker() {
        if( !PermissionCheck()) {
            return;
        }

        if( !isEngineInit()) {
            return;
        }

        if( !isRealTimeMode()) {
            return;
        }

        int nErrno = m_GvoiceEngine.CloseSpeaker();
        if (nErrno == 0) {
            Log.d(TAG, "Close speaker Success. The result is " + nErrno);
        } else {
            Log.d(TAG, "Close speaker Failure. The error code is: " + nErrno);
        }

        CGVCallback(EVENT_CloseSpeaker, nErrno, "");
    }
}
