package com.brinemex.documents.controls.swing.viewer;

import java.util.Vector;

// A Vector that prints with a name
class NamedVector extends Vector {
	private static final long serialVersionUID = 1L;
	
	// Store the name field
	String name;

	@SuppressWarnings("unchecked")
	public NamedVector(String name) {
		this.name = name;
	}

	@SuppressWarnings("unchecked")
	public NamedVector(String name, Object elements[]) {
		this.name = name;
		for (int i = 0, n = elements.length; i < n; i++) {
			add(elements[i]);
		}
	}

	// Override toString to return name
	@Override
	public String toString() {
		return "[" + name + "]"; //NonNLS
	}
}
