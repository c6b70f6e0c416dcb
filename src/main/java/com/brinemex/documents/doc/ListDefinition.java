/*
 * Holds the fields of one list definition as plain mutable state, and each value is stored and
 * returned by a getter and setter pair with no checks or conversion. lsid and tplc start at zero
 * and the constructor zeroes the four int flags. rgistdPara starts as a nine-element array with
 * every entry 0x1000.
 */
package com.brinemex.documents.doc;

class ListDefinition {
    private long lsid = 0;
    private long tplc = 0;
    private long[] rgistdPara;
    private int fSimpleList;
    private int fAutoNum;
    private int fHybrid;
    private int grfhic;

    public final void setLsid(long value) {
        lsid = value;
    }

    public final long getTplc() {
        return tplc;
    }

    public final int getFAutoNum() {
        return fAutoNum;
    }

    public final void setFSimpleList(int value) {
        fSimpleList = value;
    }

    public final long[] getRgistdPara() {
        return rgistdPara;
    }

    public final void setGrfhic(int value) {
        grfhic = value;
    }

    ListDefinition() {
        // Each instance gets its own array. setRgistdPara stores the caller's array reference
        // itself, so an array of any length can replace it, and getRgistdPara hands back that same
        // array for in-place changes.
        rgistdPara = new long[]{0x1000, 0x1000, 0x1000, 0x1000, 0x1000, 0x1000,
                0x1000, 0x1000, 0x1000};
        fSimpleList = 0;
        fAutoNum = 0;
        fHybrid = 0;
        grfhic = 0;
    }

    public final long getLsid() {
        return lsid;
    }

    public final void setFAutoNum(int value) {
        fAutoNum = value;
    }

    public final int getGrfhic() {
        return grfhic;
    }

    public final void setTplc(long value) {
        tplc = value;
    }

    public final int getFSimpleList() {
        return fSimpleList;
    }

    public final void setRgistdPara(long[] value) {
        rgistdPara = value;
    }

    public final void setFHybrid(int value) {
        fHybrid = value;
    }

    public final int getFHybrid() {
        return fHybrid;
    }
}
