/*
 * Generic mutable pair whose fields are public, so the accessors are optional. Both fields start
 * null, and toString prints each through its own toString.
 */
package com.lantazo.baseclasses;

public class KeyValuePair<K, V> {
    public K key;
    public V value;

    public K getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }

    public void setKey(K key) {
        this.key = key;
    }

    public void setValue(V value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "KeyValuePair{" +
                "key=" + key +
                ", value=" + value +
                '}';
    }
}
