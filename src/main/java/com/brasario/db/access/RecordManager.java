/*
 * Base for in-memory caches of one SugarRecord table. reload reads every row, keeps those
 * isIncluded accepts and sorts them with the manager itself as Comparator. add, update and remove
 * write to the database and adjust the cache. They then tell local listeners the changed position,
 * or send a full reload when sorting moved records. Finally they ask ObserverRegistry to reload
 * the other managers of the same class. Each instance registers and loads in its constructor,
 * before subclass fields are set.
 */
package com.brasario.db.access;

import com.orm.SugarRecord;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class RecordManager<T extends SugarRecord> implements Comparator {
	public enum ChangeType {
		Add,
		Delete,
		Update,
		Reload
	}

	/**
	 * getRecords hands out this list itself, so subclasses such as PlaylistVideoManager change it
	 * in place.
	 */
	private List<T> records;
	private List<Listener> listeners = new ArrayList<>();

	protected RecordManager() {
		ObserverRegistry.getInstance().register(this);
		reload();
	}

	// Looks the field up in the class and then in its superclasses
	private static Field findField(Class<?> clazz, String fieldName) {
		try {
			// The null check ends the search once the superclass chain passes Object.
			return clazz == null ? null : clazz.getDeclaredField(fieldName);
		} catch (NoSuchFieldException e) {
			return findField(clazz.getSuperclass(), fieldName);
		}
	}

	public int compareRecords(T lhs, T rhs) {
		// Default order is ascending id.
		return lhs.getId().compareTo(rhs.getId());
	}

	protected void notifyListeners(ChangeType changeType, int position) {
		if (listeners != null && listeners.size() > 0) {
			for (Listener listener : listeners) {
				switch (changeType){
					case Add:
						listener.onItemInserted(position);
						break;
					case Delete:
						listener.onItemRemoved(position);
						break;
					case Update:
						listener.onItemChanged(position);
						break;
					case Reload:
						listener.onDataChanged();
						break;
				}
			}
		}
	}

	public <V> T findFirst(String fieldName, V value) {
		List<T> matches = findAll(fieldName, value);
		return matches.size() > 0 ? matches.get(0) : null;
	}

	public void add(T record) {
		record.save();

		records.add(record);

		// The copy is taken after appending but before sorting. If sorting leaves it unchanged,
		// the new record stays last and a single insert is reported. Ids [1,3] plus 2 sort to
		// [1,2,3], which differs from [1,3,2], so Reload is sent instead.
		List<T> oldRecords = new ArrayList<>(records);
		Collections.sort(records, this);

		if (oldRecords.equals(records)) {
			notifyListeners(ChangeType.Add, records.indexOf(record));
		} else {
			notifyListeners(ChangeType.Reload, -1);
		}

		ObserverRegistry.getInstance().notifyObservers(this, ChangeType.Add, record);
	}

	protected abstract Class<T> getRecordClass();

	/**
	 * Searches the cached records only, not the database; for example,
	 * PlaylistVideoManager.removeAllVideos passes "playlistId" with the playlist's id.
	 */
	public <V> List<T> findAll(String fieldName, V value) {
		List<T> matches = new ArrayList<>();

		// An unknown field name yields an empty list.
		Field field = findField(getRecordClass(), fieldName);
		if (field != null) {
			field.setAccessible(true);
			try {
				for (T t : getRecords()) {
					// Any exception inside the loop, such as one from a null value, ends the
					// search and the matches found so far are returned.
					if (value.equals(field.get(t))) {
						matches.add(t);
					}
				}
			} catch (Exception ex) {

			}
		}

		return matches;
	}

	public void update(T record) {
		if (record != null) {
			record.save();

			List<T> oldRecords = new ArrayList<>(records);
			// The record is already in the list, so saving then re-sorting can move it if its sort
			// key changed.
			Collections.sort(records, this);

			if (oldRecords.equals(records)) {
				notifyListeners(ChangeType.Update, records.indexOf(record));
			} else {
				notifyListeners(ChangeType.Reload, -1);
			}

			ObserverRegistry.getInstance().notifyObservers(this, ChangeType.Update, record);
		}
	}

	public void addListener(Listener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(Listener listener) {
		if (listeners.contains(listener)) {
			listeners.remove(listener);
		}
	}

	public void remove(T record) {
		record.delete();

		// The position is read before removal so listeners learn where the record was; it is -1 if
		// the record was not cached.
		int position = records.indexOf(record);
		records.remove(record);

		notifyListeners(ChangeType.Delete, position);

		ObserverRegistry.getInstance().notifyObservers(this, ChangeType.Delete, record);
	}

	@Override
	public int compare(Object lhs, Object rhs) {
		return compareRecords((T) lhs, (T) rhs);
	}

	public boolean isIncluded(T record) {
		return true;
	}

	public int getCount() {
		return records != null ? records.size() : 0;
	}

	/**
	 * Returns the live list; reload replaces it with a new one, so a list held from an earlier
	 * call keeps the old contents.
	 */
	public final List<T> getRecords() {
		return records;
	}

	public void clear() {
		// Deletes every row of the table, not only those isIncluded accepts; only local listeners
		// are told.
		SugarRecord.deleteAll(getRecordClass());
		records.clear();
		notifyListeners(ChangeType.Reload, -1);
	}

	public void reload() {
		records = new ArrayList<>();
		List<T> all = SugarRecord.listAll(getRecordClass());

		for (T record : all) {
			if (isIncluded(record)) {
				records.add(record);
			}
		}
		Collections.sort(records, this);

		// onDataChanged takes no position, so the 0 passed here has no effect.
		notifyListeners(ChangeType.Reload, 0);
	}

	public interface Listener {
		void onItemInserted(int position);
		void onItemRemoved(int position);
		void onItemChanged(int position);
		void onDataChanged();
	}
}
