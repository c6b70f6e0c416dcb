package com.brinemex.xtremefontengine;

import java.util.LinkedHashMap;
import java.util.Map;

import net.sf.retrotranslator.runtime.java.lang._String;

/**
 * Charstring operators, each registered under a numeric key and a name.
 */
class Operator {
	String name;
	private static Map<String, Operator> operatorsByName = new LinkedHashMap<String, Operator>();
	IntArrayKey key = null;
	private static Map<IntArrayKey, Operator> operatorsByKey = new LinkedHashMap<IntArrayKey, Operator>();
	static {
		register(new IntArrayKey(0), "");
		register(new IntArrayKey(1), XFEException.decodeString(""));
		register(new IntArrayKey(12, 0), _String.h(""));
		register(new IntArrayKey(2), XFEException.decodeString(""));
		register(new IntArrayKey(3), _String.h(""));
		register(new IntArrayKey(4), XFEException.decodeString(""));
		register(new IntArrayKey(12, 1), _String.h(""));
		register(new IntArrayKey(12, 2), "");
		register(new IntArrayKey(12, 3), XFEException.decodeString(""));
		register(new IntArrayKey(12, 4), _String.h(""));
		register(new IntArrayKey(12, 5), "");
		register(new IntArrayKey(12, 6), XFEException.decodeString(""));
		register(new IntArrayKey(12, 7), _String.h(""));
		register(new IntArrayKey(13), XFEException.decodeString(""));
		register(new IntArrayKey(5), "");
		register(new IntArrayKey(12, 8), _String.h(""));
		register(new IntArrayKey(14), XFEException.decodeString(""));
		register(new IntArrayKey(15), _String.h(""));
		register(new IntArrayKey(16), "");
		register(new IntArrayKey(17), XFEException.decodeString(""));
		register(new IntArrayKey(18), _String.h(""));
		register(new IntArrayKey(12, 20), XFEException.decodeString(""));
		register(new IntArrayKey(12, 21), _String.h(""));
		register(new IntArrayKey(12, 22), XFEException.decodeString(""));
		register(new IntArrayKey(12, 23), _String.h(""));
		register(new IntArrayKey(12, 30), XFEException.decodeString(""));
		register(new IntArrayKey(12, 31), _String.h(""));
		register(new IntArrayKey(12, 32), XFEException.decodeString(""));
		register(new IntArrayKey(12, 33), _String.h(""));
		register(new IntArrayKey(12, 34), XFEException.decodeString(""));
		register(new IntArrayKey(12, 35), _String.h(""));
		register(new IntArrayKey(12, 36), XFEException.decodeString(""));
		register(new IntArrayKey(12, 37), _String.h(""));
		register(new IntArrayKey(12, 38), "");
		register(new IntArrayKey(6), XFEException.decodeString(""));
		register(new IntArrayKey(7), _String.h(""));
		register(new IntArrayKey(8), XFEException.decodeString(""));
		register(new IntArrayKey(9), _String.h(""));
		register(new IntArrayKey(12, 9), XFEException.decodeString(""));
		register(new IntArrayKey(12, 10), _String.h(""));
		register(new IntArrayKey(12, 11), XFEException.decodeString(""));
		register(new IntArrayKey(10), _String.h(""));
		register(new IntArrayKey(11), XFEException.decodeString(""));
		register(new IntArrayKey(12, 12), _String.h(""));
		register(new IntArrayKey(12, 13), XFEException.decodeString(""));
		register(new IntArrayKey(12, 14), _String.h(""));
		register(new IntArrayKey(12, 15), XFEException.decodeString(""));
		register(new IntArrayKey(12, 16), _String.h(""));
		register(new IntArrayKey(12, 17), XFEException.decodeString(""));
		register(new IntArrayKey(19), _String.h(""));
		register(new IntArrayKey(20), XFEException.decodeString(""));
		register(new IntArrayKey(21), _String.h(""));

	}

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

	public int hashCode() {
		return getKey().hashCode();
	}

	private void setKey(IntArrayKey key) {
		this.key = key;
	}

	public static Operator getOperator(final String name) {
		return operatorsByName.get(name);
	}

	public static Operator getOperator(final IntArrayKey key) {
		return operatorsByKey.get(key);
	}

	private static void register(IntArrayKey key, String name) {
		Operator operator = new Operator(key, name);
		Operator.operatorsByKey.put(key, operator);
		Operator.operatorsByName.put(name, operator);
	}

	private Operator(IntArrayKey key, String name) {
		super();
		setKey(key);
		setName(name);
	}

	public IntArrayKey getKey() {
		return key;
	}
}
