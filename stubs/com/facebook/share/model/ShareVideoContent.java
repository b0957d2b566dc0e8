// Stand-in for the Facebook SDK's ShareVideoContent: a video to share.
package com.facebook.share.model;

/**
 * Keeps only the video and hashtag, without the title, description or preview photo of the SDK
 * class.
 */
public class ShareVideoContent extends ShareContent {
	private final ShareVideo m_Video;

	private ShareVideoContent(Builder builder) {
		super(builder.m_ShareHashtag);
		m_Video = builder.m_Video;
	}

	@Override
	public String toString() {
		return m_Video + " " + super.toString();
	}

	public static class Builder {
		private ShareVideo m_Video;
		private ShareHashtag m_ShareHashtag;

		public Builder setVideo(ShareVideo video) {
			m_Video = video;
			return this;
		}

		public Builder setShareHashtag(ShareHashtag shareHashtag) {
			m_ShareHashtag = shareHashtag;
			return this;
		}

		public ShareVideoContent build() {
			return new ShareVideoContent(this);
		}
	}
}
