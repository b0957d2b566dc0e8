// Stand-in for Audience Network's AdSize: a banner height in dp.
package com.facebook.ads;

public class AdSize {
	public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);

	final int m_HeightDp;

	private AdSize(int heightDp) {
		m_HeightDp = heightDp;
	}
}
