// Stand-in for the in-app billing sample's IabResult: a response code and its message.
package com.android.vending.util;

public class IabResult {
	int m_nResponse;
	String m_Message;

	public IabResult(int response, String message) {
		m_nResponse = response;
		m_Message = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
	}

	public boolean isSuccess() {
		return m_nResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	public String getMessage() {
		return m_Message;
	}

	public String toString() {
		return "IabResult: " + m_Message;
	}
}
