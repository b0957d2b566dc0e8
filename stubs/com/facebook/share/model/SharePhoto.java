// Stand-in for the Facebook SDK's SharePhoto: a bitmap or an image URL.
package com.facebook.share.model;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Holds only a bitmap or an image URL, without the caption and user-generated flag of the SDK
 * class.
 */
public class SharePhoto {
	private final Bitmap m_Bitmap;
	private final Uri m_ImageUrl;

	private SharePhoto(Builder builder) {
		m_Bitmap = builder.m_Bitmap;
		m_ImageUrl = builder.m_ImageUrl;
	}

	@Override
	public String toString() {
		if (m_Bitmap != null)
			return "bitmap " + m_Bitmap.getWidth() + "x" + m_Bitmap.getHeight();
		return "image " + m_ImageUrl;
	}

	public static class Builder {
		private Bitmap m_Bitmap;
		private Uri m_ImageUrl;

		public Builder setBitmap(Bitmap bitmap) {
			m_Bitmap = bitmap;
			return this;
		}

		public Builder setImageUrl(Uri imageUrl) {
			m_ImageUrl = imageUrl;
			return this;
		}

		public SharePhoto build() {
			return new SharePhoto(this);
		}
	}
}
