/*
 * Keeps values in an ordered list plus a key-to-value map, so items can be found by position or by
 * key. For DownloadInfo values, add and addAllByArraryList use the URL as the key, while put takes
 * the key explicitly. Mutating methods synchronize on the class object, so all instances share one
 * lock, and reads do not lock. size counts map entries, so list items that have no key are not
 * counted.
 */
package com.free.launcher.wallpaperstore.mxdownload;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MergeArrayList<K, V> {

	private final List<V> downloadInfoList = new ArrayList<V>();

	private final Map<K, V> downloadInfoMap = new HashMap<K, V>();

	private void removeByKey(K key) {
		if (!downloadInfoMap.containsKey(key)) {
			return;
		}
		V value = downloadInfoMap.get(key);
		// List removal is by equality, so the first equal element goes.
		downloadInfoList.remove(value);
		downloadInfoMap.remove(key);
	}

	private void removeByValue(V value) {
		// Values that are not DownloadInfo are ignored; removal is keyed on the URL.
		if (value instanceof DownloadInfo) {
			DownloadInfo info = (DownloadInfo) value;
			if (!downloadInfoMap.containsKey(info.getUrl())) {
				return;
			}
			downloadInfoMap.remove(info.getUrl());
			downloadInfoList.remove(info);
		}

	}

	/**
	 * There is no empty or duplicate URL check here: the map entry for that URL is overwritten and
	 * the list keeps both values.
	 */
	public void add(int location, V value) {
		synchronized (MergeArrayList.class) {
			downloadInfoList.add(location, value);
			if (value instanceof DownloadInfo) {
				DownloadInfo info = (DownloadInfo) value;
				downloadInfoMap.put((K) info.getUrl(), value);
			}
		}
	}

	/**
	 * A null or empty URL, or one already mapped, drops the value; values that are not
	 * DownloadInfo go only to the list.
	 */
	public void add(V value) {
		synchronized (MergeArrayList.class) {
			if (value instanceof DownloadInfo) {
				String key = ((DownloadInfo) value).getUrl();
				if (TextUtils.isEmpty(key)) {
					return;
				}
				if (downloadInfoMap.containsKey(key)) {
					return;
				}
				downloadInfoMap.put((K) key, value);
			}
			downloadInfoList.add(value);
		}
	}

	/**
	 * Null or empty input does nothing and empty URLs are skipped, but repeated URLs are not
	 * checked, so the later value wins in the map.
	 */
	public void addAllByArraryList(List<V> values) {
		synchronized (MergeArrayList.class) {
			if (values != null && values.size() > 0) {
				for (int i = 0; i < values.size(); i++) {
					V value = values.get(i);
					if (value instanceof DownloadInfo) {
						String key = ((DownloadInfo) value).getUrl();
						if (TextUtils.isEmpty(key)) {
							continue;
						}
						downloadInfoMap.put((K) key, value);
					}
					downloadInfoList.add(value);
				}
			}

		}
	}

	public void clean() {
		synchronized (MergeArrayList.class) {
			if (downloadInfoMap != null) {
				downloadInfoMap.clear();
			}
			if (downloadInfoList != null) {
				downloadInfoList.clear();
			}
		}

	}

	public boolean contains(V value) {
		return downloadInfoList.contains(value);
	}

	public V get(int location) {
		// An index at or past the end gives null instead of throwing.
		if (location < downloadInfoList.size())
			return downloadInfoList.get(location);
		else
			return null;
	}

	public V get(K key) {
		return downloadInfoMap.get(key);
	}

	/**
	 * Returns the live backing list; changes made through it bypass the map and the lock.
	 */
	public List<V> getList() {
		return downloadInfoList;
	}

	public Map<K, V> getMap() {
		return downloadInfoMap;
	}

	public int indexOf(V value) {
		return downloadInfoList.indexOf(value);
	}

	public void put(K key, V value) {
		synchronized (MergeArrayList.class) {
			if (downloadInfoMap.containsKey(key)) {
				return;
			}
			downloadInfoMap.put(key, value);
			downloadInfoList.add(value);
		}

	}

	public void remove(Object value) {
		synchronized (MergeArrayList.class) {
			// A String argument is taken as a key, anything else as a value.
			if (value instanceof String) {
				this.removeByKey((K) value);
			} else {
				this.removeByValue((V) value);
			}
		}
	}

	public int size() {
		// Example: three DownloadInfo values plus one plain value leave 4 in the list but size
		// returns 3.
		return downloadInfoMap.size();
	}
}
