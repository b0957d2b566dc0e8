// Stand-in for the LINE SDK's LineAccessToken.
package com.linecorp.linesdk;

public class LineAccessToken {
	final String m_AccessToken;

	public LineAccessToken(String accessToken) {
		m_AccessToken = accessToken;
	}

	public String getAccessToken() { return m_AccessToken; }
}
