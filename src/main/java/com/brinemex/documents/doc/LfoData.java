/*
 * Pairs a long position with a list of ListLevel entries. The list starts empty and non-null, but
 * setRgLfoLvl may replace it with any list, including null.
 */
package com.brinemex.documents.doc;

import java.util.ArrayList;

class LfoData {

	private long cp = 0;
	private ArrayList<ListLevel> rgLfoLvl = new ArrayList<ListLevel>();

	public final void setRgLfoLvl(ArrayList<ListLevel> value) {
		rgLfoLvl = value;
	}

	public final long getCp() {
		return cp;
	}

	public final void setCp(long value) {
		cp = value;
	}

	public final ArrayList<ListLevel> getRgLfoLvl() {
		return rgLfoLvl;
	}
}
