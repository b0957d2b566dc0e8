package com.dalrovel.plugin;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * File helpers of CrashHandler: the breakpad directory and the INI text of crash_game.log.
 */
public class CrashHandlerUtil {
	private static final String TAG = "CrashHandlerUtil";

	/**
	 * True when the directory exists afterwards.
	 */
	public static boolean createDir(String path) {
		if (path == null || path.isEmpty()) return false;
		File dir = new File(path);
		return dir.isDirectory() || dir.mkdirs();
	}

	/**
	 * Deletes everything inside the directory and keeps the directory itself.
	 */
	public static void clearDir(String path) {
		if (path == null || path.isEmpty()) return;
		File[] files = new File(path).listFiles();
		if (files == null) return;
		for (File f : files) {
			if (f.isDirectory())
				clearDir(f.getAbsolutePath());
			if (!f.delete())
				Log.i(TAG, "clearDir cannot delete: " + f.getAbsolutePath());
		}
	}

	/**
	 * One Properties per [SECTION] of key=value lines. crash_game.log is appended to, so a section
	 * can appear several times: its entries are merged, later values winning. Lines before the
	 * first section, blank lines and ; or # comments are skipped.
	 */
	public static Map<String, Properties> parseINI(Reader reader) throws IOException {
		Map<String, Properties> iniMap = new HashMap<String, Properties>();
		BufferedReader br = new BufferedReader(reader);
		Properties section = null;
		String line;
		while ((line = br.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith(";") || line.startsWith("#"))
				continue;

			if (line.startsWith("[") && line.endsWith("]")) {
				String name = line.substring(1, line.length() - 1).trim();
				section = iniMap.get(name);
				if (section == null) {
					section = new Properties();
					iniMap.put(name, section);
				}
				continue;
			}

			int eq = line.indexOf('=');
			if (section != null && eq > 0)
				section.setProperty(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
		}
		return iniMap;
	}
}
