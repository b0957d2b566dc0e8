/*
 * Wraps Firebase Analytics, Crashlytics, Remote Config and Cloud Messaging behind static methods
 * that share one Activity and one FirebaseAnalytics instance. Init must run first: it stores the
 * Activity, enables analytics, logs any enabled Remote Config prediction flags, decides whether
 * Crashlytics calls are allowed, passes the messaging token to AIHelp and creates the notification
 * channel. Most methods return early while the Activity is unset, but the crash-log methods check
 * their own flag instead. Push state is a token string in default SharedPreferences. The disable
 * path clears it and sends it to the account server, and IsPushEnable reads it.
 */
package com.dalrovel.sdk.ibridge;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.dalrovel.sdk.XlAccountAPI;
import com.dalrovel.sdk.XlUtil;
import com.dalrovel.sdk.XlWebDataAsynTask;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class Firebase {

    private static final String TAG = "Firebase";
    /**
     * Set only by Init. It serves as the Context for preferences, resources, toasts and
     * notifications, and as the lifecycle owner of the task listeners, so each guarded method does
     * nothing until Init has run.
     */
    private static Activity m_AC = null;
    private static FirebaseAnalytics m_FirebaseAnalytics = null;
    final FirebaseRemoteConfig m_FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

    /**
     * Starts as true, so crash-log calls made before Init are not blocked; Init then recomputes it
     * from a string resource.
     */
    private static boolean m_bCrashEnable = true;
    /**
     * Init creates the channel with this id and sendNotification's builder posts to it, so the two
     * must stay the same.
     */
    private static String m_ChannelId = "fcm_default_channel";

    /**
     * Remote Config keys starting with this prefix are read in Init, and each enabled key's full
     * name is also used as the analytics event name.
     */
    static final String REMOTE_CONFIG_PREDICT_KEY = "prediction_";

    //push token 儲存用的 key
    private static final String STORE_TOKEN_KEY = "fcm_token";

    //Methods ====================================================================================================================================================================
    /*===================================================================================================================================
    = SDK 初始化
    ===================================================================================================================================*/
    public static void Init(Activity AC) {
        // Assigned before EventEnable runs, because EventEnable returns early while m_AC is null.
        m_AC = AC;
        m_FirebaseAnalytics = FirebaseAnalytics.getInstance(m_AC);
        // Inactivity longer than 300000 ms (5 × 60 × 1000) starts a new analytics session.
        m_FirebaseAnalytics.setSessionTimeoutDuration(5 * 60 * 1000); // 5 mins
        EventEnable();

        //預測事件
        //--------------------------------------------------------------------------------------
        FirebaseRemoteConfig.getInstance().fetch().addOnCompleteListener(m_AC, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    Log.i(TAG, "Remote Config Fetch Succeeded");
                    // Fetched values only become visible to the getters below after activation;
                    // without this step the loop would read the previously active values.
                    FirebaseRemoteConfig.getInstance().activateFetched();

                    // For example, if keys prediction_a = true and prediction_b = false come back,
                    // only an event named prediction_a is logged, with no parameters.
                    Set<String> keys = FirebaseRemoteConfig.getInstance().getKeysByPrefix(REMOTE_CONFIG_PREDICT_KEY);
                    Log.i(TAG, "Get Remote Config Keys:" + keys.size());
                    for (String k : keys) {
                        boolean bEnable = FirebaseRemoteConfig.getInstance().getBoolean(k);
                        Log.i(TAG, String.format("Firebase prediction key: %s value: %s", k, Boolean.toString(bEnable)));
                        if (bEnable) {
                            m_FirebaseAnalytics.logEvent(k, null);
                        }
                    }
                } else {
                    Log.i(TAG, "Remote Config Fetch Failed");
                }
            }
        });
        //--------------------------------------------------------------------------------------

        //檢查是否已正確初始化 若初始化crashlytics失敗則不進行log行為
        //--------------------------------------------------------------------------------------
        int resID = XlUtil.GetResourseIdByName(m_AC, "string", "com.crashlytics.android.build_id");
        // A missing resource gives resID 0 and disables Crashlytics. The value "1" enables it, and
        // any other text, such as "0", disables it.
        m_bCrashEnable = resID != 0? AC.getResources().getString(resID).contentEquals("1"): false;
        if (m_bCrashEnable) {
            // These values are set once here, and SetGameStartCrashLog later overwrites the user
            // id and AccountID with the in-game account.
            FirebaseCrashlytics.getInstance().setUserId(XlAccountAPI.GetUserID());
            FirebaseCrashlytics.getInstance().setCustomKey("AccountID", XlAccountAPI.GetUserID());
            FirebaseCrashlytics.getInstance().setCustomKey("DeviceID", XlUtil.getDeviceID(m_AC));
            FirebaseCrashlytics.getInstance().setCustomKey( "xlsdk_ver", XlAccountAPI.VERSION);
        } else {
            Log.i(TAG, "Crashlytics Initialed Failed");
        }
        //--------------------------------------------------------------------------------------

        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(m_AC, new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                String strInstanceId = instanceIdResult.getId();
                String strInstanceToken = instanceIdResult.getToken();
                Log.d(TAG, "FCM Instance ID: " + strInstanceId);
                Log.d(TAG, "FCM Instance Token: " + strInstanceToken);

                AIHelp.setPushToken(strInstanceToken);
            }
        });

        // Notification channels exist only from API 26; below that the builder's channel id is
        // ignored. Calling this again with the same id creates no duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(m_ChannelId, "FCM Notification", importance);
            mChannel.setDescription("FCM");

            NotificationManager notificationManager = (NotificationManager)m_AC.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * 主動 crash
     */
    public static void forceJavaCrash() {
        // Throws unconditionally, to produce an uncaught exception that Crashlytics can report
        // when it is enabled.
        throw new RuntimeException("This is a crash");
    }

    /**
     * 紀錄遊戲開始時Log
     * @param uid
     * @param serverId
     * @param roleId
     */
    public static void SetGameStartCrashLog(String uid, String serverId, String roleId) {
        // Returns quietly when Init found Crashlytics disabled.
        if (!m_bCrashEnable) return;

        // Custom keys stay set and are attached to any later crash or recorded exception report.
        FirebaseCrashlytics.getInstance().setUserId(uid);
        FirebaseCrashlytics.getInstance().setCustomKey("AccountID", uid);
        FirebaseCrashlytics.getInstance().setCustomKey("ServerID", serverId);
        FirebaseCrashlytics.getInstance().setCustomKey("CharacterID", roleId);

    }

    /*===================================================================================================================================
    = Crash Log 自訂紀錄時須自行執行 key value 的觀念
    ===================================================================================================================================*/
    public static void SetCrashLog(String strKey, String strVaule) {
        if (!m_bCrashEnable) return;

        // Calling again with the same key replaces the earlier value.
        FirebaseCrashlytics.getInstance().setCustomKey(strKey, strVaule);
    }

    public static void recordException(Throwable throwable) {
        if (!m_bCrashEnable) return;

        // Only the cause is logged, and it prints null when the throwable has none; the whole
        // throwable is recorded below.
        Log.i(TAG, "recordException " + throwable.getCause());
        FirebaseCrashlytics.getInstance().recordException(throwable);
    }

    public static void saveTokenToPrefs(String _token) {
        // Without an Activity there are no preferences to write to, so the token is dropped.
        if (m_AC == null) return;

        // Access Shared Preferences
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(m_AC);

        // Save to SharedPreferences
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(STORE_TOKEN_KEY, _token);
        // commit writes synchronously and its boolean result is ignored.
        editor.commit();
        Log.d(TAG, "save fcm token: " + _token);
    }

    public static String getTokenFromPrefs() {
        // The empty string stands for "no token" both here and in IsPushEnable.
        if (m_AC == null) return "";

        // Access Shared Preferences
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(m_AC);
        // Get value from SharedPreferences at 'key'. If key not known, return "".
        return preferences.getString(STORE_TOKEN_KEY, "");
    }

    private static String getDate() {
        Date date = Calendar.getInstance().getTime();
        // Produces the date in parentheses as year.month.day with dots, using the default locale
        // and time zone; the toasts append it to their message.
        SimpleDateFormat sdf = new SimpleDateFormat("(yyyy.MM.dd)");
        return sdf.format(date);
    }

    //啟用推播
    public static void EnablePush() {
        if (m_AC == null) return;

        //取得FCM Message Token
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(m_AC, new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                String strInstanceId = instanceIdResult.getId();
                String strInstanceToken = instanceIdResult.getToken();
                Log.d(TAG, "FCM Instance ID: " + strInstanceId);
                Log.d(TAG, "FCM Instance Token: " + strInstanceToken);

                AIHelp.setPushToken(strInstanceToken);
            }
        });

        // A Toast has to be shown on the UI thread, and this method may be called from any thread.
        // The message is the x_agreeview_push_ok string followed by getDate().
        m_AC.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //Toast顯示將日期放在後面
                Toast.makeText(m_AC, m_AC.getResources().getString(XlUtil.GetResourseIdByName(m_AC, "string", "x_agreeview_push_ok")) + getDate(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    //停用推播
    public static void DisablePush() {
        if (m_AC == null) return;

        //刪除FCM Instance ID
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Cleared before the send below reads it, so the server gets no old token.
                saveTokenToPrefs("");
                try {
                    FirebaseInstanceId.getInstance().deleteInstanceId();
                    //Update firebase token to server
                    sendRegistrationToServer(XlAccountAPI.GetUserID());
                } catch (IOException e) {
                    e.printStackTrace();
                    // The server is still told even when deletion fails, so it receives the
                    // emptied token in both paths.
                    sendRegistrationToServer(XlAccountAPI.GetUserID());
                }
            }
        }).start();

        m_AC.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This writes the same "" as the background thread, so the order in which the two
                // writes finish does not change the stored result.
                saveTokenToPrefs("");
                //Toast顯示將日期放在後面
                Toast.makeText(m_AC, m_AC.getResources().getString(XlUtil.GetResourseIdByName(m_AC, "string", "x_agreeview_push_no")) + getDate(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    //啟用推播
    public static void EnablePushAndSentToServer() {
        if (m_AC == null) return;

        // Unlike what the name suggests, EnablePush does not call sendRegistrationToServer, so on
        // this path nothing is sent to the server.
        Firebase.EnablePush();
    }

    //停用推播
    public static void DisablePushAndSentToServer() {
        if (m_AC == null) return;

        DisablePush();
    }

    //取得訊息token，判定是否啟用推播
    public static boolean IsPushEnable() {
        // True only when a non-empty token is stored; after DisablePush it returns false.
        return !getTokenFromPrefs().isEmpty();
    }

    /**
     * Sends the stored token and user id to the account server as METHOD_PUSHTOKEN. The reply is
     * expected to be JSON with "status" "1" on success. Any other status, a missing key or
     * non-JSON text is only logged, with no retry.
     */
    public static void sendRegistrationToServer(String userid) {
        if (m_AC == null) return;

        // An empty stored token is still sent as-is; DisablePush relies on this to tell the server
        // that push is off.
        String _token = getTokenFromPrefs();
        if (_token == null)
            return;

        HashMap<String, String> kList = new HashMap<>();
        XlAccountAPI.MakeArg(kList, XlAccountAPI.METHOD_ARGMENT_ACCOUNTID, userid);
        XlAccountAPI.MakeArg(kList, XlAccountAPI.METHOD_ARGMENT_TOKEN, _token);
        // The account id and token go into the argument map, and MakeURL turns it into the request
        // URL for the push-token method.
        String strWebLoader = XlAccountAPI.MakeURL(XlAccountAPI.METHOD_PUSHTOKEN, kList);
        Log.d(TAG, strWebLoader);
        XlWebDataAsynTask sender = new XlWebDataAsynTask(m_AC, false);
        sender.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
            @Override
            public void onCompleted(String _data) {
                Log.i(TAG, _data);
                try {
                    JSONObject objData = new JSONObject(_data);
                    String strStatus = objData.getString("status");
                    if (strStatus.equals("1")) {
                        Log.d(TAG, "Send fcm to system success!");
                    } else {
                        Log.d(TAG, "Send fcm to system fail!");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        sender.execute(strWebLoader);
    }

    public static void sendNotification(int notifyID, RemoteMessage message) {
        if (m_AC == null) return;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(m_AC, m_ChannelId);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);

        Intent intent = m_AC.getIntent();
        // Tapping the notification reopens the Activity with its current intent. notifyID is the
        // request code, so each id gets its own PendingIntent, and FLAG_CANCEL_CURRENT replaces an
        // older one with the same id.
        PendingIntent pendingIntent  = PendingIntent.getActivity(m_AC.getApplicationContext(), notifyID, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        String strTitle = "";
        // Data-only messages carry no notification payload, so the title and body stay "".
        if (message.getNotification() != null && message.getNotification().getTitle() != null)
            strTitle = message.getNotification().getTitle();

        String strBody = "";
        if (message.getNotification() != null && message.getNotification().getBody() != null)
            strBody = message.getNotification().getBody();

        // getIdentifier returns 0 when the name is missing, which triggers the app_icon fallback.
        // If both are missing, decodeResource returns null and no large icon is set.
        int iconID = m_AC.getResources().getIdentifier("ic_launcher", "drawable", m_AC.getPackageName());
        if (iconID == 0)
            iconID = m_AC.getResources().getIdentifier("app_icon", "drawable", m_AC.getPackageName());
        Bitmap iconBMP = BitmapFactory.decodeResource(m_AC.getResources(), iconID);
        if (iconBMP != null)
            builder.setLargeIcon(iconBMP);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(m_AC.getResources().getIdentifier("ic_push_small", "drawable", m_AC.getPackageName()));

            // The string must be in a form Color.parseColor accepts, such as "#FF8800". Without
            // the resource, the system default accent color is kept.
            int colorID = m_AC.getResources().getIdentifier("xlpush_small_icon_color", "string", m_AC.getPackageName());
            if (colorID != 0)
                builder.setColor(Color.parseColor(m_AC.getResources().getString(colorID)));
        } else {
            builder.setSmallIcon(iconID);
        }

        builder.setTicker(strTitle);
        builder.setContentTitle(strTitle);
        builder.setContentText(strBody);
        // Shows the id as text; for example, id 7 becomes "7".
        builder.setContentInfo(notifyID + "");
        builder.setAutoCancel(true); //使用者點選開啟後自動清除圖示
        builder.setSound(soundUri); //設置通知時發出的預設聲音
        builder.setContentIntent(pendingIntent); //綁定Intent

        NotificationManager notificationManager = (NotificationManager)m_AC.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting again with the same notifyID replaces the visible notification instead of adding
        // a second one.
        notificationManager.notify(notifyID, builder.build()); //發出通知
        Log.d(TAG, "sendNotification! " + Build.VERSION.SDK_INT);
    }

    public static void CancelNotification(int notifyID) {
        // Use the same id that was given to sendNotification to remove that notification.
        NotificationManager notificationManager = (NotificationManager)m_AC.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notifyID);
    }


    //啟用事件追蹤
    public static void EventEnable() {
        if (m_AC == null) return;

        // The collection setting persists across app restarts, which is why Init turns it back on
        // at every start.
        m_FirebaseAnalytics.setAnalyticsCollectionEnabled(true);

    }
    //停用事件追蹤
    public static void EventDisable() {
        if (m_AC == null) return;

        m_FirebaseAnalytics.setAnalyticsCollectionEnabled(false);
    }

    /*===================================================================================================================================
    = 分頁，場景切換紀錄 GA 會在前端顯示畫面甦醒時間長短
    ===================================================================================================================================*/
    public static void logScreenViews(String strViewName) {
        if (m_AC == null) return;

        // Passing null as the class override makes Analytics record the Activity's own class name
        // with the screen name.
        m_FirebaseAnalytics.setCurrentScreen(m_AC, strViewName, null);
    }


    /*===================================================================================================================================
    = 進行 ga 自訂事件追蹤
    ===================================================================================================================================*/
    public static void logEvent(String strEventName)
    {
        if (m_AC == null) return;

        m_FirebaseAnalytics.logEvent(strEventName, null);
    }
    public static void logEvent(String strEventName, Bundle bundle)
    {
        if (m_AC == null) return;

        m_FirebaseAnalytics.logEvent(strEventName, bundle);
    }
    public static void logEvent(String strEventName, JSONObject parm)
    {
        if (m_AC == null) return;

        // Only String, Integer, Long, Float and Double values are copied. For example,
        // {"a":"x","b":3,"c":true} yields a bundle with a = "x" and b = 3, while c is skipped.
        Bundle bundleParm = new Bundle();
        Iterator iterKeys = parm.keys();
        while(iterKeys.hasNext()){
            try {
                String strKey = (String)iterKeys.next();
                Object objValue = parm.get(strKey);
                if (objValue instanceof String) {
                    bundleParm.putString(strKey, (String)objValue);
                } else if (objValue instanceof Integer) {
                    bundleParm.putInt(strKey, (Integer)objValue);
                } else if (objValue instanceof Long) {
                    bundleParm.putLong(strKey, (Long)objValue);
                } else if (objValue instanceof Float) {
                    bundleParm.putFloat(strKey, (Float)objValue);
                } else if (objValue instanceof Double) {
                    bundleParm.putDouble(strKey, (Double)objValue);
                } else {
                    //Not support
                    continue;
                }
            } catch (JSONException e) {
                // A value that cannot be read drops only that key, and the loop goes on with the
                // next one.
                e.printStackTrace();
                continue;
            }
        }
        // When no value converted, the event is logged with no parameters rather than with an
        // empty bundle.
        if (bundleParm.isEmpty()) {
            m_FirebaseAnalytics.logEvent(strEventName, null);
        } else {
            m_FirebaseAnalytics.logEvent(strEventName, bundleParm);
        }

        // The log shows the converted bundle, so dropped keys do not appear in it.
        Log.d(TAG, String.format("logEvent: %s parm: %s", strEventName, bundleParm.toString()));
    }

    /*===================================================================================XLSDK========================================================================================*/
    /*-----------------------------------------------------------------------------------------------------------------------------------
    - 開始做會員註冊
    ------------------------------------------------------------------------------------------------------------------------------------*/
    public static void EventAccountMakeTry(String strRegType) {
        if (m_AC == null) return;

        Bundle bundle = new Bundle();
        bundle.putString("RegType", strRegType);
        m_FirebaseAnalytics.logEvent("account_make_try", bundle);
    }

    public static void EventAccountMakeOk(String strRegType) {
        if (m_AC == null) return;

        Bundle bundle = new Bundle();
        bundle.putString("RegType", strRegType);
        m_FirebaseAnalytics.logEvent("account_make_ok", bundle);
    }

    /*-----------------------------------------------------------------------------------------------------------------------------------
    - 開始做人物註冊
    ------------------------------------------------------------------------------------------------------------------------------------*/
    public static void EventCharacterMakeTry() {
        if (m_AC == null) return;

        m_FirebaseAnalytics.logEvent("character_make_try", null);
    }

    public static void EventCharacterMakeOk(String strRaceID) {
        if (m_AC == null) return;

        Bundle bundle = new Bundle();
        bundle.putString("RaceID", strRaceID);
        m_FirebaseAnalytics.logEvent("character_make_ok", bundle);
    }

    /*-----------------------------------------------------------------------------------------------------------------------------------
    - 當達到指定等級時
    ------------------------------------------------------------------------------------------------------------------------------------*/
    public static void EventAchievedLevel(String strLevel) {
        if (m_AC == null) return;

        // 記錄玩家所達到的等級為多少
        String strLevelup = String.format("levelup_%s", strLevel);
        m_FirebaseAnalytics.logEvent(strLevelup, null);

        // 另外將 level 直接包進事件中
        Bundle bundle = new Bundle();
        bundle.putString("level", strLevel);
        m_FirebaseAnalytics.logEvent("level_up", bundle);
    }

    /*-----------------------------------------------------------------------------------------------------------------------------------
    - 開始教學/新手教程
    ------------------------------------------------------------------------------------------------------------------------------------*/
    public static void EventBeginTutorial(String strTutoID) {
        if (m_AC == null) return;

        Bundle bundle = new Bundle();
        bundle.putString("TutoID", strTutoID);
        m_FirebaseAnalytics.logEvent("tutorial_begin", bundle);
    }

    public static void EventCompletedTutorial(String strTutoID) {
        if (m_AC == null) return;

        Bundle bundle = new Bundle();
        bundle.putString("TutoID", strTutoID);
        m_FirebaseAnalytics.logEvent("tutorial_complete", bundle);
    }

    /*===================================================================================XLSDK========================================================================================*/
    /*----------------------------------------------------------------------------------------------------------------------------------------------------
    触发事件 - 启动结账操作
    item_category 商品种类(活动、美容、道具等)
    ----------------------------------------------------------------------------------------------------------------------------------------------------*/
    public static void EventInitiatedCheckOut(float value, String strProductID, String strCurrencyName) {
        if (m_AC == null) return;

        // Every product falls into the single category "IAP".
        String strCategory = "IAP";

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, strProductID);
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, strCategory);//目前SDK不拆分
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, strCurrencyName);//货币种类 - 美金 台币等
        // The float is widened to double, so 0.99f is stored as about 0.9900000095.
        bundle.putDouble(FirebaseAnalytics.Param.PRICE, value);
        // Each checkout counts as exactly one unit.
        bundle.putLong(FirebaseAnalytics.Param.QUANTITY, 1);
        m_FirebaseAnalytics.logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, bundle);
    }

    /*----------------------------------------------------------------------------------------------------------------------------------------------------
    触发事件 - 填写付款信息
    ----------------------------------------------------------------------------------------------------------------------------------------------------*/
    public static void EventPaymentInfo() {
        if (m_AC == null) return;

        m_FirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_PAYMENT_INFO, null);
    }

    /*----------------------------------------------------------------------------------------------------------------------------------------------------
    触发事件 - 购买/付款成功
    item_category 商品种类(活动、美容、道具等)
    ----------------------------------------------------------------------------------------------------------------------------------------------------*/
    public static void EventPayment(float value, String strProductID, String strCurrencyName) {
        if (m_AC == null) return;

        String strCategory = "IAP";

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, strProductID);
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, strCategory);//目前SDK不拆分
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, strCurrencyName);//货币种类 - 美金 台币等
        bundle.putDouble(FirebaseAnalytics.Param.PRICE, value);
        bundle.putLong(FirebaseAnalytics.Param.QUANTITY, 1);
        // Builds the same parameters as EventInitiatedCheckOut, but under the purchase event.
        m_FirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, bundle);
    }

    /*------------------------------------------------------------------------------------------------------------------------------------------------------------
    - 花费虚拟货币
    ------------------------------------------------------------------------------------------------------------------------------------------------------------*/
    public static void EventSpendCredits(int value, String strCurrencyName, String strItemName) {
        if (m_AC == null) return;

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, strItemName);//物品名称
        bundle.putString(FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME, strCurrencyName);//货币种类 - 金币 龙珠等
        // The int amount is widened to long for VALUE.
        bundle.putLong(FirebaseAnalytics.Param.VALUE, value);//花费数量
        m_FirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SPEND_VIRTUAL_CURRENCY, bundle);
    }

}
