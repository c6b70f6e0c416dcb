/*
 * Stores the decoded fields of one Sprm entry: the sgc, spra, ispmd and operandSize ints, an fspec
 * flag and a long offset, each with a plain getter and setter. Every field starts at zero or
 * false, set either in its declaration or by the constructor. No setter checks ranges or keeps one
 * field consistent with another.
 */
package com.brinemex.documents.doc;

class Sprm {
    private int sgc;
    private int spra;
    private int operandSize;
    private int ispmd = 0;
    private boolean fspec = false;
    private long offset;

    public final int getSgc() {
        return sgc;
    }

    public final int getIspmd() {
        return ispmd;
    }

    public final void setSgc(int value) {
        sgc = value;
    }

    public final void setIspmd(int value) {
        ispmd = value;
    }

    public final void setOffset(long value) {
        offset = value;
    }

    public final int getSpra() {
        return spra;
    }

    public final void setFspec(boolean value) {
        fspec = value;
    }

    public final long getOffset() {
        return offset;
    }

    public final boolean getFspec() {
        return fspec;
    }

    public final void setOperandSize(int value) {
        operandSize = value;
    }

    public final void setSpra(int value) {
        spra = value;
    }

    Sprm() {
        sgc = 0;
        spra = 0;
        operandSize = 0;
        offset = 0;
    }

    public final int getOperandSize() {
        return operandSize;
    }
}
