// Stand-in for the LINE SDK's LineApiError.
package com.linecorp.linesdk;

public class LineApiError {
	final String m_Message;

	public LineApiError(String message) {
		m_Message = message;
	}

	public String toString() {
		return "LineApiError{message='" + m_Message + "'}";
	}
}
