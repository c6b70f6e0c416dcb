/*
 * Stores two longs, iNextReuse and cReusable, which are both zero until set, with a plain getter
 * and setter for each.
 */
package com.brinemex.documents.doc;

class ReuseRange {
    private long iNextReuse = 0;
    private long cReusable = 0;

    public final void setINextReuse(long value) {
        iNextReuse = value;
    }

    public final long getINextReuse() {
        return iNextReuse;
    }

    public final long getCReusable() {
        return cReusable;
    }

    public final void setCReusable(long value) {
        cReusable = value;
    }
}
