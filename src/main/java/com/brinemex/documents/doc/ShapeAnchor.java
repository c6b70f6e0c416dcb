/*
 * Holds one shape anchor record: an lid, a Rectangle, the bx, by, wr and wrk ints, and the
 * fAnchorLock and fBelowText flags, each with a plain getter and setter. Every number starts at
 * zero and every flag at false. The constructor never sets rect, so getRect returns null until
 * setRect is called.
 */
package com.brinemex.documents.doc;

import com.brinemex.core.graphics.Rectangle;

class ShapeAnchor {
    private long lid = 0L;
    private boolean fAnchorLock;
    private int wr;
    private int wrk;
    private boolean fBelowText;
    /**
     * setRect keeps the caller's Rectangle reference rather than a copy, so the object passed in
     * and the one returned are the same.
     */
    private Rectangle rect;
    private int bx = 0;
    private int by = 0;

    ShapeAnchor() {
        this.wr = 0;
        this.wrk = 0;
        this.fBelowText = false;
        this.fAnchorLock = false;
    }

    public final int getWRK() {
        return wrk;
    }

    public final long getLid() {
        return lid;
    }

    public final void setBY(int value) {
        by = value;
    }

    public final int getBX() {
        return bx;
    }

    public final boolean getFAnchorLock() {
        return fAnchorLock;
    }

    public final void setBX(int value) {
        bx = value;
    }

    public final void setRect(Rectangle value) {
        rect = value;
    }

    public final int getWR() {
        return wr;
    }

    public final Rectangle getRect() {
        return rect;
    }

    public final boolean getFBelowText() {
        return fBelowText;
    }

    public final void setFAnchorLock(boolean value) {
        fAnchorLock = value;
    }

    public final void setLid(long value) {
        lid = value;
    }

    public final int getBY() {
        return by;
    }

    public final void setWR(int value) {
        wr = value;
    }

    public final void setWRK(int value) {
        wrk = value;
    }

    public final void setFBelowText(boolean value) {
        fBelowText = value;
    }
}
