// Stand-in for the Facebook SDK's CallbackManager: hands forwarded Activity results to the callback registered for their request code.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;

public class CallbackManager {
	// Request codes of the stand-in FacebookActivity, one per kind of dialog.
	public static final int LOGIN_REQUEST_CODE = 64206;
	public static final int SHARE_REQUEST_CODE = 64207;
	public static final int GAME_REQUEST_CODE = 64208;

	public interface Callback {
		void onActivityResult(int resultCode, Intent data);
	}

	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}

	private final HashMap<Integer, Callback> m_Callbacks = new HashMap<Integer, Callback>();

	// A later registration for the same request code replaces the earlier one.
	public void registerCallback(int requestCode, Callback callback) {
		m_Callbacks.put(requestCode, callback);
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		Callback callback = m_Callbacks.get(requestCode);
		if (callback == null)
			return false;
		callback.onActivityResult(resultCode, data);
		return true;
	}
}
