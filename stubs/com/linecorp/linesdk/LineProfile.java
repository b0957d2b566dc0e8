// Stand-in for the LINE SDK's LineProfile.
package com.linecorp.linesdk;

public class LineProfile {
	final String m_UserId;

	public LineProfile(String userId) {
		m_UserId = userId;
	}

	public String getUserId() { return m_UserId; }
}
