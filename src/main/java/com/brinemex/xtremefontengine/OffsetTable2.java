package com.brinemex.xtremefontengine;

/**
 * Holds a table of offsets.
 */
final class OffsetTable2 {
	long[] offsets;

	public void setOffsets(long[] offsets) {
		this.offsets = offsets;
	}

	public long[] getOffsets() {
		return offsets;
	}
}
