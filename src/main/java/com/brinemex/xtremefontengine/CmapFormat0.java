/*
 * Holds the format, length and version values of a cmap subtable together with a byte array of
 * glyph ids, filled in through its setters.
 */
package com.brinemex.xtremefontengine;

final class CmapFormat0
{
    public CmapFormat0()
    {
        // Starts as 256 zero bytes; the setter can swap in an array of any length, and since Java
        // bytes are signed, ids above 127 read negative unless masked with 0xff.
        glyphIdArray = new byte[256];
    }

    public int getVersion()
    {
        return version;
    }

    public void setLength(int length1)
    {
        length = length1;
    }

    public int getFormat()
    {
        return format;
    }

    public void setVersion(int version1)
    {
        version = version1;
    }

    public void setFormat(int format1)
    {
        format = format1;
    }

    public byte[] getGlyphIdArray()
    {
        return glyphIdArray;
    }

    public int getLength()
    {
        return length;
    }

    public void setGlyphIdArray(byte[] glyphIdArray1)
    {
        glyphIdArray = glyphIdArray1;
    }

    int format;
    int length;
    int version;
    byte glyphIdArray[];
}
