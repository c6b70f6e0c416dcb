/*
 * Groups a list of ListLevelOverride entries with a list of LfoData entries and a long count.
 * Nothing here keeps lfoMac in step with the size of either list.
 */
package com.brinemex.documents.doc;

import java.util.ArrayList;

class LfoTable {
	private long lfoMac = 0;
	private ArrayList<ListLevelOverride> rgLfo;
	private ArrayList<LfoData> rgLfoData;

	public final ArrayList<ListLevelOverride> getRgLfo() {
		return rgLfo;
	}

	public final void setRgLfo(ArrayList<ListLevelOverride> value) {
		rgLfo = value;
	}

	public final long getLfoMac() {
		return lfoMac;
	}

	public final void setLfoMac(long value) {
		lfoMac = value;
	}

	/**
	 * Both lists start empty and non-null. The setters store whatever list reference they are
	 * given.
	 */
	LfoTable() {
		rgLfo = new ArrayList<ListLevelOverride>();
		rgLfoData = new ArrayList<LfoData>();
	}

	public final void setRgLfoData(ArrayList<LfoData> value) {
		rgLfoData = value;
	}

	public final ArrayList<LfoData> getRgLfoData() {
		return rgLfoData;
	}
}
