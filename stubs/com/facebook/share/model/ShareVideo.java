// Stand-in for the Facebook SDK's ShareVideo: a local video URI.
package com.facebook.share.model;

import android.net.Uri;

public class ShareVideo {
	private final Uri m_LocalUrl;

	private ShareVideo(Uri localUrl) {
		m_LocalUrl = localUrl;
	}

	@Override
	public String toString() {
		return "video " + m_LocalUrl;
	}

	public static class Builder {
		private Uri m_LocalUrl;

		public Builder setLocalUrl(Uri localUrl) {
			m_LocalUrl = localUrl;
			return this;
		}

		public ShareVideo build() {
			return new ShareVideo(m_LocalUrl);
		}
	}
}
