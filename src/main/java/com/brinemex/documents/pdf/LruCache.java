/*
 * Access-ordered map that drops its least recently used entry on each insertion once full.
 */
package com.brinemex.documents.pdf;

import java.util.LinkedHashMap;
import java.util.Map;

final class LruCache extends LinkedHashMap {
	private static final long serialVersionUID = 1L;
	private static final int MAX_ENTRIES = 100;

	public LruCache() {
		super(MAX_ENTRIES, 1, true);
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry eldest) {
		// Checked after each put, so the map settles at 99 entries, not 100.
		return size() >= MAX_ENTRIES;
	}
}
