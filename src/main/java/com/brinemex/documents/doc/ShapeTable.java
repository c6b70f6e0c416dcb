/*
 * Keeps two lists, cp positions as Long values and ShapeAnchor records, both empty at
 * construction. Nothing here ties their sizes or order together, so callers maintain any pairing
 * by index themselves.
 */
package com.brinemex.documents.doc;

import java.util.ArrayList;

class ShapeTable {
    private ArrayList<Long> cp;
    private ArrayList<ShapeAnchor> spa;

    ShapeTable() {
        cp = new ArrayList<Long>();
        spa = new ArrayList<ShapeAnchor>();
    }

    public final ArrayList<Long> getCP() {
        return cp;
    }

    public final void setCP(ArrayList<Long> value) {
        cp = value;
    }

    public final void setSpa(ArrayList<ShapeAnchor> value) {
        spa = value;
    }

    public final ArrayList<ShapeAnchor> getSpa() {
        return spa;
    }
}
