package com.brinemex.xtremefontengine;

import java.util.LinkedList;
import java.util.List;

final class GaspTable {
	int version;
	int numRanges;
	List<GaspRange> gaspRange = new LinkedList<GaspRange>();

	/**
	 * @param gaspRange
	 *            the gaspRange to set
	 */
	public void setGaspRange(List<GaspRange> gaspRange) {
		this.gaspRange = gaspRange;
	}

	/**
	 * @return Returns the numRanges.
	 */
	public int getNumRanges() {
		return numRanges;
	}

	/**
	 * @param numRanges
	 *            the numRanges to set
	 */
	public void setNumRanges(int numRanges) {
		this.numRanges = numRanges;
	}

	/**
	 * @return Returns the version.
	 */
	public int getVersion() {
		return version;
	}

	/**
	 * @param version
	 *            the version to set
	 */
	public void setVersion(int version) {
		this.version = version;
	}

	/**
	 * @return Returns the gaspRange.
	 */
	public List<GaspRange> getGaspRange() {
		return gaspRange;
	}

	public GaspTable() {
	}
}
