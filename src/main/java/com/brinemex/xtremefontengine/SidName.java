package com.brinemex.xtremefontengine;

import edu.emory.mathcs.backport.java.util.AbstractCollection;

/**
 * Represents a name and its corresponding SID.
 */
class SidName {

	int sid;
	String name;

	/**
	 * Creates a new <CODE>SidName</CODE> instance with the specified
	 * SID and name.
	 */
	protected SidName(int sid, String name) {
		this.sid = sid;
		this.name = name;
	}

	/**
	 * Returns name associated with this SID instance.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns SID associated with this SID instance.
	 */
	public int getSID() {
		return sid;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return XFEException.decodeString("") + sid + XFEException.decodeString("") + name + "";
	}
}
