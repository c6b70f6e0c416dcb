/*
 * Carries the settings for one list level: an iLvl index, the fStartAt, fFormatting and grfhic
 * ints, an iStartAt long and a ListLevelProperties reference, each reached through a plain getter
 * and setter. The constructor zeroes the ints and leaves lvl null.
 */
package com.brinemex.documents.doc;

class ListLevel {
    private int fStartAt;
    private int iLvl;
    private int fFormatting;
    private int grfhic;
    private ListLevelProperties lvl;
    private long iStartAt = 0;

    public final void setLvl(ListLevelProperties value) {
        lvl = value;
    }

    public final void setILvl(int value) {
        iLvl = value;
    }

    public final int getFFromatting() {
        return fFormatting;
    }

    public final int getGrfhic() {
        return grfhic;
    }

    public final void setIStartAt(long value) {
        iStartAt = value;
    }

    public final ListLevelProperties getLvl() {
        return lvl;
    }

    public final long getIStartAt() {
        return iStartAt;
    }

    public final void setFFromatting(int value) {
        fFormatting = value;
    }

    public final int getFStartAt() {
        return fStartAt;
    }

    public final void setGrfhic(int value) {
        grfhic = value;
    }

    ListLevel() {
        this.iLvl = 0;
        this.fStartAt = 0;
        this.fFormatting = 0;
        this.grfhic = 0;
        // getLvl returns null until setLvl is called, so readers must check for null or set it
        // first.
        this.lvl = null;
    }

    public final void setFStartAt(int value) {
        fStartAt = value;
    }

    public final int getILvl() {
        return iLvl;
    }
}
