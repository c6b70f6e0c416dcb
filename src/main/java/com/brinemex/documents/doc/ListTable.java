/*
 * Holds a list table in which rdLstf collects ListDefinition entries and trailingLvl collects
 * ListLevelProperties. Both start as empty lists that callers fill through the returned
 * references. cLst is set independently and never compared with the size of rdLstf.
 */
package com.brinemex.documents.doc;

import java.util.ArrayList;

class ListTable {
    private ArrayList<ListLevelProperties> trailingLvl;
    private int cLst = 0;
    private ArrayList<ListDefinition> rdLstf;

    public final void setTrailingLvl(ArrayList<ListLevelProperties> value) {
        trailingLvl = value;
    }

    public final int getCLst() {
        return cLst;
    }

    public final ArrayList<ListDefinition> getRdLstf() {
        return rdLstf;
    }

    public final ArrayList<ListLevelProperties> getTrailingLvl() {
        return trailingLvl;
    }

    public final void setRdLstf(ArrayList<ListDefinition> value) {
        rdLstf = value;
    }

    public final void setCLst(int value) {
        cLst = value;
    }

    ListTable() {
        rdLstf = new ArrayList<ListDefinition>();
        trailingLvl = new ArrayList<ListLevelProperties>();
    }
}
