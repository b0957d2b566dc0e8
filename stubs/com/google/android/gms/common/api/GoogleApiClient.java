// Stand-in for Play services' GoogleApiClient: connecting always succeeds and onConnected arrives on the main thread; disconnect cancels a pending connect.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.auth.api.signin.SignInHubActivity;
import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds a state and an attempt counter. connect posts a job to the main looper that sets CONNECTED
 * and calls each onConnected callback with a null hint, unless a disconnect has bumped the counter
 * since. Unlike Play services, nothing is contacted, and a failure listener is dropped rather than
 * kept.
 */
public class GoogleApiClient {
	private static final String TAG = "GmsStandIn";
	private static final int DISCONNECTED = 0, CONNECTING = 1, CONNECTED = 2;

	private final Context m_Context;
	private final List<ConnectionCallbacks> m_Callbacks;
	private final Map<Api<?>, Object> m_ApiOptions;
	private int m_nState = DISCONNECTED;
	private int m_nAttempt;

	private GoogleApiClient(Builder builder) {
		m_Context = builder.m_Context;
		m_Callbacks = builder.m_Callbacks;
		m_ApiOptions = builder.m_ApiOptions;
	}

	public Context getContext() {
		return m_Context;
	}

	/** The options this client was built with for api (read by the sign-in stand-in). */
	@SuppressWarnings("unchecked")
	public <O> O getApiOptions(Api<O> api) {
		return (O)m_ApiOptions.get(api);
	}

	public boolean isConnecting() {
		return m_nState == CONNECTING;
	}

	public boolean isConnected() {
		return m_nState == CONNECTED;
	}

	public void connect() {
		if (m_nState != DISCONNECTED) return;
		m_nState = CONNECTING;
		final int attempt = ++m_nAttempt;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (attempt != m_nAttempt) return;
			m_nState = CONNECTED;
			Log.i(TAG, "GoogleApiClient connected");
			for (ConnectionCallbacks c : new ArrayList<>(m_Callbacks)) c.onConnected(null);
		});
	}

	public void disconnect() {
		m_nState = DISCONNECTED;
		m_nAttempt++;
	}

	public void reconnect() {
		disconnect();
		connect();
	}

	public PendingResult<Status> clearDefaultAccountAndReconnect() {
		SignInHubActivity.signOut(m_Context);
		reconnect();
		return new PendingResult<>(new Status(0));
	}

	public static final class Builder {
		private final Context m_Context;
		private final List<ConnectionCallbacks> m_Callbacks = new ArrayList<>();
		private final Map<Api<?>, Object> m_ApiOptions = new HashMap<>();

		public Builder(Context context) {
			m_Context = context;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			m_Callbacks.add(callbacks);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;  // a connection never fails here
		}

		public <O> Builder addApi(Api<O> api, O options) {
			m_ApiOptions.put(api, options);
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}
}
