/*
 * Holds the settings of one list level as plain fields with getters and setters, which callers
 * fill and read back. No setter checks or converts its value. Some accessors use names that differ
 * from the fields they touch: the Cch, IxchFollow, Rgtchar, iStartAt and CbGrpprl pairs store into
 * the fields prefixed with an. Setters keep the references they are given, so getRgbxchNums and
 * the property getters return the stored objects themselves, and later changes show through.
 */
package com.brinemex.documents.doc;

import com.brinemex.core.dom.ParagraphProperties;
import com.brinemex.core.dom.RunProperties;

class ListLevelProperties
{
    public ParagraphProperties getParagraphProperties()
    {
        return paragraphProperties;
    }

    public void setfTentative(int Value)
    {
        fTentative = Value;
    }

    public void setfConverted(int Value)
    {
        fConverted = Value;
    }

    public void setRgbxchNums(int aRgbxchNums[])
    {
        rgbxchNums = aRgbxchNums;
    }

    public void setCbGrpprlPapx(int Value)
    {
        anGrpprlPapxSize = Value;
    }

    public int getfIndentSav()
    {
        return fIndentSav;
    }

    public void setDxaIndentSav(int Value)
    {
        dxaIndentSav = Value;
    }

    public void setfNoRestart(int Value)
    {
        fNoRestart = Value;
    }

    public void setCbGrpprlChpx(int Value)
    {
        anGrpprlChpxSize = Value;
    }

    public void setCch(int Value)
    {
        anCch = Value;
    }

    public void setIlvlRestartLim(int Value)
    {
        ilvlRestartLim = Value;
    }

    public void setRunProperties(RunProperties oARun)
    {
        runProperties = oARun;
    }

    public void setParagraphProperties(ParagraphProperties oAParagraph)
    {
        paragraphProperties = oAParagraph;
    }

    public void setGrfhic(int Value)
    {
        grfhic = Value;
    }

    public void setIxchFollow(int Value)
    {
        anChFollow = Value;
    }

    public void setJc(int Value)
    {
        jc = Value;
    }

    public int getNfc()
    {
        return nfc;
    }

    public void setRgtchar(String Value)
    {
        anTch = Value;
    }

    public void setfIndentSav(int Value)
    {
        fIndentSav = Value;
    }

    public long getiStartAt()
    {
        return anStartAt;
    }

    public int getfNoRestart()
    {
        return fNoRestart;
    }

    public void setfLegal(int Value)
    {
        fLegal = Value;
    }

    public void setiStartAt(long Value)
    {
        anStartAt = Value;
    }

    public void setNfc(int Value)
    {
        nfc = Value;
    }

    public int getDxaIndentSav()
    {
        return dxaIndentSav;
    }

    public int getIxchFollow()
    {
        return anChFollow;
    }

    public int getCbGrpprlPapx()
    {
        return anGrpprlPapxSize;
    }

    public int getCbGrpprlChpx()
    {
        return anGrpprlChpxSize;
    }

    public int getGrfhic()
    {
        return grfhic;
    }

    public int getCch()
    {
        return anCch;
    }

    public int getJc()
    {
        return jc;
    }

    public int getfTentative()
    {
        return fTentative;
    }

    public int getfLegal()
    {
        return fLegal;
    }

    public RunProperties getRunProperties()
    {
        return runProperties;
    }

    public String getRgtchar()
    {
        return anTch;
    }

    public int getfConverted()
    {
        return fConverted;
    }

    public int getIlvlRestartLim()
    {
        return ilvlRestartLim;
    }

    public int[] getRgbxchNums()
    {
        return rgbxchNums;
    }

    /**
     * By default every number is 0, rgbxchNums has nine zero entries, the text is empty and both
     * property objects are new. A fresh instance therefore never returns null from its getters.
     */
    ListLevelProperties()
    {
        anStartAt = 0L;
        nfc = 0;
        jc = 0;
        fLegal = 0;
        fNoRestart = 0;
        fIndentSav = 0;
        fConverted = 0;
        fTentative = 0;
        // Holds nine entries until setRgbxchNums replaces the array with the caller's own,
        // whatever its length.
        rgbxchNums = new int[9];
        anChFollow = 0;
        dxaIndentSav = 0;
        anGrpprlChpxSize = 0;
        anGrpprlPapxSize = 0;
        ilvlRestartLim = 0;
        grfhic = 0;
        paragraphProperties = new ParagraphProperties();
        runProperties = new RunProperties();
        anCch = 0;
        anTch = "";
    }

    /**
     * These two property objects belong to this level; a setter swaps in the given object without
     * copying it.
     */
    private RunProperties runProperties;
    private String anTch;
    private int rgbxchNums[];
    private ParagraphProperties paragraphProperties;
    private int dxaIndentSav;
    private int fConverted;
    private int fTentative;
    private int ilvlRestartLim;
    private int anGrpprlChpxSize;
    private int anGrpprlPapxSize;
    private int fIndentSav;
    private int fNoRestart;
    private int fLegal;
    private int nfc;
    private int anCch;
    private int anChFollow;
    private int grfhic;
    /**
     * Stored as a long, unlike the int fields, through getiStartAt and setiStartAt.
     */
    private long anStartAt;
    private int jc;
}
