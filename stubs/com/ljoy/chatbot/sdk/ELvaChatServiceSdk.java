// Stand-in for the AIHelp (ELva) customer-support SDK: keeps what it is given and logs each FAQ/chat request with it; no UI.
package com.ljoy.chatbot.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;

public class ELvaChatServiceSdk {
	static final String TAG = "ELvaChatServiceSdk";
	static String s_Name = "";
	static String s_Config;
	static String s_PushToken;
	static OnInitializationCallback s_InitCallback;

	public interface OnInitializationCallback {
		void onInitialized();
	}

	public static void setName(String name) {
		s_Name = name;
	}

	public static void setOnInitializedCallback(OnInitializationCallback callback) {
		s_InitCallback = callback;
	}

	public static void init(Activity activity, String appKey, String domain, String appId) {
		s_Config = "app " + s_Name + ", domain " + domain + ", appId " + appId;
		Log.i(TAG, "init " + s_Config);
		final OnInitializationCallback callback = s_InitCallback;
		if (callback != null)
			new Handler(Looper.getMainLooper()).post(() -> callback.onInitialized());
	}

	public static void setPushToken(String token, int platform) {
		s_PushToken = token;
		Log.i(TAG, "setPushToken " + token + " platform " + platform);
	}

	public static void showFAQs(String userName, String userId) {
		show("FAQs", "user " + userName + " (" + userId + ")", null);
	}

	public static void showFAQs(String userName, String userId, HashMap<String, Object> config) {
		show("FAQs", "user " + userName + " (" + userId + ")", config);
	}

	public static void showElva(String userName, String userId, String serverId, String showConversationFlag) {
		show("Elva", "user " + userName + " (" + userId + ") server " + serverId + " flag " + showConversationFlag, null);
	}

	public static void showElva(String userName, String userId, String serverId, String showConversationFlag, HashMap<String, Object> config) {
		show("Elva", "user " + userName + " (" + userId + ") server " + serverId + " flag " + showConversationFlag, config);
	}

	public static void showElvaOP(String userName, String userId, String serverId, String showConversationFlag) {
		show("ElvaOP", "user " + userName + " (" + userId + ") server " + serverId + " flag " + showConversationFlag, null);
	}

	public static void showElvaOP(String userName, String userId, String serverId, String showConversationFlag, HashMap<String, Object> config) {
		show("ElvaOP", "user " + userName + " (" + userId + ") server " + serverId + " flag " + showConversationFlag, config);
	}

	public static void showConversation(String userId, String serverId) {
		show("Conversation", "user " + userId + " server " + serverId, null);
	}

	public static void showConversation(String userId, String serverId, HashMap<String, Object> config) {
		show("Conversation", "user " + userId + " server " + serverId, config);
	}

	/**
	 * This only logs, unlike the AIHelp SDK, whose show calls open its support screens; before
	 * init it logs an error instead.
	 */
	static void show(String page, String who, HashMap<String, Object> config) {
		if (s_Config == null) {
			Log.e(TAG, "show" + page + ": call init first");
			return;
		}
		Log.i(TAG, "show" + page + " for " + who + " config " + config + " push token " + s_PushToken + " [" + s_Config + "]");
	}
}
