// Stand-in for Play services' Task: the stand-in's tasks finish at once with their result; listeners run on the main thread.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {
	private final TResult m_Result;

	public Task(TResult result) {
		m_Result = result;
	}

	public boolean isSuccessful() {
		return true;
	}

	public Task<TResult> addOnCompleteListener(Activity activity, final OnCompleteListener<TResult> listener) {
		new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
		return this;
	}

	public Task<TResult> addOnSuccessListener(Activity activity, final OnSuccessListener<? super TResult> listener) {
		new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(m_Result));
		return this;
	}
}
