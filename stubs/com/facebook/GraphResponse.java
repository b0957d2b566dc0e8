// Stand-in for the Facebook SDK's GraphResponse: wraps the answer of a stand-in GraphRequest.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
	private final JSONObject m_Object;

	GraphResponse(JSONObject object) {
		m_Object = object;
	}

	@Override
	public String toString() {
		return "GraphResponse " + m_Object;
	}
}
