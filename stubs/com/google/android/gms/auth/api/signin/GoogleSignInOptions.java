// Stand-in for Play services' GoogleSignInOptions: what a sign-in is asked to return (an id token for a server client id, the email).
package com.google.android.gms.auth.api.signin;

import java.io.Serializable;

public class GoogleSignInOptions implements Serializable {
	public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, false);

	final String m_ServerClientId;
	final boolean m_bEmail;

	private GoogleSignInOptions(String serverClientId, boolean email) {
		m_ServerClientId = serverClientId;
		m_bEmail = email;
	}

	public static final class Builder {
		private String m_ServerClientId;
		private boolean m_bEmail;

		public Builder(GoogleSignInOptions options) {
			m_ServerClientId = options.m_ServerClientId;
			m_bEmail = options.m_bEmail;
		}

		public Builder requestIdToken(String serverClientId) {
			m_ServerClientId = serverClientId;
			return this;
		}

		public Builder requestEmail() {
			m_bEmail = true;
			return this;
		}

		public GoogleSignInOptions build() {
			return new GoogleSignInOptions(m_ServerClientId, m_bEmail);
		}
	}
}
