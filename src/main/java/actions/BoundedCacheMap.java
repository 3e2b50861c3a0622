/*
 * LinkedHashMap that empties itself completely when a new key arrives while it already holds
 * maxSize entries.
 */
package actions;

import java.util.LinkedHashMap;

public class BoundedCacheMap<K,V> extends LinkedHashMap<K,V> {
	private final int maxSize;

	public BoundedCacheMap(int maxSize) {
		this.maxSize=maxSize;
	}

	@Override
	public V put(K key, V value) {
		if (super.size()>=maxSize && !super.containsKey(key)) {
			super.clear();
		}
		return super.put(key, value);
	}
}
