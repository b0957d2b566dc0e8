// Stand-in for the Facebook SDK's ShareContent: the common base of the contents a ShareDialog shows.
package com.facebook.share.model;

public abstract class ShareContent {
	private final ShareHashtag m_ShareHashtag;

	ShareContent(ShareHashtag shareHashtag) {
		m_ShareHashtag = shareHashtag;
	}

	@Override
	public String toString() {
		return "hashtag " + m_ShareHashtag;
	}
}
