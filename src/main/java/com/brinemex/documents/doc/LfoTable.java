package com.brinemex.documents.doc;

import java.util.ArrayList;

/**
 * Both lists start empty and lfoMac starts at 0. The setters replace the lists, so a list fetched
 * earlier is no longer the one returned.
 */
class LfoTable {
	private long lfoMac = 0;
	private ArrayList<ListOverride> rgLfo;
	private ArrayList<LfoData> rgLfoData;

	public final ArrayList<ListOverride> getRgLfo() {
		return rgLfo;
	}

	public final void setRgLfo(ArrayList<ListOverride> value) {
		rgLfo = value;
	}

	public final long getLfoMac() {
		return lfoMac;
	}

	public final void setLfoMac(long value) {
		lfoMac = value;
	}

	LfoTable() {
		rgLfo = new ArrayList<ListOverride>();
		rgLfoData = new ArrayList<LfoData>();
	}

	public final void setRgLfoData(ArrayList<LfoData> value) {
		rgLfoData = value;
	}

	public final ArrayList<LfoData> getRgLfoData() {
		return rgLfoData;
	}
}
