/*
 * Drives Android runtime permission requests one permission at a time. StartupPermission or
 * RequestPermission loads a list, and CheckPermissions walks it from m_nPermissionCount,
 * requesting the first permission not yet granted and then returning. The Activity must forward
 * its permission callback to onRequestPermissionsResult, which moves to the next index and calls
 * CheckPermissions again, or shows a rationale or settings dialog. A non-empty m_kPermissionList
 * marks a running request; notifyResult clears it and reports the outcome to the listener. Nothing
 * runs unless the string resource xlpermissions_enable is "1", and dialog texts come from
 * localized string resources with English fallbacks.
 */
package com.dalrovel.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

public class XlPermissionCheck
{
    private static final String TAG = "XlPermissionCheck";

    /**
     * Request codes passed to requestPermissions and echoed back to the listener;
     * onRequestPermissionsResult acts only on these four.
     */
    public static final int PERMISSION_STARTUP = 1000;
    public static final int PERMISSION_REQUEST = 1001;
    public static final int PERMISSION_FLOATWEBVIEW = 1002;
    public static final int PERMISSION_XLPHOTO = 1003;

    /**
     * Static, so every instance, including one built directly by another class, uses the Activity
     * most recently stored here.
     */
    static Activity m_MainAC;

    /**
     * Set only by the constructor; while false, both entry points return at once without notifying
     * the listener.
     */
    boolean m_bEnable = false;
    /**
     * When true, a prompt dialog with an OK button comes before the system request. It is cleared
     * after the user taps Access on a rationale dialog, so the retry goes straight to the system
     * prompt, and it is set again for the next permission.
     */
    boolean m_bShouldShowRequestMsg = true;

    /**
     * m_nRequestCode is the code of the running request, sent to the system and the listener;
     * m_nPermissionCount is the index in m_kPermissionList being checked.
     */
    int m_nRequestCode, m_nPermissionCount = 0;
    /**
     * Empty means idle; any other length means a request is in progress and new ones are refused.
     */
    String[] m_kPermissionList = new String[0];
    /**
     * Fallback texts, replaced by setUIResource when the matching string resources exist.
     */
    String m_kRequestTitle = "Title";
    String m_kAttentionMsg = "Notice";
    String m_kAccessMsg = "Access";
    String m_kOKMsg = "OK";
    String m_kCancelMsg = "Cancel";
    String m_kSettingMsg = "Setting";

    public interface OnEventListener
    {
        /**
         * params holds the single "permission:result" string built by notifyResult.
         */
        void onEventCall(int requestCode, String... params);
    }

    OnEventListener m_OnEventListener = null;
    public void setOnEventListener(OnEventListener listener)
    {
        m_OnEventListener = listener;
    }

    void notifyOnEventListener(int requestCode, String... params)
    {
        if (m_OnEventListener != null)
        {
            m_OnEventListener.onEventCall(requestCode, params);
        }
    }

    /**
     * A missing xlpermissions_enable resource (id 0) or any value other than "1" leaves checks
     * disabled.
     */
    public XlPermissionCheck(Activity ac)
    {
        m_MainAC = ac;
        //主动请求权限是否开放了
        int nID = XlUtil.GetResourseIdByName(m_MainAC, "string", "xlpermissions_enable");
        if (nID != 0)
        {
            String kValue = m_MainAC.getResources().getString(nID);
            if (kValue.equals("1")) m_bEnable = true;
        }
    }

    static XlPermissionCheck m_Inst;

    /**
     * The first call creates the instance; a later call with an Activity (for example one
     * recreated on rotation) makes it the one used from then on.
     */
    public static XlPermissionCheck getInstance(Activity ac)
    {
        if (m_Inst == null)
        {
            m_Inst = new XlPermissionCheck(ac);
        }
        else
        {
            m_MainAC = ac;
        }
        return m_Inst;
    }

    /**
     * Loads the xlpermissions_array resource as the list and uses code PERMISSION_STARTUP. If the
     * array is missing, the list stays empty, the loop in CheckPermissions does nothing, and the
     * listener gets ":1" at once.
     */
    public void StartupPermission()
    {
        if (!m_bEnable)
        {
            Log.d(TAG, "Permission check is disable.");
            return;
        }

        // Refuses to start while an earlier request has not yet reached notifyResult.
        if (m_kPermissionList.length != 0)
        {
            Log.e(TAG, "Duplicate request.");
            return;
        }

        //获取需要用户同意的权限列表
        int nID = XlUtil.GetResourseIdByName(m_MainAC, "array", "xlpermissions_array");
        if (nID != 0)
        {
            m_kPermissionList = m_MainAC.getResources().getStringArray(nID);
        }

        // Texts are reloaded for each request after the stored language is applied, so the dialogs
        // follow the current language.
        setUIResource();
        m_nPermissionCount = 0;
        m_nRequestCode = PERMISSION_STARTUP;
        m_bShouldShowRequestMsg = true;
        CheckPermissions();
    }

    public void RequestPermission(String kPermission)
    {
        RequestPermission(kPermission, PERMISSION_REQUEST);
    }

    /**
     * Single-permission variant. requestCode lets a listener tell its own results apart, as
     * XlPhoto does with PERMISSION_XLPHOTO.
     */
    public void RequestPermission(String kPermission, int requestCode)
    {
        if (!m_bEnable)
        {
            Log.d(TAG, "Permission check is disable.");
            return;
        }

        if (m_kPermissionList.length != 0)
        {
            Log.e(TAG, "Duplicate request.");
            return;
        }

        setUIResource();
        m_kPermissionList = new String[] {kPermission};
        m_nPermissionCount = 0;
        m_nRequestCode = requestCode;
        m_bShouldShowRequestMsg = true;
        CheckPermissions();
    }

    /**
     * Resumes at m_nPermissionCount and skips permissions already granted. At the first missing
     * permission it issues one system request, directly or after a prompt dialog, and returns,
     * leaving the rest to onRequestPermissionsResult. Below API 23 permissions are granted at
     * install, so it reports success at once. Example: with list [CAMERA, RECORD_AUDIO] and CAMERA
     * granted, the index moves from 0 to 1, and RECORD_AUDIO is requested with the index still at
     * 1.
     */
    public void CheckPermissions()
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            notifyResult(m_nRequestCode, 1);
            return;
        }

        while (m_nPermissionCount < m_kPermissionList.length)
        {
            if (m_MainAC.checkSelfPermission(m_kPermissionList[m_nPermissionCount]) != PackageManager.PERMISSION_GRANTED)
            {
                Log.d(TAG, String.format("Checking permission: %s permissionCount: %d", m_kPermissionList[m_nPermissionCount], m_nPermissionCount));

                String kMsg = getMessage(m_kPermissionList[m_nPermissionCount], TYPE_REQUEST);
                if (m_bShouldShowRequestMsg)
                {
                    // The system request is made only when OK is tapped, using the index and code
                    // as they stand at that moment.
                    XlUtil.GetDialog(m_MainAC, m_kRequestTitle, kMsg).setPositiveButton(m_kOKMsg, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            m_MainAC.requestPermissions(new String[] {m_kPermissionList[m_nPermissionCount]}, m_nRequestCode);
                        }
                    }).show();
                }
                else
                {
                    m_MainAC.requestPermissions(new String[] {m_kPermissionList[m_nPermissionCount]}, m_nRequestCode);
                }
                //请求一个权限
                return;
            }
            //检测下一个权限
            m_nPermissionCount++;
        }
        // 请求列表的权限都同意了
        notifyResult(m_nRequestCode, 1);
    }

    /**
     * Must receive the Activity's own permission callback. On a grant it moves to the next
     * permission and continues. On a denial where the system reports that no rationale should be
     * shown, as after the user chose not to be asked again, it offers the app settings page or
     * Cancel; both end the request as denied. On other denials it explains and offers Access to
     * ask again, plus Cancel except during startup.
     */
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case PERMISSION_STARTUP:
            case PERMISSION_REQUEST:
            case PERMISSION_FLOATWEBVIEW:
            case PERMISSION_XLPHOTO:
            {
                // Ignores results when no request is running, for example after one has already
                // ended.
                if (m_kPermissionList.length == 0) return;
                // An interrupted prompt delivers empty arrays: the request ends as denied.
                if (grantResults.length == 0)
                {
                    notifyResult(requestCode, 0);
                    return;
                }

                // Only the first entry is examined, because CheckPermissions requests one
                // permission per call.
                Log.d(TAG, "onRequestPermissionsResult: " + permissions[0]);

                if (grantResults[0] != PackageManager.PERMISSION_GRANTED)
                {
                    boolean showRationale = m_MainAC.shouldShowRequestPermissionRationale(permissions[0]);
                    if (!showRationale)
                    {
                        // Posted with runOnUiThread so the dialog is built on the main thread.
                        m_MainAC.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                String kMsg = getMessage(permissions[0], TYPE_NOTICE2);
                                XlUtil.GetDialog(m_MainAC, m_kAttentionMsg, kMsg).setPositiveButton(m_kSettingMsg, new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setData(Uri.fromParts("package", m_MainAC.getPackageName(), null));
                                        m_MainAC.startActivity(intent);

                                        // Denial is reported right after settings opens, so a
                                        // grant made there is not seen by this request.
                                        notifyResult(requestCode, 0);
                                    }
                                }).setNegativeButton(m_kCancelMsg, new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        notifyResult(requestCode, 0);
                                    }
                                }).show();
                            }
                        });
                    }
                    else
                    {
                        m_MainAC.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                String kMsg = getMessage(permissions[0], TYPE_NOTICE1);
                                AlertDialog.Builder kAlert = XlUtil.GetDialog(m_MainAC, m_kAttentionMsg, kMsg).setPositiveButton(m_kAccessMsg, new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        // Retries the same index with the prompt flag off, going
                                        // straight to the system prompt.
                                        m_bShouldShowRequestMsg = false;
                                        CheckPermissions();
                                    }
                                });
                                // 启动时请求权限不提供NegativeButton
                                if (requestCode != PERMISSION_STARTUP)
                                {
                                    kAlert = kAlert.setNegativeButton(m_kCancelMsg, new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            notifyResult(requestCode, 0);
                                        }
                                    });
                                }
                                kAlert.show();
                            }
                        });
                    }
                }
                else
                {
                    //检测下一个权限
                    m_nPermissionCount++;
                    // Resets the prompt flag so the next missing permission gets its own
                    // introductory dialog.
                    m_bShouldShowRequestMsg = true;
                    CheckPermissions();
                }

                break;
            }
        }
    }

    /**
     * Reports only the first listed permission. params[0] has the form "permission:result", where
     * result is 1 for granted and 0 for denied, for example "android.permission.CAMERA:1"; an
     * empty list (no xlpermissions_array) gives ":1".
     */
    void notifyResult(int requestCode, int nResult)
    {
        // The list is cleared first, so a listener may start the next request.
        String kResult = (m_kPermissionList.length > 0 ? m_kPermissionList[0] : "") + ":" + nResult;
        m_kPermissionList = new String[0];
        notifyOnEventListener(requestCode, kResult);
    }

    /**
     * Suffixes for getMessage's resource names: request for the prompt before asking, notice1 for
     * the rationale dialog with Access, and notice2 for the settings dialog.
     */
    final String TYPE_REQUEST = "request";
    final String TYPE_NOTICE1 = "notice1";
    final String TYPE_NOTICE2 = "notice2";
    /**
     * Maps the permission to a group word and looks up the string resource
     * x_permission_<group>_<type>. For example, CAMERA with TYPE_NOTICE1 looks up
     * x_permission_camera_notice1. Permissions not listed leave the group part empty, and a
     * missing resource yields a fixed English text.
     */
    private String getMessage(String permission, String typeMsg)
    {
        String type = "";
        switch (permission)
        {
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
            {
                type = "storage";
                break;
            }
            case Manifest.permission.RECORD_AUDIO:
            {
                type = "microphone";
                break;
            }
            case Manifest.permission.CAMERA:
            {
                type = "camera";
                break;
            }
            case Manifest.permission.BODY_SENSORS:
            {
                type = "sensors";
                break;
            }
            case Manifest.permission.READ_PHONE_STATE:
            case Manifest.permission.CALL_PHONE:
            case Manifest.permission.READ_CALL_LOG:
            case Manifest.permission.WRITE_CALL_LOG:
            case Manifest.permission.ADD_VOICEMAIL:
            case Manifest.permission.USE_SIP:
            case Manifest.permission.PROCESS_OUTGOING_CALLS:
            {
                type = "phone";
                break;
            }
            case Manifest.permission.SEND_SMS:
            case Manifest.permission.RECEIVE_SMS:
            case Manifest.permission.READ_SMS:
            case Manifest.permission.RECEIVE_WAP_PUSH:
            case Manifest.permission.RECEIVE_MMS:
            {
                type = "sms";
                break;
            }
            case Manifest.permission.READ_CALENDAR:
            case Manifest.permission.WRITE_CALENDAR:
            {
                type = "calendar";
                break;
            }
            case Manifest.permission.READ_CONTACTS:
            case Manifest.permission.WRITE_CONTACTS:
            case Manifest.permission.GET_ACCOUNTS:
            {
                type = "contacts";
                break;
            }
            case Manifest.permission.ACCESS_FINE_LOCATION:
            case Manifest.permission.ACCESS_COARSE_LOCATION:
            {
                type = "location";
                break;
            }
        }
        int nID = XlUtil.GetResourseIdByName(m_MainAC, "string", "x_permission_" + type + "_" + typeMsg);
        if (nID == 0) return "Please Agree Permission.";
        return m_MainAC.getResources().getString(nID);
    }

    /**
     * Applies the saved language to the Activity before reading, so strings come from that locale;
     * each text keeps its previous value when its resource is absent.
     */
    private void setUIResource()
    {
        String langCode = XlUtil.loadLanguage(m_MainAC);
        XlUtil.setLanguage(m_MainAC, langCode);

        int nID;
        nID = XlUtil.GetResourseIdByName(m_MainAC, "string", "x_permission_title");
        if (nID != 0) m_kRequestTitle = m_MainAC.getResources().getString(nID);
        nID = XlUtil.GetResourseIdByName(m_MainAC, "string", "x_notice");
        if (nID != 0) m_kAttentionMsg = m_MainAC.getResources().getString(nID);
        nID = XlUtil.GetResourseIdByName(m_MainAC, "string", "x_access");
        if (nID != 0) m_kAccessMsg = m_MainAC.getResources().getString(nID);
        nID = XlUtil.GetResourseIdByName(m_MainAC, "string", "x_ok");
        if (nID != 0) m_kOKMsg = m_MainAC.getResources().getString(nID);
        nID = XlUtil.GetResourseIdByName(m_MainAC, "string", "x_cancel");
        if (nID != 0) m_kCancelMsg = m_MainAC.getResources().getString(nID);
        nID = XlUtil.GetResourseIdByName(m_MainAC, "string", "x_setting");
        if (nID != 0) m_kSettingMsg = m_MainAC.getResources().getString(nID);
    }

}
