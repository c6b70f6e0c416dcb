/*
 * Records one paragraph's start position, its style index and its list of SprmDescriptor entries.
 * TextBlockIterator reads these to find range bounds, look up the style and parse the paragraph's
 * own properties.
 */
package com.brinemex.documents.doc;

import java.util.ArrayList;

class ParagraphFormatEntry {
	private long cp = 0;
	private int istd = 0;
	private ArrayList<SprmDescriptor> prl;

	public final long getCP() {
		return cp;
	}

	public final ArrayList<SprmDescriptor> getPrl() {
		return prl;
	}

	public final void setIstd(int value) {
		istd = value;
	}

	public final void setPrl(ArrayList<SprmDescriptor> value) {
		prl = value;
	}

	ParagraphFormatEntry() {
		prl = new ArrayList<SprmDescriptor>();
	}

	public final void setCP(long value) {
		cp = value;
	}

	public final int getIstd() {
		return istd;
	}

}
