// Stand-in for Play Core's AssetPackStates: the states of the packs asked about, by name.
package com.google.android.play.core.assetpacks;

import java.util.Map;

public class AssetPackStates {
	private final Map<String, AssetPackState> m_States;

	AssetPackStates(Map<String, AssetPackState> states) {
		m_States = states;
	}

	public Map<String, AssetPackState> packStates() {
		return m_States;
	}
}
