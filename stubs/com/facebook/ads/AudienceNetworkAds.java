// Stand-in for Audience Network's AudienceNetworkAds: initializes at once and reports it on the main thread.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AudienceNetworkAds {
	private static boolean m_bInitialized = false;

	public interface InitListener {
		void onInitialized(InitResult result);
	}

	/**
	 * There is no isSuccess() here, unlike the SDK's result.
	 */
	public static class InitResult {
		private final String m_Message;

		InitResult(String message) {
			m_Message = message;
		}

		public String getMessage() {
			return m_Message;
		}
	}

	public static class InitSettingsBuilder {
		private final String m_PackageName;
		private InitListener m_Listener = null;

		InitSettingsBuilder(Context context) {
			m_PackageName = context.getPackageName();
		}

		public InitSettingsBuilder withInitListener(InitListener listener) {
			m_Listener = listener;
			return this;
		}

		public void initialize() {
			// Set at once, before the listener runs; the SDK sets it when background
			// initialization ends.
			m_bInitialized = true;
			if (m_Listener == null)
				return;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					m_Listener.onInitialized(new InitResult("Initialized for " + m_PackageName));
				}
			});
		}
	}

	public static boolean isInitialized(Context context) {
		return m_bInitialized;
	}

	public static InitSettingsBuilder buildInitSettings(Context context) {
		return new InitSettingsBuilder(context);
	}
}
