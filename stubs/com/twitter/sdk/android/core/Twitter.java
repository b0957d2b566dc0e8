// Stand-in for Twitter Kit's Twitter: holds the configuration given to initialize.
package com.twitter.sdk.android.core;

import android.util.Log;

public class Twitter {
	static TwitterConfig s_Config;

	public static void initialize(TwitterConfig config) {
		s_Config = config;
		Log.i("Twitter", "initialize consumer key " + config.m_AuthConfig.getConsumerKey() + " debug " + config.m_bDebug);
	}

	public static TwitterConfig getConfig() {
		if (s_Config == null)
			throw new IllegalStateException("Must initialize Twitter before using getInstance()");
		return s_Config;
	}
}
