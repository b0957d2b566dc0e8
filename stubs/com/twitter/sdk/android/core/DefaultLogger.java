// Stand-in for Twitter Kit's DefaultLogger: the minimum log level.
package com.twitter.sdk.android.core;

public class DefaultLogger {
	final int m_nLevel;

	public DefaultLogger(int logLevel) {
		m_nLevel = logLevel;
	}
}
