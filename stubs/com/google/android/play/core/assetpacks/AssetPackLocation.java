// Stand-in for Play Core's AssetPackLocation: where an installed pack's assets are (always a folder of files).
package com.google.android.play.core.assetpacks;

public class AssetPackLocation {
	private final String m_AssetsPath;

	AssetPackLocation(String assetsPath) {
		m_AssetsPath = assetsPath;
	}

	public String assetsPath() {
		return m_AssetsPath;
	}

	public int packStorageMethod() {
		return 0;  // AssetPackStorageMethod.STORAGE_FILES
	}
}
