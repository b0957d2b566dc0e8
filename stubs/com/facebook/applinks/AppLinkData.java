// Stand-in for the Facebook SDK's AppLinkData: there is no deferred app link here, so the handler gets null on the main thread.
package com.facebook.applinks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLinkData {
	public interface CompletionHandler {
		void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
	}

	public static void fetchDeferredAppLinkData(Context context, final CompletionHandler completionHandler) {
		Log.d("FBStandIn", "fetchDeferredAppLinkData for " + context.getPackageName());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				completionHandler.onDeferredAppLinkDataFetched(null);
			}
		});
	}
}
