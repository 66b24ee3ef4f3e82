/*
 * Keeps one shared list of record managers so that a change saved by one manager makes the others
 * that cache the same record class reload. Each RecordManager adds itself from its constructor,
 * and RecordManager's add, update and remove then call notifyObservers.
 */
package com.brasario.db.access;

import com.orm.SugarRecord;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ObserverRegistry {
	private static final ObserverRegistry instance = new ObserverRegistry();
	/**
	 * Weak references let short-lived managers, such as those built per call for one playlist, be
	 * collected while still listed; get() then yields null and they are skipped.
	 */
	private List<WeakReference<RecordManager>> observers = new ArrayList<>();

	public static ObserverRegistry getInstance() {
		return instance;
	}

	private ObserverRegistry() {
	}

	void register(RecordManager observer) {
		observers.add(new WeakReference<>(observer));
	}

	// Reloads every other live manager of the same record class
	<T extends SugarRecord> void notifyObservers(RecordManager fromManager, RecordManager.ChangeType type, T record) {
		for (WeakReference<RecordManager> reference : observers) {
			RecordManager recordManager = reference.get();
			// Only the record class is compared, so a change from one PlaylistVideoManager reloads
			// every other live PlaylistVideoManager, whatever playlist it was built for.
			if (recordManager != null && recordManager != fromManager && fromManager.getRecordClass() == recordManager.getRecordClass()) {
				recordManager.reload();
			}
		}
	}
}
