// Stand-in for the Facebook SDK's GameRequestContent: the title and message of a game request.
package com.facebook.share.model;

/**
 * Keeps only a title and a message, without the recipients and other fields of the SDK class.
 */
public class GameRequestContent {
	private final String m_Title;
	private final String m_Message;

	private GameRequestContent(String title, String message) {
		m_Title = title;
		m_Message = message;
	}

	@Override
	public String toString() {
		return "title " + m_Title + " message " + m_Message;
	}

	public static class Builder {
		private String m_Title;
		private String m_Message;

		public Builder setTitle(String title) {
			m_Title = title;
			return this;
		}

		public Builder setMessage(String message) {
			m_Message = message;
			return this;
		}

		public GameRequestContent build() {
			return new GameRequestContent(m_Title, m_Message);
		}
	}
}
