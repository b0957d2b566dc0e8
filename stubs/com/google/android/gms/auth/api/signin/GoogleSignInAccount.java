// Stand-in for Play services' GoogleSignInAccount: the signed-in local user.
package com.google.android.gms.auth.api.signin;

import java.io.Serializable;

/**
 * Serializable here, where the Play services class is Parcelable instead.
 */
public class GoogleSignInAccount implements Serializable {
	private final String m_Id;
	private final String m_IdToken;
	private final String m_Email;
	private final String m_DisplayName;

	GoogleSignInAccount(String id, String idToken, String email, String displayName) {
		m_Id = id;
		m_IdToken = idToken;
		m_Email = email;
		m_DisplayName = displayName;
	}

	public String getId() {
		return m_Id;
	}

	public String getIdToken() {
		return m_IdToken;
	}

	public String getEmail() {
		return m_Email;
	}

	public String getDisplayName() {
		return m_DisplayName;
	}
}
