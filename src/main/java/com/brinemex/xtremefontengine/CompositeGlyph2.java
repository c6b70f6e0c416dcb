/*
 * Holds a composite glyph as a name, a number, a value and an ordered list of CharDelta entries,
 * all reachable through public fields as well as accessors.
 */
package com.brinemex.xtremefontengine;

import java.util.LinkedList;

class CompositeGlyph2
{
    public CompositeGlyph2()
    {
        // The list starts empty rather than null; setPCC swaps in the caller's list, and getPCC
        // returns the live list, so callers can append to it directly.
        PCC = new LinkedList<CharDelta>();
    }

    public void setValueOfComposite(int valueOfComposite1)
    {
        ValueOfComposite = valueOfComposite1;
    }

    public LinkedList<CharDelta> getPCC()
    {
        return PCC;
    }

    public void setPCC(LinkedList<CharDelta> pCC)
    {
        PCC = pCC;
    }

    public void setNumber(int number)
    {
        Number = number;
    }

    public void setName(String s)
    {
        Name = s;
    }

    public int getValueOfComposite()
    {
        return ValueOfComposite;
    }

    public int getNumber()
    {
        return Number;
    }

    public String getName()
    {
        return Name;
    }

    public String Name;
    public int ValueOfComposite;
    public int Number;
    public LinkedList<CharDelta> PCC;
}
