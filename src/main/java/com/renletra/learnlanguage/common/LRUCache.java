/*
 * A LinkedHashMap in access order that drops its eldest entry once an insert takes it past
 * capacity.
 */
package com.renletra.learnlanguage.common;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Map that keeps at most capacity entries, dropping the least recently used one.
 */
public class LRUCache<K, V> extends LinkedHashMap<K, V> {

    private final int capacity;

    public LRUCache(int capacity) {
        // true selects access order: get and put move an entry to the end, so the eldest entry is
        // the least recently used.
        super(16, 0.75f, true);
        this.capacity = capacity;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > capacity;
    }
}
