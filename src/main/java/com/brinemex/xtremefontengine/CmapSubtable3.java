package com.brinemex.xtremefontengine;

final class CmapSubtable3 {
    int format;
    int length;
    int[] glyphIdArray;
    int firstCode;
    int version;
    int entryCount;
    
	/**
	 * @return Returns the entryCount.
	 */
	public int getEntryCount() {
		return entryCount;
	}

	/**
	 * @return Returns the version.
	 */
	public int getVersion() {
		return version;
	}

	/**
	 * @return Returns the glyphIdArray.
	 */
	public int[] getGlyphIdArray() {
		return glyphIdArray;
	}

	/**
	 * @param firstCode the firstCode to set
	 */
	public void setFirstCode(int firstCode) {
		this.firstCode = firstCode;
	}

	/**
	 * @return Returns the firstCode.
	 */
	public int getFirstCode() {
		return firstCode;
	}

	/**
	 * @param format the format to set
	 */
	public void setFormat(int format) {
		this.format = format;
	}

	/**
	 * @param version the version to set
	 */
	public void setVersion(int version) {
		this.version = version;
	}

	/**
	 * @param entryCount the entryCount to set
	 */
	public void setEntryCount(int entryCount) {
		this.entryCount = entryCount;
	}

	/**
	 * @param glyphIdArray the glyphIdArray to set
	 */
	public void setGlyphIdArray(int[] glyphIdArray) {
		this.glyphIdArray = glyphIdArray;
	}

	/**
	 * @param length the length to set
	 */
	public void setLength(int length) {
		this.length = length;
	}

	/**
	 * @return Returns the length.
	 */
	public int getLength() {
		return length;
	}

	/**
	 * @return Returns the format.
	 */
	public int getFormat() {
		return format;
	}

}
