/*
 * Wraps an int array so that equality and hash code follow the array's contents, which lets one or
 * two ints serve together as a hash map key.
 */
package com.brinemex.xtremefontengine;

import java.util.Arrays;

import net.sf.retrotranslator.runtime.java.util._Arrays;

class IntArrayKey {
	private int[] value = null;

	public int hashCode() {
		return _Arrays.hashCode(getValue());
	}

	private void setValue(int[] value) {
		this.value = value;
	}
	public String toString() {
		return _Arrays.toString(getValue());
	}

	public boolean equals(Object o) {
		if (o instanceof IntArrayKey) {
			IntArrayKey a = (IntArrayKey)o;
			// Arrays.equals compares element by element, so two keys built from equal ints are
			// equal.
			return Arrays.equals(getValue(), a.getValue());
		} else {
			return false;
		}
	}

	private IntArrayKey(int[] values) {
		setValue(values);
	}

	public IntArrayKey(int v) {
		this(new int[] {v});
	}

	public IntArrayKey(int v1, int v2) {
		this(new int[] {v1, v2});
	}

	public int[] getValue() {
		return value;
	}
}
