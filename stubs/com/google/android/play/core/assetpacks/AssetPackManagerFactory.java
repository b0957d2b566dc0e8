// Stand-in for Play Core's AssetPackManagerFactory: one manager per app.
package com.google.android.play.core.assetpacks;

import android.content.Context;

public class AssetPackManagerFactory {
	private static AssetPackManager s_Manager;

	public static synchronized AssetPackManager getInstance(Context context) {
		if (s_Manager == null)
			s_Manager = new AssetPackManager(context.getApplicationContext());
		return s_Manager;
	}
}
