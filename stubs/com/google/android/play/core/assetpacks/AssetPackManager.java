// Stand-in for Play Core's AssetPackManager: a pack is the folder getFilesDir()/assetpacks/<name>/assets; fetch moves it DOWNLOADING then COMPLETED (listeners on the main thread), removePack deletes it.
package com.google.android.play.core.assetpacks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.play.core.assetpacks.model.AssetPackStatus;
import com.google.android.play.core.tasks.Task;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the registered listeners and the names of packs being fetched. fetch marks a missing pack
 * as downloading, then, on the main looper, only creates its empty assets folder instead of
 * downloading from Play. A fetched pack therefore reports COMPLETED while holding no files, unless
 * something else writes them there.
 */
public class AssetPackManager {
	private static final String TAG = "PlayCoreStandIn";
	private final Context m_Context;
	private final Handler m_Handler = new Handler(Looper.getMainLooper());
	private final List<AssetPackStateUpdateListener> m_Listeners = new ArrayList<>();
	private final Set<String> m_Downloading = new HashSet<>();

	AssetPackManager(Context context) {
		m_Context = context;
	}

	private File packDir(String name) {
		return new File(new File(m_Context.getFilesDir(), "assetpacks"), name);
	}

	private static long size(File f) {
		File[] children = f.listFiles();
		if (children == null) return f.length();
		long total = 0;
		for (File c : children) total += size(c);
		return total;
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) for (File c : children) delete(c);
		f.delete();
	}

	public AssetPackLocation getPackLocation(String packName) {
		File assets = new File(packDir(packName), "assets");
		return assets.isDirectory() ? new AssetPackLocation(assets.getPath()) : null;
	}

	public Map<String, AssetPackLocation> getPackLocations() {
		Map<String, AssetPackLocation> locations = new HashMap<>();
		String[] names = new File(m_Context.getFilesDir(), "assetpacks").list();
		if (names != null) {
			for (String name : names) {
				AssetPackLocation location = getPackLocation(name);
				if (location != null) locations.put(name, location);
			}
		}
		return locations;
	}

	private synchronized AssetPackState stateOf(String packName) {
		if (getPackLocation(packName) != null) {
			long bytes = size(packDir(packName));
			// Unlike Play Core, the byte counts are the pack's size on disk, used as both
			// downloaded and total.
			return new AssetPackState(packName, AssetPackStatus.COMPLETED, 0, bytes, bytes, 100);
		}
		return new AssetPackState(packName, m_Downloading.contains(packName) ? AssetPackStatus.DOWNLOADING : AssetPackStatus.NOT_INSTALLED, 0, 0, 0, 0);
	}

	private AssetPackStates statesOf(List<String> packNames) {
		Map<String, AssetPackState> states = new HashMap<>();
		for (String name : packNames) states.put(name, stateOf(name));
		return new AssetPackStates(states);
	}

	public Task<AssetPackStates> getPackStates(List<String> packNames) {
		return new Task<>(statesOf(packNames));
	}

	public synchronized void registerListener(AssetPackStateUpdateListener listener) {
		m_Listeners.add(listener);
	}

	public synchronized void unregisterListener(AssetPackStateUpdateListener listener) {
		m_Listeners.remove(listener);
	}

	public synchronized void clearListeners() {
		m_Listeners.clear();
	}

	private void notifyState(String packName, AssetPackState state) {
		Log.i(TAG, "pack " + packName + " status " + state.status());
		List<AssetPackStateUpdateListener> listeners;
		synchronized (this) {
			listeners = new ArrayList<>(m_Listeners);
		}
		for (AssetPackStateUpdateListener l : listeners) l.onStateUpdate(state);
	}

	public Task<AssetPackStates> fetch(List<String> packNames) {
		for (final String name : packNames) {
			if (getPackLocation(name) != null) {
				m_Handler.post(() -> notifyState(name, stateOf(name)));
				continue;
			}
			synchronized (this) {
				m_Downloading.add(name);
			}
			m_Handler.post(() -> notifyState(name, stateOf(name)));
			m_Handler.post(() -> {
				synchronized (this) {
					if (!m_Downloading.remove(name)) return;  // removed meanwhile
				}
				File assets = new File(packDir(name), "assets");
				boolean made = assets.mkdirs() || assets.isDirectory();
				notifyState(name, made ? stateOf(name) : new AssetPackState(name, AssetPackStatus.FAILED, -100, 0, 0, 0));  // -100 INTERNAL_ERROR
			});
		}
		return new Task<>(statesOf(packNames));
	}

	public Task<Void> removePack(String packName) {
		synchronized (this) {
			m_Downloading.remove(packName);
		}
		delete(packDir(packName));
		Log.i(TAG, "pack " + packName + " removed");
		return new Task<>(null);
	}

	public Task<Integer> showCellularDataConfirmation(Activity activity) {
		final Task<Integer> task = new Task<>();
		new AlertDialog.Builder(activity)
				.setMessage("Download asset packs over mobile data?")
				.setPositiveButton(android.R.string.ok, (d, w) -> task.setResult(Activity.RESULT_OK))
				.setNegativeButton(android.R.string.cancel, (d, w) -> task.setResult(Activity.RESULT_CANCELED))
				.setOnCancelListener(d -> task.setResult(Activity.RESULT_CANCELED))
				.show();
		return task;
	}
}
