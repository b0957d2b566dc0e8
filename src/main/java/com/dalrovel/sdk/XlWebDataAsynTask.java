package com.dalrovel.sdk;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The HTTP task of every server call. execute(url) is a GET of the URL as given; with Java_Post,
 * execute(url, body) posts the ready-made k=v&... body as a form. The listener gets the raw body
 * (UTF-8) on the UI thread, or "" on failure.
 */
public class XlWebDataAsynTask extends AsyncTask<String, Integer, String> {

	static final String TAG = "XlWebDataAsynTask";
	static final int nTimeOut = 10000; // in ms

	public enum eMethodType {
		Java_Get,
		Java_Post
	}

	public interface OnLoginTaskListener {
		void onCompleted(String result);
	}

	private Activity m_MainAC = null;
	private eMethodType m_eMethodType = eMethodType.Java_Get;
	private boolean m_bShowLoading = true;
	private OnLoginTaskListener m_Listener = null;

	public XlWebDataAsynTask(Activity ac) {
		this(ac, eMethodType.Java_Get, true);
	}

	public XlWebDataAsynTask(Activity ac, boolean bShowLoading) {
		this(ac, eMethodType.Java_Get, bShowLoading);
	}

	public XlWebDataAsynTask(Activity ac, eMethodType type, boolean bShowLoading) {
		m_MainAC = ac;
		m_eMethodType = type;
		m_bShowLoading = bShowLoading;
	}

	public void setOnLoginTaskListener(OnLoginTaskListener listener) {
		m_Listener = listener;
	}

	@Override
	protected void onPreExecute() {
		// XlUtil shows it through runOnUiThread, so execute() may come from the game's thread.
		if (m_bShowLoading)
			XlUtil.ShowLoadingProgress(m_MainAC, "loading");
	}

	@Override
	protected String doInBackground(String... params) {
		if (params == null || params.length == 0)
			return "";

		String kBody = null;
		if (m_eMethodType == eMethodType.Java_Post && params.length >= 2)
			kBody = params[1];

		try {
			return new String(request(params[0], kBody), "UTF-8");
		} catch (Exception e) {
			Log.e(TAG, "doInBackground: " + e.getMessage());
			return "";
		}
	}

	@Override
	protected void onPostExecute(String result) {
		// Hidden before the listener, because listeners finish() their host.
		if (m_bShowLoading)
			XlUtil.HideLoadingProgress(m_MainAC);

		if (m_Listener != null)
			m_Listener.onCompleted(result == null ? "" : result);
	}

	/**
	 * Synchronous GET on the caller's thread, with no dialog. Returns the body, or an empty array.
	 */
	public byte[] DownloadFile(String url) {
		return request(url, null);
	}

	/**
	 * GET when kBody is null, else a form POST of kBody. Only a 200 answer counts; anything else
	 * gives an empty array.
	 */
	private static byte[] request(String kUrl, String kBody) {
		HttpURLConnection kConnection = null;
		try {
			URL url = new URL(kUrl);
			kConnection = (HttpURLConnection) (url.openConnection());
			kConnection.setReadTimeout(nTimeOut);
			kConnection.setConnectTimeout(nTimeOut);
			kConnection.setUseCaches(false);
			kConnection.setDoInput(true);

			if (kBody != null) {
				kConnection.setRequestMethod("POST");
				kConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				kConnection.setDoOutput(true);
				OutputStream os = kConnection.getOutputStream();
				os.write(kBody.getBytes("UTF-8"));
				os.flush();
				os.close();
			} else {
				kConnection.setRequestMethod("GET");
			}

			int nResult = kConnection.getResponseCode();
			if (nResult != HttpURLConnection.HTTP_OK) {
				Log.d(TAG, "connect fail: " + nResult + " " + kUrl);
				return new byte[0];
			}

			InputStream is = kConnection.getInputStream();
			ByteArrayOutputStream kOut = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1)
				kOut.write(buf, 0, n);
			is.close();
			return kOut.toByteArray();
		} catch (Exception e) {
			Log.e(TAG, "request fail: " + kUrl + " " + e);
			return new byte[0];
		} finally {
			if (kConnection != null)
				kConnection.disconnect();
		}
	}
}
