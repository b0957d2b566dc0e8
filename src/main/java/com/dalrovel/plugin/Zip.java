package com.dalrovel.plugin;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes one zip file: makeZip opens it, addZipFile adds a file under its own name, closeZip
 * finishes it. The caller counts the files it added in ZipCount.
 */
public class Zip {
	private static final String TAG = "Zip";

	public static int ZipCount = 0;

	private ZipOutputStream m_ZipOut = null;

	public void makeZip(String zipPath) throws IOException {
		ZipCount = 0;
		m_ZipOut = new ZipOutputStream(new FileOutputStream(zipPath));
		Log.i(TAG, "makeZip: " + zipPath);
	}

	public void addZipFile(String filePath) throws IOException {
		File f = new File(filePath);
		FileInputStream in = new FileInputStream(f);
		try {
			m_ZipOut.putNextEntry(new ZipEntry(f.getName()));
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1)
				m_ZipOut.write(buf, 0, n);
			m_ZipOut.closeEntry();
		} finally {
			in.close();
		}
	}

	public void closeZip() throws IOException {
		if (m_ZipOut == null) return;
		m_ZipOut.close();
		m_ZipOut = null;
		Log.i(TAG, "closeZip files: " + ZipCount);
	}
}
