/*
 * Builds, once at class load, a fixed registry of charstring operators, each found either by its
 * numeric key or by its name. The static block calls register for every operator, which creates
 * the instance and stores it in two insertion-ordered maps. Callers then only read through the two
 * getOperator overloads. Instances are equal when their keys are equal, so the name plays no part
 * in equality or hashing.
 */
package com.brinemex.xtremefontengine;

import java.util.LinkedHashMap;
import java.util.Map;

import net.sf.retrotranslator.runtime.java.lang._String;

/**
 * Charstring operators, each registered under a numeric key and a name.
 */
class Operator {
	String name;
	/**
	 * Name-to-operator lookup. LinkedHashMap keeps registration order when the map is iterated.
	 */
	private static Map<String, Operator> operatorsByName = new LinkedHashMap<String, Operator>();
	IntArrayKey key = null;
	/**
	 * Key-to-operator lookup, filled in the same register call as the name map.
	 */
	private static Map<IntArrayKey, Operator> operatorsByKey = new LinkedHashMap<IntArrayKey, Operator>();
	static {
		// One-element keys stand for single-byte operators. Two-element keys starting with 12
		// stand for the escape byte followed by a second byte, so 12 never appears alone as a key.
		register(new IntArrayKey(0), "");
		register(new IntArrayKey(1), XFEException.decodeString(""));
		register(new IntArrayKey(12, 0), XFEException.decodeString(""));
		register(new IntArrayKey(2), XFEException.decodeString(""));
		register(new IntArrayKey(3), XFEException.decodeString(""));
		register(new IntArrayKey(4), XFEException.decodeString(""));
		register(new IntArrayKey(12, 1), XFEException.decodeString(""));
		register(new IntArrayKey(12, 2), "");
		register(new IntArrayKey(12, 3), XFEException.decodeString(""));
		register(new IntArrayKey(12, 4), XFEException.decodeString(""));
		register(new IntArrayKey(12, 5), "");
		register(new IntArrayKey(12, 6), XFEException.decodeString(""));
		register(new IntArrayKey(12, 7), XFEException.decodeString(""));
		register(new IntArrayKey(13), XFEException.decodeString(""));
		register(new IntArrayKey(5), "");
		register(new IntArrayKey(12, 8), XFEException.decodeString(""));
		register(new IntArrayKey(14), XFEException.decodeString(""));
		register(new IntArrayKey(15), XFEException.decodeString(""));
		register(new IntArrayKey(16), "");
		register(new IntArrayKey(17), XFEException.decodeString(""));
		register(new IntArrayKey(18), XFEException.decodeString(""));
		register(new IntArrayKey(12, 20), XFEException.decodeString(""));
		register(new IntArrayKey(12, 21), XFEException.decodeString(""));
		register(new IntArrayKey(12, 22), XFEException.decodeString(""));
		register(new IntArrayKey(12, 23), XFEException.decodeString(""));
		register(new IntArrayKey(12, 30), XFEException.decodeString(""));
		register(new IntArrayKey(12, 31), XFEException.decodeString(""));
		register(new IntArrayKey(12, 32), XFEException.decodeString(""));
		register(new IntArrayKey(12, 33), XFEException.decodeString(""));
		register(new IntArrayKey(12, 34), XFEException.decodeString(""));
		register(new IntArrayKey(12, 35), XFEException.decodeString(""));
		register(new IntArrayKey(12, 36), XFEException.decodeString(""));
		register(new IntArrayKey(12, 37), XFEException.decodeString(""));
		register(new IntArrayKey(12, 38), "");
		register(new IntArrayKey(6), XFEException.decodeString(""));
		register(new IntArrayKey(7), XFEException.decodeString(""));
		register(new IntArrayKey(8), XFEException.decodeString(""));
		register(new IntArrayKey(9), XFEException.decodeString(""));
		register(new IntArrayKey(12, 9), XFEException.decodeString(""));
		register(new IntArrayKey(12, 10), XFEException.decodeString(""));
		register(new IntArrayKey(12, 11), XFEException.decodeString(""));
		register(new IntArrayKey(10), XFEException.decodeString(""));
		register(new IntArrayKey(11), XFEException.decodeString(""));
		register(new IntArrayKey(12, 12), XFEException.decodeString(""));
		register(new IntArrayKey(12, 13), XFEException.decodeString(""));
		register(new IntArrayKey(12, 14), XFEException.decodeString(""));
		register(new IntArrayKey(12, 15), XFEException.decodeString(""));
		register(new IntArrayKey(12, 16), XFEException.decodeString(""));
		register(new IntArrayKey(12, 17), XFEException.decodeString(""));
		register(new IntArrayKey(19), XFEException.decodeString(""));
		register(new IntArrayKey(20), XFEException.decodeString(""));
		register(new IntArrayKey(21), XFEException.decodeString(""));

	}

	/**
	 * Compares only keys, matching hashCode. An operator with a null key would throw here, but the
	 * static block always passes a key.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof Operator) {
			return this.getKey().equals(((Operator) obj).getKey());
		}
		return false;
	}

	public String toString() {
		return getName();
	}

	private void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	/**
	 * Delegates to the key so equal operators hash alike, as HashMap lookups require.
	 */
	public int hashCode() {
		return getKey().hashCode();
	}

	private void setKey(IntArrayKey key) {
		this.key = key;
	}

	/**
	 * Returns null when no operator has this name, since Map.get returns null for a missing entry.
	 */
	public static Operator getOperator(final String name) {
		return operatorsByName.get(name);
	}

	public static Operator getOperator(final IntArrayKey key) {
		return operatorsByKey.get(key);
	}

	/**
	 * A key or name registered again replaces the earlier entry in that map only. After that, the
	 * two maps no longer hold the same set of operators.
	 */
	private static void register(IntArrayKey key, String name) {
		Operator operator = new Operator(key, name);
		Operator.operatorsByKey.put(key, operator);
		Operator.operatorsByName.put(name, operator);
	}

	/**
	 * Private, so the operators built by the static block are the only instances that can exist.
	 */
	private Operator(IntArrayKey key, String name) {
		super();
		setKey(key);
		setName(name);
	}

	public IntArrayKey getKey() {
		return key;
	}
}
