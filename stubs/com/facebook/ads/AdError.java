// Stand-in for Audience Network's AdError: why an ad failed.
package com.facebook.ads;

public class AdError {
	private final String m_ErrorMessage;

	AdError(String errorMessage) {
		m_ErrorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return m_ErrorMessage;
	}
}
