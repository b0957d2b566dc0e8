// Stand-in for Play Core's Task: a result set once (setResult is the stand-in's completion hook); listeners run on the main thread.
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Completes only with a result, never with a failure. Listeners added before completion wait in a
 * list until setResult posts them to the main looper.
 */
public class Task<ResultT> {
	private final Handler m_Handler = new Handler(Looper.getMainLooper());
	private final List<Runnable> m_Waiting = new ArrayList<>();
	private boolean m_bComplete;
	private ResultT m_Result;

	public Task() {}

	public Task(ResultT result) {
		setResult(result);
	}

	public synchronized void setResult(ResultT result) {
		if (m_bComplete) return;
		m_Result = result;
		m_bComplete = true;
		for (Runnable r : m_Waiting) m_Handler.post(r);
		m_Waiting.clear();
	}

	public synchronized ResultT getResult() {
		if (!m_bComplete) throw new IllegalStateException("Task is not yet complete");
		return m_Result;
	}

	private synchronized void whenComplete(Runnable r) {
		if (m_bComplete) m_Handler.post(r);
		else m_Waiting.add(r);
	}

	public Task<ResultT> addOnCompleteListener(final OnCompleteListener<ResultT> listener) {
		whenComplete(() -> listener.onComplete(this));
		return this;
	}

	public Task<ResultT> addOnSuccessListener(final OnSuccessListener<? super ResultT> listener) {
		whenComplete(() -> listener.onSuccess(m_Result));
		return this;
	}
}
