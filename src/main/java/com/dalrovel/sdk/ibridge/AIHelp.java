/*
 * Wraps the ELvaChatServiceSdk support chat for one Activity. getInstance keeps a single instance,
 * and Init reads the domain, app ID, app key and game name from string resources and starts the
 * SDK. The Show methods then open SDK screens for the current account. Init must run before them,
 * since it sets m_bInit and the SDK credentials. Each Show method reads the character name, user
 * ID and world ID from XlAccountAPI at call time, and passes customData through only when it is
 * not null.
 */
package com.dalrovel.sdk.ibridge;

import android.app.Activity;
import android.util.Log;

import com.ljoy.chatbot.sdk.ELvaChatServiceSdk;
import com.ljoy.chatbot.utils.Constants;
import com.dalrovel.sdk.XlAccountAPI;
import com.dalrovel.sdk.XlUtil;

import java.util.HashMap;

public class AIHelp {

    static final String TAG = "AIHelpMgr";
    /**
     * Set by Init: true only when the domain, app ID and app key were all found and the SDK init
     * call was made.
     */
    private static boolean m_bInit;
    private static Activity m_MainAC;
    private static AIHelp m_Inst;

    /**
     * Filled by Init from string resources; an empty string means the resource was not found.
     */
    private String m_AppKey    = "";
    private String m_DomainName     = "";
    private String m_AppID          = "";
	private String m_GameName      = "";

    AIHelp(Activity AC) {
        m_MainAC = AC;
    }

    /**
     * The Activity given on the first call is the one kept; later calls return the same instance
     * and ignore their argument.
     */
    public static AIHelp getInstance(Activity AC) {
        if (m_Inst == null) {
            m_Inst = new AIHelp(AC);
        }
        return m_Inst;
    }

    public void Init() {
        Log.d(TAG, "Init AIHelp. Version: " + Constants.SDK_VERSION_DETAIL);
        // A resource ID of 0 means no string with that name exists, so the field keeps its empty
        // default.
        int iNameID = XlUtil.GetResourseIdByName(m_MainAC, "string", "aihelp_domain");
        if (iNameID != 0) {
            m_DomainName = m_MainAC.getResources().getString(iNameID);
        }
        iNameID = XlUtil.GetResourseIdByName(m_MainAC, "string", "aihelp_appid");
        if (iNameID != 0) {
            m_AppID = m_MainAC.getResources().getString(iNameID);
        }
        iNameID = XlUtil.GetResourseIdByName(m_MainAC, "string", "aihelp_appkey");
        if (iNameID != 0) {
            m_AppKey = m_MainAC.getResources().getString(iNameID);
        }
        iNameID = XlUtil.GetResourseIdByName(m_MainAC, "string", "aihelp_appname");
        if (iNameID != 0) {
            m_GameName = m_MainAC.getResources().getString(iNameID);
        }
		
		ELvaChatServiceSdk.setName(m_GameName);
        // The callback is registered before the init call below, so it is already in place when
        // the SDK reports that initialisation is done.
        ELvaChatServiceSdk.setOnInitializedCallback(new ELvaChatServiceSdk.OnInitializationCallback() {

            @Override
            public void onInitialized() {
                Log.i(TAG, "AIHelp elva Initialization Done!");
            }
        });

        // The game name is not required; init runs only when the three credentials are all
        // non-empty.
        if (m_DomainName.isEmpty() || m_AppID.isEmpty() || m_AppKey.isEmpty()) {
            Log.e(TAG, "AIHelp Init fail.");
            m_bInit = false;
        } else {
            ELvaChatServiceSdk.init(m_MainAC, m_AppKey, m_DomainName, m_AppID);
            m_bInit = true;
        }
    }
    public void ShowFAQs(HashMap<String, Object> customData) {
        if (!m_bInit) {
            Log.e(TAG, "AIHelp not Init.");
        }

        // A null map selects the SDK overload without custom data instead of passing null through.
        if (customData != null) {
            Log.d(TAG, "config: " + customData.toString());

            ELvaChatServiceSdk.showFAQs(XlAccountAPI.GetCharName(), XlAccountAPI.GetUserID(), customData);
        }else{
			ELvaChatServiceSdk.showFAQs(XlAccountAPI.GetCharName(), XlAccountAPI.GetUserID());
		}
    }

    public void ShowElva(HashMap<String, Object> customData) {
        if (!m_bInit) {
            Log.e(TAG, "AIHelp not Init.");
        }

        if (customData != null) {
            Log.d(TAG, "config: " + customData.toString());
			
            ELvaChatServiceSdk.showElva(XlAccountAPI.GetCharName(), XlAccountAPI.GetUserID(), XlAccountAPI.GetWorldid(), "1", customData);
        }else{
			ELvaChatServiceSdk.showElva(XlAccountAPI.GetCharName(), XlAccountAPI.GetUserID(), XlAccountAPI.GetWorldid(), "1");
		}
    }

    public void ShowElvaOP(HashMap<String, Object> customData) {
        if (!m_bInit) {
            Log.e(TAG, "AIHelp not Init.");
        }

        if (customData != null) {
            Log.d(TAG, "config: " + customData.toString());

            ELvaChatServiceSdk.showElvaOP(XlAccountAPI.GetCharName(), XlAccountAPI.GetUserID(), XlAccountAPI.GetWorldid(), "1", customData);
        }else{
			ELvaChatServiceSdk.showElvaOP(XlAccountAPI.GetCharName(), XlAccountAPI.GetUserID(), XlAccountAPI.GetWorldid(), "1");
		}
    }
    
    public void ShowConversation(HashMap<String, Object> customData) {
        if (!m_bInit) {
            Log.e(TAG, "AIHelp not Init.");
        }
		
        if (customData != null) {
            Log.d(TAG, "config: " + customData.toString());
            // Unlike the other Show methods, the conversation screen is given no character name.
            ELvaChatServiceSdk.showConversation(XlAccountAPI.GetUserID(), XlAccountAPI.GetWorldid(), customData);
        }else{
			ELvaChatServiceSdk.showConversation(XlAccountAPI.GetUserID(), XlAccountAPI.GetWorldid());
		}
    }

    public static void setPushToken(String token) {
        Log.d(TAG, "setPushToken: " + token);
        // 2 is the push platform type passed to the SDK
        ELvaChatServiceSdk.setPushToken(token, 2);
    }

}
