package com.dalrovel.sdk;

import android.app.Activity;
import android.content.res.AssetManager;
import android.util.Log;

/**
 * Keeps the app's assets with their base path, and the logged-in account id, for the game's file
 * access.
 */
public class XlFileHandler {

	static final String TAG = "XlFileHandler";

	private static AssetManager m_AssetManager = null;
	private static String m_kAssetPath = "";
	private static String m_kLoginAccountID = "";

	public static void setAssetManager(Activity ac, String kPath) {
		if (ac == null) return;
		m_AssetManager = ac.getAssets();
		m_kAssetPath = kPath == null ? "" : kPath;
		Log.i(TAG, "setAssetManager path: " + m_kAssetPath);
	}

	public static void setLoginAccountID(String kAccountID) {
		m_kLoginAccountID = kAccountID == null ? "" : kAccountID;
		Log.i(TAG, "setLoginAccountID: " + m_kLoginAccountID);
	}
}
