/*
 * Describes a text range through cpStart and cpEnd positions, an lid, a reusable flag and two
 * optional companions, a ReuseRange and a TextBoxRange. The companions are reached through the
 * FTXBX-named getters and setters. Every number starts at zero, reusable starts false and both
 * companions start null.
 */
package com.brinemex.documents.doc;

class TextRange {
    /**
     * Nothing here keeps this flag consistent with which companion is set, so callers decide which
     * one to read and must allow for null.
     */
    private boolean reusable;
    private long lid;

    private long cpStart;
    private long cpEnd;
    private ReuseRange textBoxReusable = null;
    private TextBoxRange textBoxNonReusable = null;

    public final TextBoxRange getFTXBXNonReusable() {
        return textBoxNonReusable;
    }

    public final void setCPEnd(long value) {
        cpEnd = value;
    }

    public final void setCPStart(long value) {
        cpStart = value;
    }

    public final void setFTXBXSReusable(ReuseRange value) {
        textBoxReusable = value;
    }

    TextRange() {
        this.reusable = false;
        this.lid = 0L;
        this.cpStart = 0L;
        this.cpEnd = 0L;
    }

    public final long getCPEnd() {
        return cpEnd;
    }

    public final void setLid(long value) {
        lid = value;
    }

    public final long getLid() {
        return lid;
    }

    public final boolean getReusable() {
        return reusable;
    }

    public final ReuseRange getFTXBXSReusable() {
        return textBoxReusable;
    }

    public final void setReusable(boolean value) {
        reusable = value;
    }

    public final long getCPStart() {
        return cpStart;
    }

    public final void setFTXBXNonReusable(TextBoxRange value) {
        textBoxNonReusable = value;
    }
}
