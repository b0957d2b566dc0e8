// Stand-in for the Facebook SDK's ShareHashtag: the hashtag of a share.
package com.facebook.share.model;

public class ShareHashtag {
	private final String m_Hashtag;

	private ShareHashtag(String hashtag) {
		m_Hashtag = hashtag;
	}

	@Override
	public String toString() {
		return m_Hashtag;
	}

	public static class Builder {
		private String m_Hashtag;

		public Builder setHashtag(String hashtag) {
			m_Hashtag = hashtag;
			return this;
		}

		public ShareHashtag build() {
			return new ShareHashtag(m_Hashtag);
		}
	}
}
