// Stand-in for Play services' PendingResult: the stand-in's calls finish at once; the callback runs on the main thread.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R> {
	private final R m_Result;

	public PendingResult(R result) {
		m_Result = result;
	}

	public void setResultCallback(final ResultCallback<? super R> callback) {
		new Handler(Looper.getMainLooper()).post(() -> callback.onResult(m_Result));
	}
}
