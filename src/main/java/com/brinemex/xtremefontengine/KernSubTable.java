/*
 * Holds one kern subtable's header fields and its parsed body. Callers normally pass the raw
 * coverage word to setCoverage, which derives the four boolean flags and the format byte from it,
 * while the individual setters let each flag be written directly. The format-0 body and the
 * format-2 body are held in separate fields, and nothing here ties either one to the stored
 * format.
 */
package com.brinemex.xtremefontengine;

final class KernSubTable {
	KernTableHeader subTableFormat0;
	Placeholder subTableFormat2;
	int version;
	boolean horizontal;
	boolean crossStream;
	int length;
	int coverage;
	boolean override;
	byte format;
	boolean minimum;

	public int getCoverage() {
		return this.coverage;
	}

	public void setHorizontal(boolean horizontal) {
		this.horizontal = horizontal;
	}

	public void setOverride(boolean bit3) {
		this.override = bit3;
	}

	public KernTableHeader getSubTableFormat0() {
		return subTableFormat0;
	}

	public void setLength(int l) {
		this.length = l;
	}

	public void setCrossStream(boolean crossStream) {
		this.crossStream = crossStream;
	}

	public void setMinimum(boolean minimum) {
		this.minimum = minimum;
	}

	public boolean isHorizontal() {
		return horizontal;
	}

	public int getVersion() {
		return version;
	}

	public int getLength() {
		return length;
	}

	public boolean isMinimum() {
		return minimum;
	}

	public boolean isCrossStream() {
		return crossStream;
	}

	public void setSubTableFormat2(Placeholder subTableFormat2) {
		this.subTableFormat2 = subTableFormat2;
	}

	public Placeholder getSubTableFormat2() {
		return subTableFormat2;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public boolean isOverride() {
		return override;
	}

	public void setSubTableFormat0(KernTableHeader subTableFormat0) {
		this.subTableFormat0 = subTableFormat0;
	}

	public void setCoverage(int coverage) {
		this.coverage = coverage;
		// Each flag is only ever set to true here and never cleared, so a flag already true from
		// an earlier call or setter stays true even if its bit is 0.
		if ((coverage & 1) != 0) {
			this.horizontal = true;
		}
		if ((coverage & 2) != 0) {
			this.minimum = true;
		}
		if ((coverage & 4) != 0) {
			this.crossStream = true;
		}
		if ((coverage & 8) != 0) {
			this.override = true;
		}
		// Bits 8 to 15 (mask 0xFF00) give the format. For example, coverage 0x0201 sets horizontal
		// and a format of 2. Values 128 to 255 become negative after the byte cast.
		setFormat((byte) ((coverage & 65280) >> 8));
	}

	public void setFormat(byte b) {
		this.format = b;
	}

	public byte getFormat() {
		return this.format;
	}

}
