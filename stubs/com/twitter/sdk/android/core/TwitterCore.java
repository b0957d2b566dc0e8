// Stand-in for Twitter Kit's TwitterCore: version and session manager.
package com.twitter.sdk.android.core;

public class TwitterCore {
	static TwitterCore s_Instance;
	final TwitterConfig m_Config;
	final SessionManager m_SessionManager;

	TwitterCore(TwitterConfig config) {
		m_Config = config;
		m_SessionManager = new SessionManager(config.m_Context);
	}

	public static synchronized TwitterCore getInstance() {
		// Rebuilt when initialize sets another config, whereas Twitter Kit builds its instance
		// once.
		if (s_Instance == null || s_Instance.m_Config != Twitter.getConfig())
			s_Instance = new TwitterCore(Twitter.getConfig());
		return s_Instance;
	}

	public String getVersion() {
		return "3.3.0 (stand-in)";
	}

	public SessionManager getSessionManager() {
		return m_SessionManager;
	}
}
