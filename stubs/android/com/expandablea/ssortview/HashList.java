// Part of the stand-in for the ssortview module: values grouped under keys, in key order.
package com.expandablea.ssortview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HashList<K, V> {

	public interface KeySort<K, V> {
		K getKey(V v);
	}

	private final KeySort<K, V> keySort;
	private final List<K> keys = new ArrayList<K>();
	private final Map<K, List<V>> groups = new HashMap<K, List<V>>();

	public HashList(KeySort<K, V> keySort) { this.keySort = keySort; }

	public boolean add(V v) {
		K key = keySort.getKey(v);
		List<V> list = groups.get(key);
		if (list == null) {
			list = new ArrayList<V>();
			groups.put(key, list);
			keys.add(key);
		}
		return list.add(v);
	}

	public void clear() { keys.clear(); groups.clear(); }

	/** Number of groups. */
	public int size() { return keys.size(); }
	public void sortKeyComparator(Comparator<K> comparator) { Collections.sort(keys, comparator); }
	public K getKeyIndex(int group) { return keys.get(group); }
	public List<V> getValueListIndex(int group) { return groups.get(keys.get(group)); }
	public V getValueIndex(int group, int child) { return getValueListIndex(group).get(child); }

	/** Group position of the key, or -1 when no value has it. */
	public int indexOfKey(K key) { return keys.indexOf(key); }
}
