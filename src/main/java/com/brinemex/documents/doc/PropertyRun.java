/*
 * Pairs a cp position with a list of Sprm entries. The list starts empty, and getPrl returns it
 * directly so callers can append to it.
 */
package com.brinemex.documents.doc;

import java.util.ArrayList;

class PropertyRun {
    private long cp = 0;
    private ArrayList<Sprm> prl;

    public final long getCP() {
        return cp;
    }

    public final void setCP(long value) {
        cp = value;
    }

    public final void setPrl(ArrayList<Sprm> value) {
        prl = value;
    }

    public final ArrayList<Sprm> getPrl() {
        return prl;
    }

    PropertyRun() {
        prl = new ArrayList<Sprm>();
    }
}
