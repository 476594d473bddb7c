/*
 * Retained fragment that keeps Destroyable objects by int id across activity recreation. get
 * removes the entry, so each object is handed out once. After onDestroy the map is null, so put is
 * ignored and get returns null.
 */
package de.alrelix.ui.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;

public class StorageFragment extends Fragment {
	private SparseArray<Destroyable> destroyables = new SparseArray<Destroyable>();

	public Destroyable get(int id) {
		if (destroyables == null) {
			return null;
		}
		Destroyable data = destroyables.get(id);
		destroyables.remove(id);

		return data;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRetainInstance(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyables = null;
	}

	public void put(int id, Destroyable data) {
		if (destroyables != null) {
			destroyables.put(id, data);
		}
	}
}
