/*
 * Package-private set of text layout flags and alignments. Clone builds a fresh instance and has
 * Assign copy all six settings into it through the setters, so later changes to the original do
 * not reach the clone.
 */
package com.brinemex.documents.dom;

import com.brinemex.core.enums.HAlignment;
import com.brinemex.core.enums.VAlignment;

class TextFormat
{

    public TextFormat Clone()
    {
        TextFormat ret = new TextFormat();
        this.Assign(this, ret);
        return ret;
    }
    
    
    /**
     * Works only on its two arguments and ignores the instance it is called on, so any TextFormat
     * can copy between two others; the alignments are enum constants, so sharing them needs no
     * deeper copy.
     */
    public void Assign(TextFormat srcTextFormat, TextFormat destTextFormat)
    {
        destTextFormat.setDirectionRTL(srcTextFormat.isDirectionRTL());
        destTextFormat.setDirectionVertical(srcTextFormat.isDirectionVertical());
        destTextFormat.sethAlignment(srcTextFormat.gethAlignment());
        destTextFormat.setNoClip(srcTextFormat.isNoClip());
        destTextFormat.setNoWrap(srcTextFormat.isNoWrap());
        destTextFormat.setvAlignment(srcTextFormat.getvAlignment());
    }

    public HAlignment gethAlignment()
    {
        return hAlignment;
    }

    public void sethAlignment(HAlignment _hAlignment)
    {
        hAlignment = _hAlignment;
    }

    public boolean isNoClip()
    {
        return noClip;
    }

    public void setNoClip(boolean _noClip)
    {
        noClip = _noClip;
    }

    public boolean isDirectionRTL()
    {
        return directionRTL;
    }

    public void setDirectionRTL(boolean _bDirectionRTL)
    {
        directionRTL = _bDirectionRTL;
    }

    public boolean isNoWrap()
    {
        return noWrap;
    }

    public void setNoWrap(boolean _noWrap)
    {
        noWrap = _noWrap;
    }

    public boolean isDirectionVertical()
    {
        return directionVertical;
    }

    public void setDirectionVertical(boolean _directionVertical)
    {
        directionVertical = _directionVertical;
    }

    public VAlignment getvAlignment()
    {
        return vAlignment;
    }

    public void setvAlignment(VAlignment _vAlignment)
    {
        vAlignment = _vAlignment;
    }

    private boolean noClip;

    private boolean directionRTL;

    private boolean noWrap = false;

    private boolean directionVertical;

    /**
     * Both alignments start null and no default is chosen here, so a clone of a fresh instance
     * also has null alignments.
     */
    private HAlignment hAlignment;

    private VAlignment vAlignment;

    {
        // Reasserts false for three flags that Java already defaults to false; noWrap gets its
        // value from its field initializer instead.
        noClip = false;
        directionRTL = false;
        directionVertical = false;
    }
}
