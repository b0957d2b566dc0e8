// Stand-in for FCM's RemoteMessage: a message as its Intent extras carry it (notification title and body under gcm.notification.*).
package com.google.firebase.messaging;

import android.os.Bundle;

public class RemoteMessage {
	private final Bundle m_Bundle;

	public RemoteMessage(Bundle bundle) {
		m_Bundle = bundle == null ? new Bundle() : bundle;
	}

	public Notification getNotification() {
		String title = m_Bundle.getString("gcm.notification.title");
		String body = m_Bundle.getString("gcm.notification.body");
		return title == null && body == null ? null : new Notification(title, body);
	}

	public static class Notification {
		private final String m_Title;
		private final String m_Body;

		Notification(String title, String body) {
			m_Title = title;
			m_Body = body;
		}

		public String getTitle() {
			return m_Title;
		}

		public String getBody() {
			return m_Body;
		}
	}
}
