/*
 * Holds a kern table header with its list of subtables; numOfSubTables is stored separately and is
 * never kept in step with the list's size.
 */
package com.brinemex.xtremefontengine;

import java.util.LinkedList;
import java.util.List;

final class KernTable {
	int version;
	int numOfSubTables;
	/**
	 * Starts as an empty list, so getKernSubTables returns null only after setKernSubTables has
	 * been given null.
	 */
	List<KernSubTable> kernSubTables = new LinkedList<KernSubTable>();

	public List<KernSubTable> getKernSubTables() {
		return this.kernSubTables;
	}

	public int getVersion() {
		return version;
	}

	public int getNumOfSubTables() {
		return numOfSubTables;
	}

	public void setNumOfSubTables(int numOfSubTables) {
		this.numOfSubTables = numOfSubTables;
	}

	public KernTable() {
	}

	public void setKernSubTables(List<KernSubTable> subTables) {
		this.kernSubTables = subTables;
	}

	public void setVersion(int version) {
		this.version = version;
	}
}
