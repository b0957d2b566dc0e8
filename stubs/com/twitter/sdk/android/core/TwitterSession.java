// Stand-in for Twitter Kit's TwitterSession: a signed-in user and its token.
package com.twitter.sdk.android.core;

public class TwitterSession {
	final TwitterAuthToken m_AuthToken;
	final long m_nUserId;
	final String m_UserName;

	public TwitterSession(TwitterAuthToken authToken, long userId, String userName) {
		m_AuthToken = authToken;
		m_nUserId = userId;
		m_UserName = userName;
	}

	public TwitterAuthToken getAuthToken() { return m_AuthToken; }
	public long getId() { return m_nUserId; }
	public long getUserId() { return m_nUserId; }
	public String getUserName() { return m_UserName; }
}
