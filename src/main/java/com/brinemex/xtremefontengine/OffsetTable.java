package com.brinemex.xtremefontengine;

import java.util.LinkedList;

final class OffsetTable {
    float sfntVersion;
    int numTables;
    int searchRange;
    int entrySelector;
    int rangeShift;
    LinkedList<TableDirectoryEntry> tableEntries = new LinkedList<TableDirectoryEntry>();
    
	/**
	 * @param entrySelector
	 *            the entrySelector to set
	 */
	public void setEntrySelector(int entrySelector) {
		this.entrySelector = entrySelector;
	}

	/**
	 * @param tableEntries
	 *            the tableEntries to set
	 */
	public void setTableEntries(LinkedList<TableDirectoryEntry> tableEntries) {
		this.tableEntries = tableEntries;
	}

	/**
	 * @param rangeShift
	 *            the rangeShift to set
	 */
	public void setRangeShift(int rangeShift) {
		this.rangeShift = rangeShift;
	}

	/**
	 * @param numTables
	 *            the numTables to set
	 */
	public void setNumTables(int numTables) {
		this.numTables = numTables;
	}

	/**
	 * @param sfntVersion
	 *            the sfntVersion to set
	 */
	public void setSfntVersion(float sfntVersion) {
		this.sfntVersion = sfntVersion;
	}
	
	/**
	 * @return Returns the searchRange.
	 */
	public int getSearchRange() {
		return searchRange;
	}

	/**
	 * @return Returns the numTables.
	 */
	public int getNumTables() {
		return numTables;
	}

	/**
	 * @return the tableEntries
	 */
	public LinkedList<TableDirectoryEntry> getTableEntries() {
		return tableEntries;
	}
	
	/**
	 * @return Returns the rangeShift.
	 */
	public int getRangeShift() {
		return rangeShift;
	}
	/**
	 * @param searchRange
	 *            the searchRange to set
	 */
	public void setSearchRange(int searchRange) {
		this.searchRange = searchRange;
	}

	/**
	 * @return Returns the sfntVersion.
	 */
	public float getSfntVersion() {
		return sfntVersion;
	}

	/**
	 * @return Returns the entrySelector.
	 */
	public int getEntrySelector() {
		return entrySelector;
	}

	public OffsetTable() {
	}
}
