/*
 * Holds one tab stop as three mutable fields. Position starts at 0, the kind at START and the
 * leading character at NONE.
 */
package com.brinemex.core.dom;

import com.brinemex.core.enums.TabStopChar;
import com.brinemex.core.enums.TabStopValue;

/**
 * A tab stop of a paragraph: its position, its kind and the character that fills the space before
 * it.
 */
public class Tab
{
    private float position;
    private TabStopValue tabStopValue = TabStopValue.START;
    private TabStopChar leadingChar = TabStopChar.NONE;

    public float getPosition()
    {
        return position;
    }

    public void setPosition(float value)
    {
        position = value;
    }

    public TabStopValue getTabStopValue()
    {
        return tabStopValue;
    }

    public void setTabStopValue(TabStopValue value)
    {
        tabStopValue = value;
    }

    public TabStopChar getLeadingChar()
    {
        return leadingChar;
    }

    public void setLeadingChar(TabStopChar value)
    {
        leadingChar = value;
    }

    @Override
    public Tab clone()
    {
        // All three fields are copied; the two enum values are constants, so the copy can be
        // changed without touching the original.
        Tab tab = new Tab();
        tab.position = position;
        tab.tabStopValue = tabStopValue;
        tab.leadingChar = leadingChar;
        return tab;
    }
}
