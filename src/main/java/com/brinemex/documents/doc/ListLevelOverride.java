/*
 * Stores one list level override record as an lsid long and the clfolvl, ibstFltAutoNum and grjhic
 * ints. All of them are zero until set, and each is exposed through a plain getter and setter that
 * does no range checking.
 */
package com.brinemex.documents.doc;

class ListLevelOverride {
    private long lsid = 0;
    private int clfolvl;
    private int ibstFltAutoNum;
    private int grjhic;

    public final int getGrjhic() {
        return grjhic;
    }

    public final void setGrjhic(int value) {
        grjhic = value;
    }

    public final void setIbstFltAutoNum(int value) {
        ibstFltAutoNum = value;
    }

    ListLevelOverride() {
        clfolvl = 0;
        ibstFltAutoNum = 0;
        grjhic = 0;
    }

    public final void setClfolvl(int value) {
        clfolvl = value;
    }

    public final void setLsid(long value) {
        lsid = value;
    }

    public final int getClfolvl() {
        return clfolvl;
    }

    public final long getLsid() {
        return lsid;
    }

    public final int getIbstFltAutoNum() {
        return ibstFltAutoNum;
    }
}
