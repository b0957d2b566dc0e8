// Stand-in for Play services' Status: the status code of a finished call (0 is success).
package com.google.android.gms.common.api;

public final class Status {
	private final int m_nStatusCode;

	public Status(int statusCode) {
		m_nStatusCode = statusCode;
	}

	public boolean isSuccess() {
		return m_nStatusCode <= 0;
	}
}
