package com.brinemex.xtremefontengine;

import edu.emory.mathcs.backport.java.util.AbstractCollection;

import net.sf.retrotranslator.runtime.java.io._Flushable;

/**
 * Represents an encoding code, and its corresponding SID.
 */

class EncodingEntry {

        int code;
        int sid;

	/**
	 * Creates a new EncodingEntry instance with the specified
	 * code and sid.
	 */
        protected EncodingEntry(int code, int sid) {
           this.code = code;
           this.sid = sid;
        }

	/**
	 * Returns code for this encoding entry.
	 */
	public int getCode() {
		return code;
	}

	/**
	 * Returns SID for this encoding entry.
	 */
	public int getSID() {
		return sid;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return XFEException.decodeString("") + code + XFEException.decodeString("") + sid + "";
	}
}
