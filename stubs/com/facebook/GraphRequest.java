// Stand-in for the Facebook SDK's GraphRequest: answers /me with the local user's requested fields on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private final AccessToken m_Token;
	private final GraphJSONObjectCallback m_Callback;
	private Bundle m_Parameters = new Bundle();

	private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
		m_Token = token;
		m_Callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, callback);
	}

	public void setParameters(Bundle parameters) {
		m_Parameters = parameters;
	}

	/**
	 * No network call here: the answer is built locally and posted to the main thread.
	 */
	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				// A null token gives a null object and a response with no error, where the SDK
				// reports an error.
				JSONObject object = m_Token == null ? null : me(m_Parameters.getString("fields", "id,name"));
				Log.d(FacebookSdk.TAG, "GraphRequest /me: " + object);
				if (m_Callback != null)
					m_Callback.onCompleted(object, new GraphResponse(object));
			}
		});
	}

	// Fields the stand-in does not know are left out, as the Graph API leaves out empty ones.
	private JSONObject me(String fields) {
		Profile profile = new Profile(m_Token.getUserId());
		JSONObject object = new JSONObject();
		try {
			for (String field : fields.split(",")) {
				field = field.trim();
				if (field.equals("id"))
					object.put(field, profile.m_Id);
				else if (field.equals("name"))
					object.put(field, profile.m_Name);
				else if (field.equals("link"))
					object.put(field, "https://www.facebook.com/app_scoped_user_id/" + profile.m_Id + "/");
			}
		} catch (JSONException e) {
			throw new FacebookException(e.getMessage());
		}
		return object;
	}
}
