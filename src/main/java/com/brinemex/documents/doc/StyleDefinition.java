/*
 * Pairs a style index istd and a cp position with a list of Sprm entries. The list is created with
 * the instance, so getPrl returns an empty list rather than null until setPrl replaces it.
 */
package com.brinemex.documents.doc;

import java.util.ArrayList;

class StyleDefinition {
    private int istd = 0;
    private long cp = 0;
    private ArrayList<Sprm> prl = new ArrayList<Sprm>();

    public final void setIstd(int value) {
        istd = value;
    }

    public final void setCP(long value) {
        cp = value;
    }

    public final int getIstd() {
        return istd;
    }

    public final void setPrl(ArrayList<Sprm> value) {
        prl = value;
    }

    public final long getCP() {
        return cp;
    }

    public final ArrayList<Sprm> getPrl() {
        return prl;
    }
}
