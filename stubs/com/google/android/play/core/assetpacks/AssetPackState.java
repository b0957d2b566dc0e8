// Stand-in for Play Core's AssetPackState: one pack's status and download progress.
package com.google.android.play.core.assetpacks;

/**
 * Returns the six values it was built with; nothing checks that the percentage and byte counts
 * agree.
 */
public class AssetPackState {
	private final String m_kName;
	private final int m_nStatus;
	private final int m_nErrorCode;
	private final long m_nBytesDownloaded;
	private final long m_nTotalBytes;
	private final int m_nPercent;

	AssetPackState(String name, int status, int errorCode, long bytesDownloaded, long totalBytes, int percent) {
		m_kName = name;
		m_nStatus = status;
		m_nErrorCode = errorCode;
		m_nBytesDownloaded = bytesDownloaded;
		m_nTotalBytes = totalBytes;
		m_nPercent = percent;
	}

	public String name() {
		return m_kName;
	}

	public int status() {
		return m_nStatus;
	}

	public int errorCode() {
		return m_nErrorCode;
	}

	public long bytesDownloaded() {
		return m_nBytesDownloaded;
	}

	public long totalBytesToDownload() {
		return m_nTotalBytes;
	}

	public int transferProgressPercentage() {
		return m_nPercent;
	}
}
