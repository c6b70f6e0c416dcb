/*
 * Groups list override records: rgLfo holds ListLevelOverride entries and rgLfoData holds LfoData
 * entries. lfoMac is stored as given, not derived from either list's size. Both lists start empty,
 * and the getters return the live lists, so callers fill them in place.
 */
package com.brinemex.documents.doc;

import java.util.ArrayList;

class ListOverrideTable {
    private ArrayList<ListLevelOverride> rgLfo;
    private long lfoMac = 0L;
    private ArrayList<LfoData> rgLfoData;

    public final ArrayList<ListLevelOverride> getRgLfo() {
        return rgLfo;
    }

    public final long getLfoMac() {
        return lfoMac;
    }

    public final void setRgLfo(ArrayList<ListLevelOverride> value) {
        rgLfo = value;
    }

    public final void setRgLfoData(ArrayList<LfoData> value) {
        rgLfoData = value;
    }

    ListOverrideTable() {
        rgLfo = new ArrayList<ListLevelOverride>();
        rgLfoData = new ArrayList<LfoData>();
    }

    public final void setLfoMac(long value) {
        lfoMac = value;
    }

    public final ArrayList<LfoData> getRgLfoData() {
        return rgLfoData;
    }
}
