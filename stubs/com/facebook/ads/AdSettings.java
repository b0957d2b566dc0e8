// Stand-in for Audience Network's AdSettings: logs that the debugger was asked for.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class AdSettings {
	public static void turnOnSDKDebugger(Context context) {
		Log.d(FullScreenAd.TAG, "turnOnSDKDebugger for " + context.getPackageName());
	}
}
