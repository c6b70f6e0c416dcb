/*
 * Holds an array of signed 16-bit control values, null until set; the setter keeps the caller's
 * array, not a copy.
 */
package com.brinemex.xtremefontengine;

final class ControlValueTable
{
    public ControlValueTable()
    {
    }

    public short[] getControlValues()
    {
        return controlValues;
    }

    public void setControlValues(short[] controlValues1)
    {
        controlValues = controlValues1;
    }

    short controlValues[];
}
