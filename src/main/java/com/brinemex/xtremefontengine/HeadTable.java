/*
 * Holds the values of a font header table as plain fields, with one getter and one setter for each
 * and no checks between them. The constructor pre-sizes created and modified to eight ints each.
 * setCreated and setModified replace those arrays outright, and the array getters hand back the
 * stored array itself, so a caller's edits reach this object.
 */
package com.brinemex.xtremefontengine;

final class HeadTable
{
    float version;
    float fontRevision;
    /**
     * checkSumAdjustment and magicNumber are long, so a full unsigned 32-bit value keeps its sign:
     * 4294967295 stays positive here, whereas an int holding the same bits would read as -1.
     */
    long checkSumAdjustment;
    long magicNumber;
    int flags;
    int unitsPerEm;
    int[] created;
    int[] modified;
    /**
     * The bounding box and the three trailing fields are short, so each holds only -32768 to
     * 32767; a wider int must be narrowed by the caller, and 40000 cast to short becomes -25536.
     */
    short xMin;
    short yMin;
    short xMax;
    short yMax;
    int macStyle;
    int lowestRecPPEM;
    short fontDirectionHint;
    short indexToLocFormat;
    short glyphDataFormat;

    /**
     * Takes the array as is; nothing enforces the eight-element size the constructor gives, and
     * passing null leaves getCreated returning null.
     */
    public void setCreated(int[] created)
    {
        this.created = created;
    }

    public void setFontRevision(float fontRevision)
    {
        this.fontRevision = fontRevision;
    }

    public void setyMin(short yMin)
    {
        this.yMin = yMin;
    }

    public short getyMin()
    {
        return yMin;
    }

    public void setMagicNumber(long magicNumber)
    {
        this.magicNumber = magicNumber;
    }

    public void setModified(int[] modified)
    {
        this.modified = modified;
    }

    public short getyMax()
    {
        return yMax;
    }

    public short getxMin()
    {
        return xMin;
    }

    public void setFlags(int flags)
    {
        this.flags = flags;
    }

    public void setGlyphDataFormat(short glyphDataFormat)
    {
        this.glyphDataFormat = glyphDataFormat;
    }

    public void setFontDirectionHint(short fontDirectionHint)
    {
        this.fontDirectionHint = fontDirectionHint;
    }

    public long getCheckSumAdjustment()
    {
        return checkSumAdjustment;
    }

    public int getFlags()
    {
        return flags;
    }

    public void setCheckSumAdjustment(long checkSumAdjustment)
    {
        this.checkSumAdjustment = checkSumAdjustment;
    }

    public int[] getCreated()
    {
        return created;
    }

    public void setUnitsPerEm(int unitsPerEm)
    {
        this.unitsPerEm = unitsPerEm;
    }

    public void setIndexToLocFormat(short indexToLocFormat)
    {
        this.indexToLocFormat = indexToLocFormat;
    }

    public void setxMax(short xMax)
    {
        this.xMax = xMax;
    }

    public HeadTable()
    {
        // Both arrays start zero-filled, so a header whose dates are never set reads as eight
        // zeros rather than null.
        created = new int[8];
        modified = new int[8];
    }

    public int getUnitsPerEm()
    {
        return unitsPerEm;
    }

    public void setVersion(float version)
    {
        this.version = version;
    }

    public float getFontRevision()
    {
        return fontRevision;
    }

    public void setLowestRecPPEM(int lowestRecPPEM)
    {
        this.lowestRecPPEM = lowestRecPPEM;
    }

    public short getGlyphDataFormat()
    {
        return glyphDataFormat;
    }

    public long getMagicNumber()
    {
        return magicNumber;
    }

    public short getFontDirectionHint()
    {
        return fontDirectionHint;
    }

    public void setMacStyle(int macStyle)
    {
        this.macStyle = macStyle;
    }

    public short getIndexToLocFormat()
    {
        return indexToLocFormat;
    }

    public int getLowestRecPPEM()
    {
        return lowestRecPPEM;
    }

    public short getxMax()
    {
        return xMax;
    }

    public void setxMin(short xMin)
    {
        this.xMin = xMin;
    }

    public int[] getModified()
    {
        return modified;
    }

    public int getMacStyle()
    {
        return macStyle;
    }

    public float getVersion()
    {
        return version;
    }

    public void setyMax(short yMax)
    {
        this.yMax = yMax;
    }
}
