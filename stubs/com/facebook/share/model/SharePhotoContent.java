// Stand-in for the Facebook SDK's SharePhotoContent: photos to share.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps only the photos and the hashtag of the SDK class.
 */
public class SharePhotoContent extends ShareContent {
	private final List<SharePhoto> m_Photos;

	private SharePhotoContent(Builder builder) {
		super(builder.m_ShareHashtag);
		m_Photos = builder.m_Photos;
	}

	@Override
	public String toString() {
		return "photos " + m_Photos + " " + super.toString();
	}

	public static class Builder {
		private final List<SharePhoto> m_Photos = new ArrayList<SharePhoto>();
		private ShareHashtag m_ShareHashtag;

		public Builder addPhoto(SharePhoto photo) {
			m_Photos.add(photo);
			return this;
		}

		public Builder setShareHashtag(ShareHashtag shareHashtag) {
			m_ShareHashtag = shareHashtag;
			return this;
		}

		public SharePhotoContent build() {
			return new SharePhotoContent(this);
		}
	}
}
