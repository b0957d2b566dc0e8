// Stand-in for the Google Mobile Ads RewardItem: the reward of a watched rewarded video.
package com.google.android.gms.ads.reward;

public class RewardItem {
	private final String m_Type;
	private final int m_nAmount;

	public RewardItem(String type, int amount) {
		m_Type = type;
		m_nAmount = amount;
	}

	public String getType() {
		return m_Type;
	}

	public int getAmount() {
		return m_nAmount;
	}
}
