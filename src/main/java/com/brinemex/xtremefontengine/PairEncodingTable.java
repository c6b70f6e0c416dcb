package com.brinemex.xtremefontengine;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/*
 * Holds an array of entries and an index value.
 */
abstract class PairEncodingTable extends EncodingTable {
	/**
	 * Gets the entry list, or an empty list if no entries were set.
	 * @return List return list of all the entries present.
	 */

	List<IntPair> getEntries() {
		if (entries == null) {
			return Collections.emptyList();
		}
		return Arrays.asList(entries);
	}

	/**
	 * Sets the index value and returns it.
	 */
	static int setIndexValue (PairEncodingTable instance, int value) {
		return instance.indexValue = value;
	}

	/**
	 * Returns the index value.
	 */
	static int getIndexValue (PairEncodingTable instance) {
		return instance.indexValue;
	}

	/**
	 * Returns the entry array.
	 */
	static IntPair[] getEntryArray (PairEncodingTable instance) {
		return instance.entries;
	}

	/**
	 * Sets the entry array and returns it.
	 */
	static IntPair[] setEntryArray (PairEncodingTable instance, IntPair[] entries) {
		return instance.entries = entries;
	}

	/** The entries. */
	private IntPair[] entries;

	/** The index value. */
	private int indexValue;
}
