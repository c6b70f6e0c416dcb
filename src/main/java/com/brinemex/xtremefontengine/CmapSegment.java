/*
 * Holds one segment of a character map: the first character code, an entry count, a signed 16-bit
 * id delta and an id range offset, set one by one through setters with no checks between them.
 */
package com.brinemex.xtremefontengine;

final class CmapSegment
{
    public CmapSegment()
    {
    }

    public void setIdDelta(short idDelta1)
    {
        idDelta = idDelta1;
    }

    public int getIdRangeOffset()
    {
        return idRangeOffset;
    }

    public void setFirstCode(int firstCode1)
    {
        firstCode = firstCode1;
    }

    public void setIdRangeOffset(int idRangeOffset1)
    {
        idRangeOffset = idRangeOffset1;
    }

    public int getFirstCode()
    {
        return firstCode;
    }

    public void setEntryCount(int entryCount1)
    {
        entryCount = entryCount1;
    }

    public short getIdDelta()
    {
        return idDelta;
    }

    public int getEntryCount()
    {
        return entryCount;
    }

    int firstCode;
    int entryCount;
    short idDelta;
    int idRangeOffset;
}
