// Stand-in for Twitter Kit's TwitterConfig and its Builder.
package com.twitter.sdk.android.core;

import android.content.Context;

public class TwitterConfig {
	final Context m_Context;
	final TwitterAuthConfig m_AuthConfig;
	final boolean m_bDebug;

	TwitterConfig(Context context, TwitterAuthConfig authConfig, boolean debug) {
		m_Context = context;
		m_AuthConfig = authConfig;
		m_bDebug = debug;
	}

	public static class Builder {
		final Context m_Context;
		TwitterAuthConfig m_AuthConfig;
		boolean m_bDebug;

		public Builder(Context context) {
			m_Context = context.getApplicationContext();
		}

		/**
		 * The logger is dropped here, unlike Twitter Kit, which keeps it for its log output.
		 */
		public Builder logger(DefaultLogger logger) {
			return this;
		}

		public Builder twitterAuthConfig(TwitterAuthConfig authConfig) {
			m_AuthConfig = authConfig;
			return this;
		}

		public Builder debug(boolean debug) {
			m_bDebug = debug;
			return this;
		}

		public TwitterConfig build() {
			return new TwitterConfig(m_Context, m_AuthConfig, m_bDebug);
		}
	}
}
