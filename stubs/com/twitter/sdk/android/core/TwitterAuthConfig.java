// Stand-in for Twitter Kit's TwitterAuthConfig: the app's consumer key and secret.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {
	final String m_ConsumerKey;
	final String m_ConsumerSecret;

	public TwitterAuthConfig(String consumerKey, String consumerSecret) {
		m_ConsumerKey = consumerKey;
		m_ConsumerSecret = consumerSecret;
	}

	public String getConsumerKey() { return m_ConsumerKey; }
}
