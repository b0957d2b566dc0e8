// Stand-in for the LINE SDK's LineLoginResult.
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;

public class LineLoginResult {
	final LineApiResponseCode m_ResponseCode;
	final LineProfile m_Profile;
	final LineCredential m_Credential;
	final LineApiError m_ErrorData;

	LineLoginResult(LineApiResponseCode code, LineProfile profile, LineCredential credential, LineApiError error) {
		m_ResponseCode = code;
		m_Profile = profile;
		m_Credential = credential;
		m_ErrorData = error;
	}

	public LineApiResponseCode getResponseCode() { return m_ResponseCode; }
	public LineProfile getLineProfile() { return m_Profile; }
	public LineCredential getLineCredential() { return m_Credential; }
	public LineApiError getErrorData() { return m_ErrorData; }
}
